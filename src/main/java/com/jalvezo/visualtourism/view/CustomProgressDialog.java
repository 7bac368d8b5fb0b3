package com.jalvezo.visualtourism.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.jalvezo.visualtourism.R;

/**
 * Progress dialog shown while the edited video is rendered: a spinner and the percent done.
 * Cancelable, so the caller's OnCancelListener can stop the render.
 */
public class CustomProgressDialog extends Dialog {

    private TextView progressText;
    private int progress = 0;

    public CustomProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_progress);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        progressText = findViewById(R.id.custom_progress_text);
        progressText.setText(progress + "%");
    }

    public void setProgress(int progress) {
        this.progress = progress;
        if (progressText != null) {
            progressText.setText(progress + "%");
        }
    }
}
