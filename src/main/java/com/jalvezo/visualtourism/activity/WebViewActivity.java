/*
 * Displays one of two fixed web pages in a WebView, picked by the integer "destination" intent
 * extra, with a matching title and a back button that closes the screen. While the activity exists
 * it is registered on the default EventBus, so that a teenager time-up event shows a pass dialog
 * when isFront is set.
 */
package com.jalvezo.visualtourism.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvezo.visualtourism.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebViewActivity extends BaseActivity {
    WebView webView;
    TextView title;
    ImageView back;

    /**
     * Any value other than 0 or 1 loads no page and leaves the title unchanged.
     */
    int destination = 0; //0:user sla  1:privacy

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // The guard avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        destination = getIntent().getIntExtra("destination",0);
        webView = findViewById(R.id.web_view);
        title = findViewById(R.id.web_title);
        back = findViewById(R.id.iv_back);

        if (destination == 0) {
            webView.loadUrl("https://app.company.example/static/terms-sla.html");
            title.setText("查看用户协议");
        } else if (destination == 1) {
            webView.loadUrl("https://app.company.example/static/terms-privacy.html");
            title.setText("查看隐私政策");
        }

        back.setOnClickListener(v -> {
            finish();
        });
    }

    /**
     * The Boolean payload is never read; posting any Boolean triggers the check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void teenagerTimeUp(Boolean isOk) {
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
