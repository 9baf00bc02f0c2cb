/*
 * Shows a concert list fetched from the network as a ViewPager2 carousel and keeps four text
 * fields in step with the selected page. onCreate wires the views and two buttons, then starts
 * GetNetworkDataTask; only when the task hands the list to callBackData does init build the
 * adapter and pager. Until then the list is empty and both buttons return at once. Each button
 * stores the current page's concert in GlobalData and an input type in GlobalApp, then starts the
 * next screen, which reads those singletons back.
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
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;
import java.util.List;

import kr.co.evvavel.jo1.R;
import kr.co.evvavel.jo1.global.GlobalApp;
import kr.co.evvavel.jo1.global.GlobalData;
import kr.co.evvavel.jo1.inputtype.BarcodeScannerActivity;
import kr.co.evvavel.jo1.inputtype.InputManualActivity;
import kr.co.evvavel.jo1.inputtype.SelectInputTypeActivity;
import kr.co.evvavel.jo1.network.AppNetworkConcertItemDataModel;
import kr.co.evvavel.jo1.network.GetNetworkDataTask;

public class ConcertItemListActivity extends LocalizationActivity implements ConcertItemListAdapter.OnItemClickListener {

    private Context mContext;

    /**
     * callBackData replaces this reference. The adapter keeps whichever list it was built with in
     * init, and the click handlers read this field, so pager pages and list positions match one to
     * one.
     */
    List<AppNetworkConcertItemDataModel> appNetworkConcertItemDataModelList = new ArrayList<AppNetworkConcertItemDataModel>();

    GlobalData globalData = GlobalData.getInstance();
    GlobalApp globalApp   = GlobalApp.getInstance();

    ViewPager2 locationsViewPager;
    private ConcertItemListAdapter concertItemListAdapter;

    TextView tv_concertitem_location1;
    TextView tv_concertitem_location2;
    TextView tv_concertitem_day;
    TextView tv_concertitem_time;
    TextView tv_indicator;

    /**
     * Read from GlobalApp when the activity instance is created, before onCreate runs.
     */
    String concert_url      = globalApp.url_appconcertlist;
    String nodename_concert = "concert";

    Button bt_concertitemlist_manual, bt_concertitemlist_barcode;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concert_item_list_recyclerview);

        // Briefly the application context; it is replaced with the activity further down, before
        // init can run.
        mContext = getApplicationContext();

        //ViewPager2
        locationsViewPager  = findViewById(R.id.locationViewPager);
        tv_concertitem_location1 = findViewById(R.id.tv_concertitem_location1);
        tv_concertitem_location2 = findViewById(R.id.tv_concertitem_location2);
        tv_concertitem_day = findViewById(R.id.tv_concertitem_day);
        tv_concertitem_time = findViewById(R.id.tv_concertitem_time);

        //최근 앱 화면에 표시될 이름, 아이콘, 색상 설정
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String label = getString(R.string.app_name);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_too);
            int colorPrimary = ResourcesCompat.getColor(getResources(), R.color.black, null);
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(label, bitmap, colorPrimary);
            setTaskDescription(taskDescription);
        }

        bt_concertitemlist_manual = findViewById(R.id.bt_concertitemlist_manual);
        bt_concertitemlist_barcode = findViewById(R.id.bt_concertitemlist_barcode);

        bt_concertitemlist_manual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("VP_ITEM", "position:" + locationsViewPager.getCurrentItem());
                // Until the concert list has arrived there is nothing to choose.
                if (appNetworkConcertItemDataModelList.isEmpty()) return;

                // getCurrentItem is the pager page index, and that index is also the concert's
                // position in the list, because the adapter was built from this same list.
                globalData.setConcertItemDataModel(appNetworkConcertItemDataModelList.get(locationsViewPager.getCurrentItem()));
                // ConcertResultActivity picks its seat display branch from this value, so it must
                // be set before that screen opens.
                globalApp.setSelectedInputType(globalApp.MANUALINPUTTYPE);

                Intent intent = new Intent(getApplicationContext(), InputManualActivity.class);
                // REORDER_TO_FRONT brings an existing instance of the target activity to the front
                // instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);

            }
        });

        bt_concertitemlist_barcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input type is set before scanning so the result screen takes the barcode
                // branch. The page's concert is chosen as for manual input; SelectInputTypeActivity
                // starts the scan and handles its result.
                if (appNetworkConcertItemDataModelList.isEmpty()) return;
                globalData.setConcertItemDataModel(appNetworkConcertItemDataModelList.get(locationsViewPager.getCurrentItem()));
                // BARCODEINPUTTYPE makes ConcertResultActivity parse the seat description instead
                // of the manual label and value pairs.
                globalApp.setSelectedInputType(globalApp.BARCODEINPUTTYPE);
                Intent intent = new Intent(getApplicationContext(), SelectInputTypeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        //Navi Setup
        navisetup();
        // init runs only from callBackData, after this line, so the adapter and its Glide loads
        // get the activity rather than the application context.
        this.mContext = this;
        globalData.getSplashLogoDataModel().getApp_image_concertlist_url();
        // Fetches the nodes named "concert" from concert_url; the resulting list comes back
        // through callBackData.
        new GetNetworkDataTask(this, concert_url, nodename_concert).execute();
    }

    /**
     * INVISIBLE hides the menu button but keeps its space in the toolbar layout.
     */
    void navisetup(){
        ImageButton btn_toolbar_menu = findViewById(R.id.btn_toolbar_menu);
        btn_toolbar_menu.setVisibility(View.INVISIBLE);
    }

    /**
     * Rebuilds the adapter each time it runs, always from the current
     * appNetworkConcertItemDataModelList.
     */
    private void init() {
        //Location ViewPager2에 view 추가
        concertItemListAdapter = new ConcertItemListAdapter(mContext, appNetworkConcertItemDataModelList);
        concertItemListAdapter.setOnItemClickListener(this);
        locationsViewPager = findViewById(R.id.locationViewPager);
        locationsViewPager.setAdapter(concertItemListAdapter);
        // Turning off both clippings lets the neighbouring pages show at the sides of the current
        // one.
        locationsViewPager.setClipChildren(false);
        locationsViewPager.setClipToPadding(false);
        // Keeps up to three pages on each side of the current one laid out, so the visible
        // neighbours are already bound.
        locationsViewPager.setOffscreenPageLimit(3);
        // Child 0 of a ViewPager2 is its inner RecyclerView; this turns off the overscroll glow at
        // both ends of the list.
        locationsViewPager.getChildAt(0).setOverScrollMode(View.OVER_SCROLL_NEVER);

        CompositePageTransformer compositePageTransformer = new CompositePageTransformer();
        // Adds a 40 pixel gap between adjacent pages.
        compositePageTransformer.addTransformer(new MarginPageTransformer(40));
        compositePageTransformer.addTransformer(new ViewPager2.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Scales height by distance from the centre. At position 0, r is 1 and the scale
                // is 1.0; at 0.5, it is 0.925; at ±1, r is 0 and the scale is 0.85. Pages further
                // out drop lower, so position 2 gives 0.7.
                float r = 1 - Math.abs(position);
                page.setScaleY(0.85f + r * 0.15f);
            }
        });
        locationsViewPager.setPageTransformer(compositePageTransformer);
        locationsViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // position comes from the pager and indexes the same list the adapter shows, so
                // the texts describe the page now in front.
                tv_concertitem_location1.setText(appNetworkConcertItemDataModelList.get(position).getConcert_name());
                tv_concertitem_location2.setText(appNetworkConcertItemDataModelList.get(position).getConcert_location());
                tv_concertitem_day.setText(appNetworkConcertItemDataModelList.get(position).getConcert_date());
                tv_concertitem_time.setText(appNetworkConcertItemDataModelList.get(position).getConcert_time());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
    }

    @Override
    public void onItemClick(View v, AppNetworkConcertItemDataModel appNetworkConcertItemDataModel, int pos) {

    }

    //GetNetworkDataTask 에서 받아온 공연 목록으로 뷰페이저 초기화
    public void callBackData(ArrayList<AppNetworkConcertItemDataModel> result){
        Log.d("ConcertListItemNetwork", result.toString()+"");
        // Swapping the field makes the button handlers read the new list, and init then builds a
        // fresh adapter over it.
        appNetworkConcertItemDataModelList = result;
        init();
    }

}
