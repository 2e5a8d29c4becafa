package com.braralor.smartmesh.ui.activity;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.Toast;

import com.braralor.smartmesh.R;

/**
 * Base of the app's activities: a short toast and one waiting dialog, as BaseFragment has.
 */
public class BaseActivity extends AppCompatActivity {

    private AlertDialog mWaitDialog;

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the waiting dialog, created on first use.
     */
    public void showDialog() {
        if (mWaitDialog == null) {
            mWaitDialog = new AlertDialog.Builder(this).create();
        }
        if (!mWaitDialog.isShowing()) {
            mWaitDialog.show();
        }
        // The layout goes in after show(), which installs AlertDialog's own content.
        Window window = mWaitDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_login_network_view);
            window.setBackgroundDrawable(new BitmapDrawable());
        }
    }

    public void dismiss() {
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
    }
}
