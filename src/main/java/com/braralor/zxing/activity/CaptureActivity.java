package com.braralor.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.braralor.smartmesh.R;

/**
 * The QR scanner that ManageNetworkFragment starts for a result. No camera is read here: the text
 * a scan would give is typed in, and "done" hands it back in the "res_text" extra.
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        final EditText text = findViewById(R.id.capture_text);
        findViewById(R.id.capture_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("res_text", text.getText().toString()));
                finish();
            }
        });
    }
}
