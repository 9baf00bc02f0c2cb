/*
 * The app's home screen. onCreate applies the language stored in preferences, sets up the concert
 * and self mode cards, shows a notice for the current language, warns when GPS is off, and builds
 * the toolbar and navigation drawer. Values held in the shared GlobalApp decide what appears: the
 * livestream switch, the version control code, the notice array and the self mode text. navisetup
 * runs from onCreate, again from every onResume, and again when a local "firebaseMessaging"
 * broadcast arrives, and it reads the stored "onMessageReceived" flag to decide whether the notice
 * bell is shown. The receiver is registered in onResume and unregistered in onPause, so broadcasts
 * are handled only while this screen is in front.
 */
package kr.co.evvavel.jo1;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.core.widget.TextViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.akexorcist.localizationactivity.core.LocalizationActivityDelegate;
import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;
import java.util.Locale;

import kr.co.evvavel.jo1.concert.ConcertItemListActivity;
import kr.co.evvavel.jo1.global.GlobalApp;
import kr.co.evvavel.jo1.sideviews.ColorWheelActivity;
import kr.co.evvavel.jo1.sideviews.EvvavelWebViewActivity;
import kr.co.evvavel.jo1.sideviews.LiveStreamActivity;
import kr.co.evvavel.jo1.sideviews.MultiLanguageSelectActivity;
import kr.co.evvavel.jo1.sideviews.TicketCheckActivity;
import kr.co.evvavel.jo1.utils.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends LocalizationActivity, which supplies getCurrentLanguage; every locale switch in this
 * class reads that Locale's toString() form, such as "ja" or "ko_KR".
 */
public class MainActivity extends LocalizationActivity {
    /**
     * Process-wide singleton whose fields are filled elsewhere; this activity reads them and
     * writes the selected mode and the BLE bound status.
     */
    GlobalApp globalApp = GlobalApp.getInstance();

    /**
     * Shown only when globalApp.app_livestream_control is exactly "1"; any other value hides it
     * but keeps its layout space.
     */
    Button bt_livestream;

    /**
     * Assigned inside navisetup after the menu and close button listeners are attached, but before
     * either can be clicked, so those listeners never see it unset.
     */
    private DrawerLayout mDrawerLayout;
    Toolbar tb;
    LocationManager locationManager;
    /**
     * Result of the last CheckGpsStatus call; false triggers the dialog that ends the activity.
     */
    boolean GpsStatus;
    ActionBar actionbar;
    /**
     * TextView inside the language menu item's action view, showing the current language's name in
     * its own script.
     */
    TextView drawerLanguageText;
    ImageButton btn_notice_bell;

    /**
     * Back button window in milliseconds: a second press within 2000 ms of the first one leaves
     * the screen.
     */
    final long FINISH_INTERVAL_TIME = 2000;
    /**
     * Time of the last back press that showed the toast; starting at 0 makes the first interval
     * equal to the current epoch time, far above 2000, so the first press always shows the toast.
     */
    long BACK_PRESSED_TIME = 0;

    //lang
    String currentLanguage = "ja";

    /**
     * Mode gate copied from globalApp in onCreate: "0" allows both modes, "3" only concert, "1"
     * and "2" only self, and any other value blocks both with popups.
     */
    String app_version_control = "0";
    /**
     * Rebuilt by mainnotice on each call from app_main_notice; each entry pairs a countrycode with
     * its noticetext.
     */
    ArrayList<NoticeMain> noticeMainArrayList;
    JSONArray app_main_notice;

    //fcm variable
    int fcm_onMessageReceived = 0;

    /**
     * The two mode labels whose text sizes the draw listener keeps equal.
     */
    TextView tv_main_concertmode,tv_main_selfmode;


    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // On API 21 and above, sets the recents screen entry to the app name, the launcher icon
        // and the action bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String label = getString(R.string.app_name);
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_too);

            int color = ResourcesCompat.getColor(getResources(), R.color.actionbarcolor, null);

            setTaskDescription(new ActivityManager.TaskDescription(label, icon, color));
        }


        bt_livestream = findViewById(R.id.bt_livestream);
        // equals is called on the global value, so it must be non-null before this activity is
        // created.
        if(globalApp.app_livestream_control.equals("1")){
            bt_livestream.setVisibility(View.VISIBLE);
        }else{
            bt_livestream.setVisibility(View.INVISIBLE);
        }
        bt_livestream.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getApplicationContext(), LiveStreamActivity.class);
                // REORDER_TO_FRONT brings an existing instance of the target activity forward
                // instead of stacking a new one; every launch in this class uses it.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);

            }
        });



        // isEmpty below relies on getString returning an empty string, not null, when "appLang"
        // was never stored.
        String currentlang_check = PreferenceManager.getString(this,"appLang");//preference에 기록되어 있는 언어 불러오기
        LocalizationActivityDelegate localizationDelegate = new LocalizationActivityDelegate(this);//언어 설정
        Log.d("TEST_LOG","MAINACTIVITY_CREATED/curentlang:"+getCurrentLanguage()+" / "+PreferenceManager.getString(this,"appLang"));
        // First launch: nothing stored, so Japanese is applied and the language the delegate then
        // reports is saved to GlobalApp and to preferences.
        if(currentlang_check.isEmpty()){
            localizationDelegate.setLanguage(this, Locale.JAPAN);//일본어
            globalApp.setCurrentLanguge(getCurrentLanguage().toString());//Global app으로 처음으로 가져온 언어를 전달
            PreferenceManager.setString(this,"appLang",globalApp.getCurrentLanguge());//preference에도 처음으로 가져온 언어를 저장
        }else {
            // Only the exact stored codes "ko", "en", "zh_RTW" and "zh" pick another locale;
            // anything else, including a value such as "ja_JP" saved on first launch, falls to
            // Japanese.
            if (currentlang_check.equals("ko")) {
                localizationDelegate.setLanguage(this, Locale.KOREA);
            } else if (currentlang_check.equals("en")) {
                localizationDelegate.setLanguage(this, Locale.ENGLISH);
            } else if (currentlang_check.equals("zh_RTW")) {
                localizationDelegate.setLanguage(this, Locale.TRADITIONAL_CHINESE);
            } else if (currentlang_check.equals("zh")) {
                localizationDelegate.setLanguage(this, Locale.SIMPLIFIED_CHINESE);
            } else {
                localizationDelegate.setLanguage(this, Locale.JAPAN);//일본어
            }
        }


        tv_main_concertmode = findViewById(R.id.tv_main_concertmode);
        tv_main_selfmode = findViewById(R.id.tv_main_selfmode);

        // Keep both mode labels at the same (smaller) text size
        tv_main_concertmode.getViewTreeObserver().addOnDrawListener(new ViewTreeObserver.OnDrawListener() {
            @Override
            public void onDraw() {

                // Runs on every draw. Example: concert 48 px and self 40 px turns off autosizing
                // on the concert label and sets it to 40 px; on the next draw the sizes match and
                // neither branch runs, so the resizing stops.
                float concertmode_textsize = tv_main_concertmode.getTextSize();
                float selfmode_textsize = tv_main_selfmode.getTextSize();
                Log.d("TEST_LOG","Before Concert Text Size:"+concertmode_textsize+" / Self Text Size:"+selfmode_textsize);

                if(concertmode_textsize > selfmode_textsize){
                    // Autosizing is switched off first, since otherwise it would recompute the
                    // size and undo the fixed pixel size set next.
                    TextViewCompat.setAutoSizeTextTypeWithDefaults(tv_main_concertmode, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
                    tv_main_concertmode.setTextSize(TypedValue.COMPLEX_UNIT_PX,selfmode_textsize);
                }else if(selfmode_textsize > concertmode_textsize){
                    TextViewCompat.setAutoSizeTextTypeWithDefaults(tv_main_selfmode, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
                    tv_main_selfmode.setTextSize(TypedValue.COMPLEX_UNIT_PX,concertmode_textsize);
                }
            }
        });


        // Reset to -1 each time this screen is created.
        globalApp.setBle_bound_status(-1);



        // The card listeners read app_version_control when clicked, not when attached, so they see
        // the value copied a few lines below.
        cardviewsetup();

        mainnotice();

        // The GPS check runs only on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CheckGpsStatus();
        }

        app_version_control = globalApp.getApp_version_control();


        // Requests the Firebase instance ID; only a failure is acted on, by logging it.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.d("FCM_LOG","getInstenceId failed", task.getException());
                            return;
                        }

                    }
                });
        
        // Builds the toolbar and drawer; onResume calls this again right after onCreate.
        navisetup();
        
    }


    /**
     * If the GPS provider is off, shows a non-cancellable dialog whose only button dismisses it
     * and finishes the activity, so the screen cannot be used without GPS.
     */
    public void CheckGpsStatus() {

        locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        GpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (GpsStatus != true) {
            new AlertDialog.Builder(this)
                    .setMessage(getResources().getString(R.string.gps_dialog_message))
                    .setPositiveButton(getResources().getString(R.string.gps_dialog_confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .show();

        }
    }


    /**
     * If any of the four storage or location permissions is missing, requests only the two
     * location permissions, with request code 1, which onRequestPermissionsResult handles.
     */
    public void checkVerify() {
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
        || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
        || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // checkSelfPermission, shouldShowRequestPermissionRationale and requestPermissions are
            // API 23 methods of the activity.
            shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            String[] permissionlist = {
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION

            };
            requestPermissions(permissionlist, 1);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, does nothing. Any single
        // denial shows one non-cancellable dialog that finishes the activity; the return keeps a
        // second denial from opening another dialog.
        if(requestCode == 1 && grantResults.length > 0){
            for(int i=0; i<grantResults.length;i++){
                if(grantResults[i] == PackageManager.PERMISSION_DENIED){
                    new android.app.AlertDialog.Builder(this)
                            .setTitle("알림")
                            .setMessage("권한을 허용해주셔야 앱을 이용할 수 있습니다.")
                            .setPositiveButton("종료", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            })
                            .setCancelable(false)
                            .show();
                    return;
                }
            }
        }

    }

    @Override
    public void onBackPressed() {

        // Example: a press at 10000 ms stores the time and shows the toast; a press at 11500 ms
        // gives 1500, which is within 2000, so the default back handling runs.
        long tempTime = System.currentTimeMillis();
        long intervalTime = tempTime - BACK_PRESSED_TIME;

        // A negative interval, as when the clock moves backwards, counts as a first press and
        // restarts the window.
        if (0 <= intervalTime && FINISH_INTERVAL_TIME >= intervalTime ){
            super.onBackPressed();
        }else {
            BACK_PRESSED_TIME = tempTime;
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.main_backpress_toast),Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Reads the notice array from GlobalApp; a null array shows nothing.
     */
    void mainnotice(){
        app_main_notice = globalApp.getApp_main_notice();
        noticeMainArrayList = new ArrayList<>();
        Locale currentLocale = getCurrentLanguage();
        // Locale.toString() form, so Japan reads "ja_JP" while a plain Japanese locale reads "ja".
        String currentlang = currentLocale.toString();
        String desired_noticetext = "";

        if(app_main_notice != null) {
            try {
                for (int i = 0; i < app_main_notice.length(); i++) {
                    JSONObject app_main_notice_item = (JSONObject) app_main_notice.get(i);
                    // Each item must carry "countrycode" and "noticetext"; a missing key throws
                    // JSONException, which the catch below logs, so no notice dialog appears.
                    String app_main_notice_countrycode = (String) app_main_notice_item.get("countrycode");
                    String app_main_notice_noticetext = (String) app_main_notice_item.get("noticetext");

                    NoticeMain noticeMain = new NoticeMain();

                    noticeMain.setCountrycode(app_main_notice_countrycode);
                    noticeMain.setNoticetext(app_main_notice_noticetext);

                    noticeMainArrayList.add(noticeMain);
                }

                // The dialog appears when one of the server's notices is in the current language.
                if(noticeMainArrayList.size() != 0){
                    for(int i=0; i<noticeMainArrayList.size();i++) {
                        // The exact locale string (for example "ja" or "ko_KR") must match
                        // countrycode. If several entries match, the last one wins. If none match,
                        // no dialog appears.
                        if(currentlang.equals(noticeMainArrayList.get(i).getCountrycode())) {
                            desired_noticetext = noticeMainArrayList.get(i).getNoticetext();
                        }

                        Log.d("main_notic_splash2", "listcountry:" + noticeMainArrayList.get(i).getCountrycode()+"/listnoticetext:"+noticeMainArrayList.get(i).getNoticetext()+"/listcount:"+i);
                    }

                    // The builder is made whenever the list is non-empty, but it is shown only
                    // when a matching, non-empty text was found.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setCancelable(false);
                    builder.setMessage(desired_noticetext);
                    // The positive button reuses the server error dialog's button label and only
                    // dismisses the dialog.
                    builder.setPositiveButton(getResources().getString(R.string.alertdialog_server_error_bt_positive),

                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    if (!desired_noticetext.isEmpty()) {
                        builder.show();
                    }
                }

            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returning false keeps the options menu from being shown; the toolbar uses its own menu
     * button instead.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Both cards share one animation that grows them from 80% to full size around their centers
     * over 1000 ms and holds the final scale.
     */
    void cardviewsetup(){

        final CardView cv_selectconcertmode = findViewById(R.id.cv_selectconcertmode);
        CardView cv_selectselfmode = findViewById(R.id.cv_selectselfmode);

        ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f,1f,0.8f,1f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setFillAfter(true);
        cv_selectconcertmode.startAnimation(scaleAnimation);
        cv_selectselfmode.startAnimation(scaleAnimation);

        cv_selectconcertmode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Disabling the card for 1500 ms blocks quick repeat taps from starting the
                // concert list more than once; the no-argument Handler posts to the current
                // thread's looper, here the main thread.
                cv_selectconcertmode.setEnabled(false);

                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        cv_selectconcertmode.setEnabled(true);
                    }

                }, 1500);

                // Concert mode opens only for codes "0" and "3"; it records the selected mode in
                // GlobalApp before starting the concert list. Other codes show the
                // prepare-for-concert popup.
                if(app_version_control.equals("0") || app_version_control.equals("3")) {
                    globalApp.setSelectedMode(globalApp.CONCERTMODE);
                    Intent nextIntent = new Intent(getApplicationContext(), ConcertItemListActivity.class);
                    nextIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(nextIntent);
                }else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setCancelable(false);
                    builder.setMessage(getResources().getString(R.string.tv_main_popup_prepareforconcert));
                    builder.setPositiveButton(getResources().getString(R.string.alertdialog_server_error_bt_positive),

                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    builder.show();
                }

            }
        });

        cv_selectselfmode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Self mode opens only for codes "0", "1" and "2"; other codes show the self
                // notice text held in GlobalApp.
                if(app_version_control.equals("0") || app_version_control.equals("1") || app_version_control.equals("2")) {
                    globalApp.setSelectedMode(globalApp.SELFMODE);
                    Intent nextIntent = new Intent(getApplicationContext(), ColorWheelActivity.class);
                    nextIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(nextIntent);

                }else {
                    String app_notice_self_text = globalApp.getApp_notice_self_text();
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setCancelable(false);
                    builder.setMessage(app_notice_self_text);
                    builder.setPositiveButton(getResources().getString(R.string.alertdialog_server_error_bt_positive),

                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    builder.show();
                }
            }
        });

    }


    /**
     * Safe to call repeatedly: each run clears the toolbar menu, resets the drawer titles from
     * resources so they follow the current language, re-reads the push flag, and replaces the
     * click listeners, since setOnClickListener keeps only the last one.
     */
    void navisetup(){

        tb = findViewById(R.id.main_toolbar);
        tb.getMenu().clear();
        setSupportActionBar(tb);
        actionbar = getSupportActionBar();

        // The push flag stored by the broadcast receiver; it decides the bell's visibility below.
        fcm_onMessageReceived = PreferenceManager.getInt(this,"onMessageReceived");

        Log.d("fcm","fcm_omr_navisetup:"+fcm_onMessageReceived);

        NavigationView navigationView = findViewById(R.id.navigation_view);
        // The first header view holds the drawer's close button used further down.
        View header = navigationView.getHeaderView(0);

        if (navigationView != null) {
            Menu menu = navigationView.getMenu();

            menu.findItem(R.id.navigation_item_myticketpage).setTitle(getResources().getString(R.string.drawer_menu_maintext_myticketpage));
            menu.findItem(R.id.navigation_item_howtouse).setTitle(getResources().getString(R.string.drawer_menu_maintext_howtouse));
            menu.findItem(R.id.navigation_item_qa).setTitle(getResources().getString(R.string.drawer_menu_maintext_qa));
            menu.findItem(R.id.navigation_item_notice).setTitle(getResources().getString(R.string.drawer_menu_maintext_notice));
            menu.findItem(R.id.navigation_item_userpolicy).setTitle(getResources().getString(R.string.drawer_menu_maintext_userpolicy));
            menu.findItem(R.id.navigation_item_language).setTitle(getResources().getString(R.string.drawer_menu_maintext_language));
            menu.findItem(R.id.navigation_item_website).setTitle(getResources().getString(R.string.drawer_menu_maintext_web));

        }


        ImageButton btn_menu = findViewById(R.id.btn_toolbar_menu);

        btn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer opens from the END edge, so the menu button toggles that side only.
                if(mDrawerLayout.isDrawerOpen(GravityCompat.END)){
                    mDrawerLayout.closeDrawer(GravityCompat.END);
                } else {
                    mDrawerLayout.openDrawer(GravityCompat.END);
                }

            }
        });

        btn_notice_bell = findViewById(R.id.bt_notice_bell);

        // The bell gets its listener only when the flag is 1; otherwise it is hidden, though it
        // keeps its layout space.
        if(fcm_onMessageReceived == 1){
            btn_notice_bell.setVisibility(View.VISIBLE);
            btn_notice_bell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = null;
                    String noticelanguage = "en";

                    currentLanguage = getCurrentLanguage().toString();

                    // Maps the locale string to a page suffix: "ko_KR" gives "ko", "zh_TW" gives
                    // "zh_hant", and any unlisted locale, "en_US" for example, gives "en".
                    switch (currentLanguage){
                        case "ja_JP":
                        case "ja":
                            noticelanguage = "ja";
                            break;
                        case "ko_KR":
                        case "ko":
                            noticelanguage = "ko";
                            break;
                        case "zh_rTW":
                        case "zh_RTW":
                        case "zh_HK":
                        case "zh_TW":
                            noticelanguage = "zh_hant";
                            break;
                        case "zh":
                        case "zh_CN":
                        case "zh_RCN":
                            noticelanguage = "zh_hans";
                            break;
                        case "fr":
                            noticelanguage = "fr";
                            break;
                        case "th":
                            noticelanguage = "th";
                            break;
                        case "pt_RBR":
                            noticelanguage = "pt_rbr";
                            break;
                        case "ar_RSA":
                            noticelanguage = "ar_rsa";
                            break;
                        default:
                            noticelanguage = "en";
                            break;
                    }

                    intent = new Intent(getApplicationContext(), EvvavelWebViewActivity.class);
                    // The page suffix from the switch above is appended to the group notice
                    // address, and the web view activity reads it from the "web_uri_identifier"
                    // extra.
                    intent.putExtra("web_uri_identifier", Uri.parse("http://notice.lightstick.example/group-notice-"+noticelanguage));
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            });
        }else {
            btn_notice_bell.setVisibility(View.INVISIBLE);
        }

        // The header close button toggles the drawer the same way as the toolbar menu button.
        ImageButton btn_close = header.findViewById(R.id.btn_drawerheader_menu_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDrawerLayout.isDrawerOpen(GravityCompat.END)){
                    mDrawerLayout.closeDrawer(GravityCompat.END);
                } else {
                    mDrawerLayout.openDrawer(GravityCompat.END);
                }

            }
        });

        mDrawerLayout=findViewById(R.id.drawer_layout);
        // Sets the color drawn over the main content while the drawer is open.
        mDrawerLayout.setScrimColor(ContextCompat.getColor(this, R.color.drawerlayout_fadecolor));

        // The language item must have an action view that contains drawerLanguageView, or this
        // lookup fails.
        drawerLanguageText = navigationView.getMenu().findItem(R.id.navigation_item_language).getActionView().findViewById(R.id.drawerLanguageView);

        currentLanguage = getCurrentLanguage().toString();

        // Only Korean, Japanese and the two Chinese forms get their own names; every other locale
        // is labelled "English".
        switch (currentLanguage){
            case "ko_KR":
            case "ko":
                drawerLanguageText.setText("한국어");
                break;
            case "ja_JP":
            case "ja":
                drawerLanguageText.setText("日本語");
                break;
            case "zh_TW":
            case "zh_RTW":
            case "zh_HK":
                drawerLanguageText.setText("中文（繁體）");
                break;
            case "zh_CN":
            case "zh_RCN":
            case "zh":
                drawerLanguageText.setText("中文（简体）");
                break;
            default:
                drawerLanguageText.setText("English");
                break;
        }

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {

                // Marks the chosen item and closes the drawer before the screen for that item is
                // launched.
                menuItem.setChecked(true);
                mDrawerLayout.closeDrawers();//드로어 레이아웃을 닫음

                Intent intent = null;
                String noticelanguage = "en";

                currentLanguage = getCurrentLanguage().toString();

                // The same suffix mapping as the bell, except that only the bell also accepts
                // "zh_rTW"; here that string falls to "en".
                switch (currentLanguage){
                    case "ja_JP":
                    case "ja":
                        noticelanguage = "ja";
                        break;
                    case "ko_KR":
                    case "ko":
                        noticelanguage = "ko";
                        break;
                    case "zh_RTW":
                    case "zh_HK":
                    case "zh_TW":
                        noticelanguage = "zh_hant";
                        break;
                    case "zh":
                    case "zh_CN":
                    case "zh_RCN":
                        noticelanguage = "zh_hans";
                        break;
                    case "fr":
                        noticelanguage = "fr";
                        break;
                    case "th":
                        noticelanguage = "th";
                        break;
                    case "pt_RBR":
                        noticelanguage = "pt_rbr";
                        break;
                    case "ar_RSA":
                        noticelanguage = "ar_rsa";
                        break;
                    default:
                        noticelanguage = "en";
                        break;
                }

                // Web pages are built from the item's address prefix plus the language suffix; the
                // website item uses a fixed address for every language, and the ticket and
                // language items open native screens.
                switch (menuItem.getItemId()){
                    case R.id.navigation_item_myticketpage:
                        intent = new Intent(getApplicationContext(), TicketCheckActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);

                        break;
                    case R.id.navigation_item_userpolicy:
                        intent = new Intent(getApplicationContext(), EvvavelWebViewActivity.class);
                        intent.putExtra("web_uri_identifier", Uri.parse("http://notice.lightstick.example/artist-userpolicy-"+noticelanguage));
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                        break;
                    case R.id.navigation_item_notice:
                        intent = new Intent(getApplicationContext(), EvvavelWebViewActivity.class);
                        intent.putExtra("web_uri_identifier", Uri.parse("http://notice.lightstick.example/artist-notice-"+noticelanguage));
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                        break;
                    case R.id.navigation_item_language:
                        intent = new Intent(getApplicationContext(), MultiLanguageSelectActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                        break;
                    case R.id.navigation_item_howtouse:
                        intent = new Intent(getApplicationContext(), EvvavelWebViewActivity.class);
                        intent.putExtra("web_uri_identifier", Uri.parse("http://notice.lightstick.example/artist-howtouse-"+noticelanguage));
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                        break;
                    case R.id.navigation_item_qa:
                        intent= new Intent(getApplicationContext(), EvvavelWebViewActivity.class);
                        intent.putExtra("web_uri_identifier", Uri.parse("http://notice.lightstick.example/artist-qna-"+noticelanguage));
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                        break;

                    case R.id.navigation_item_website:
                        intent = new Intent(getApplicationContext(), EvvavelWebViewActivity.class);
                        intent.putExtra("web_uri_identifier", Uri.parse("https://artist-site.example"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                        break;
                }


                return true;
            }
        });
    }

    /**
     * Registers for the local push broadcast only while this screen is visible, then reruns
     * navisetup so a flag stored while the screen was away shows the bell.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mFireBaseMessageReceiver,new IntentFilter("firebaseMessaging"));
        navisetup();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the receiver registered in onResume; the two must stay paired.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFireBaseMessageReceiver);
    }

    /**
     * Receives the local "firebaseMessaging" broadcast while this screen is visible.
     */
    private BroadcastReceiver mFireBaseMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("Message");

            // The flag is stored for every push (a data-only one too) before navisetup re-reads it,
            // so the bell shown here gets its click listener.
            PreferenceManager.setInt(MainActivity.this, "onMessageReceived", 1);
            navisetup();
            // Setting the field and showing the bell here keeps this state in step with the stored
            // flag that navisetup has just read.
            fcm_onMessageReceived = 1;

            btn_notice_bell.setVisibility(View.VISIBLE);
        }
    };
}
