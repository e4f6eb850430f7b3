/*
 * Base for screens: onCreate fetches the session and builds a spinning HUD, setContentView binds
 * views after the layout is set, and the home item goes back.
 */
package com.galdevan.ihp.view.base;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.galdevan.ihp.controll.SessionManager;
import com.kaopiz.kprogresshud.KProgressHUD;

import butterknife.ButterKnife;

/**
 * Base of the app's screens: the session, a progress HUD, view binding after setContentView and
 * the home button going back.
 */
public class BaseActivity extends AppCompatActivity {
    protected SessionManager sessionManager;
    protected KProgressHUD progressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = SessionManager.getInstance(this);
        // showHud and hideHud use this, so subclasses must run super.onCreate before either.
        progressHUD = new KProgressHUD(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding needs the layout's views, so it runs right after inflation.
        ButterKnife.bind(this);
    }

    public void showHud() {
        progressHUD.show();
    }

    public void hideHud() {
        // Checking first lets callers hide from any callback without tracking whether the HUD is
        // showing.
        if (progressHUD.isShowing()) {
            progressHUD.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
