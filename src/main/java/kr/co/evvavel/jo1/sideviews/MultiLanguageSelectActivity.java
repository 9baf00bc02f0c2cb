/*
 * Lists the language codes from the languages string array, with each row labelled in that
 * language where possible, and switches the app locale when a row is tapped. onCreate sets how the
 * task looks in the recents screen, fills the list through an ArrayAdapter whose getView rewrites
 * each row's text, and wires the tap handler. navisetup then prepares the toolbar. A tap applies
 * the chosen code through setLanguage, copies the resulting locale into GlobalApp and the
 * "appLang" preference, and returns to MainActivity, finishing this screen.
 */
package kr.co.evvavel.jo1.sideviews;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import java.util.Locale;

import kr.co.evvavel.jo1.MainActivity;
import kr.co.evvavel.jo1.R;
import kr.co.evvavel.jo1.global.GlobalApp;
import kr.co.evvavel.jo1.utils.PreferenceManager;

public class MultiLanguageSelectActivity extends LocalizationActivity {

    /**
     * Shared singleton; on selection it receives the current locale as text, so other screens
     * using GlobalApp can read the same value.
     */
    GlobalApp globalApp = GlobalApp.getInstance();

    /**
     * Language codes from R.array.languages; list positions match array indices, so getView and
     * the click handler both index it by position.
     */
    private String[] language;
    private ListView mLv_multiLanguage;
    TextView tv_header_etc_subtitle;
    String currentLang;
    Locale myLocale;
    String currentLanguage = "kr";
    String app_version_control = "0";
    Toolbar tb;
    ActionBar actionbar;

    private DrawerLayout mDrawerLayout;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_language);

        // Build.VERSION_CODES.LOLLIPOP == API 21
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
            // 태스크 전환 시 보여질 액티비티 지정
            String title  = getString(R.string.app_name);
            // On API 21 and up the recents entry for this task shows the app name, the launcher
            // icon and black as its colour.
            Bitmap icon = BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher_too);
            int color = ResourcesCompat.getColor(getResources(), R.color.black, null);

            setTaskDescription(new ActivityManager.TaskDescription(title,icon,color ) );
        }// Build.VERSION_CODES
        currentLanguage = getIntent().getStringExtra(currentLang);
        tv_header_etc_subtitle = findViewById(R.id.tv_header_etc_subtitle);
        tv_header_etc_subtitle.setText("");
        mLv_multiLanguage = findViewById(R.id.lv_multilanguage);

        language = getResources().getStringArray(R.array.languages);

        // simple_list_item_1 rows are a single TextView with id text1; getView overwrites the code
        // the adapter put there with a readable name.
        ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, language)
        {
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View view = super.getView(position, convertView, parent);
                TextView tv = view.findViewById(android.R.id.text1);
                myLocale = new Locale(language[position]);
                tv.setTextColor(Color.WHITE);
                // The four listed codes get fixed labels; every other code is named through
                // Locale.
                switch(language[position]){
                    case "zh" :
                        tv.setText("中文（简体）");
                        break;
                    case "zh_rtw" :
                        tv.setText("中文（繁體）");
                        break;
                    case  "ar_rSA" :
                        tv.setText("العربية");
                        break;
                    case "pt_rBR":
                        tv.setText("Portuguese");
                        break;
                    default :
                        // Names the language in its own language, so for example "ja" shows as 日本語
                        // rather than Japanese.
                        tv.setText(myLocale.getDisplayLanguage(Locale.forLanguageTag(language[position])));
                        break;
                }
                return view;
            }
        };

        mLv_multiLanguage.setAdapter(adapter);

        mLv_multiLanguage.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setLanguage comes from LocalizationActivity and applies the chosen code;
                // getCurrentLanguage then returns it as a Locale, whose toString is what gets
                // stored.
                setLanguage(language[position]);
                Log.d("TEST_SONG","MLSA/curentlang:"+getCurrentLanguage());
                globalApp.setCurrentLanguge(getCurrentLanguage().toString());
                PreferenceManager.setString(MultiLanguageSelectActivity.this, "appLang",globalApp.getCurrentLanguge());
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // REORDER_TO_FRONT moves an existing MainActivity in the task to the front instead
                // of stacking a new one, and finish removes this screen from the back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
        });

        navisetup();

    }

    void navisetup(){

        tb = findViewById(R.id.main_toolbar);
        // Clears any menu items before the toolbar becomes the support action bar.
        tb.getMenu().clear();

        setSupportActionBar(tb);
        actionbar = getSupportActionBar();
        ImageButton mnubtn = findViewById(R.id.btn_menu) ;
        ImageButton logo = findViewById(R.id.icon_navi_logo);
        // INVISIBLE hides the menu button but keeps its space in the layout, unlike GONE.
        mnubtn.setVisibility(View.INVISIBLE);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP removes activities above an existing MainActivity in the task before
                // it is shown.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }); /*네비게이션 바 로고 클릭시 메인 화면으로 이동*/
    }

    @Override
    public void onResume() {
        super.onResume();
    }




}
