/*
 * Runs the launch screen: it picks a UI language from the device locale, reads the installed
 * version name, shows the logo and, when a network is active, starts a GetNetworkDataTask for the
 * "intro" node. callBackData takes the fetched records, copies the first one's settings into
 * GlobalData and GlobalApp, and compares versions. An equal or newer installed version moves on to
 * MainActivity after a delay, while an older one stops at a store-update dialog. No active
 * network, or a server error code, shows a non-cancelable dialog whose button restarts this
 * screen.
 */
package kr.co.evvavel.jo1;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.os.ConfigurationCompat;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Locale;

import kr.co.evvavel.jo1.global.GlobalApp;
import kr.co.evvavel.jo1.global.GlobalData;
import kr.co.evvavel.jo1.network.AppNetworkSplashLogoDataModel;
import kr.co.evvavel.jo1.network.GetNetworkDataTask;
import kr.co.evvavel.jo1.utils.PreferenceManager;
import kr.co.evvavel.jo1.utils.Version;

public class SplashLogoActivity extends LocalizationActivity {
    GlobalApp globalApp = GlobalApp.getInstance();
    GlobalData globalData = GlobalData.getInstance();
    /**
     * Delay in milliseconds before splashLogoToMain opens MainActivity.
     */
    int splashLogoTime = 1000;
    String url = "";
    /**
     * Node name passed with url to GetNetworkDataTask, selecting the intro data on the server.
     */
    String nodename = "intro";
    ArrayList<AppNetworkSplashLogoDataModel> appNetworkSplashLogoDataModelArrayList;
    Context mContext;
    /**
     * Starts as "0" and is replaced by the server's value in callBackData before being passed on
     * to GlobalApp.
     */
    String app_version_control ="0";
    /**
     * Filled by checkApplicationCurrentVersion in onCreate and compared against app_version in
     * callBackData.
     */
    String currentVersion ="";
    String app_version;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Uses the system configuration rather than the activity's, so the device language decides
        // the choice even if a language was set earlier.
        Locale currentLocale =  ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
        Log.d("locale", currentLocale.getLanguage());
        if(currentLocale.getLanguage().equals("ko")){
            setLanguage("ko");
        }
        else if(currentLocale.getLanguage().equals("en")){
            setLanguage("en");
        }
        else if(currentLocale.getLanguage().equals("ja")){
            setLanguage("ja");
        }
        else if(currentLocale.getLanguage().equals("th")){
            setLanguage("th");
        }
        else if(currentLocale.getLanguage().equals("fr")){
            setLanguage("fr");
        }
        else if(currentLocale.getLanguage().equals("pt")){
            // Some languages map to a region-qualified code, e.g. a device language of "pt"
            // selects "pt_rBR" and "zh" selects "zh_HK".
            setLanguage("pt_rBR");
        }
        else if(currentLocale.getLanguage().equals("ar")){
            setLanguage("ar_rSA");
        }
        else if(currentLocale.getLanguage().equals("zh")){
            setLanguage("zh_HK");
        }
        else{
           // Any language not listed above falls back to English.
           setLanguage("en");

        }

        // The language is chosen before super.onCreate, so it is already set when the superclass
        // runs its setup.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash_logo);

        //버전 5 대 이상 디자인 처리
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // On API 21 and later, the recent-apps entry gets the app name, a launcher icon and a
            // black header color.
            String appName = getString(R.string.app_name);
            Bitmap overviewIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_too);
            int color = ResourcesCompat.getColor(getResources(), R.color.black, null);

            ActivityManager.TaskDescription taskDescription =
                    new ActivityManager.TaskDescription(appName, overviewIcon, color);
            setTaskDescription(taskDescription);
        }

        Log.d("TEST_SONG", "SPLASHACTIVITY_CREATED");
        mContext = getApplicationContext();

        // Needs mContext, so it must stay after the assignment above, which would otherwise leave
        // mContext null here.
        checkApplicationCurrentVersion();
        ImageView im_view = findViewById(R.id.img_splash_gif_logo);
        // Glide loads the splash drawable into the image view, first showing a thumbnail at half
        // size.
        Glide.with(mContext)
                .load(getDrawable(R.drawable.splash_logo))
                .thumbnail(0.5f)
                .into(im_view);
        // Endpoint taken from GlobalApp and handed to the network task together with nodename.
        url = globalApp.getUrl_appintrover();


        // A null network shows the retry dialog; any active connection (Wi-Fi, mobile, Ethernet...)
        // fetches the intro.
        NetworkInfo ni = getNetworkInfo();
        if(ni !=null) {
            //경로 + 현재 조회하는 노드명 넣어주기
            new GetNetworkDataTask(SplashLogoActivity.this, url, nodename).execute();
        } else{
            show();
        }

        if(getIntent().getExtras() != null){
            Bundle bundle = getIntent().getExtras();

            // A launch carrying the extra notice=open stores 1 under "onMessageReceived" in
            // preferences; every extra is also logged.
            for(String key : bundle.keySet()){
                Object value = getIntent().getExtras().get(key);
                if(key.equals("notice")&&value.equals("open")){
                    PreferenceManager.setInt(SplashLogoActivity.this, "onMessageReceived", 1);
                }
                Log.d("fcm_main ", "main_check_Key: " + key + " Value: " + value);
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false for the back key, without calling the superclass, keeps the back key
        // from getting the default handling while the splash is shown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    //현재 인터넷이 연결되었는지 판단 메소드
    private NetworkInfo getNetworkInfo(){
        ConnectivityManager cm = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when no network is active; onCreate uses that null to choose the retry
        // dialog.
        return cm.getActiveNetworkInfo();
    }

    //Wifi Off/네트워크 끊김 대처 dialog
    void show(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.alertdialog_wifi_title));
        builder.setMessage(getResources().getString(R.string.alertdialog_wifi_message));
        // Not cancelable, so the retry button is the only way out: it starts a fresh
        // SplashLogoActivity, which repeats the network check, and finishes this one.
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.alertdialog_wifi_positive),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        Intent intent = new Intent(getApplicationContext(),SplashLogoActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
        builder.show();
    }


    //서버 응답 error_code에 대한 error dialog
    void show(int error_code){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        // The error code is appended to the title text, e.g. code 500 gives the title string
        // followed by 500.
        builder.setTitle(getResources().getString(R.string.alertdialog_server_errorcode_title)+error_code);
        builder.setMessage(getResources().getString(R.string.alertdialog_server_errorcode_message));
        builder.setPositiveButton(getResources().getString(R.string.alertdialog_server_errorcode_positive),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Reuses the launching intent, so the restarted screen gets the same
                        // extras, including any notice flag.
                        Intent intent = getIntent();//현재 화면을 처음부터 다시 시작시킨다
                        finish();
                        startActivity(intent);

                    }
                });
        builder.show();
    }


    /**
     * Outer test: an empty list or an error code of 0 on the first record goes down the data path,
     * and any other code opens the error dialog.
     */
    public void callBackData(ArrayList<AppNetworkSplashLogoDataModel>appNetworkSplashLogoDataModelArrayList) {
        this.appNetworkSplashLogoDataModelArrayList = appNetworkSplashLogoDataModelArrayList;

        if(appNetworkSplashLogoDataModelArrayList.isEmpty() || appNetworkSplashLogoDataModelArrayList.get(0).getError_code() == 0) {
            // An empty list reaches this test and fails the size check, so it ends in the no-data
            // toast instead of reading the first record.
            if(appNetworkSplashLogoDataModelArrayList.size()!=0 && !appNetworkSplashLogoDataModelArrayList.equals("null")) {


                // Only the first record is used; its values are stored in GlobalData and GlobalApp
                // for use after this screen closes.
                globalData.setSplashLogoDataModel(appNetworkSplashLogoDataModelArrayList.get(0));
                app_version_control = appNetworkSplashLogoDataModelArrayList.get(0).getApp_version_control();
                app_version = appNetworkSplashLogoDataModelArrayList.get(0).getApp_android_version();
                globalApp.setApp_version_control(app_version_control); //앱 버전 컨트롤 번호
                globalApp.setApp_notice_concert_text(appNetworkSplashLogoDataModelArrayList.get(0).getApp_notice_concert_text()); //콘서트 공지사항 text
                globalApp.setApp_notice_self_text(appNetworkSplashLogoDataModelArrayList.get(0).getApp_notice_self_text()); //본인 공지사항 text
                globalApp.setApp_main_notice(appNetworkSplashLogoDataModelArrayList.get(0).getApp_main_notice());
                globalApp.setApp_livestream_control(appNetworkSplashLogoDataModelArrayList.get(0).getApp_livestream_control()); //실시간 네트워크
                globalApp.setApp_livestream_concertid(appNetworkSplashLogoDataModelArrayList.get(0).getApp_livestream_concertid());
                // currentVersion is the installed name from the package manager, and app_version
                // is the Android version reported by the server.
                Version v1 = new Version(currentVersion);
                Version v2 = new Version(app_version);
                Log.d("Version", "a:"+currentVersion+"/b:"+app_version  + ":::::compare:" + v1.compareTo(v2) + "/equals:" + v1.equals(v2));

                //버전 처리--> 현재 조회된 버전, 서버 버전 => 체크 조건 비교
                if(v1.compareTo(v2) >= 0){//현재 버전이 같거나 높을 경우는 동작한다.
                    Log.d("versionupdate","NO versionupdate current:" + currentVersion +"/new:" + app_version);
                    splashLogoToMain();// MainActivity로 이동
                } else {//버전이 다른 경우는 splashlogo에서 중지하고 업데이트를 해달라고 한다.
                    Log.d("versionupdate","versionupdate current:" + currentVersion +"/new:" + app_version);
                    androidx.appcompat.app.AlertDialog.Builder alertVersionDialog = new androidx.appcompat.app.AlertDialog.Builder(this);
                    alertVersionDialog.setCancelable(false); //버튼이벤트 말고는 버그처럼 튕겨나가지 않도록 (백버튼 혹은 빈공간 이벤트)

                    alertVersionDialog.setMessage(getResources().getString(R.string.splash_version_upgrade_dialog_message))
                                .setPositiveButton(getResources().getString(R.string.splash_version_upgrade_dialog_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Opens the store page for this package through a market
                                        // URI, then finishes the splash so the old version does
                                        // not continue.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                        finish();
                                    }
                                });
                       alertVersionDialog.create().show();
                }
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.sla_toast_no_data), Toast.LENGTH_SHORT).show();
            }

        } else {
            show(appNetworkSplashLogoDataModelArrayList.get(0).getError_code());
        }
    }

    //MainActivity로 이동.
    void splashLogoToMain() {
        // The Handler binds to the looper of the thread that creates it, and after splashLogoTime
        // it starts MainActivity and finishes the splash so back does not return here.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                Intent intent = new Intent(SplashLogoActivity.this, MainActivity.class);
                SplashLogoActivity.this.startActivity(intent);
                SplashLogoActivity.this.finish();
            }
        };
        handler.sendEmptyMessageDelayed(0, splashLogoTime);
    }

    /**
     * Reads the installed package's versionName into currentVersion, which callBackData needs for
     * the update check.
     */
    public void checkApplicationCurrentVersion(){
        PackageManager pm = mContext.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        currentVersion = pi.versionName;
        Log.d("currentVersion", currentVersion);

    }

}
