package kr.co.evvavel.jo1.sideviews;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;

import kr.co.evvavel.jo1.R;
import kr.co.evvavel.jo1.ble.BluetoothLeService;
import kr.co.evvavel.jo1.global.GlobalApp;

/**
 * Self mode: a colour wheel with a brightness slider. Once the light stick is connected, each picked
 * colour is sent to it as its colour frame. The envelope's colour already carries the slider's
 * brightness. Leaving the screen disconnects.
 */
public class ColorWheelActivity extends LocalizationActivity implements BluetoothLeService.Listener {

    GlobalApp globalApp = GlobalApp.getInstance();

    BluetoothLeService bluetoothLeService;
    ColorPickerView colorPickerView;
    BrightnessSlideBar2 brightnessSlideBar;
    TextView tv_colorwheel_status;

    /**
     * The stick takes one write at a time: a colour picked meanwhile waits here, and only the
     * latest one is kept.
     */
    boolean writing = false;
    Integer pendingColor = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_wheel);

        navisetup();

        tv_colorwheel_status = findViewById(R.id.tv_colorwheel_status);
        colorPickerView = findViewById(R.id.colorPickerView);
        brightnessSlideBar = findViewById(R.id.brightnessSlide);
        colorPickerView.attachBrightnessSlider(brightnessSlideBar);
        colorPickerView.setColorListener(new ColorEnvelopeListener() {
            @Override
            public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {
                send(envelope.getColor());
            }
        });

        bluetoothLeService = new BluetoothLeService(this, this);
        globalApp.setBluetoothLeService(bluetoothLeService);
        tv_colorwheel_status.setText(R.string.ble_status_searching);
        bluetoothLeService.connect();
    }

    void navisetup() {
        ImageButton btn_toolbar_menu = findViewById(R.id.btn_toolbar_menu);
        btn_toolbar_menu.setVisibility(View.INVISIBLE);
    }

    void send(int color) {
        if (!bluetoothLeService.isConnected()) {
            return;
        }
        if (writing) {
            pendingColor = color;
            return;
        }
        writing = true;
        // Command 0x01: 0b 00 00 r g b 00 00.
        byte[] body = {0x0b, 0x00, 0x00, (byte) Color.red(color), (byte) Color.green(color), (byte) Color.blue(color), 0x00, 0x00};
        bluetoothLeService.write(BluetoothLeService.frame(0x01, body));
    }

    @Override
    public void onConnected() {
        tv_colorwheel_status.setText(R.string.colorwheel_status_connected);
    }

    @Override
    public void onWritten() {
        writing = false;
        if (pendingColor != null) {
            int color = pendingColor;
            pendingColor = null;
            send(color);
        }
    }

    @Override
    public void onFailed(int reason) {
        writing = false;
        pendingColor = null;
        tv_colorwheel_status.setText(BluetoothLeService.failureText(reason));
    }

    @Override
    protected void onDestroy() {
        bluetoothLeService.disconnect();
        super.onDestroy();
    }
}
