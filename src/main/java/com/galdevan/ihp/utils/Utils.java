package com.galdevan.ihp.utils;

import android.content.Context;

import com.kaopiz.kprogresshud.KProgressHUD;

/**
 * One progress HUD shared by the screens that load lists: showProgress opens it on the given
 * screen, hideProgress closes it.
 */
public class Utils {
    private static KProgressHUD progress;

    public static void showProgress(Context context) {
        hideProgress();
        progress = new KProgressHUD(context).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).show();
    }

    public static void hideProgress() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }
}
