/*
 * Edits a signature text and hands it back to the caller. beforeSign keeps the starting text, and
 * a TextWatcher copies every edit into afterSign and sets isChange when the two differ. isChange
 * shows the confirm button and makes leaving ask through a dialog. Saving, from the confirm button
 * or the dialog, goes through backData, which sets the result and finishes. Discarding finishes
 * with no result set, so the caller sees RESULT_CANCELED.
 */
package com.jalvezo.visualtourism.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.jalvezo.visualtourism.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Edits the signature (introduction) given in the "sign" extra and returns it under the "value"
 * extra with RESULT_OK. Leaving with unsaved changes asks whether to save them. An empty
 * signature may be saved.
 */
public class EditSignActivity extends BaseActivity implements View.OnClickListener {

    RelativeLayout iv_back_rl;
    RelativeLayout rl_confirm;
    EditText editText;
    /**
     * The text as received; an edit that brings the text back to it clears isChange again.
     */
    String beforeSign;
    String afterSign;
    boolean isChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_sign);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // PerfileModifyActivity puts the TextView's text, a CharSequence.
        beforeSign = getIntent().getCharSequenceExtra("sign").toString();
        afterSign = beforeSign;
        initView();
    }

    private void initView() {
        iv_back_rl = findViewById(R.id.iv_back_rl);
        rl_confirm = findViewById(R.id.rl_confirm);
        // Hidden at start because nothing has changed yet; afterTextChanged toggles it from then
        // on.
        rl_confirm.setVisibility(View.GONE);
        editText = findViewById(R.id.edit_sign_edit);
        editText.setText(beforeSign);
        // Puts the cursor after the existing text, so typing appends to it.
        editText.setSelection(beforeSign.length());
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                afterSign = editable.toString();
                // Compares against the starting text instead of flagging any edit, so typing one
                // character and deleting it hides the confirm button again.
                isChange = !afterSign.equals(beforeSign);
                rl_confirm.setVisibility(isChange ? View.VISIBLE : View.GONE);
            }
        });
        iv_back_rl.setOnClickListener(this);
        rl_confirm.setOnClickListener(this);
    }

    private void showChangeDialog() {
        // The message asks whether to save the change. The negative button finishes without
        // setResult, and the positive one returns the edited text through backData.
        new AlertDialog.Builder(this).setMessage("是否保存修改").setNegativeButton("放弃", (dialog, which) -> {
            dialog.dismiss();
            finish();
        }).setPositiveButton("保存", (dialog, which) -> {
            backData();
        }).create().show();
    }

    private void backData() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The caller reads the edited text under the "value" key.
        bundle.putString("value", afterSign);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back_rl) {
            // The back arrow goes through onBackPressed, so it gets the same unsaved-change check
            // as the system back key.
            onBackPressed();
        } else if (view.getId() == R.id.rl_confirm) {
            backData();
        }
    }

    @Override
    public void onBackPressed() {
        if (isChange) {
            showChangeDialog();
        } else {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void teenagerTimeUp(Boolean type) {
        if (isFront) {
            showTeenagerPassDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
