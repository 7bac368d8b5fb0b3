/*
 * Covers teenager mode on Robolectric: the daily prompt at home, turning the mode on with a
 * four-digit password typed twice, the lock that appears when the allowed time is up, and turning
 * the mode off. The type helpers put the digits into the password field of a screen or dialog,
 * move time past the field's check delay and run the looper. Toasts and the stored mode flags are
 * read afterwards through ShadowToast and Utils. Within the second test the steps build on each
 * other, because the password stored when the mode is turned on is what opens the lock and later
 * turns the mode off.
 */
package com.jalvezo.visualtourism.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvezo.visualtourism.AppRunner;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.MainActivity;
import com.jalvezo.visualtourism.activity.TeenagerOpenActivity;
import com.jalvezo.visualtourism.activity.TeenagerPasswordActivity;
import com.jalvezo.visualtourism.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 20-22: the daily teenager-mode prompt, switching the mode with a password, the time-up lock. */
@RunWith(RobolectricTestRunner.class)
public class TeenagerJobsTest {
    private AppRunner app;

    @Before
    public void setUp() throws Exception {
        Home.freshProcess();
        app = new AppRunner();
    }

    @After
    public void tearDown() {
        app.stop();
        Home.freshProcess();
    }

    /** Types the digits into the screen's 4-dot password field, as the keyboard does, and waits out its 500 ms check. */
    private void type(Activity screen, String digits) {
        ((EditText) screen.findViewById(R.id.teenager_edit)).setText(digits);
        // 600 ms passes the 500 ms check delay, and running 20 ms more lets the posted check and
        // its screen update happen.
        Home.later(600);
        app.run(20);
    }

    /**
     * Does the same as the screen version, for the lock dialog's password field.
     */
    private void type(Dialog dialog, String digits) {
        ((EditText) dialog.findViewById(R.id.teenager_edit)).setText(digits);
        Home.later(600);
        app.run(20);
    }

    @Test
    public void dailyPromptOpensTheModeScreenOnceADay() {
        Home.signedInEarlier(app, Home.U1);
        MainActivity main = Home.start(app);
        // With U1 signed in, reaching home shows the daily prompt as the latest dialog.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.teenager_operation_dialog_btn).performClick();
        TeenagerOpenActivity open = app.runUntil(TeenagerOpenActivity.class, 5000);
        // The mode is off, so the mode screen's button offers to turn it on.
        assertEquals("开启青少年模式", ((TextView) open.findViewById(R.id.teenager_open_btn)).getText().toString());

        // Reset, so only a prompt shown on the return to home would be seen.
        ShadowDialog.reset();
        open.findViewById(R.id.teenager_open_back_rl).performClick();
        app.back();
        assertNull("not again the same day", ShadowDialog.getLatestDialog());
    }

    @Test
    public void modeOnWithTwiceTypedPasswordLocksWhenTimeIsUpAndGoesOffWithIt() {
        MainActivity main = Home.start(app);
        main.startActivity(new Intent(main, TeenagerOpenActivity.class));
        TeenagerOpenActivity open = app.runUntil(TeenagerOpenActivity.class, 5000);
        open.findViewById(R.id.teenager_open_btn).performClick();
        TeenagerPasswordActivity pass = app.runUntil(TeenagerPasswordActivity.class, 5000);
        // The first entry is stored and the screen asks for it again; a different second entry
        // toasts an error while staying in the confirm step, and a matching entry then turns the
        // mode on.
        type(pass, "1234");
        assertEquals("请再次输入青少年模式密码", ((TextView) pass.findViewById(R.id.teenager_text)).getText().toString());
        type(pass, "1235");
        assertEquals("第二次密码输入错误，请重新输入", ShadowToast.getTextOfLatestToast());
        type(pass, "1234");
        assertEquals("青少年模式开启成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Utils.getTeenagerOperationState(RuntimeEnvironment.getApplication()));
        // Success must finish both the password screen and the mode screen, so a single back lands
        // on main.
        assertTrue("the mode screen closes too, back to home", app.back() == main && open.isFinishing());

        // 40 minutes later the lock shows on the screen in front; only the password opens it.
        ShadowDialog.reset();
        // 41 minutes passes the 40-minute limit, and running 20 ms lets the lock dialog show over
        // the front screen.
        Home.later(41 * 60 * 1000);
        app.run(20);
        Dialog lock = ShadowDialog.getLatestDialog();
        assertTrue(lock.isShowing());
        // A wrong code toasts and leaves the lock up; the stored 1234 closes it and marks the app
        // usable again.
        type(lock, "0000");
        assertEquals("密码错误，请重试", ShadowToast.getTextOfLatestToast());
        assertTrue(lock.isShowing());
        type(lock, "1234");
        assertFalse(lock.isShowing());
        assertTrue(Utils.getTeenagerIsCanUseAgain(RuntimeEnvironment.getApplication()));

        // Off: the wrong password is refused, the right one turns the mode off.
        main.startActivity(new Intent(main, TeenagerOpenActivity.class));
        open = app.runUntil(TeenagerOpenActivity.class, 5000);
        // With the mode on, the same button offers to turn it off, and the password screen must
        // refuse a wrong entry before the stored one works.
        assertEquals("关闭青少年模式", ((TextView) open.findViewById(R.id.teenager_open_btn)).getText().toString());
        open.findViewById(R.id.teenager_open_btn).performClick();
        pass = app.runUntil(TeenagerPasswordActivity.class, 5000);
        type(pass, "4321");
        assertEquals("密码错误，请重试", ShadowToast.getTextOfLatestToast());
        type(pass, "1234");
        assertEquals("青少年模式已关闭", ShadowToast.getTextOfLatestToast());
        assertFalse(Utils.getTeenagerOperationState(RuntimeEnvironment.getApplication()));
    }
}
