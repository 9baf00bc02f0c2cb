/*
 * Scans a barcode or QR code through the ZXing CaptureManager attached to a DecoratedBarcodeView.
 * The scan options come from the launching intent, and decoding starts at the end of onCreate. The
 * activity forwards its resume, pause, destroy and save-state calls to the CaptureManager, which
 * opens and releases the camera. The toolbar logo returns to MainActivity and the manual-input
 * button switches to InputManualActivity; both finish this screen so it is not left on the back
 * stack. On Lollipop and later it also sets the label, icon and colour shown in the recent-apps
 * list.
 */
package kr.co.evvavel.jo1.inputtype;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import kr.co.evvavel.jo1.MainActivity;
import kr.co.evvavel.jo1.R;

public class BarcodeScannerActivity extends LocalizationActivity implements DecoratedBarcodeView.TorchListener {

    private DrawerLayout mDrawerLayout;
    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;
    private Button switchFlashlightButton;
    private Button bt_inputmanual;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scanner);

        // TaskDescription with a label, icon and colour exists only from API 21, so older devices
        // keep the default recent-apps entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String label = getString(R.string.app_name);

            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_too);

            int colorPrimary = ResourcesCompat.getColor(getResources(), R.color.black, null);

            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(label, icon, colorPrimary);

            setTaskDescription(taskDesc);
        }

        //navigation 세팅
        navisetup ();

        // The button and the scanner view must exist in activity_barcode_scanner, or the calls on
        // them throw.
        bt_inputmanual = findViewById(R.id.bt_inputmanual);
        //수동 입력
        bt_inputmanual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent manualIntent = new Intent(getApplicationContext(), InputManualActivity.class);
                // CLEAR_TOP plus finish() replaces this scanner with the manual-input screen
                // instead of stacking one on top of it.
                manualIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(manualIntent);
                finish();
            }

        });

        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);
        barcodeScannerView.setTorchListener(this);

        // if the device does not have flashlight in its camera,
        // then remove the switch flashlight button...
        if (!hasFlash() && switchFlashlightButton != null) {
            switchFlashlightButton.setVisibility(View.GONE);
        }

        // The manager is created only after the scanner view is bound. It reads scan settings from
        // the launching intent and restores the saved state, so it must run before decode().
        capture = new CaptureManager(this, barcodeScannerView);
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        // Starts decoding now; the camera itself opens when onResume forwards to the manager.
        capture.decode();
    }

    void navisetup () {
        ImageButton menubtn = findViewById(R.id.btn_toolbar_menu);
        ImageButton logoimg = findViewById(R.id.icon_toolbar_logo);

        // INVISIBLE hides the menu button but keeps its space, so the toolbar layout does not
        // shift.
        menubtn.setVisibility(View.INVISIBLE);

        logoimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
                finish();
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each lifecycle call is forwarded to the manager so the camera opens on resume and is
        // released on pause and destroy. capture must be non-null, which onCreate guarantees.
        capture.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        capture.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        capture.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Lets the manager keep its state across recreation, such as a rotation, and read it back
        // in initializeFromIntent.
        capture.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets the key first; DecoratedBarcodeView turns the torch on or off for
        // the volume keys. Any key it does not handle falls through to the default handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTorchOn() {
    }

    @Override
    public void onTorchOff() {
    }

    /**
     * Check if the device's camera has a Flashlight.
     * @return true if there is Flashlight, otherwise false.
     */
    private boolean hasFlash() {
        // Asks the package manager whether the device reports a camera flash.
        return getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }



    public void switchFlashlight(View view) {

    }
}
