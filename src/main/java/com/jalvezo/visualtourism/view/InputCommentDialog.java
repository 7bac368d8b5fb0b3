/*
 * The dialog is built in onCreate, which fills the EditText from hint and draft and docks the
 * window full width at the bottom with the keyboard shown. It wires two exits. Send with non-blank
 * text sets isSent before dismissing, so the dismiss listener, which runs on every close, skips
 * its draft callback. Any other close reports the current text with isComment false.
 * setOnCommentResultListener must be called before the dialog can close, because both exits call
 * the listener directly.
 */
package com.jalvezo.visualtourism.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvezo.visualtourism.R;

/**
 * Comment input bar shown at the bottom of the comment sheet, with the keyboard open. "发送" with
 * some text hands it on as sent; closing it any other way hands on the text typed so far as a
 * draft.
 */
public class InputCommentDialog extends Dialog {

    public interface OnCommentResultListener {
        /**
         * isComment is true only for a send; when false, myComment is the draft text, which may be
         * empty.
         */
        void onCommentResult(String myComment, boolean isComment);
    }

    private final String hint;
    private final String draft;
    private OnCommentResultListener onCommentResultListener;
    private EditText editText;
    private boolean isSent = false;

    public InputCommentDialog(Context context, String hint, String draft) {
        super(context);
        this.hint = hint;
        this.draft = draft;
    }

    public void setOnCommentResultListener(OnCommentResultListener onCommentResultListener) {
        this.onCommentResultListener = onCommentResultListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_input_comment);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // STATE_ALWAYS_VISIBLE opens the keyboard as the dialog appears, and ADJUST_RESIZE shrinks
        // the window so the bottom-docked bar stays above it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        editText = findViewById(R.id.input_comment_edit);
        if (!TextUtils.isEmpty(hint)) {
            editText.setHint(hint);
        }
        // The cursor goes after the restored draft, so typing continues at its end; a null draft
        // leaves the field empty.
        if (draft != null) {
            editText.setText(draft);
            editText.setSelection(draft.length());
        }
        editText.requestFocus();

        TextView send = findViewById(R.id.input_comment_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = editText.getText().toString();
                // Whitespace-only text neither sends nor closes the dialog; sent text keeps its
                // surrounding spaces, because trim is used only for this test.
                if (text.trim().isEmpty()) {
                    return;
                }
                // This must be set before dismiss(), because dismiss runs the listener below,
                // which would otherwise also report the sent text as a draft.
                isSent = true;
                onCommentResultListener.onCommentResult(text, true);
                dismiss();
            }
        });

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (!isSent) {
                    onCommentResultListener.onCommentResult(editText.getText().toString(), false);
                }
            }
        });
    }
}
