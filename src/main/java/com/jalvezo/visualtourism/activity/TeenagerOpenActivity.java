/*
 * Shows whether teenager mode is on and lets the user start switching it. Each time the screen
 * comes to the front, onResume re-reads the saved state through Utils and restyles the image,
 * title, texts and button to match. The button opens TeenagerPasswordActivity, passing the current
 * state as "teenager_operation_type". When that screen returns result code 1, this one closes too.
 * Between onCreate and onDestroy it stays registered on the default EventBus for Boolean events.
 */
package com.jalvezo.visualtourism.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.utils.ImageLoader;
import com.jalvezo.visualtourism.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeenagerOpenActivity extends BaseActivity{

    RelativeLayout back;
    Button btn;
    ImageView top_img;
    TextView title, top_content, bottom_content;
    /**
     * Refreshed in every onResume. Its value is what the password screen receives: true means it
     * must verify the stored password, and false means it must set a new one.
     */
    boolean isOpen = false;
    /**
     * In ARGB form the alpha byte a6 is 166 of 255, so this is white at about 65% opacity. It dims
     * the texts while the mode is on.
     */
    int greyWhite = Color.parseColor("#a6ffffff");
    int white = Color.WHITE;

    /**
     * GO_TO_PASS is the request code. PASS_RESULT must match the result code that
     * TeenagerPasswordActivity sets on success.
     */
    private int GO_TO_PASS = 0;
    private int PASS_RESULT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teenager_open);
        // EventBus throws if the same subscriber registers twice, so this check guards a repeated
        // onCreate.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
    }

    private void initView() {
        back = findViewById(R.id.teenager_open_back_rl);
        btn = findViewById(R.id.teenager_open_btn);
        top_img = findViewById(R.id.teenager_top_img);
        title = findViewById(R.id.teenager_title);
        top_content = findViewById(R.id.teenager_top_content);
        bottom_content = findViewById(R.id.teenager_bottom_content);
        back.setOnClickListener(view -> finish());
        btn.setOnClickListener(view -> {
            Intent intent = new Intent(this, TeenagerPasswordActivity.class);
            // isOpen is read when the button is clicked, so the extra reflects the state loaded by
            // the latest onResume.
            intent.putExtra("teenager_operation_type", isOpen);
            startActivityForResult(intent, GO_TO_PASS);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any child returning 1 closes this screen. Backing
        // out of the password screen gives RESULT_CANCELED (0), which leaves this screen open.
        if (resultCode == PASS_RESULT)
            finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read here instead of in onCreate so the page matches the saved state whenever it becomes
        // visible again.
        isOpen = Utils.getTeenagerOperationState(this);
        if (isOpen) {
            // 已开启青少年模式
            ImageLoader.loadImage(this, R.mipmap.teenager_umbrella_grey_icon, 0, top_img);
            title.setText("青少年模式已开启");
            title.setTextColor(greyWhite);
            top_content.setTextColor(greyWhite);
            bottom_content.setTextColor(greyWhite);
            btn.setText("关闭青少年模式");
        } else {
            ImageLoader.loadImage(this, R.mipmap.teenager_umbrella_light_icon, 0, top_img);
            title.setText("青少年模式未开启");
            title.setTextColor(white);
            top_content.setTextColor(white);
            bottom_content.setTextColor(white);
            btn.setText("开启青少年模式");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void teenagerTimeUp(Boolean isTimeUp) {
        // Any Boolean posted on the bus triggers this, whatever its value. The dialog is shown
        // only while isFront is set.
        if (isFront)
            showTeenagerPassDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
