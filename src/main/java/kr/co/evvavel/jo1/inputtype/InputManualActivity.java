/*
 * Lets the user pick seat coordinates by hand for the concert held in GlobalData, then asks the
 * server for the matching seat. On creation it shows the concert's name, place, date and poster,
 * and requests the picker definition. callBackData handles both that reply and the later seat
 * reply, and tells them apart by GlobalData's network switch. The picker reply builds one
 * NumberPicker column per level: the first column's choice selects which model fills the other
 * columns, and each change rewrites the selected-row list in GlobalData. The select button reads a
 * code from each of those rows to build the seat query, and a found seat opens
 * ConcertResultActivity.
 */
package kr.co.evvavel.jo1.inputtype;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.evvavel.jo1.R;
import kr.co.evvavel.jo1.concert.ConcertResultActivity;
import kr.co.evvavel.jo1.global.GlobalApp;
import kr.co.evvavel.jo1.global.GlobalData;
import kr.co.evvavel.jo1.network.AppNetworkPickerDataModel;
import kr.co.evvavel.jo1.network.AppNetworkSeatDataModel;
import kr.co.evvavel.jo1.network.GetNetworkDataTask;

//Manual

public class InputManualActivity extends LocalizationActivity {
    /**
     * globalData supplies the chosen concert and holds the selected picker rows that the select
     * button later reads; globalApp supplies the base URL of the manual seat query.
     */
    GlobalData globalData = GlobalData.getInstance();
    GlobalApp globalApp = GlobalApp.getInstance();
    /**
     * Node name given to GetNetworkDataTask for the seat query, as nodename_pickerinfo is for the
     * picker request.
     */
    String NODENAME_SEATDATA ="seatdata";
    /**
     * Read again from globalApp on each button press, not at creation.
     */
    String url_seatdata_datareturn_manual = "";
    /**
     * Index into the picker model list for columns 1 onward. Model k+1 describes those columns
     * when the first column shows value k, so the start value of 1 matches the first column's
     * initial value 0. Only the first column's listener changes it.
     */
    int dependentModelIndex = 1;

    String nodename_pickerinfo = "PickerInfo";

    /**
     * NumberPickers in column order; a dependent column finds its own index here, and that index
     * is also its row in the selected list.
     */
    ArrayList<NumberPicker> numberPickerArrayList = new ArrayList<>();

    /**
     * Inflated column layouts, in the same order as numberPickerArrayList; the first column's
     * listener reaches the other columns' pickers and labels through these.
     */
    ArrayList<LinearLayout> numberPickerLayoutArrayList = new ArrayList<>();

    TextView tv_ticketwrite_location1;
    TextView tv_ticketwrite_location2;
    TextView tv_ticketwrite_date;
    ImageView iv_ticketwrite_poster2;

    LinearLayout layout_pickerbox;
    LinearLayout layout_picker;
    Button bt_input_manual_select;

    /**
     * Last picker reply, kept so the value-change listeners can read labels and matrices after
     * callBackData returns.
     */
    ArrayList<AppNetworkPickerDataModel> appNetworkPickerDataModelArrayList;
    /**
     * Last seat reply; only the id of its first element is read.
     */
    ArrayList<AppNetworkSeatDataModel> appNetworkSeatDataModelArrayList;

    Context mContext;
    String picker_url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_manual);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 최근 앱 화면에 표시될 라벨, 아이콘, 색상 설정
                String label = getString(R.string.app_name);
                Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher_too);
                int color = ResourcesCompat.getColor(getResources(), R.color.black, null);

                ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(label, icon, color);
                setTaskDescription(taskDesc);
            }

        tv_ticketwrite_location1 = findViewById(R.id.tv_ticketwrite_location1);
        tv_ticketwrite_location2 = findViewById(R.id.tv_ticketwrite_location2);
        tv_ticketwrite_date = findViewById(R.id.tv_ticketwrite_date);

        // These reads, the poster URL and both requests all require GlobalData to already hold the
        // concert item.
        tv_ticketwrite_location1.setText(globalData.getConcertItemDataModel().getConcert_name());
        tv_ticketwrite_location2.setText(globalData.getConcertItemDataModel().getConcert_location());
        tv_ticketwrite_date.setText(globalData.getConcertItemDataModel().getConcert_date());

        // Hides the toolbar menu button, so this screen offers no menu.
        navisetup();

            bt_input_manual_select = findViewById(R.id.bt_input_manual_select);
            bt_input_manual_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button stays disabled for 1.5 s so fast repeated taps cannot start
                    // several seat queries at once; the Handler re-enables it on the thread that
                    // handled the click.
                    bt_input_manual_select.setEnabled(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bt_input_manual_select.setEnabled(true);
                        }
                    }, 1500);

                    url_seatdata_datareturn_manual = globalApp.getUrl_seatdata_datareturn_manual();
                    String concert_id = globalData.getConcertItemDataModel().getConcert_id();
                    // Always builds exactly ten codes, so the URL below always has d1 to d10. It
                    // takes element 2, the server code, of each selected row in order, pads with
                    // empty strings, and drops rows past the tenth. Example: rows with codes A and
                    // B give [A, B, "", ...], and the URL ends d1=A&d2=B&d3=&...&d10=.
                    int a = 0;
                    List<String> pickerServer = new ArrayList<>();
                    while (a < 10) {
                        if(a < globalData.getSelectedTicketPickerDataArrayList().size()){
                            String code = globalData.getSelectedTicketPickerDataArrayList().get(a)[2];
                            pickerServer.add(code);
                        } else {
                            pickerServer.add("");
                        }
                        a++;
                    }
                    Log.d("server", Arrays.toString(pickerServer.toArray()));

                    // ci= is appended straight after the base URL, so that URL must already end
                    // with its query separator.
                    String url = url_seatdata_datareturn_manual
                            + "ci=" + globalData.getConcertItemDataModel().getConcert_id()
                            + "&d1=" + pickerServer.get(0)
                            + "&d2=" + pickerServer.get(1)
                            + "&d3=" + pickerServer.get(2)
                            + "&d4=" + pickerServer.get(3)
                            + "&d5=" + pickerServer.get(4)
                            + "&d6=" + pickerServer.get(5)
                            + "&d7=" + pickerServer.get(6)
                            + "&d8=" + pickerServer.get(7)
                            + "&d9=" + pickerServer.get(8)
                            + "&d10=" + pickerServer.get(9)
                    ;

                    // callBackData's seat branch is written for this request's reply.
                    new GetNetworkDataTask(InputManualActivity.this, url, NODENAME_SEATDATA).execute();
                }
            });

        iv_ticketwrite_poster2 = findViewById(R.id.iv_ticketwrite_poster2);

        mContext = this;

        String posterurl = globalData.getConcertItemDataModel().getApp_image_poster2_url();
        // thumbnail(0.5f) first shows the poster at half size while the full image loads.
        Glide.with(mContext)
                .load(posterurl)
                .thumbnail(0.5f)
                .into(iv_ticketwrite_poster2);

        // The picker URL comes from the concert item. The columns are only built once
        // callBackData's picker branch runs, so the picker box stays empty until then.
        picker_url = globalData.getConcertItemDataModel().getPicker_url();
        new GetNetworkDataTask(InputManualActivity.this, picker_url, nodename_pickerinfo).execute();

    }

    void navisetup(){
        ImageButton btn_main_menu = findViewById(R.id.btn_toolbar_menu);
        btn_main_menu.setVisibility(View.INVISIBLE);
    }

    /**
     * The branch below is chosen by GlobalData's network switch, which must match the model type
     * of the list for the casts to hold.
     */
    public void callBackData(ArrayList appNetworkDataModelArrayList){
        // A failed request carries only its error code, and the switch is set on success alone, so
        // it may still name an earlier request: say so, and leave the screen usable.
        Object first = appNetworkDataModelArrayList.get(0);
        if ((first instanceof AppNetworkPickerDataModel ? ((AppNetworkPickerDataModel) first).getError_code()
                : ((AppNetworkSeatDataModel) first).getError_code()) != 0) {
            Toast.makeText(this, getResources().getString(R.string.alertdialog_server_error_noconnect_message), Toast.LENGTH_SHORT).show();
            return;
        }

        // Picker reply layout as used below. Model 0 gives the first column's label and options
        // (label 0, matrix 0). Model k+1 gives the labels and option matrices of columns 1 onward
        // for the first column's value k. Each matrix row is {shown text, server code}.
        if(globalData.getNetworkswitch() == globalData.NETWORKSWITCH_PICKERDATA) { //PickerData 대응


            appNetworkPickerDataModelArrayList = appNetworkDataModelArrayList;

            Log.d("network", "DATA:" + Arrays.asList(appNetworkPickerDataModelArrayList));
            ArrayList<String[]> pickerinfo = new ArrayList<>();

            // 피커 개수: 첫번째 피커 + 두번째 모델의 null 아닌 matrix 수
            int pickerCount = 1;

            // The first column plus one column per non-null matrix of model 1. Example: matrices
            // [null, m1, m2] give pickerCount 3, and columns 1 and 2 then read entries 1 and 2 by
            // position.
            for (int k = 0; k < appNetworkPickerDataModelArrayList.get(1).picker_matrix.size(); k++) {
                if (appNetworkPickerDataModelArrayList.get(1).picker_matrix.get(k) != null) {
                    pickerCount++;
                }
            }

            int i = 0;
            while (i < pickerCount) {

                // Each pass inflates a fresh column with weight 1. With the box's weight sum set
                // to pickerCount, the columns share the width equally.
                layout_pickerbox = findViewById(R.id.layout_pickerbox);
                layout_picker = (LinearLayout) View.inflate(this, R.layout.layout_picker, null);


                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params.weight = 1;


                // The first column's wheel lists the shown text of each row of model 0's matrix 0.
                // Its initial row takes the first option's text and code, which matches the
                // picker's starting value 0.
                if (i == 0) {
                    ((TextView) layout_picker.findViewById(R.id.tv_data)).setText(appNetworkPickerDataModelArrayList.get(i).getPicker_label().get(i));

                    ((NumberPicker) layout_picker.findViewById(R.id.number_picker)).setMinValue(0);
                    ((NumberPicker) layout_picker.findViewById(R.id.number_picker)).setMaxValue(appNetworkPickerDataModelArrayList.get(i).picker_matrix.get(i).length - 1);

                    String[][] matrix = appNetworkPickerDataModelArrayList.get(i).getPicker_matrix().get(i);

                    String[] pickers = new String[matrix.length];
                    String[] pickerServer = new String[matrix.length];

                    // The inner n loop repeats the same two assignments, so each row m just yields
                    // pickers[m] from matrix[m][0] and pickerServer[m] from matrix[m][1].
                    for (int m = 0; m < pickers.length; m++) {
                        for (int n = 0; n < 2; n++) {
                            pickers[m] = matrix[m][0];
                            pickerServer[m] = matrix[m][1];
                        }
                    }
                    ((NumberPicker) layout_picker.findViewById(R.id.number_picker)).setDisplayedValues(pickers);
                    ((NumberPicker) layout_picker.findViewById(R.id.number_picker)).setWrapSelectorWheel(true);
                    Log.d("selectedPicker", "pickerServer2:" + Arrays.toString(pickerServer));
                    pickerinfo.add(new String[]{appNetworkPickerDataModelArrayList.get(i).getPicker_label().get(i), pickers[0], pickerServer[0]});
                    // pickerinfo gains one row per column, in column order, and is stored after
                    // each addition.
                    globalData.setSelectedTicketPickerDataArrayList(pickerinfo);

                } else {
                    ((TextView) layout_picker.findViewById(R.id.tv_data)).setText(appNetworkPickerDataModelArrayList.get(1).getPicker_label().get(i));
                    // Columns 1 onward start from model 1, the model for the first column's value
                    // 0. An empty matrix shows a single "-" and later gets the blank row {label,
                    // "", ""}, which the select button sends as an empty code.
                    if (appNetworkPickerDataModelArrayList.get(1).picker_matrix.get(i).length == 0) {
                        ((NumberPicker) layout_picker.findViewById(R.id.number_picker)).setMinValue(0);
                        String[] pickers = new String[]{"-"};
                        ((NumberPicker) layout_picker.findViewById(R.id.number_picker)).setDisplayedValues(pickers);
                        ((NumberPicker) layout_picker.findViewById(R.id.number_picker)).setWrapSelectorWheel(true);
                    } else {
                        ((NumberPicker) layout_picker.findViewById(R.id.number_picker)).setMinValue(0);
                        ((NumberPicker) layout_picker.findViewById(R.id.number_picker)).setMaxValue(appNetworkPickerDataModelArrayList.get(1).picker_matrix.get(i).length - 1);
                        String[][] matrix = appNetworkPickerDataModelArrayList.get(1).getPicker_matrix().get(i);
                        String[] pickers = new String[matrix.length];
                        if (pickers.length != 0) {
                            String[] pickerServer = new String[matrix.length];
                            for (int m = 0; m < pickers.length; m++) {
                                for (int n = 0; n < 2; n++) {
                                    pickers[m] = matrix[m][0];
                                    pickerServer[m] = matrix[m][1];
                                }
                            }
                            ((NumberPicker) layout_picker.findViewById(R.id.number_picker)).setDisplayedValues(pickers);
                            ((NumberPicker) layout_picker.findViewById(R.id.number_picker)).setWrapSelectorWheel(true);
                        }
                    }
                    if (appNetworkPickerDataModelArrayList.get(1).getPicker_matrix().get(i).length == 0) {
                        pickerinfo.add(new String[]{appNetworkPickerDataModelArrayList.get(1).getPicker_label().get(i), "", ""});
                        globalData.setSelectedTicketPickerDataArrayList(pickerinfo);
                    } else {
                        String[][] matrix = appNetworkPickerDataModelArrayList.get(1).getPicker_matrix().get(i);
                        // A non-empty column starts at its first option, so its row takes
                        // matrix[0].
                        pickerinfo.add(new String[]{appNetworkPickerDataModelArrayList.get(1).getPicker_label().get(i), matrix[0][0], matrix[0][1]});
                        globalData.setSelectedTicketPickerDataArrayList(pickerinfo);
                    }
                }
                // Both lists grow in the same pass, so index i names the same column in each of
                // them and in the selected-row list.
                numberPickerArrayList.add(((NumberPicker) layout_picker.findViewById(R.id.number_picker)));

                numberPickerLayoutArrayList.add(layout_picker);

                layout_pickerbox.setWeightSum(pickerCount);
                layout_pickerbox.addView(layout_picker, params);

                i++;
            }


            for (String[] str : globalData.getSelectedTicketPickerDataArrayList()) {
                Log.d("selectedPicker", "" + Arrays.toString(str));
            }

            int i2 = 0;

            // Listeners are attached only after every column exists, because the first column's
            // listener reaches the other columns through numberPickerLayoutArrayList.
            while (i2 < numberPickerLayoutArrayList.size()) {

                if (i2 == 0) { //첫번째 피커 : 값이 바뀌면 나머지 피커 내용과 선택값을 갱신

                    ((NumberPicker) numberPickerLayoutArrayList.get(i2).findViewById(R.id.number_picker)).setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                        @Override
                        public void onValueChange(final NumberPicker picker, int oldVal, final int newVal) {
                            // The count is taken again from model 1, not from the newly chosen
                            // model, so the number of columns never changes; the chosen model must
                            // have a label and a matrix at each of those indices.
                            int pickerCount = 1;

                            for (int i3 = 0; i3 < appNetworkPickerDataModelArrayList.get(1).picker_matrix.size(); i3++) {
                                if (appNetworkPickerDataModelArrayList.get(1).picker_matrix.get(i3) != null) {
                                    pickerCount++;
                                }
                            }


                            int pickerIndex = 1;

                            while (pickerIndex < pickerCount) {
                                final NumberPicker dependentPicker = numberPickerLayoutArrayList.get(pickerIndex).findViewById(R.id.number_picker);
                                TextView tv_picker = numberPickerLayoutArrayList.get(pickerIndex).findViewById(R.id.tv_data);


                                // newVal + 1 maps the first column's value to its model; for
                                // example, value 2 reads model 3.
                                tv_picker.setText(appNetworkPickerDataModelArrayList.get(newVal + 1).getPicker_label().get(pickerIndex));
                                // Old displayed values are dropped before the range changes, so
                                // the wheel is never drawn from an array that belongs to the
                                // previous, possibly shorter, option list.
                                dependentPicker.setDisplayedValues(null);
                                // An empty option list collapses the wheel to the single value 0,
                                // shown as "-".
                                if (appNetworkPickerDataModelArrayList.get(newVal + 1).picker_matrix.get(pickerIndex).length == 0) {
                                    dependentPicker.setMinValue(0);
                                    dependentPicker.setMaxValue(0);
                                    String[] pickers = new String[]{"-"};

                                    dependentPicker.setDisplayedValues(pickers);
                                    dependentPicker.setWrapSelectorWheel(true);
                                } else {
                                    dependentPicker.setMinValue(0);
                                    dependentPicker.setMaxValue((appNetworkPickerDataModelArrayList.get(newVal + 1).picker_matrix.get(pickerIndex).length) - 1);

                                    String[][] matrix = appNetworkPickerDataModelArrayList.get(newVal + 1).getPicker_matrix().get(pickerIndex);


                                    String[] pickers = new String[matrix.length];

                                    // Only the shown text is needed here; the codes are read from
                                    // the matrix again when the rows are written below.
                                    for (int k = 0; k < pickers.length; k++) {
                                        for (int l = 0; l < 2; l++) {
                                            pickers[k] = matrix[k][0];
                                        }
                                    }
                                    dependentPicker.setDisplayedValues(pickers);
                                    // Resetting to 0 keeps the wheel in step with the row written
                                    // below, which takes the first option.
                                    dependentPicker.setValue(0);
                                }

                                pickerIndex++;
                            }


                            // Row 0 takes the newly chosen option of the first column from model
                            // 0. Rows 1 onward are reset to the first option, or to blanks, of the
                            // new model, which matches the wheels just rebuilt.
                            String[][] firstMatrix = appNetworkPickerDataModelArrayList.get(0).getPicker_matrix().get(0);


                            String[] firstRow = new String[]{appNetworkPickerDataModelArrayList.get(0).getPicker_label().get(0), firstMatrix[newVal][0], firstMatrix[newVal][1]};
                            globalData.getSelectedTicketPickerDataArrayList().set(0, firstRow);


                            int j2 = 1;
                            while (j2 < pickerCount) {

                                String[][] selectedMatrix = appNetworkPickerDataModelArrayList.get(newVal + 1).getPicker_matrix().get(j2);
                                if (selectedMatrix.length == 0) {
                                    String[] selectedRow = new String[]{appNetworkPickerDataModelArrayList.get(newVal + 1).getPicker_label().get(j2), "", ""};
                                    globalData.getSelectedTicketPickerDataArrayList().set(j2, selectedRow);

                                } else {
                                    String[] selectedRow = new String[]{appNetworkPickerDataModelArrayList.get(newVal + 1).getPicker_label().get(j2), selectedMatrix[0][0], selectedMatrix[0][1]};
                                    globalData.getSelectedTicketPickerDataArrayList().set(j2, selectedRow);

                                }


                                j2++;
                            }
                            for (String[] str : globalData.getSelectedTicketPickerDataArrayList()) {
                                Log.d("selectedPicker", "" + Arrays.toString(str));
                            }

                            // Set last, so later changes in the other columns read the model that
                            // now fills them.
                            dependentModelIndex = newVal + 1;

                        }

                    });


                } else {

                    ((NumberPicker) numberPickerLayoutArrayList.get(i2).findViewById(R.id.number_picker)).setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                        @Override
                        public void onValueChange(final NumberPicker picker, int oldVal, final int newVal) {

                            // The column's position in numberPickerArrayList is both its row index
                            // in the selected list and its matrix index in the current model.
                            // Example: column 2 at value 1 writes {label 2, matrix2[1][0],
                            // matrix2[1][1]} into row 2.
                            int indexofthis = numberPickerArrayList.indexOf(picker);

                            String[][] selectedMatrix = appNetworkPickerDataModelArrayList.get(dependentModelIndex).getPicker_matrix().get(indexofthis);
                            String[] selectedRow = new String[]{appNetworkPickerDataModelArrayList.get(dependentModelIndex).getPicker_label().get(indexofthis), selectedMatrix[newVal][0], selectedMatrix[newVal][1]};
                            String pickerServer = selectedMatrix[newVal][1];
                            globalData.getSelectedTicketPickerDataArrayList().set(indexofthis, selectedRow);
                            Log.d("selectedPicker", "pickerServer:" + pickerServer);


                            for (String[] str : globalData.getSelectedTicketPickerDataArrayList()) {
                                Log.d("selectedPicker", "" + Arrays.toString(str));
                            }
                        }
                    });
                }


                i2++;
            }


        } else if (globalData.getNetworkswitch() == globalData.NETWORKSWITCH_SEATDATA) {  //(서버에서 결과 가져와서) 결과창으로

            appNetworkSeatDataModelArrayList = appNetworkDataModelArrayList;

            // Only the first seat model is checked. An id of "" or the text "null" means no seat
            // matched, so a dialog that cannot be cancelled is shown and the user stays on the
            // pickers.
            if(appNetworkSeatDataModelArrayList.get(0).getId().equals("null") || appNetworkSeatDataModelArrayList.get(0).getId().equals("")){
                //noseat alert
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setMessage(getResources().getString(R.string.itm_toast_noseat));
                builder.setPositiveButton(getResources().getString(R.string.alertdialog_server_error_bt_positive),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
            }else{
                Intent intent = new Intent(getApplicationContext(), ConcertResultActivity.class);
                // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing ConcertResultActivity in this
                // task to the front instead of starting a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        }


    }



}
