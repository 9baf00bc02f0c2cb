package kr.co.evvavel.jo1.sideviews;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import kr.co.evvavel.jo1.R;
import kr.co.evvavel.jo1.utils.PreferenceManager;

/**
 * Shows the Uri passed in the "web_uri_identifier" extra in a WebView, under a toolbar with its
 * menu cleared.
 */
public class EvvavelWebViewActivity extends LocalizationActivity{
    private WebView     mWebView; // 웹뷰 선언
    private WebSettings mWebSettings; //웹뷰셋팅

    private ProgressBar progressBar;

    String currentLanguage = "ja";

    private DrawerLayout mDrawerLayout;

    ActionBar actionbar;

    Toolbar tb;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);  // Webview 파일로 설정한건에 대한 activity

        // ActivityManager.TaskDescription needs API 21 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String applicationName = getString(R.string.app_name);
            final Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_too);
            final int color = ResourcesCompat.getColor(getResources(), R.color.black, null);
            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(applicationName, icon, color);
            setTaskDescription(taskDesc);
        }

        //Navi Setup
        navisetup();

        mWebView = findViewById(R.id.webView); // 웹뷰 시작
        mWebView.setWebViewClient(new WebViewClient());


        mWebSettings = mWebView.getSettings(); //세부 세팅 등록
        mWebSettings.setJavaScriptEnabled(true); // 웹페이지 자바스클비트 허용 여부
        mWebSettings.setSupportMultipleWindows(false); // 새창 띄우기 허용 여부
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(false); // 자바스크립트 새창 띄우기(멀티뷰) 허용 여부
        mWebSettings.setLoadWithOverviewMode(true); // 메타태그 허용 여부
        mWebSettings.setUseWideViewPort(true); // 화면 사이즈 맞추기 허용 여부
        mWebSettings.setSupportZoom(false); // 화면 줌 허용 여부
        mWebSettings.setBuiltInZoomControls(false); // 화면 확대 축소 허용 여부
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 컨텐츠 사이즈 맞추기
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 브라우저 캐시 허용 여부
        mWebSettings.setDomStorageEnabled(true); // 로컬저장소 허용 여부


        // This client replaces the one set above. Its callbacks arrive on the main thread after
        // onCreate returns, so progressBar is assigned by then.
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // page 로드 시작시 프로그레스바 표시한다.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // page 로드 끝났을 경우 프로그레스바 감춘다.
                progressBar.setVisibility(View.GONE);
            }
        });

        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);

        // Without the extra, or without a Uri in it, this throws NullPointerException. Any URL
        // containing the notice prefix resets the stored "onMessageReceived" count to 0.
        if(getIntent().getExtras().getParcelable("web_uri_identifier").toString().contains("http://notice.lightstick.example/group-notice-")){
            //이것은 공지사항임 -> 여기서 PreferenceManager에 카운트 해서 빨간점 없애야함.
            PreferenceManager.setInt(getApplicationContext(), "onMessageReceived",0);
        }

        Uri webUri = getIntent().getExtras().getParcelable("web_uri_identifier");


        // webUri is non-null here, since the check above would already have thrown.
        mWebView.loadUrl(String.valueOf(webUri));


        progressBar = findViewById(R.id.progressBar2);
        progressBar.setVisibility(View.GONE);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loading is stopped and the view detached from its parent before destroy(), which expects
        // a WebView no longer in the view hierarchy.
        mWebView.stopLoading();

        ViewGroup parent = (ViewGroup)mWebView.getParent();

        if (parent != null) {
            parent.removeView(mWebView);
        }

        mWebView.destroy();

    }


    void navisetup(){

        tb = findViewById(R.id.main_toolbar);
        tb.getMenu().clear();
        setSupportActionBar(tb);
        actionbar = getSupportActionBar();
        ImageButton ib = findViewById(R.id.btn_menu);
        // INVISIBLE keeps the button's space in the toolbar layout, unlike GONE.
        ib.setVisibility(View.INVISIBLE);
    }
    @Override public void onResume() {
        super.onResume();
    }


}
