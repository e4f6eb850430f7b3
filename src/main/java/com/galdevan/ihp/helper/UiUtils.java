/*
 * Shows and hides the soft keyboard through InputMethodManager. The hide methods need a window
 * token, taken from the activity's focused view or from a given EditText. The show methods need
 * the view that should receive input.
 */
package com.galdevan.ihp.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Handles Ui - operations
 */
public class UiUtils {

    // Hide keyboard
    public static void hideKeyboard(Activity activity, View view) {
        // The view supplies only the context for the service. The keyboard is hidden from
        // whichever view the activity has focused, and HIDE_NOT_ALWAYS leaves it open if the user
        // opened it explicitly.
        if (activity == null || view == null) {
            return;
        }
        Context context = view.getContext();
        if (context == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager)  context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusedView = activity.getCurrentFocus();
        // A focused view that is not attached has no window token, so nothing is hidden in that
        // case.
        if (currentFocusedView != null && currentFocusedView.getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * This function help to open keyboard
     */
    public static void showKeyboard(Activity activity, View v) {
        if (v == null || activity == null) {
            return;
        }
        // SHOW_IMPLICIT marks the request as not explicitly made by the user, so the system may
        // decline it.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * show input method
     */
    public static void showInputMethod(EditText editText) {
        // Focus is requested first because the input method shows only for the view that holds
        // focus. editText must be non-null.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /*
    * Hide Input Method of an Activity
    * */
    public static void hideInputMethod(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;

        // With no focused view there is no window token to hide from, so the call does nothing.
        if (activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /*
    * Hide Input Method of an EditText's window
    * */
    public static void hideInputMethod(Activity activity, EditText edt) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;

        // Uses the EditText's own window token, so this works even when another view holds focus
        // or no view does.
        imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
    }
}
