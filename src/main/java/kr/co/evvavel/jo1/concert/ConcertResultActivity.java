/*
 * A confirmation screen that shows the concert chosen earlier, held in GlobalData, its poster, and
 * its seat details as labelled columns, then moves on to BLE seat connection. GlobalApp's selected
 * input type picks the column source: manual input uses the stored list of label and value pairs,
 * and barcode input parses the seat model's description with toSpliteString. Each column is an
 * inflated layout with a label TextView and a value TextView. It is added with weight 1 to a
 * container whose weight sum equals the column count, so all columns share the width equally. The
 * poster URL is also saved to preferences.
 */
package kr.co.evvavel.jo1.concert;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bumptech.glide.Glide;

import java.util.Arrays;

import kr.co.evvavel.jo1.R;
import kr.co.evvavel.jo1.ble.BleSeatConnectionActivity;
import kr.co.evvavel.jo1.global.GlobalApp;
import kr.co.evvavel.jo1.global.GlobalData;
import kr.co.evvavel.jo1.utils.PreferenceManager;

public class ConcertResultActivity extends LocalizationActivity {

    GlobalData globalData = GlobalData.getInstance();
    GlobalApp   globalApp = GlobalApp.getInstance();

    Context mContext;
    ImageView iv_ticketwrite_check_poster2;
    Button bt_concert_result_continue;

    TextView tv_ticketwrite_check_location1;
    TextView tv_ticketwrite_check_location2;
    TextView tv_ticketwrite_check_date;
    //좌석 정보를 보여줄 뷰
    LinearLayout layout_picker_result;
    TextView tv_result_label_data;
    TextView tv_result_picker_data;
    LinearLayout layout_concertresultcheck_seatinfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concert_result);

        //최근 앱 화면에 표시될 이름, 아이콘, 색상 설정
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String label = getString(R.string.app_name);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_too);
            int colorPrimary = ResourcesCompat.getColor(getResources(), R.color.black, null);
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(label, bitmap, colorPrimary);
            setTaskDescription(taskDescription);
        }

        //Navi Setup
        navisetup();

        bt_concert_result_continue = findViewById(R.id.bt_concert_result_continue);
        bt_concert_result_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), BleSeatConnectionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        tv_ticketwrite_check_location1 = findViewById(R.id.tv_ticketwrite_check_location1);
        tv_ticketwrite_check_location2 = findViewById(R.id.tv_ticketwrite_check_location2);
        tv_ticketwrite_check_date      = findViewById(R.id.tv_ticketwrite_check_date);

        // Requires GlobalData's concert model to be set already, as the list screen's buttons do
        // before they start the next step.
        tv_ticketwrite_check_location1.setText(globalData.getConcertItemDataModel().getConcert_name());
        tv_ticketwrite_check_location2.setText(globalData.getConcertItemDataModel().getConcert_location());
        tv_ticketwrite_check_date.setText(globalData.getConcertItemDataModel().getConcert_date());

        // If the type is neither manual nor barcode, no seat columns are added.
        if(globalApp.getSelectedInputType() == globalApp.MANUALINPUTTYPE) {
            for (int loopcount = 0; loopcount < globalData.getSelectedTicketPickerDataArrayList().size(); loopcount++) {
                layout_concertresultcheck_seatinfo = findViewById(R.id.layout_concertresultcheck_seatinfo);
                // The weight sum equals the column count. For example, three pairs give a sum of 3
                // with weight 1 each, so each column takes a third.
                layout_concertresultcheck_seatinfo.setWeightSum(globalData.getSelectedTicketPickerDataArrayList().size());

                // Inflated with no parent, so the params passed to addView below decide its size
                // in the container.
                layout_picker_result = (LinearLayout) View.inflate(this, R.layout.layout_picker_result, null);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT
                        , LinearLayout.LayoutParams.MATCH_PARENT
                );
                param.weight = 1;

                // Inflating against layout_picker_result but not attaching it gives the TextView
                // params of the parent's type; it is added explicitly below.
                tv_result_label_data = (TextView) getLayoutInflater().inflate(R.layout.layout_ticket_result_label_textview, layout_picker_result, false);
                tv_result_picker_data = (TextView) getLayoutInflater().inflate(R.layout.layout_ticket_result_picker_data_textview, layout_picker_result, false);

                // Each entry must hold at least two strings: index 0 is the label and index 1 is
                // the value.
                String[] currentSettingData = globalData.getSelectedTicketPickerDataArrayList().get(loopcount);
                String label_data = currentSettingData[0];
                String picker_data = currentSettingData[1];

                tv_result_label_data.setText(label_data);
                tv_result_picker_data.setText(picker_data);

                layout_picker_result.addView(tv_result_label_data);
                layout_picker_result.addView(tv_result_picker_data);

                layout_concertresultcheck_seatinfo.addView(layout_picker_result, param);
            }
        }else if(globalApp.getSelectedInputType() == globalApp.BARCODEINPUTTYPE) {
            // The description holds labels before its ':' and values after, each
            // '|'-separated. "Gate|Row:A|12" gives Gate=A and Row=12.
            String[] raw_label_picker = toSpliteString(globalData.getSeatDataModel().getDesc());
            // The description must be non-null, since toSpliteString returns null for null and
            // indexing it would throw. Text after a second ':' is dropped: "A:B:C" uses only "A"
            // and "B".
            Log.d("ConcertResultActivity", "test1:" + raw_label_picker[0] + "/" + "test2:" + raw_label_picker[1]);
            String rawLabel = raw_label_picker[0];
            String rawPicker = raw_label_picker[1];
            // '|' is regex alternation, so it is escaped to split on the literal bar. An empty
            // label part still gives one column with an empty label.
            String[] splitedLabel = rawLabel.split("\\|");
            String[] splitedPicker = rawPicker.split("\\|");

            Log.d("ConcertResultActivity", "label:" + Arrays.toString(splitedLabel) + "/" + "picker:" + Arrays.toString(splitedPicker));

            // Columns follow the label count, paired by index with the values.
            for (int loopcount = 0; loopcount < splitedLabel.length; loopcount++) {
                layout_concertresultcheck_seatinfo = findViewById(R.id.layout_concertresultcheck_seatinfo);
                layout_concertresultcheck_seatinfo.setWeightSum(splitedLabel.length);

                layout_picker_result = (LinearLayout) View.inflate(this, R.layout.layout_picker_result, null);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT
                        , LinearLayout.LayoutParams.MATCH_PARENT
                );
                param.weight = 1;

                tv_result_label_data = (TextView) getLayoutInflater().inflate(R.layout.layout_ticket_result_label_textview, layout_picker_result, false);
                tv_result_picker_data = (TextView) getLayoutInflater().inflate(R.layout.layout_ticket_result_picker_data_textview, layout_picker_result, false);

                // Values beyond the label count get no column.
                String label_data = splitedLabel[loopcount];
                // A value missing at the end (split drops trailing empty parts) shows empty.
                String picker_data = loopcount < splitedPicker.length ? splitedPicker[loopcount] : "";

                tv_result_label_data.setText(label_data);
                tv_result_picker_data.setText(picker_data);

                layout_picker_result.addView(tv_result_label_data);
                layout_picker_result.addView(tv_result_picker_data);

                layout_concertresultcheck_seatinfo.addView(layout_picker_result, param);
            }
        }

        //image
        iv_ticketwrite_check_poster2 = findViewById(R.id.iv_ticketwrite_check_poster2);
        mContext = this;
        String imgUrl = globalData.getConcertItemDataModel().getApp_image_poster2_url();
        Glide.with(mContext)
                .load(imgUrl)
                .thumbnail(0.5f)
                .into(iv_ticketwrite_check_poster2);

        // Saves the poster URL under the key "imgUrl" through PreferenceManager.
        PreferenceManager.setString(this, "imgUrl", imgUrl);

    }

    void navisetup() {
        ImageButton btn_toolbar_menu = findViewById(R.id.btn_toolbar_menu);
        btn_toolbar_menu.setVisibility(View.INVISIBLE);
    }

    /**
     * matches tests the whole string, and '.' does not cross line breaks, so text containing a
     * line break is treated as having no ':'.
     */
    public static String[] toSpliteString(String str) {
        if (str == null) {
            return null;
        }

        // Without a ':' the whole text is labels with no values; a ':' with nothing after it
        // still gives an empty value part.
        String[] rtnValue  = {str, ""};

        if (str.matches(".*[:].*")) {
            // A limit of -1 keeps trailing empty parts, so "Gate|Row:" gives ["Gate|Row", ""] and
            // always yields at least two elements.
            rtnValue = str.split(":", -1);
        }

        return rtnValue;

    }
}
