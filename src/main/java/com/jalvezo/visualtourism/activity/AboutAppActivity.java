/*
 * Shows the app name and the installed version name, and closes on the back button; from onCreate
 * to onDestroy it listens on EventBus for the teenager time-up event and calls
 * showTeenagerPassDialog only while isFront is set.
 */
package com.jalvezo.visualtourism.activity;

import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * About screen: the app icon and name, and the version name of the installed package.
 */
public class AboutAppActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);
        // EventBus throws when the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        RelativeLayout back = findViewById(R.id.about_back_rl);
        back.setOnClickListener(v -> finish());
        TextView name = findViewById(R.id.about_app_name);
        name.setText(getString(R.string.app_name));
        TextView version = findViewById(R.id.about_app_version);
        // The version name gets a "V" prefix, so "1.2.0" shows as "V1.2.0".
        version.setText("V" + Utils.getVerName(this));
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
        // Balances the register call in onCreate so the bus keeps no reference to the finished
        // activity.
        EventBus.getDefault().unregister(this);
    }
}
