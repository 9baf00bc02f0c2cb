/*
 * Runs one seat registration as a chain of BluetoothLeService callbacks. connect() starts a scan;
 * onConnected writes the seat frame; onWritten disconnects and opens the completion dialog;
 * onFailed disconnects and shows the retry button, which starts again at connect(). Seat and
 * concert data are read from the GlobalData singleton when each step runs, so earlier screens must
 * fill it before this one starts. The service made here also becomes the one held by GlobalApp.
 */
package kr.co.evvavel.jo1.ble;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import kr.co.evvavel.jo1.MainActivity;
import kr.co.evvavel.jo1.R;
import kr.co.evvavel.jo1.dialog.CustomDialogClickListener;
import kr.co.evvavel.jo1.dialog.SeatEntryCompleteDialog;
import kr.co.evvavel.jo1.global.GlobalApp;
import kr.co.evvavel.jo1.global.GlobalData;
import kr.co.evvavel.jo1.network.AppNetworkConcertItemDataModel;
import kr.co.evvavel.jo1.network.AppNetworkSeatDataModel;
import kr.co.evvavel.jo1.utils.ObjectUtils;
import kr.co.evvavel.jo1.utils.PreferenceManager;

/**
 * Registers the seat on the light stick: connects through BluetoothLeService, writes the seat frame
 * built from GlobalData's seat data, then shows SeatEntryCompleteDialog, whose button saves the
 * ticket and returns to MainActivity. Started from ConcertResultActivity (concert mode) and from
 * TicketCheckActivity (ticket-check mode, where the ticket is already saved and its concert stays
 * as saved).
 */
public class BleSeatConnectionActivity extends LocalizationActivity implements BluetoothLeService.Listener {

    /**
     * Both singletons are read at the moment each step runs, not copied when the screen is
     * created.
     */
    GlobalData globalData = GlobalData.getInstance();
    GlobalApp globalApp = GlobalApp.getInstance();

    BluetoothLeService bluetoothLeService;
    TextView tv_bleseat_status;
    Button bt_bleseat_retry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_seat_connection);

        navisetup();

        tv_bleseat_status = findViewById(R.id.tv_bleseat_status);
        bt_bleseat_retry = findViewById(R.id.bt_bleseat_retry);
        // Retry starts a fresh scan. onFailed has already disconnected, so no earlier link is
        // still open.
        bt_bleseat_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connect();
            }
        });

        // One service per screen, with this activity as its listener. It also replaces whatever
        // service GlobalApp held before.
        bluetoothLeService = new BluetoothLeService(this, this);
        globalApp.setBluetoothLeService(bluetoothLeService);

        // A seat whose lookup found nothing has an empty id; there is nothing to register then.
        AppNetworkSeatDataModel seat = globalData.getSeatDataModel();
        if (seat == null || ObjectUtils.isEmpty(seat.getId())) {
            tv_bleseat_status.setText(R.string.bleseat_status_noseat);
            return;
        }
        connect();
    }

    void navisetup() {
        ImageButton btn_toolbar_menu = findViewById(R.id.btn_toolbar_menu);
        // INVISIBLE rather than GONE keeps the toolbar's layout unchanged while hiding the menu.
        btn_toolbar_menu.setVisibility(View.INVISIBLE);
    }

    void connect() {
        // The retry button stays hidden while an attempt runs, so no second attempt can be started
        // from it meanwhile.
        bt_bleseat_retry.setVisibility(View.GONE);
        tv_bleseat_status.setText(R.string.ble_status_searching);
        bluetoothLeService.connect();
    }

    /**
     * Command 0x02 with concertno and a1..a53, one byte each.
     */
    static byte[] seatFrame(String[] seatdataArray) {
        // Each trimmed string becomes one byte holding its low 8 bits: "200" becomes -56 and "300"
        // becomes 44. An entry that is not numeric throws NumberFormatException. With concertno
        // and a1..a53 (54 entries), the frame is 57 bytes.
        byte[] body = new byte[seatdataArray.length];
        for (int i = 0; i < seatdataArray.length; i++) {
            body[i] = (byte) Integer.parseInt(seatdataArray[i].trim());
        }
        return BluetoothLeService.frame(0x02, body);
    }

    @Override
    public void onConnected() {
        tv_bleseat_status.setText(R.string.bleseat_status_writing);
        // The frame is built now, from whatever GlobalData holds once the link is ready.
        bluetoothLeService.write(seatFrame(globalData.getSeatdataArray()));
    }

    @Override
    public void onWritten() {
        // The link is released before the dialog opens, because this single write is all the
        // registration needs.
        bluetoothLeService.disconnect();
        tv_bleseat_status.setText(R.string.bleseat_status_done);
        SeatEntryCompleteDialog dialog = new SeatEntryCompleteDialog(this, new CustomDialogClickListener() {
            @Override
            public void onPositiveClick() {
                saveTicket();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // If MainActivity is already in the task, CLEAR_TOP finishes the screens above it
                // instead of stacking a new MainActivity on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

            @Override
            public void onNegativeClick() {
            }
        });
        // Its button is the only way on, so the ticket is always saved.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onFailed(int reason) {
        // disconnect also cancels any scan timeout and clears GlobalApp's characteristic before
        // the failure text is shown.
        bluetoothLeService.disconnect();
        tv_bleseat_status.setText(BluetoothLeService.failureText(reason));
        // Retry appears only after a failure, so each new attempt starts from a disconnected
        // service.
        bt_bleseat_retry.setVisibility(View.VISIBLE);
    }

    /**
     * Saved under the keys TicketCheckActivity reads.
     */
    void saveTicket() {
        AppNetworkSeatDataModel seat = globalData.getSeatDataModel();
        // Assumes a seat model is present. Only the path through connect(), which onCreate takes
        // only for a seat with an id, leads to this call.
        PreferenceManager.setString(this, "id", seat.getId());
        PreferenceManager.setString(this, "desc", seat.getDesc());
        // Every mode other than ticket check writes the four concert keys. Those values come from
        // GlobalData's concert, which must be set by then.
        if (globalApp.getSelectedMode() != globalApp.TICKETCHECKMODE) {
            AppNetworkConcertItemDataModel concert = globalData.getConcertItemDataModel();
            PreferenceManager.setString(this, "concert_id", concert.getConcert_id());
            PreferenceManager.setString(this, "concert_name", concert.getConcert_name());
            PreferenceManager.setString(this, "concert_location", concert.getConcert_location());
            PreferenceManager.setString(this, "concert_date", concert.getConcert_date());
        }
    }

    @Override
    protected void onDestroy() {
        // Covers a screen closed partway through an attempt. After a finished attempt, disconnect
        // finds no scanner or GATT left and only clears GlobalApp's characteristic again.
        bluetoothLeService.disconnect();
        super.onDestroy();
    }
}
