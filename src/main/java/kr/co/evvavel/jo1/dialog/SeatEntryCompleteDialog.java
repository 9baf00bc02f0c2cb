/*
 * Shows a one-button confirmation dialog built from the seat_entry_complete_dialog layout. Tapping
 * the positive text closes the dialog and then reports the tap through the
 * CustomDialogClickListener given to the constructor; nothing else in the dialog reacts to input.
 */
package kr.co.evvavel.jo1.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import kr.co.evvavel.jo1.R;

public class SeatEntryCompleteDialog extends Dialog {

    private Context context;
    private CustomDialogClickListener customDialogClickListener;

    private TextView tvTitle;
    private TextView tvPositive, tvNegative;


    /**
     * The listener is stored as given and later called without a null check, so it must be
     * non-null before the positive text is tapped.
     */
    public SeatEntryCompleteDialog(Context context, CustomDialogClickListener customDialogClickListener) {
        super(context);
        this.context = context;
        this.customDialogClickListener = customDialogClickListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view IDs looked up below must exist in this layout, or findViewById returns null and
        // binding the click listener throws.
        setContentView(R.layout.seat_entry_complete_dialog);

        tvTitle = findViewById(R.id.option_codetype_dialog_title_tv);

        tvPositive = findViewById(R.id.option_codetype_dialog_positive);
        tvPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so it is already closing when the listener runs,
                // even if the callback opens another screen or throws.
                dismiss();
                customDialogClickListener.onPositiveClick();
            }
        });

    }


}
