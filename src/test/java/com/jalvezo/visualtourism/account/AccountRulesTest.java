/*
 * Drives the login, password-reset, area-code, WeChat-reply, update-check and empty-field paths
 * through the real screens, using AccountTestBase to launch each activity against app.server and
 * to wait for toasts. Most tests type into fields and check which buttons turn on, then click and
 * wait for the toast a refusal raises, and then check that MyApplication.userBean is still null.
 * toastShown only compares the text of the latest toast. So before a test expects a message it has
 * already seen, it resets ShadowToast, or the wait would pass at once on the old toast.
 */
package com.jalvezo.visualtourism.account;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.AreaCodeSelectActivity;
import com.jalvezo.visualtourism.activity.EditNameActivity;
import com.jalvezo.visualtourism.activity.FeedbackActivity;
import com.jalvezo.visualtourism.activity.FindPasswordActivity;
import com.jalvezo.visualtourism.activity.LoginActivity;
import com.jalvezo.visualtourism.activity.SettingActivity;
import com.jalvezo.visualtourism.adapter.SortAdapter;
import com.jalvezo.visualtourism.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules and error paths the account and settings jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest extends AccountTestBase {

    /**
     * Button state is how these screens show which input rules are met. click() fails on a
     * disabled view, so the tests read the state first.
     */
    private boolean enabled(int id) {
        return view(id).isEnabled();
    }

    @Test
    public void loginChecksThePhoneTheCodeAndTheAgreement() {
        app.launch(LoginActivity.class, new Intent());
        type(R.id.login_phone_edit, "1380000000");
        // The get-code link needs exactly 11 digits: 10 and 12 both leave it disabled, and 11
        // enables it.
        assertFalse("10 digits", enabled(R.id.login_get_code_text));
        type(R.id.login_phone_edit, "138000000012");
        assertFalse("12 digits", enabled(R.id.login_get_code_text));
        type(R.id.login_phone_edit, "13800000004");
        assertTrue(enabled(R.id.login_get_code_text));

        type(R.id.login_identify_code_edit, "123");
        // The login button also needs a 4-digit code; 3 digits keep it off even with a valid
        // phone.
        assertFalse("3-digit code", enabled(R.id.login_login_btn));
        type(R.id.login_identify_code_edit, "0000");
        assertTrue(enabled(R.id.login_login_btn));
        ((CheckBox) view(R.id.login_checkbox)).setChecked(false);
        // Unchecking the agreement turns the button off again, even though phone and code are
        // valid.
        assertFalse("agreement not accepted", enabled(R.id.login_login_btn));
        ((CheckBox) view(R.id.login_checkbox)).setChecked(true);

        // A code that was never sent is refused with the server's message.
        click(R.id.login_login_btn);
        toastShown("验证码错误");
        // The refusal keeps the login screen open and caches no user.
        assertFalse(app.current.isFinishing());
        assertNull(MyApplication.userBean);
    }

    @Test
    public void passwordLoginAndResetRefuseWrongInput() {
        app.launch(LoginActivity.class, new Intent());
        click(R.id.login_change_type_text);
        // After the switch, the link names the other mode and the forgot-password entry becomes
        // visible.
        assertEquals("短信验证码登录", ((TextView) view(R.id.login_change_type_text)).getText().toString());
        assertEquals("the password mode offers 忘记密码", View.VISIBLE, view(R.id.forget_password_entrance).getVisibility());
        type(R.id.login_pass_edit, "12345");
        assertFalse("no phone", enabled(R.id.login_login_btn));
        type(R.id.login_phone_edit, "13800000001");
        // The button state is checked again when either field changes, so typing the password
        // before the phone still enables it.
        assertTrue("password typed before the phone", enabled(R.id.login_login_btn));
        click(R.id.login_login_btn);
        toastShown("账号或密码错误");
        assertNull(MyApplication.userBean);

        // The SMS-only account has no password to log in with.
        type(R.id.login_pass_edit, "");
        assertFalse("empty password", enabled(R.id.login_login_btn));
        type(R.id.login_phone_edit, "13800000004");
        type(R.id.login_pass_edit, "123456");
        // The earlier wrong-password toast has the same text, so without this reset the wait below
        // would pass before the second attempt is answered.
        org.robolectric.shadows.ShadowToast.reset();
        click(R.id.login_login_btn);
        toastShown("账号或密码错误");

        click(R.id.forget_password_entrance);
        app.runUntil(FindPasswordActivity.class, 5000);
        type(R.id.find_password_phone_edit, "13800000001");
        type(R.id.find_password_identify_code_edit, "12");
        type(R.id.find_password_newpass_edit, "654321");
        // A reset needs more than a 2-digit code and a non-empty new password; missing either one
        // keeps the button off.
        assertFalse("2-digit code", enabled(R.id.find_password_btn));
        type(R.id.find_password_newpass_edit, "");
        type(R.id.find_password_identify_code_edit, "1234");
        assertFalse("empty password", enabled(R.id.find_password_btn));

        click(R.id.find_password_get_code_text);
        String code = smsTo("+86:13800000001");
        type(R.id.find_password_newpass_edit, "654321");
        // The code typed is always the wrong one: if the code sent was 0000 the test types 1111,
        // otherwise 0000.
        type(R.id.find_password_identify_code_edit, code.equals("0000") ? "1111" : "0000");
        click(R.id.find_password_btn);
        toastShown("修改密码失败");
        org.robolectric.shadows.ShadowToast.reset();
        type(R.id.find_password_identify_code_edit, code);
        // The right code with a 3-character password is still refused after the click, and the
        // screen stays open with no user.
        type(R.id.find_password_newpass_edit, "654");
        click(R.id.find_password_btn);
        toastShown("修改密码失败");
        assertFalse(app.current.isFinishing());
        assertNull(MyApplication.userBean);

        // An unregistered number gets no code.
        org.robolectric.shadows.ShadowToast.reset();
        // The get-code link stays disabled through the 60 s count-down that the earlier request
        // started. Moving on 61 s lets it run out, which matters because click() asserts the view
        // is enabled.
        advance(java.time.Duration.ofSeconds(61));
        type(R.id.find_password_phone_edit, "13700000000");
        click(R.id.find_password_get_code_text);
        toastShown("获取验证码失败");
        // A failed request puts the retry label back instead of starting a count-down.
        assertEquals("重新获取", ((TextView) view(R.id.find_password_get_code_text)).getText().toString());

        // Nor when the failure's body is no JSON (a gateway's error page).
        org.robolectric.shadows.ShadowToast.reset();
        // Config.API_URL is static, so every later request in this test goes to the server's
        // /gateway path.
        com.jalvezo.visualtourism.utils.Config.API_URL = app.server.baseUrl() + "/gateway";
        type(R.id.find_password_phone_edit, "13800000001");
        click(R.id.find_password_get_code_text);
        toastShown("获取验证码失败");
        assertEquals("重新获取", ((TextView) view(R.id.find_password_get_code_text)).getText().toString());
    }

    @Test
    public void areaCodesAreGroupedByTheFirstLetterOfTheirPinyin() {
        app.launch(AreaCodeSelectActivity.class, new Intent());
        ListView list = (ListView) view(R.id.area_code_list);
        SortAdapter adapter = (SortAdapter) list.getAdapter();
        List<String> rows = new ArrayList<>();
        StringBuilder letters = new StringBuilder();
        // Each row is built through the adapter. A row's letter header is visible only on the
        // first row of its section, so the collected letters give one per section.
        for (int i = 0; i < adapter.getCount(); i++) {
            android.view.View row = adapter.getView(i, null, list);
            TextView letter = row.findViewById(R.id.area_code_item_letter);
            rows.add(((TextView) row.findViewById(R.id.area_code_item_name)).getText().toString());
            if (letter.getVisibility() == android.view.View.VISIBLE) {
                letters.append(letter.getText());
            }
        }
        // Rows 0 to 3 come before the A rows, with 中国 first, so position 4 is the first A row.
        assertEquals("中国 +86", rows.get(0));
        assertEquals("澳大利亚 +61", rows.get(4));
        // One header per letter, on the letter's first row: 中国.. under Z, then A to Y.
        assertEquals("ZADEFHJMRTXY", letters.toString());
        // getPositionForSection maps a letter to its first row: A starts at 4 and M at 10. A
        // letter with no rows, such as B, gives -1.
        assertEquals(4, adapter.getPositionForSection('A'));
        assertEquals(10, adapter.getPositionForSection('M'));
        assertEquals(-1, adapter.getPositionForSection('B'));
        // getSectionForPosition maps the other way: position 11, the row after M's first, still
        // belongs to M.
        assertEquals('M', adapter.getSectionForPosition(11));
        // getSpelling gives the name as lower-case pinyin without tones and keeps the rest of the
        // text unchanged.
        assertEquals("zhongguo +86",
                com.jalvezo.visualtourism.utils.CharacterParser.getInstance().getSpelling("中国 +86"));
    }

    @Test
    public void weChatRepliesOtherThanAGrantCloseTheScreen() {
        // Each refusal code is paired by index with the toast it must raise, and each one finishes
        // WXEntryActivity at once.
        int[] codes = {BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_SENT_FAILED};
        String[] toasts = {"您取消了授权", "您已拒绝授权", "授权失败"};
        for (int i = 0; i < codes.length; i++) {
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = codes[i];
            app.launch(WXEntryActivity.class, fromWeChat(resp));
            assertTrue(app.current.isFinishing());
            assertEquals(toasts[i], toast());
        }
        // None of these replies logs anyone in.
        assertNull(MyApplication.userBean);
        // A share's reply (no auth code) also closes it.
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        // A share reply with errCode 0 but no auth code closes the screen only after the looper
        // runs, hence until() instead of a direct check.
        shared.errCode = 0;
        app.launch(WXEntryActivity.class, fromWeChat(shared));
        until("closed", () -> app.current.isFinishing());
        // A grant whose code the server refuses: the toast, and back to the login.
        SendAuth.Resp refused = new SendAuth.Resp();
        refused.errCode = 0;
        // An empty code with the login state and WX_OPERATION set to 1 is sent on. The refusal
        // then closes the screen without storing a user.
        refused.code = "";
        refused.state = "vision_wx_login";
        MyApplication.WX_OPERATION = 1;
        app.launch(WXEntryActivity.class, fromWeChat(refused));
        until("closed", () -> app.current.isFinishing());
        assertNull(MyApplication.userBean);
    }

    @Test
    public void updateCheckKnowsTheLatestAndIgnoredVersions() throws Exception {
        signIn("13800000001", "123456");
        app.launch(SettingActivity.class, new Intent());
        click(R.id.setting_check_update_ll);
        // With no newer version published, the check reports that the app is current.
        toastShown("当前已是最新版本了");
        // An older version with a higher minor number is no update either.
        app.server.publishVersion("normal", "0.9.5", "旧版本", new byte[10]);
        org.robolectric.shadows.ShadowToast.reset();
        click(R.id.setting_check_update_ll);
        toastShown("当前已是最新版本了");
        assertNull(ShadowDialog.getLatestDialog());

        // 1.0.2 counts as newer and opens the update dialog.
        app.server.publishVersion("normal", "1.0.2", "小更新", new byte[10]);
        org.robolectric.shadows.ShadowToast.reset();
        click(R.id.setting_check_update_ll);
        until("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        // After 1.0.2 is ignored, the next check reports the app as current even though 1.0.2 is
        // still published.
        ShadowDialog.getLatestDialog().findViewById(R.id.select_update_ignore_btn).performClick();
        click(R.id.setting_check_update_ll);
        toastShown("当前已是最新版本了");
    }

    @Test
    public void emptyFieldsGetTheirMessages() {
        signIn("13800000001", "123456");
        app.launch(EditNameActivity.class, new Intent().putExtra("nickName", "小鹿"));
        // After edit_name_cancel, the name field is empty, as the toast shows. Back opens an
        // alert, and its positive button tries the empty name, which is refused while the screen
        // stays open.
        click(R.id.edit_name_cancel);
        app.current.onBackPressed();
        android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        toastShown("呢称不能为空");
        assertFalse(app.current.isFinishing());

        app.launch(FeedbackActivity.class, new Intent());
        // Spaces alone count as no content: the toast appears and no feedback reaches the server.
        type(R.id.feedback_content_edit, "   ");
        click(R.id.feedback_submit);
        assertEquals("请输入反馈内容", toast());
        assertEquals(0, app.server.feedbacks().size());
    }
}
