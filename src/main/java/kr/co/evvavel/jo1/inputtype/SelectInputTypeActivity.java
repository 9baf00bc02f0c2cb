/*
 * Shows the concert held in GlobalData.getConcertItemDataModel() (name, location, date text and
 * poster) and lets the user choose how to enter a ticket. The manual button opens
 * InputManualActivity. The QR button appears only when the concert allows it and starts a ZXing
 * scan with BarcodeScannerActivity. Each button first records its choice in GlobalApp through
 * setSelectedInputType. A scan result comes back through onActivityResult, which stores the
 * scanned text as the ticket id in GlobalData and starts a GetNetworkDataTask for seat data.
 * callBackData then checks the first seat record and either opens ConcertResultActivity, shows a
 * no-ticket dialog, or passes the error code to show.
 */
package kr.co.evvavel.jo1.inputtype;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bumptech.glide.Glide;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;

import kr.co.evvavel.jo1.MainActivity;
import kr.co.evvavel.jo1.R;
import kr.co.evvavel.jo1.concert.ConcertResultActivity;
import kr.co.evvavel.jo1.global.GlobalApp;
import kr.co.evvavel.jo1.global.GlobalData;
import kr.co.evvavel.jo1.network.AppNetworkSeatDataModel;
import kr.co.evvavel.jo1.network.GetNetworkDataTask;
import kr.co.evvavel.jo1.utils.Dday;
import kr.co.evvavel.jo1.utils.PreferenceManager;

public class SelectInputTypeActivity extends LocalizationActivity {
    TextView tv_concertlist_location1,tv_concertlist_location2,tv_concertlist_date;
    Button bt_select_input_type_manual,bt_select_input_type_qr;

    GlobalData globalData = GlobalData.getInstance();
    GlobalApp globalApp = GlobalApp.getInstance();

    /**
     * Holds the last list passed to callBackData; only element 0 is ever read.
     */
    ArrayList<AppNetworkSeatDataModel> appNetworkSeatDataModelArrayList;

    ImageView iv_concertlist_poster1;
    /**
     * Set in onCreate just before the Glide call, and used as Glide's context.
     */
    private Context mContext;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_input_type);
        // ActivityManager.TaskDescription and setTaskDescription exist only from API 21, so older
        // devices keep the default recents entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String appTaskLabel = getString(R.string.app_name);
            Bitmap appTaskIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_too);  //런처 아이콘정보
            int appTaskColor = ResourcesCompat.getColor(getResources(), R.color.black, null);
            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(appTaskLabel, appTaskIcon, appTaskColor);
            setTaskDescription(taskDesc);
        }

        tv_concertlist_location1 = findViewById(R.id.tv_concertlist_location1);
        tv_concertlist_location2 = findViewById(R.id.tv_concertlist_location2);
        tv_concertlist_date = findViewById(R.id.tv_concertlist_date);

        tv_concertlist_location1.setText(globalData.getConcertItemDataModel().getConcert_name());
        tv_concertlist_location2.setText(globalData.getConcertItemDataModel().getConcert_location());
        tv_concertlist_date.setText(globalData.getConcertItemDataModel().getConcert_date());

        navisetup();

        // The date text is cut at fixed positions: characters 0-3 are the year, 5-6 the month and
        // 8-9 the day. Text shaped YYYY-MM-DD splits cleanly, with any single separator at index 4
        // and index 7. Shorter or non-numeric text makes substring or parseInt throw during
        // onCreate.
        int concert_year = Integer.parseInt(globalData.getConcertItemDataModel().getConcert_date().substring(0, 4));
        int concert_month = Integer.parseInt(globalData.getConcertItemDataModel().getConcert_date().substring(5, 7));
        int concert_day = Integer.parseInt(globalData.getConcertItemDataModel().getConcert_date().substring(8, 10));

        Dday dm = Dday.getInstance();
        // The parsed year, month and day go to Dday's shared instance; nothing here reads a result
        // back.
        dm.caldate(concert_year,concert_month,concert_day);

        bt_select_input_type_manual = findViewById(R.id.bt_select_input_type_manual);
        bt_select_input_type_manual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is stored before navigating, so screens opened next can read which
                // input path was taken.
                globalApp.setSelectedInputType(globalApp.MANUALINPUTTYPE);
                Intent intent = new Intent(getApplicationContext(), InputManualActivity.class);
                // REORDER_TO_FRONT brings an InputManualActivity already in this task to the front
                // instead of stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        bt_select_input_type_qr = findViewById(R.id.bt_select_input_type_qr);
        bt_select_input_type_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                globalApp.setSelectedInputType(globalApp.BARCODEINPUTTYPE);
                IntentIntegrator integrator = new IntentIntegrator(SelectInputTypeActivity.this);
                // IntentIntegrator starts the given capture activity and delivers its result to
                // this activity's onActivityResult.
                integrator.setCaptureActivity(BarcodeScannerActivity.class);
                // Unlocked orientation lets the scanner screen rotate with the device.
                integrator.setOrientationLocked(false);
                integrator.initiateScan();

            }
        });

        // Only the exact text "true" shows the QR button. Any other value hides it with INVISIBLE,
        // which keeps its layout space so the surrounding views do not shift.
        if (globalData.getConcertItemDataModel().getInputtype_qr().equals("true")){
            bt_select_input_type_qr.setVisibility(View.VISIBLE);
        }else {
            bt_select_input_type_qr.setVisibility(View.INVISIBLE);
        }



        iv_concertlist_poster1 = findViewById(R.id.iv_concertlist_poster1);

        mContext = this;

        String imgUrl = globalData.getConcertItemDataModel().getApp_image_poster1_url();
        // thumbnail(0.5f) first shows a copy at half the size of the full image while the full
        // image loads.
        Glide.with(mContext)
                .load(imgUrl)
                .thumbnail(0.5f)
                .into(iv_concertlist_poster1);

        // The same poster URL is also saved through PreferenceManager under the key "imgUrl".
        PreferenceManager.setString(this,"imgUrl",imgUrl);
    }

    /**
     * Hides the toolbar menu button and makes the toolbar logo return to MainActivity.
     */
    void navisetup(){
        ImageButton btnToolbarMenu = findViewById(R.id.btn_toolbar_menu);
        ImageButton btnToolbarLogo = findViewById(R.id.icon_toolbar_logo);
        btnToolbarMenu.setVisibility(View.INVISIBLE);
        btnToolbarLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP finishes any activities above an existing MainActivity in the task,
                // and finish() then removes this screen as well.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // parseActivityResult turns ZXing's request and result codes back into an IntentResult. A
        // cancelled scan carries null contents and is skipped by the check below.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult.getContents() != null) {
            //값 가져오기
            globalData.setTicketId(scanResult.getContents());
            // "ci=" is appended directly, so the base URL must already end where query parameters
            // can follow. Uri.encode percent-encodes the scanned text, so a ticket such as "A B&1"
            // is sent as "A%20B%261" and cannot split the query.
            String geturl = globalApp.getUrl_seatdata_datareturn(); //시트데이터
            //네트워크 처리
            new GetNetworkDataTask(SelectInputTypeActivity.this, geturl + "ci="+globalData.getConcertId()+"&ti="+Uri.encode(globalData.getTicketId()), "seatdata").execute();
        }
    }

    /**
     * Reads only the first record. Error code 0 with a real id opens ConcertResultActivity. Error
     * code 0 with an id of "" or the literal text "null" shows a no-ticket dialog. Any non-zero
     * code goes to show.
     */
    public void callBackData(ArrayList<AppNetworkSeatDataModel> array_data) {
        appNetworkSeatDataModelArrayList = array_data;

        if (appNetworkSeatDataModelArrayList.get(0).getError_code() == 0){
            if ((appNetworkSeatDataModelArrayList.get(0).getId().equals("null"))||(appNetworkSeatDataModelArrayList.get(0).getId().equals(""))){ //no seat data
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                // Not cancelable, so the dialog closes only through its positive button.
                alertDialog.setCancelable(false);
                alertDialog.setMessage(getResources().getString(R.string.sci_toast_no_ticket));

                alertDialog.setPositiveButton(getResources().getString(R.string.alertdialog_server_error_bt_positive), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }else{ // seat data
                //go to concertresultactivity
                Intent intent = new Intent(getApplicationContext(), ConcertResultActivity.class);
                // No extras are added; the Intent carries only the target class and the reorder
                // flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        }else{
            show(appNetworkSeatDataModelArrayList.get(0).getError_code());
        }
    }

    /**
     * Shows a non-cancelable error dialog whose title is the error title text followed by the
     * code; code 5, for example, gives the title text with "5" appended. Code 3 uses the retry
     * message and every other code uses the no-connection message. In both cases the button
     * restarts this activity.
     */
    void show(int errorCode){
        if (errorCode!=3){
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setCancelable(false);
            alertDialog.setTitle(getResources().getString(R.string.alertdialog_server_error_title)+errorCode);
            alertDialog.setMessage(getResources().getString(R.string.alertdialog_server_error_noconnect_message));
            alertDialog.setPositiveButton(getResources().getString(R.string.alertdialog_server_error_bt_positive), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reusing getIntent() and calling finish() before startActivity recreates this
                    // screen with its original intent, so onCreate runs again and rereads
                    // GlobalData.
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);
                }
            });
            alertDialog.show();
        }else{
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setCancelable(false);
            alertDialog.setTitle(getResources().getString(R.string.alertdialog_server_error_title)+errorCode);
            alertDialog.setMessage(getResources().getString(R.string.alertdialog_server_error_retry_message));
            alertDialog.setPositiveButton(getResources().getString(R.string.alertdialog_server_error_bt_positive), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);
                }
            });
            alertDialog.show();
        }
    }

}
