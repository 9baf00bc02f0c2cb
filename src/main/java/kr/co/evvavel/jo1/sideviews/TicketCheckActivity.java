/*
 * Shows the ticket saved in preferences: seat columns built from the stored description, the
 * concert name, place and date, and a poster loaded from a stored image URL. onCreate first calls
 * selectedTicketPref, which fills these views and starts a "seatdata" network request when an "id"
 * preference exists. Otherwise it hides the ticket views and shows a dialog that leads back to
 * MainActivity. It then picks a random text colour for GlobalApp, hides the toolbar menu button
 * and wires the check button to BleSeatConnectionActivity in ticket-check mode. The retry link
 * asks for confirmation, then clears the preferences and returns to MainActivity.
 */
package kr.co.evvavel.jo1.sideviews;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import kr.co.evvavel.jo1.MainActivity;
import kr.co.evvavel.jo1.R;
import kr.co.evvavel.jo1.ble.BleSeatConnectionActivity;
import kr.co.evvavel.jo1.global.GlobalApp;
import kr.co.evvavel.jo1.global.GlobalData;
import kr.co.evvavel.jo1.network.GetNetworkDataTask;
import kr.co.evvavel.jo1.utils.ObjectUtils;
import kr.co.evvavel.jo1.utils.PreferenceManager;

public class TicketCheckActivity extends LocalizationActivity {

    GlobalData globalData = GlobalData.getInstance();
    GlobalApp globalApp = GlobalApp.getInstance();

    LinearLayout layout_ticketcheck_seatinfo,layout_picker_result;
    TextView tv_result_label_data, tv_result_picker_data;
    private DrawerLayout mDrawerLayout;
    TextView tv_ticketcheck_location1,tv_ticketcheck_location2,tv_ticketcheck_date,
            tv_ticketcheckpage_title,tv_ticketcheckretry;
    Button bt_checkticket;
    ImageView iv_ticketcheck_poster;
    String currentLanguage = "ja";

    /**
     * Set to this in onCreate and used later by the retry dialog's positive button to clear
     * preferences.
     */
    Context context;
    /**
     * Set by selectedTicketPref: true only when the "id" preference is not empty.
     */
    boolean ticketexists = false;
    /**
     * These ticket fields are filled from preferences only when a ticket id exists; otherwise they
     * stay null.
     */
    String desc;
    String id;
    String concert_name,concert_location,concert_date;
    /**
     * Assigned just before the poster load and used as Glide's context.
     */
    Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_check);

        // Build.VERSION_CODES.LOLLIPOP == API 21
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
            // 태스크 전환 시 보여질 액티비티 지정
            String title  = getString(R.string.app_name);
            Bitmap icon = BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher_too);
            int color = ResourcesCompat.getColor(getResources(), R.color.black, null);

            setTaskDescription(new ActivityManager.TaskDescription(title,icon,color ) );
        }// Build.VERSION_CODES
        tv_ticketcheckpage_title = findViewById(R.id.tv_ticketcheckpage_title);
        tv_ticketcheck_location1 = findViewById(R.id.tv_ticketcheck_location1);
        tv_ticketcheck_location2 = findViewById(R.id.tv_ticketcheck_location2);
        tv_ticketcheck_date = findViewById(R.id.tv_ticketcheck_date);
        tv_ticketcheckretry = findViewById(R.id.bt_ticketcheckretry);
        bt_checkticket = findViewById(R.id.bt_checkticket);
        iv_ticketcheck_poster = findViewById(R.id.iv_ticketcheck_poster);
        context = this;
        // selectedTicketPref also builds the seat views and starts the network request, so it must
        // run after the views above are found.
        if (selectedTicketPref()==true) {
            ticketcheckretry();
        } else {
            // 저장된 티켓이 없으면 화면을 숨기고 메인으로 안내
                tv_ticketcheck_location1.setVisibility(View.INVISIBLE);
                tv_ticketcheck_location2.setVisibility(View.INVISIBLE);
                tv_ticketcheck_date.setVisibility(View.INVISIBLE);
                tv_ticketcheckretry.setVisibility(View.INVISIBLE);
                bt_checkticket.setVisibility(View.INVISIBLE);
                iv_ticketcheck_poster.setVisibility(View.INVISIBLE);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            // Not cancelable, so back or an outside tap cannot dismiss it; only the button leaves
            // the dialog.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setMessage(getResources().getText(R.string.toast_ticketcheck_noseat)+"\n");
            alertDialogBuilder.setPositiveButton(getResources().getText(R.string.bleseatconnect_confirm_no68), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    // CLEAR_TOP removes activities above an existing MainActivity in the task
                    // before it is shown.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
            alertDialogBuilder.show();
        }
        // 랜덤값에 맞춰서 텍스트 color 저장
        int white = Color.argb(200, 255, 255, 255);
        int black = Color.argb(200, 0, 0, 0);
        int blue = Color.argb(200, 51, 98, 255);
        int red = Color.argb(200, 228, 61, 48);
        int yellow = Color.argb(200, 253, 224, 33);
        Map<Integer, Integer> textColors = new HashMap<>();
        textColors.put(0, white);
        textColors.put(1, black);
        textColors.put(2, blue);
        textColors.put(3, red);
        textColors.put(4, yellow);
        // nextInt(5) returns 0 to 4, matching the five keys put in the map.
        Random rn = new Random();
        int rand = rn.nextInt(5);
        Log.d("RANDOM",  "rand:" +rand );
        // rand is 0..4, always a key of the map, so textColors.get never unboxes null. Only 0
        // switches the three texts to black and stores black in globalApp. Values 1–4 store white,
        // so black comes up about one time in five.
        if(rand == 0){
            tv_ticketcheck_location1.setTextColor(black);
            tv_ticketcheck_location2.setTextColor(black);
            tv_ticketcheck_date.setTextColor(black);
            globalApp.setMash_text_color(black);
        } else {
            globalApp.setMash_text_color(white);
        }
        int color = textColors.get(rand);
        // The menu button is hidden and the check button wired only after the ticket views are
        // filled or hidden above.
        navisetup();
        checkticket();

        mContext = this;

        // Both cases load the poster from the "imgUrl" preference; thumbnail(0.5f) first shows a
        // half-size version while the full image loads.
        if(ObjectUtils.isEmpty(globalData.getConcertItemDataModel())){
            String imgUrl = PreferenceManager.getString(TicketCheckActivity.this,  "imgUrl");
            Glide.with( mContext )
                    .load( imgUrl )
                    .thumbnail( 0.5f )
                    .into( iv_ticketcheck_poster );
        } else {
            String imgUrl = PreferenceManager.getString(TicketCheckActivity.this, "imgUrl");
            Glide.with( mContext )
                    .load( imgUrl )
                    .thumbnail( 0.5f )
                    .into( iv_ticketcheck_poster );
        }
    }

    // 저장된 티켓 정보로 좌석 정보를 표시하고 seatdata 요청
    boolean selectedTicketPref(){
        // An empty or missing "id" means no saved ticket, so nothing is built and false is
        // returned.
        if(ObjectUtils.isEmpty(PreferenceManager.getString(TicketCheckActivity.this,  "id"))){
            ticketexists = false;
        } else {
            ticketexists = true;
            desc = PreferenceManager.getString(TicketCheckActivity.this, "desc");
            id = PreferenceManager.getString(TicketCheckActivity.this, "id");
            concert_name = PreferenceManager.getString(TicketCheckActivity.this, "concert_name");
            concert_location = PreferenceManager.getString(TicketCheckActivity.this, "concert_location");
            concert_date = PreferenceManager.getString(TicketCheckActivity.this, "concert_date");

            // desc holds "labels:pickers" with '|' between parts. For example,
            // "Floor|Row|Seat:A|12|7" gives three columns: Floor/A, Row/12 and Seat/7.
            // picker_split is indexed by label position; a missing value shows empty.
            String[] result = toSpliteString(desc);
            // For any non-null desc, toSpliteString returns at least two elements, so result[1]
            // exists.
            Log.d("ConcertResultActivity", "test1:" + result[0] + "/test2:" + result[1]);
            // 시트의 정보 가져오기 .split(":")
            String label = result[0];
            String picker = result[1];
            // split 하기 파라미터에 |가 쓰일 때에는 그 애트 붙여주기
            String[] label_split = label.split("\\|");
            // With no ':' the value part is "", which splits to a single empty string; "Floor|Row"
            // gives labels Floor and Row, the first value "" and the second "" through the bound
            // check below.
            String[] picker_split = picker.split("\\|");

            Log.d("TicketCheckActivity", "label:" + Arrays.toString(label_split) + "/picker:" + Arrays.toString(picker_split));
            for (int i = 0; i < label_split.length; i++) {
                // Each label becomes one column; weightSum equals the label count and each column
                // has weight 1, so three labels give three columns of one third each.
                layout_ticketcheck_seatinfo = findViewById(R.id.layout_ticketcheck_seatinfo);
                layout_ticketcheck_seatinfo.setWeightSum(label_split.length);
                layout_picker_result = (LinearLayout) View.inflate(this, R.layout.layout_picker_result, null);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.weight = 1;
                // Inflating with the column as parent but attachToRoot false gives the text views
                // proper layout params; they are attached by the addView calls below.
                tv_result_label_data = (TextView) getLayoutInflater().inflate(R.layout.layout_ticket_result_label_textview, layout_picker_result, false);
                tv_result_picker_data = (TextView) getLayoutInflater().inflate(R.layout.layout_ticket_result_picker_data_textview, layout_picker_result, false);
                tv_result_label_data.setText(label_split[i]);
                // A value missing at the end (split drops trailing empty parts) shows empty.
                tv_result_picker_data.setText(i < picker_split.length ? picker_split[i] : "");
                layout_picker_result.addView(tv_result_label_data);
                layout_picker_result.addView(tv_result_picker_data);
                layout_ticketcheck_seatinfo.addView(layout_picker_result, lp);
            }
            String saved_concert_name = PreferenceManager.getString(TicketCheckActivity.this, "concert_name");
            String saved_concert_location = PreferenceManager.getString(TicketCheckActivity.this, "concert_location");
            String saved_concert_date = PreferenceManager.getString(TicketCheckActivity.this, "concert_date");
            // The concert id is read only here and used only in the seat data query.
            String saved_concert_id = PreferenceManager.getString(TicketCheckActivity.this, "concert_id");
            tv_ticketcheck_location1.setText(saved_concert_name);
            tv_ticketcheck_location2.setText(saved_concert_location);
            tv_ticketcheck_date.setText(saved_concert_date);
            String URL_SEATDATA_DATARETURN_CHECK = globalApp.getUrl_seatdata_datareturn_check();
            // The query appends the concert id as ci and the ticket id as tci; with concert id 5
            // and ticket id 12 the URL ends in "ci=5&tci=12". "seatdata" labels the kind of
            // request.
            GetNetworkDataTask task = new GetNetworkDataTask(this, URL_SEATDATA_DATARETURN_CHECK + "ci=" + saved_concert_id + "&tci=" + this.id, "seatdata");
            task.execute();
        }
        return ticketexists;
    }

    /**
     * On API 23 and up ContextCompat resolves the colour; below that Resources.getColor(int) is
     * used.
     */
    public static final int getColor(Context context, int id) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(context, id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    void checkticket(){
        bt_checkticket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is set before startActivity so it is already in place when the seat
                // connection screen starts.
                globalApp.setSelectedMode(globalApp.TICKETCHECKMODE);
                Intent i = new Intent (getApplicationContext(), BleSeatConnectionActivity.class);
                // 이미 실행 중인 액티비티가 있으면 새로 쌓지 않고 앞으로 가져옴
                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(i);
            }
        });
    }

    void ticketcheckretry() {
        // OR adds the underline flag while keeping the paint flags already set.
        tv_ticketcheckretry.setPaintFlags(tv_ticketcheckretry.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_ticketcheckretry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TicketCheckActivity.this);
                builder.setCancelable(false);
                builder.setTitle(getResources().getText(R.string.ad_ticketcheck_label));
                builder.setMessage(getResources().getText(R.string.ad_ticketcheck_message)+"\n");
                builder.setPositiveButton(getResources().getText(R.string.ad_ticketcheck_positive), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Clears the stored preferences through PreferenceManager; once "id" is
                        // empty, selectedTicketPref returns false the next time this screen is
                        // created.
                        PreferenceManager.clear(context);

                        Intent i = new Intent(TicketCheckActivity.this, MainActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                });
                // The negative button has no action; pressing it just dismisses the dialog.
                builder.setNegativeButton(getResources().getText(R.string.ad_ticketcheck_negative),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                builder.show();
            }
        });
    }



    void navisetup(){
        // INVISIBLE hides the toolbar menu button but keeps its space in the layout.
        ImageButton mnubtn = findViewById(R.id.btn_toolbar_menu) ;
        mnubtn.setVisibility(View.INVISIBLE);

    }

    /**
     * Splits desc at every ':' into labels and values; "A|B:1|2" gives ["A|B", "1|2"], "A|B:"
     * gives ["A|B", ""] because limit -1 keeps trailing empty parts, and null gives null.
     */
    public static String[] toSpliteString(String desc) {
        if (desc == null) return null;
        // Without a ':' the whole text is labels with no values.
        String[] result = {desc, ""};
        // ':' 가 포함되어 있으면 ':' 기준으로 분리
        if (desc.matches(".*[:].*")) {
            result = desc.split(":", -1);
        }
        return result;
    }
    /* 받은 seatdata 로그 출력 */
    public void callBackData(ArrayList arrayList){
        // Prints all elements of the received list as one bracketed string.
        Log.d("ticketcheck","" + Arrays.toString(arrayList.toArray()));
    }

}
