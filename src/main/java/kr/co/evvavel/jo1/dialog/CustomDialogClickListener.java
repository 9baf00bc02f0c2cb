/*
 * Callback a dialog calls when its positive or negative choice is tapped.
 */
package kr.co.evvavel.jo1.dialog;

public interface CustomDialogClickListener {
    void onPositiveClick();
    void onNegativeClick();
}
