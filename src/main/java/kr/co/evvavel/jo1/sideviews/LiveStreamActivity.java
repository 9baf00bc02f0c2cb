/*
 * Connects to a light stick through EvvaVel, then runs a 100 ms tick that turns elapsed uptime
 * into a play position and sends it to the library. A connect tap opens a bottom dialog and calls
 * evvaVel.start. Once onStateChanged reports STATE_DEVICE_CONNECTED, the position is seeded from
 * the wall clock, playback starts and the hidden controls appear. The play position is liveUtcTime
 * plus the time since tStart plus timerAdjustValue; the play/pause, back and forward buttons edit
 * these fields, and the hour, minute or second field that was tapped sets the step size. On resume
 * the screen checks GPS and permissions, and onDestroy releases EvvaVel and stops the tick.
 */
package kr.co.evvavel.jo1.sideviews;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bumptech.glide.Glide;
import com.evvavel.vlive.EvvaVel;
import com.evvavel.vlive.EvvaVelDeviceError;
import com.evvavel.vlive.EvvaVelDeviceState;
import com.evvavel.vlive.EvvaVelListener;

import kr.co.evvavel.jo1.MainActivity;
import kr.co.evvavel.jo1.R;
import kr.co.evvavel.jo1.global.GlobalApp;
import kr.co.evvavel.jo1.utils.ObjectUtils;

/**
 * Screen that connects the light stick over EvvaVel and drives its playback position from a local
 * clock. Play time is epoch milliseconds; EvvaVel events arrive through onError and
 * onStateChanged because this activity is registered as the event handler.
 */
public class LiveStreamActivity extends LocalizationActivity implements EvvaVelListener {

    /**
     * Shared application object, read here for the live concert id (which becomes the sync key)
     * and for logging.
     */
    GlobalApp globalApp = GlobalApp.getInstance();

    /**
     * Created in onCreate and released in onDestroy; every EvvaVel call in this class goes through
     * this one instance.
     */
    EvvaVel evvaVel;
    /**
     * Set only by showAlertDialog and dismissed when the device reports a connection.
     */
    Dialog alertDialog;

    Button bt_streamplayer_bledisconnect;
    ImageButton bt_streamplayer_bleconnect, ib_streamplayer_back, ib_streamplayer_playstop, ib_streamplayer_forward;
    TextView tv_streamplayer_info,tv_hour,tv_minute,tv_second;
    /**
     * Replaced by runTimer on each call, so it stays null until runTimer first runs; it carries
     * the tick loop.
     */
    android.os.Handler handler;
    LinearLayout ll_streamplayer_buttons, ll_streamplayer_timer;

    boolean GpsStatus;
    LocationManager locationManager;

    /**
     * Both hold the concert id taken from GlobalApp; syncKey is the one passed to evvaVel.start.
     */
    String syncKey ="";
    String LIVE_SYNC_KEY = "";
    /**
     * Passed to evvaVel.start together with stickName and syncKey; none of the three changes in
     * this class.
     */
    boolean isLive = true;
    String stickName = "JO1 LIGHT STICK";

    /**
     * Milliseconds. tStart is the uptime mark of the latest play or connection, tMilliSec is the
     * uptime since that mark, and tUpdate is the elapsed time the tick adds to liveUtcTime. tBuff
     * is only ever set to 0, so tUpdate equals tMilliSec while running.
     */
    long tMilliSec, tStart, tBuff = 0L, tUpdate = 0L, localeTime;

    /**
     * Saved and restored across recreation; the tick declares its own local seconds, so this field
     * keeps whatever was restored.
     */
    private int seconds = 0;
    /**
     * Decides whether the tick advances tUpdate; when false the tick still recomputes and sends
     * the position, but from the last tUpdate.
     */
    private boolean running;
    /**
     * Copy of running taken in onPause and put back into running in onResume.
     */
    private boolean wasRunning;

    /**
     * Set on STATE_DEVICE_CONNECTED or when evvaVel.isConnected reports a link, and cleared only
     * by ERROR_DEVICE_DISCONNECTED; while true the connect button does nothing.
     */
    boolean bleConnected = false;

    /**
     * Hour offset added to UTC epoch hours for the clock display only; the value sent to EvvaVel
     * is not shifted.
     */
    int timezone = 9;

    /**
     * Milliseconds added by the back and forward buttons on top of the base and the elapsed time.
     * Pausing folds it into liveUtcTime and resets it to 0; connecting leaves it as it is.
     */
    long timerAdjustValue = 0;

    /**
     * Base of the play position in epoch milliseconds: the wall clock at connection, or the
     * position frozen by the last pause.
     */
    long liveUtcTime = 0;
    /**
     * Latest play position in epoch milliseconds, recomputed by each tick or by a back or forward
     * tap while paused; EvvaVel receives it multiplied by 1000.
     */
    long currentPlayTime = 0;
    /**
     * True from a play tap or a connection until the next pause; it chooses the button icon and
     * whether back and forward wait for the tick or redraw at once.
     */
    boolean onPlay = false;

    /**
     * Step for back and forward: 1 is one second, 2 one minute and 3 one hour, set by tapping
     * tv_second, tv_minute or tv_hour. Any other value makes both buttons do nothing.
     */
    int timerTextStatus = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_livestream);

        // Keeps the display awake while this window is visible, so the screen does not sleep while
        // positions are being sent.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        LIVE_SYNC_KEY = globalApp.getApp_livestream_concertid();

        Log.d("Dev_test", "livestream_control:" + globalApp.getApp_livestream_control() + " / livestream_concertid:" + globalApp.getApp_livestream_concertid());

        evvaVel = new EvvaVel();
        evvaVel.setScanTimeout(20 * 1000);
        evvaVel.setEventHandler(this);

        EvvaVel.Companion.setLogEnabled(true);
        EvvaVel.Companion.setVerboseLogEnabled(true);

        syncKey = LIVE_SYNC_KEY;

        tv_streamplayer_info        = findViewById(R.id.tv_streamplayer_info);
        bt_streamplayer_bledisconnect    = findViewById(R.id.bt_streamplayer_bledisconnect);

        ll_streamplayer_timer       = findViewById(R.id.ll_streamplayer_timer);
        ll_streamplayer_buttons     = findViewById(R.id.ll_streamplayer_buttons);

        bt_streamplayer_bleconnect  = findViewById(R.id.bt_streamplayer_bleconnect);

        Glide.with(this).load(getDrawable(R.drawable.gif_ble_connection_stick)).thumbnail(0.5f).into(bt_streamplayer_bleconnect);

        ib_streamplayer_back        = findViewById(R.id.ib_streamplayer_back);
        ib_streamplayer_playstop    = findViewById(R.id.ib_streamplayer_playstop);
        ib_streamplayer_forward     = findViewById(R.id.ib_streamplayer_forward);
        tv_hour                     = findViewById(R.id.tv_hour);
        tv_minute                   = findViewById(R.id.tv_minute);
        tv_second                   = findViewById(R.id.tv_second);

        // Playback controls, clock and disconnect button stay hidden until onStateChanged reports
        // STATE_DEVICE_CONNECTED.
        bt_streamplayer_bledisconnect.setVisibility(View.GONE);
        ll_streamplayer_timer.setVisibility(View.GONE);
        ll_streamplayer_buttons.setVisibility(View.GONE);

        // If the Activity is re-initialized (e.g. after
        // phone screen rotation), savedInstanceState
        // is not null.
        if (savedInstanceState != null) {

            // Restoring the saved value of seconds.
            seconds = savedInstanceState.getInt("seconds");

            // Restoring the saved running state.
            running = savedInstanceState.getBoolean("running");
            // These restored flags are overwritten once the device connects or play is tapped,
            // since both set running to true.
            wasRunning = savedInstanceState.getBoolean("wasRunning");
        }

        bt_streamplayer_bleconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks up a connection the library already holds, so the dialog (which also calls
                // evvaVel.start) is not opened again.
                if (evvaVel.isConnected()) {
                    bleConnected = true;
                }
                if (bleConnected == false) {
                    showAlertDialog(R.layout.dialog_streamplayer_bleconnect_layout);
                }
            }
        });

        ib_streamplayer_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While playing, only the offset changes, and the next tick, about 100 ms later at
                // most, applies it. While paused, the pause tap has removed the tick, so the
                // position is rebuilt from liveUtcTime and redrawn here.
                switch (timerTextStatus) {
                    default:
                        break;

                    case 3:
                        if (onPlay) {
                            timerAdjustValue -= 3600 * 1000;
                        } else {
                            timerAdjustValue -= 3600 * 1000;
                            // Example in hour mode: with base L and offset 0, one tap gives offset
                            // -3,600,000 and currentPlayTime L - 3,600,000, so the hour field
                            // drops by one. EvvaVel hears of it only when play is tapped.
                            currentPlayTime = liveUtcTime + timerAdjustValue;
                            setTimeToClock();
                        }
                        Log.d("Test_dev", "timer:" + timerAdjustValue);
                        break;

                    case 2:
                        if (onPlay) {
                            timerAdjustValue -= 60 * 1000;
                        } else {
                            timerAdjustValue -= 60 * 1000;
                            currentPlayTime = liveUtcTime + timerAdjustValue;
                            setTimeToClock();
                        }
                        Log.d("Test_dev", "timer:" + timerAdjustValue);
                        break;

                    case 1:
                        if (onPlay) {
                            timerAdjustValue -= 1000;
                        } else {
                            timerAdjustValue -= 1000;
                            currentPlayTime = liveUtcTime + timerAdjustValue;
                            setTimeToClock();
                        }
                        Log.d("Test_dev", "timer:" + timerAdjustValue);
                        break;
                }
            }
        });

        ib_streamplayer_playstop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing freezes the position. With base L, 5,000 ms elapsed and offset +60,000,
                // currentPlayTime is L + 65,000. That becomes the new base while the offset and
                // tBuff go to 0, so a later play resumes from L + 65,000 without counting the
                // offset twice.
                if (onPlay) {
                    ib_streamplayer_playstop.setImageResource(R.drawable.ic_streamplayer_play);
                    evvaVel.setPlayerPaused(currentPlayTime*1000);

                    liveUtcTime = currentPlayTime;
                    timerAdjustValue = 0;
                    tBuff = 0;

                    onPlay = false;
                    running = false;
                    // With the tick removed, no further positions reach EvvaVel until play is
                    // tapped.
                    handler.removeCallbacks(timerRunnable);
                } else {
                    // Restarts the elapsed time from zero against the frozen base. The stale
                    // tUpdate is replaced on the first tick, because running is set to true below
                    // before the posted tick gets its turn on this thread.
                    tStart = SystemClock.uptimeMillis();

                    // currentPlayTime here still includes any back or forward steps made while
                    // paused.
                    evvaVel.setPlayerPlaying(currentPlayTime*1000);
                    runTimer();
                    onPlay = true;
                    running = true;
                    ib_streamplayer_playstop.setImageResource(R.drawable.ic_streamplayer_pause);
                }
            }
        });

        ib_streamplayer_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Mirrors the back button, adding the same steps instead of subtracting them.
                switch (timerTextStatus) {
                    default:
                        break;

                    case 3:
                        if (onPlay) {
                            timerAdjustValue += 3600 * 1000;
                        } else {
                            timerAdjustValue += 3600 * 1000;
                            currentPlayTime = liveUtcTime + timerAdjustValue;
                            setTimeToClock();
                        }
                        Log.d("Test_dev", "timer:" + timerAdjustValue);
                        break;

                    case 2:
                        if (onPlay) {
                            timerAdjustValue += 60 * 1000;
                        } else {
                            timerAdjustValue += 60 * 1000;
                            currentPlayTime = liveUtcTime + timerAdjustValue;
                            setTimeToClock();
                        }
                        Log.d("Test_dev", "timer:" + timerAdjustValue);
                        break;

                    case 1:
                        if (onPlay) {
                            timerAdjustValue += 1000;
                        } else {
                            timerAdjustValue += 1000;
                            // In second mode, two taps while paused at base L give offset 2,000
                            // and show L + 2,000. The offset survives the play tap, so the first
                            // tick computes L + elapsed + 2,000 and the clock does not jump back.
                            currentPlayTime = liveUtcTime + timerAdjustValue;
                            setTimeToClock();
                        }
                        Log.d("Test_dev", "timer:" + timerAdjustValue);
                        break;
                }
            }
        });

        // Each of the three fields marks itself selected, resets the other two to the default
        // border and stores its step code for back and forward.
        tv_hour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tv_hour.setBackgroundResource(R.drawable.border_color_textview_selected);
                tv_minute.setBackgroundResource(R.drawable.border_color_textview_default);
                tv_second.setBackgroundResource(R.drawable.border_color_textview_default);
                timerTextStatus = 3;
            }
        });

        tv_minute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tv_hour.setBackgroundResource(R.drawable.border_color_textview_default);
                tv_minute.setBackgroundResource(R.drawable.border_color_textview_selected);
                tv_second.setBackgroundResource(R.drawable.border_color_textview_default);
                timerTextStatus = 2;
            }
        });

        tv_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tv_hour.setBackgroundResource(R.drawable.border_color_textview_default);
                tv_minute.setBackgroundResource(R.drawable.border_color_textview_default);
                tv_second.setBackgroundResource(R.drawable.border_color_textview_selected);
                timerTextStatus = 1;
            }
        });

        bt_streamplayer_bledisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With CLEAR_TOP, if MainActivity is already in the task, the activities above it
                // are finished, so this one reaches onDestroy and releases EvvaVel.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    /**
     * Clock tick. It reposts itself every 100 ms until removeCallbacks runs on pause or destroy,
     * and it pushes the position to EvvaVel on every tick, paused or not.
     */
    Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {

            // Uptime does not move when the wall clock is changed, so the elapsed part cannot jump
            // with a clock adjustment.
            tMilliSec = SystemClock.uptimeMillis() - tStart;

            if (running) {
                tUpdate = tBuff + tMilliSec;
            } else {
                Log.d("Dev_Test", "not running");
            }

            // Position = base + elapsed + offset. For example, base L, 2,500 ms since tStart and
            // offset -1,000 give L + 1,500.
            currentPlayTime = liveUtcTime + tUpdate + timerAdjustValue;
            // Reposted before the display work, so the loop keeps going whichever branch runs
            // below.
            handler.postDelayed(this, 100);

            // The hour offset is added after flooring to whole hours and before the modulo, so
            // only the hour digits shift. Example: 1,000,000,000,000 ms gives hour (277,777 + 9) %
            // 24 = 10, minute 16,666,666 % 60 = 46 and second 1,000,000,000 % 60 = 40, shown as
            // 10:46:40.
            long hours = (currentPlayTime / (1000 * 60 * 60) + timezone) % 24;
            long minutes = (currentPlayTime / (1000 * 60)) % 60;
            long seconds = (currentPlayTime / 1000) % 60;

            // The fields are rewritten only while playing; a paused display comes from
            // setTimeToClock.
            if (onPlay) {
                ib_streamplayer_playstop.setImageResource(R.drawable.ic_streamplayer_pause);
                tv_hour.setText(String.format("%02d", hours));
                tv_minute.setText(String.format("%02d", minutes));
                tv_second.setText(String.format("%02d", seconds));
            } else {
                ib_streamplayer_playstop.setImageResource(R.drawable.ic_streamplayer_play);
            }

            // Scaled by 1000 like the play and pause calls, so all three send values in the same
            // units.
            evvaVel.setPlayerPosition(currentPlayTime * 1000);

        }

    };

    /**
     * Uses the same arithmetic as the tick, including the display-only hour offset, so the two
     * must change together. It serves the paused state, when no tick redraws the fields.
     */
    public void setTimeToClock () {
        long hours = (currentPlayTime / (1000 * 60 * 60) + timezone) % 24;
        long minutes = (currentPlayTime / (1000 * 60)) % 60;
        long seconds = (currentPlayTime / 1000) % 60;

        tv_hour.setText(String.format("%02d", hours));
        tv_minute.setText(String.format("%02d", minutes));
        tv_second.setText(String.format("%02d", seconds));


    }

    // Override onDestroy() method
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        evvaVel.destroy();

        // handler is unset until runTimer has run once, hence the check before removing the tick.
        if (ObjectUtils.isEmpty(handler) == false) {
            // Removing the callbacks
            handler.removeCallbacks(timerRunnable);
        }
    }

    // Remember whether the timer was running.
    @Override
    protected void onPause()
    {
        super.onPause();
        // Only records the flag; the tick loop is not removed here and keeps posting while the
        // activity is in the background.
        wasRunning = running;
    }

    // Check GPS and permissions, and restore the running state.
    @Override
    protected void onResume()
    {
        super.onResume();
        // Both checks run on every resume, so coming back from a settings screen runs them again.
        CheckGpsStatus();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkVerify();
        }
        if (wasRunning) {
            running = true;
        }
    }

    public void onClickTvSecond(){
        Toast.makeText(LiveStreamActivity.this,"second",Toast.LENGTH_SHORT);
    }

    // To save the state of the stopwatch
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("seconds", seconds);
        savedInstanceState.putBoolean("running", running);
        savedInstanceState.putBoolean("wasRunning", wasRunning);
    }

    /**
     * Opens a full-width dialog at the bottom of the screen and starts scanning and connecting
     * with the live flag, stick name and sync key. Every call creates a new dialog and calls
     * evvaVel.start again.
     */
    private void showAlertDialog(int showFile) {

        // Each call makes a new Dialog and stores it in the field; an earlier dialog is not
        // dismissed here.
        alertDialog = new Dialog(this);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        alertDialog.setContentView(showFile);

        Button btnContinue = alertDialog.findViewById(R.id.btnDialog);
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Factors of 1.0 keep the dialog at the full display metrics; for example, 1080 by 2280
        // pixels stays 1080 by 2280.
        float widthFactor = 1.0f;
        float heightFactor = 1.0f;

        int width = (int) (dm.widthPixels * widthFactor);
        int height = (int) (dm.heightPixels * heightFactor);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copying the current attributes keeps the animation, bottom gravity and cleared dim flag
        // set above, so only the width and height change.
        params.copyFrom(alertDialog.getWindow().getAttributes());
        params.width = width;
        params.height = height;
        alertDialog.show();
        alertDialog.getWindow().setAttributes(params);

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Scanning starts as soon as the dialog is shown; the dialog's button only dismisses it
        // and does not stop the scan.
        evvaVel.start(this, isLive, stickName, syncKey);
    }

    public void CheckGpsStatus(){
        locationManager = (LocationManager)getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        GpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Because this runs from onResume, coming back with GPS still off opens the location
        // settings screen again.
        if (GpsStatus == false)
        {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    /**
     * Called only on API 23 and above, where runtime permissions exist; request code 1 links the
     * answer to onRequestPermissionsResult.
     */
    public void checkVerify(){
        //권한 허용 여부를 확인하는 코드
        int write_permission = checkSelfPermission(WRITE_EXTERNAL_STORAGE);
        int read_permission = checkSelfPermission(READ_EXTERNAL_STORAGE);
        int access_coarse_location = checkSelfPermission(ACCESS_COARSE_LOCATION);
        int access_fine_location = checkSelfPermission(ACCESS_FINE_LOCATION);

        //권한이 없으면 권한을 허용하라고 창을 띄우는 코드
        if(write_permission != PackageManager.PERMISSION_GRANTED ||
                read_permission != PackageManager.PERMISSION_GRANTED ||
                access_coarse_location != PackageManager.PERMISSION_GRANTED ||
                access_fine_location != PackageManager.PERMISSION_GRANTED){
            shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE);

            String[] PERMISSIONS_STORAGE = {
                    WRITE_EXTERNAL_STORAGE,
                    READ_EXTERNAL_STORAGE,
                    ACCESS_COARSE_LOCATION,
                    ACCESS_FINE_LOCATION
            };
            //권한 on, off 설정 코드
            requestPermissions(PERMISSIONS_STORAGE, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //권한 허용에 동의하지 않는 경우 앱이 실행되지 않도록 함
        if (requestCode == 1) {
            // Stops at the first denial, so several denials still show only one dialog. The dialog
            // cannot be cancelled; one button finishes this activity and the other opens this
            // app's page in system settings. An empty result array shows nothing.
            if ((grantResults.length > 0)) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("알림").setMessage("권한을 허용해주셔야 앱을 이용할 수 있습니다.")
                                .setPositiveButton("종료", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                })
                                .setNegativeButton("권한 설정", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                        startActivity(intent);
                                    }
                                })
                                .setCancelable(false)
                                .show();

                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onError(EvvaVelDeviceError err, int code){
        // Only ERROR_DEVICE_DISCONNECTED changes state, so the next connect tap can open the
        // dialog again; the tick loop, the controls and the position updates carry on. Every other
        // error is only logged.
        switch (err) {
            case ERROR_BLUETOOTH_DISABLED:
                Log.d("Dev_ble", "BT disabled");
                break;

            case ERROR_LOCATION_DISABLED:
                Log.d("Dev_ble", "Location disabled");
                break;

            case ERROR_DEVICE_NOT_FOUND:
                Log.d("Dev_ble", "Device not found");
                break;

            case ERROR_DEVICE_DISCONNECTED:
                bleConnected = false;
                Log.d("Dev_ble", "BT disconnected");
                break;

            case ERROR_SYNC_DATA_LOAD_FAILED:
                Log.d("Dev_ble", "Sync data load failed");
                break;

            case ERROR_LIVE_DATA_LOAD_FAILED:
                Log.d("Dev_ble", "Live data load failed");
                break;

            case ERROR_INTERNAL:
                Log.d("Dev_ble", "Internal error:" + code);
                break;
        }
    }

    @Override
    public void onStateChanged(EvvaVelDeviceState state){
        switch (state) {
            case STATE_BLUETOOTH_CHECK:
                Log.d("Dev_ble", "BT checking");
                break;

            case STATE_BLUETOOTH_DISCOVERY:
                Log.d("Dev_ble", "BT discovery");
                break;

            case STATE_DEVICE_CONNECTING:
                Log.d("Dev_ble", "Device connecting");
                break;

            case STATE_DEVICE_CONNECTED:
                Log.d("Dev_ble", "Device connected");
                bleConnected = true;
                // Relies on alertDialog having been created by showAlertDialog, the only place
                // that calls evvaVel.start.
                alertDialog.dismiss();

                ll_streamplayer_buttons.setVisibility(View.VISIBLE);
                ll_streamplayer_timer.setVisibility(View.VISIBLE);
                bt_streamplayer_bledisconnect.setVisibility(View.VISIBLE);
                tv_streamplayer_info.setVisibility(View.INVISIBLE);

                // A connection restarts play from the current wall clock: tStart marks uptime now
                // and liveUtcTime takes epoch time now. The first ticks therefore send roughly now
                // plus timerAdjustValue, which a connection does not reset.
                tStart = SystemClock.uptimeMillis();

                liveUtcTime = System.currentTimeMillis();

                evvaVel.setPlayerPlaying(liveUtcTime*1000);
                onPlay = true;
                running = true;

                // runTimer replaces any loop left over from an earlier connection, so the ticks do
                // not run twice.
                runTimer();

                break;

            case STATE_SYNC_DATA_LOADING:
                Log.d("Dev_ble", "Sync data loading");
                break;

            case STATE_SYNC_DATA_LOADED:
                Log.d("Dev_ble", "Sync data loaded");
                break;

            case STATE_LIVE_DATA_LOADING:
                Log.d("Dev_ble", "Live data loading");
                break;

            case STATE_LIVE_DATA_LOADED:
                Log.d("Dev_ble", "Live data loaded");
                break;
        }
    }
    private void runTimer() {
        // A reconnect must not leave the earlier tick loop running beside the new one.
        if (handler != null) handler.removeCallbacks(timerRunnable);

        // The no-argument Handler binds to the calling thread's Looper, so the ticks run on
        // whichever thread called runTimer.
        handler = new android.os.Handler();

        // The first tick runs when the looper reaches it, and each tick then schedules the next
        // one 100 ms later.
        handler.post(timerRunnable);
    }
}
