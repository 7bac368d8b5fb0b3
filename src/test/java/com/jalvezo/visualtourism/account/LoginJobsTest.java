/*
 * Walks each path the login screen offers, as a user would: SMS code, password, WeChat, area-code
 * choice, the two web documents and the password reset. Most tests end by checking the user that
 * MyApplication.userBean holds. The server records each SMS under the area code and number, and
 * smsTo waits for it, so a test types the code that was really sent. advance moves Robolectric's
 * clock, so the resend count-down can be checked without waiting in real time.
 */
package com.jalvezo.visualtourism.account;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.AreaCodeSelectActivity;
import com.jalvezo.visualtourism.activity.FindPasswordActivity;
import com.jalvezo.visualtourism.activity.LoginActivity;
import com.jalvezo.visualtourism.activity.WebViewActivity;
import com.jalvezo.visualtourism.bean.IdentityBean;
import com.jalvezo.visualtourism.view.SideBar;
import com.jalvezo.visualtourism.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-6: the login screen and what it opens. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends AccountTestBase {

    @Test
    public void logsInWithPhoneAndSmsCode() {
        app.launch(LoginActivity.class, new Intent());
        type(R.id.login_phone_edit, "13800000004");
        click(R.id.login_get_code_text);
        TextView getCode = (TextView) view(R.id.login_get_code_text);
        // Asking for a code starts a 60 s count-down shown in the link itself, which stays
        // disabled until it ends.
        assertEquals("60", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        // SMS codes are keyed as area code, colon, number; +86 is used here because no area code
        // was picked.
        String code = smsTo("+86:13800000004");
        // After 30 s the label reads 30. Another 31 s brings the total to 61, past the end, so the
        // retry label returns and the link is enabled again.
        advance(Duration.ofSeconds(30));
        assertEquals("30", getCode.getText().toString());
        advance(Duration.ofSeconds(31));
        assertEquals("重新获取", getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        type(R.id.login_identify_code_edit, code);
        click(R.id.login_login_btn);
        // A successful login finishes the login screen and caches the server's account for that
        // number.
        until("login", () -> app.current.isFinishing());
        assertEquals("u4", MyApplication.userBean.id);
        assertEquals("老周", MyApplication.userBean.fullName);
    }

    @Test
    public void logsInWithPhoneAndPassword() {
        signIn("13800000001", "123456");
        assertEquals("u1", MyApplication.userBean.id);
        assertEquals("小鹿", MyApplication.userBean.fullName);
    }

    @Test
    public void logsInWithWeChat() {
        // The opensdk hands the request to WeChat only when that package is installed with its
        // signature.
        installWeChat();
        app.launch(LoginActivity.class, new Intent());
        click(R.id.login_wx_login_img);
        // The request leaves the app; AppRunner records such intents in app.outside, newest last.
        Intent toWeChat = app.outside.get(app.outside.size() - 1);
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());

        // WeChat asks the user, then answers the app with an auth code naming the account.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        // The server turns this auth code into an account named after it, which the checks below
        // read back.
        resp.code = "wx_traveller";
        resp.state = "vision_wx_login";
        app.launch(WXEntryActivity.class, fromWeChat(resp));
        until("WeChat login", () -> app.current.isFinishing());
        assertEquals("wx_traveller", MyApplication.userBean.fullName);
        IdentityBean wechat = MyApplication.userBean.identityList.get(0);
        assertEquals("WECHAT", wechat.type);
        assertEquals("wx_traveller", wechat.extendName);
        // Going back lands on the login screen, which is already finishing after the login.
        app.back();
        assertTrue("back on the login screen, which closes", app.current.isFinishing());
    }

    @Test
    public void picksAnAreaCode() {
        app.launch(LoginActivity.class, new Intent());
        click(R.id.area_code_text);
        app.runUntil(AreaCodeSelectActivity.class, 5000);
        ListView list = (ListView) view(R.id.area_code_list);
        SideBar sideBar = (SideBar) view(R.id.area_code_sidbar);
        // The side bar is laid out 270 px tall, so each of its 27 letters gets 10 px. y = 175
        // falls in the band from 170 to 180, which is the 18th letter.
        sideBar.layout(0, 0, 20, 270);
        // 'R' is the 18th of the 27 letters: the list jumps to 日本.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 10, 175, 0));
        // The touch moves the list selection to the first row of that letter.
        int position = list.getSelectedItemPosition();
        assertEquals("日本 +81", list.getAdapter().getView(position, null, list)
                .<TextView>findViewById(R.id.area_code_item_name).getText().toString());
        // Choosing the row finishes the picker with the choice, and the login screen shows it
        // after going back.
        list.performItemClick(null, position, position);
        assertTrue(app.current.isFinishing());
        app.back();
        assertEquals("+81", ((TextView) view(R.id.area_code_text)).getText().toString());

        // The code request carries the chosen area code, so the SMS arrives under +81.
        type(R.id.login_phone_edit, "90000000001");
        click(R.id.login_get_code_text);
        smsTo("+81:90000000001");
    }

    @Test
    public void readsTheAgreementAndThePrivacyPolicy() {
        app.launch(LoginActivity.class, new Intent());
        click(R.id.login_agreement);
        app.runUntil(WebViewActivity.class, 5000);
        assertEquals("查看用户协议", ((TextView) view(R.id.web_title)).getText().toString());
        assertTrue(shadowOf((WebView) view(R.id.web_view)).getLastLoadedUrl().endsWith("/terms-sla.html"));
        // iv_back finishes the web screen, and app.back returns to the login screen for the second
        // document.
        click(R.id.iv_back);
        assertTrue(app.current.isFinishing());
        app.back();

        click(R.id.login_privacy);
        app.runUntil(WebViewActivity.class, 5000);
        assertEquals("查看隐私政策", ((TextView) view(R.id.web_title)).getText().toString());
        assertTrue(shadowOf((WebView) view(R.id.web_view)).getLastLoadedUrl().endsWith("/terms-privacy.html"));
    }

    @Test
    public void resetsThePasswordFromTheLoginScreen() {
        app.launch(LoginActivity.class, new Intent());
        click(R.id.forget_password_entrance);
        app.runUntil(FindPasswordActivity.class, 5000);
        // When opened from the login screen, the reset button reads 登录, because a successful reset
        // also logs in.
        assertEquals("登录", ((TextView) view(R.id.find_password_btn)).getText().toString());
        type(R.id.find_password_phone_edit, "13800000003");
        click(R.id.find_password_get_code_text);
        type(R.id.find_password_identify_code_edit, smsTo("+86:13800000003"));
        type(R.id.find_password_newpass_edit, "654321");
        click(R.id.find_password_btn);
        // The reset logs in as u3 and closes the reset screen; going back shows the login screen
        // finishing as well.
        until("login with the new password", () -> app.current.isFinishing());
        assertEquals("u3", MyApplication.userBean.id);
        app.back();
        assertTrue("the login screen closes too", app.current.isFinishing());
    }
}
