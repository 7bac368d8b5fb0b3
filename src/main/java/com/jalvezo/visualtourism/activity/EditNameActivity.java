/*
 * Lets the user edit a nickname passed in as the "nickName" extra, and returns it as "value" with
 * RESULT_OK. A TextWatcher compares the text with the original to set isChange and to show or hide
 * the confirm button. Leaving with a change pending, by the back row or the Back key, asks whether
 * to save first. backData is the only path that sets a result, and it refuses a blank name.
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

public class EditNameActivity extends BaseActivity implements View.OnClickListener {

    RelativeLayout iv_back_rl;
    RelativeLayout rl_confirm;
    RelativeLayout cancel;
    EditText editText;
    String beforeName;
    String afterName;
    /**
     * True while the text differs from the original, or after the clear button; it decides whether
     * leaving prompts.
     */
    boolean isChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_name);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        beforeName = getIntent().getStringExtra("nickName");
        initView();
    }

    private void initView(){
        iv_back_rl = findViewById(R.id.iv_back_rl);
        rl_confirm = findViewById(R.id.rl_confirm);
        rl_confirm.setVisibility(View.GONE);
        editText = findViewById(R.id.edit_name_edit);
        // Set before the watcher is attached, so filling in the original name does not mark a
        // change or show confirm.
        editText.setText(beforeName);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                afterName = editable.toString();
                if(afterName.equals(beforeName)){
                    isChange = false;
                    rl_confirm.setVisibility(View.GONE);
                }else {
                    isChange = true;
                    rl_confirm.setVisibility(View.VISIBLE);
                }
            }
        });
        cancel = findViewById(R.id.edit_name_cancel);
        // Clearing marks a change even when the text was already empty, so leaving still prompts.
        // A save then hits the blank-name check in backData.
        cancel.setOnClickListener(v->{
            editText.setText("");
            isChange = true;
        });
        initListener();
    }

    private void initListener(){
        iv_back_rl.setOnClickListener(this);
        rl_confirm.setOnClickListener(this);
    }

    private void showChangeDialog() {
        // Discard finishes without a result. Save goes through backData, which may refuse a blank
        // name and keep the screen open.
        new AlertDialog.Builder(this).setMessage("是否保存修改").setNegativeButton("放弃", (dialog, which) -> {
            dialog.dismiss();
            finish();
        }).setPositiveButton("保存", (dialog, which) -> {
            backData();
        }).create().show();
    }

    private void backData(){
        // Because of trim, a name made only of spaces counts as blank: "  " shows the toast and
        // returns nothing.
        if(afterName.trim().equals("")){
            showToast("呢称不能为空");
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("value",afterName);
        intent.putExtras(bundle);
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * The back row prompts only when isChange is set; the confirm row, visible only after a
     * change, saves directly.
     */
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.iv_back_rl){
            if (isChange) {
                showChangeDialog();
            } else {
                finish();
            }
        }else if(view.getId()==R.id.rl_confirm){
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
        if(isFront){
            showTeenagerPassDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
