/*
 * Shared base for fragments that supplies toast helpers and one reusable dialog showing a fixed
 * layout. showDialog creates that dialog lazily and dismiss hides it, while the toasts show
 * through the application context.
 */
package com.braralor.smartmesh.ui.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.braralor.smartmesh.R;
import com.braralor.smartmesh.application.SmartMeshApplication;

import unnamed.MeshState;

public class BaseFragment extends Fragment {

    /**
     * Created on the first showDialog call and reused afterwards; it stays null until then, which
     * dismiss checks.
     */
    private AlertDialog mDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected void showToast(String info, boolean isLong) {
        Toast.makeText(SmartMeshApplication.getApp(), info, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts to MeshState.mainHandler instead of showing directly, so callers on other threads can
     * use it; the other overloads show immediately on the calling thread.
     */
    protected void showToast(final String message) {
        MeshState.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SmartMeshApplication.getApp(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Resolves the text through the fragment's getString, so unlike the other overloads it needs
     * the fragment to be attached.
     */
    protected void showToast(int resId) {
        Toast.makeText(SmartMeshApplication.getApp(), getString(resId), Toast.LENGTH_SHORT).show();
    }

    protected void showDialog(Context context) {
        // The builder runs only once, so the dialog stays tied to the context passed on the first
        // call.
        if (mDialog == null) {
            mDialog = new AlertDialog.Builder(context)
                    .create();
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }

        // The layout is set after show, once the window exists; the empty BitmapDrawable replaces
        // the default dialog background.
        Window window = mDialog.getWindow();
        window.setContentView(R.layout.dialog_login_network_view);
        window.setBackgroundDrawable(new BitmapDrawable());
    }

    protected void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
