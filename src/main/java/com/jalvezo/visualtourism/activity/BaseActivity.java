/*
 * Base screen for the app's activities: it makes the status bar transparent on Lollipop and later,
 * and builds a four-digit password dialog that subclasses open with showTeenagerPassDialog when
 * isFront is true. Typing into the dialog's edit field drives dealPassResult, which lights one
 * indicator view per character and, at four characters, either closes the dialog or shakes and
 * resets it. Closing records the open time, sets the can-use-again flag and restarts the
 * application's teenager timer. onCreate must run before any other call, since it creates the
 * dialog, the views and the animation the other methods use.
 */
package com.jalvezo.visualtourism.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity {

    /**
     * Runs the two 500 ms delayed steps: the keyboard and focus after the dialog is shown, and the
     * reset after a wrong password.
     */
    Handler baseHandler = new Handler();
    AlertDialog baseDialog;
    EditText baseEdit;
    LinearLayout baseWrapper;
    /**
     * The four indicator views in order, so index i lights up once the (i+1)-th character has been
     * typed.
     */
    List<View> baseViews = new ArrayList<>();

    Animation baseAnimation = null;

    String basePass = "";

    /**
     * True between onResume and onPause; subclasses check it so that only the screen in front
     * shows the password dialog.
     */
    boolean isFront = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses call setContentView again after super.onCreate and replace this layout; the
        // dialog keeps working because it uses its own inflated view.
        setContentView(R.layout.activity_base);
        //设置状态栏透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        // Read again each time the dialog is shown, so a password saved later is seen.
        basePass = Utils.getTeenagerPassword(this);

        initTeenagerPassDialog();

        baseAnimation = shakeAnimation(5);

    }

    @Override
    protected void onResume() {
        super.onResume();
        isFront = true;
    }

    public void showToast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    private void initTeenagerPassDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_teenager_input_pass_use_again, null, false);
        baseDialog = new AlertDialog.Builder(this).setView(dialogView).create();
        baseEdit = dialogView.findViewById(R.id.teenager_edit);
        baseWrapper = dialogView.findViewById(R.id.teenager_view_wrapper);
        View view1 = dialogView.findViewById(R.id.view1);
        View view2 = dialogView.findViewById(R.id.view2);
        View view3 = dialogView.findViewById(R.id.view3);
        View view4 = dialogView.findViewById(R.id.view4);
        baseViews.add(view1);
        baseViews.add(view2);
        baseViews.add(view3);
        baseViews.add(view4);

        // Tapping the indicator row toggles the soft keyboard, so a tap can also hide it, and puts
        // focus back on the edit field that takes the digits.
        baseWrapper.setOnClickListener((v) -> {
            toggleInputManager();
            baseEdit.setFocusable(true);
            baseEdit.requestFocus();
        });

        // Only onTextChanged acts; every edit, including the setText("") resets, runs
        // dealPassResult again with the whole current text.
        baseEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                dealPassResult(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void showTeenagerPassDialog() {
        basePass = Utils.getTeenagerPassword(this);
        baseDialog.show();
        baseDialog.setCanceledOnTouchOutside(false);
        baseDialog.setCancelable(false);
        // Integer division runs first, so a 1080 px display gives 1080 / 4 = 270, times 3 = 810 px
        // wide.
        baseDialog.getWindow().setLayout((Utils.DisplayWdith(this) / 4 * 3), WindowManager.LayoutParams.WRAP_CONTENT);
        baseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        // toggleSoftInput toggles, so the keyboard appears only if it is hidden when the 500 ms
        // delay ends.
        baseHandler.postDelayed(() -> {
            toggleInputManager();
            baseEdit.setFocusable(true);
            baseEdit.requestFocus();
        }, 500);
    }

    private void dealPassResult(String result) {
        // Clears every indicator and then lights one per character: "12" lights views 0 and 1. At
        // four characters, an empty stored password lets any input through; otherwise a match
        // closes the dialog. A mismatch leaves the fourth indicator lit for 500 ms, then clears
        // the input, shakes the row and shows an error toast.
        clearActivate();
        for (int i = 0; i < result.length(); i++) {
            baseViews.get(i).setActivated(true);
        }
        if (result.length() == 4) {
            if ("".equals(basePass)) {
                closeDialog();
            }else{
                if (basePass.equals(result)) {
                    closeDialog();
                } else {
                    baseHandler.postDelayed(() -> {
                        clearActivate();
                        // Clearing the text calls dealPassResult again with an empty string, and
                        // that call only clears the indicators.
                        baseEdit.setText("");
                        baseWrapper.setAnimation(baseAnimation);
                        baseWrapper.startAnimation(baseAnimation);
                        showToast("密码错误，请重试");
                    }, 500);
                }
            }
        }
    }

    private void closeDialog() {
        baseDialog.dismiss();
        clearActivate();
        baseEdit.setText("");
        // Saves the open time and the can-use-again flag before the application timer starts
        // again.
        Utils.setTeenagerOperationOpenTime(BaseActivity.this);
        Utils.setTeeangerIsCanUseAgain(this, true);
        MyApplication.instance.startTeenagerTimer();
    }

    private Animation shakeAnimation(int count) {
        // Moves from -5 to +5 px along x only. CycleInterpolator(count) repeats that swing count
        // times within the 500 ms, so a count of 5 gives one cycle every 100 ms.
        Animation translateAnimation = new TranslateAnimation(-5, 5, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(count));
        translateAnimation.setDuration(500);
        return translateAnimation;
    }

    private void clearActivate() {
        for (View view : baseViews) {
            view.setActivated(false);
        }
    }

    private void toggleInputManager() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFront = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
