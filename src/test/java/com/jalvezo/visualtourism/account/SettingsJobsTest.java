/*
 * Drives the settings screen and each screen it opens through Robolectric, checking both what the
 * app shows and what the backend behind the shared app runner now holds, read back through
 * viewer() or app.server. Each test first signs in by password, SMS code or a WeChat auth reply,
 * then opens settings and taps through it. Replies arrive in real time on the main looper, so
 * every step that waits on the network goes through until or runUntil rather than asserting at
 * once. MyApplication.userBean, the Config storage paths and Config.API_URL are static and shared,
 * so a test that swaps the API address puts it back before its next request.
 */
package com.jalvezo.visualtourism.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.AboutAppActivity;
import com.jalvezo.visualtourism.activity.BindPhoneActivity;
import com.jalvezo.visualtourism.activity.BlackListActivity;
import com.jalvezo.visualtourism.activity.FeedbackActivity;
import com.jalvezo.visualtourism.activity.FindPasswordActivity;
import com.jalvezo.visualtourism.activity.SettingActivity;
import com.jalvezo.visualtourism.activity.ThirdPartyBindActivity;
import com.jalvezo.visualtourism.bean.IdentityBean;
import com.jalvezo.visualtourism.stub.server.Model;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 (from settings) to 16: the settings screen and what it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends AccountTestBase {

    /**
     * Launches with an empty intent and returns the activity so a test can read its result code
     * after it finishes, as logsOut does.
     */
    private SettingActivity openSettings() {
        return app.launch(SettingActivity.class, new Intent());
    }

    /**
     * The cast throws ClassCastException if the id names a view that is not a TextView.
     */
    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Creates the parent directories first, then writes size zero bytes; only the byte count
     * matters, since it drives the cache size the screen shows (3 * 1024 bytes is shown as "3KB").
     */
    private static File file(String dir, String name, int size) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
        return f;
    }

    /**
     * Builds a successful auth reply (errCode 0) whose code names the backend account, sets
     * MyApplication.WX_OPERATION to 1 before the launch, and returns only once a user is stored
     * and the entry screen is finishing.
     */
    private void signInWithWeChat(String account) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = account;
        MyApplication.WX_OPERATION = 1;
        app.launch(WXEntryActivity.class, fromWeChat(resp));
        until("WeChat login", () -> MyApplication.userBean != null && app.current.isFinishing());
    }

    /**
     * Counts an identity only when both its type matches and it is verified, so an unverified
     * entry of that type gives false; MyApplication.userBean must be non-null.
     */
    private static boolean hasIdentity(String type) {
        for (IdentityBean i : MyApplication.userBean.identityList) {
            if (type.equals(i.type) && i.isVerified) {
                return true;
            }
        }
        return false;
    }

    /**
     * The cache file is written before settings opens so its 3072 bytes are part of the size the
     * screen computes on start.
     */
    @Test
    public void showsTheAccountState() throws Exception {
        file(Config.CACHE_PATH, "a.tmp", 3 * 1024);
        signIn("13800000001", "123456");
        openSettings();
        assertEquals("+86:13800000001", text(R.id.bind_phone_text));
        assertEquals("1.0.0", text(R.id.setting_version_text));
        assertEquals("3KB", text(R.id.cache_size_text));
        assertEquals("已关闭", text(R.id.teenager_mode_state));
        // With a phone already bound, this tap gives a toast instead of opening the binding
        // screen.
        click(R.id.bind_phone_ll);
        assertEquals("手机号已绑定", toast());
    }

    /**
     * The code comes from the SMS the backend recorded for the number; signing in again with the
     * new password proves the server stored it, not just the screen.
     */
    @Test
    public void changesThePasswordFromSettings() {
        signIn("13800000002", "123456");
        openSettings();
        click(R.id.update_password_ll);
        app.runUntil(FindPasswordActivity.class, 5000);
        assertEquals("确定", text(R.id.find_password_btn));
        type(R.id.find_password_phone_edit, "13800000002");
        click(R.id.find_password_get_code_text);
        type(R.id.find_password_identify_code_edit, smsTo("+86:13800000002"));
        type(R.id.find_password_newpass_edit, "abcdef");
        click(R.id.find_password_btn);
        toastShown("修改密码成功");
        assertTrue(app.current.isFinishing());
        // Clearing the stored user makes the next check depend on a fresh sign-in with the new
        // password rather than the earlier session.
        MyApplication.userBean = null;
        signIn("13800000002", "abcdef");
        assertEquals("u2", MyApplication.userBean.id);
    }

    /**
     * A WeChat-only account starts with no phone, so the row reads unbound and the tap opens the
     * binding screen.
     */
    @Test
    public void bindsAPhoneNumber() throws Exception {
        signInWithWeChat("wx_nophone");
        openSettings();
        assertEquals("未绑定", text(R.id.bind_phone_text));
        click(R.id.bind_phone_ll);
        app.runUntil(BindPhoneActivity.class, 5000);
        type(R.id.bind_phone_phone_edit, "13900000009");
        click(R.id.bind_phone_get_code_text);
        type(R.id.bind_phone_identify_code_edit, smsTo("+86:13900000009"));
        click(R.id.bind_phone_login_btn);
        toastShown("绑定手机号成功");
        assertTrue(app.current.isFinishing());
        // Returning to settings must show the bound number, and the server's first identity must
        // carry the same "+86:" prefixed value.
        app.back();
        assertEquals("+86:13900000009", text(R.id.bind_phone_text));
        assertEquals("+86:13900000009", viewer().getJSONArray("identityList").getJSONObject(0).getString("name"));
    }

    /**
     * The bind tap hands off to the WeChat app; its reply is played back by launching the entry
     * activity with a response whose code names the WeChat account to bind.
     */
    @Test
    public void bindsAndUnbindsWeChat() {
        signIn("13800000001", "123456");
        openSettings();
        click(R.id.third_party_bind_ll);
        app.runUntil(ThirdPartyBindActivity.class, 5000);
        assertEquals("未绑定", text(R.id.bind_wx_text));

        // The package is made present before the tap, and the next assertion expects the tap's
        // last outgoing intent to target it.
        installWeChat();
        click(R.id.bind_wx_ll);
        assertEquals("com.tencent.mm", app.outside.get(app.outside.size() - 1).getComponent().getPackageName());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "xiaolu_wx";
        app.launch(WXEntryActivity.class, fromWeChat(resp));
        until("bound", () -> app.current.isFinishing());
        assertEquals("绑定微信成功", toast());
        app.back();
        assertEquals("xiaolu_wx", text(R.id.bind_wx_text));

        click(R.id.bind_wx_ll);
        // Unbinding goes through a confirmation dialog that quotes the currently bound account.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("当前绑定的微信号为：xiaolu_wx",
                ((TextView) dialog.findViewById(R.id.unbind_wx_dialog_text)).getText().toString());
        dialog.findViewById(R.id.unbind_wx_dialog_sure_btn).performClick();
        toastShown("解绑微信成功");
        assertEquals("未绑定", text(R.id.bind_wx_text));
        // The row changes at once, but the stored user's identity list is reloaded later, hence
        // the wait instead of a direct assertion.
        until("the user reloaded", () -> !hasIdentity("WECHAT"));
    }

    @Test
    public void checksForAnUpdateAndDownloadsIt() throws Exception {
        // Each byte is i mod 256, so the final content comparison catches a truncated or reordered
        // download, not just a wrong length.
        byte[] apk = new byte[70000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        // Published as 1.0.1, above the 1.0.0 the screen shows, so the check offers an update.
        app.server.publishVersion("normal", "1.0.1", "修复了一些问题", apk);
        // A user file in the download directory must survive the update download.
        File savedVideo = file(Config.DOWNLOAD_PATH, "my.mp4", 10);
        signIn("13800000001", "123456");
        openSettings();
        click(R.id.setting_check_update_ll);
        until("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("修复了一些问题", ((TextView) dialog.findViewById(R.id.select_update_desc)).getText().toString());
        dialog.findViewById(R.id.select_update_sure_btn).performClick();
        toastShown("下载完成");

        Intent install = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(Config.APK_DOWNLOAD_DIR, "视觉旅行.apk").toPath()));
        assertTrue("the user's saved videos stay", savedVideo.exists());

        // A download that fails on the network ends the progress layer with a message.
        click(R.id.setting_check_update_ll);
        // getLatestDialog still returns the first dialog, so the wait is for a different instance.
        until("the update dialog again", () -> ShadowDialog.getLatestDialog() != dialog);
        // The server is stopped after the dialog has appeared but before confirming, so the
        // version check succeeds and only the download fails.
        app.server.stop();
        ShadowDialog.getLatestDialog().findViewById(R.id.select_update_sure_btn).performClick();
        toastShown("下载失败，请稍后重试");
        assertEquals(View.GONE, app.current.findViewById(R.id.update_download_progress_rl).getVisibility());
    }

    /**
     * 2048 bytes in the cache directory is shown as "2KB"; the ad directory is emptied by the same
     * tap.
     */
    @Test
    public void clearsTheCache() throws Exception {
        file(Config.CACHE_PATH, "a.tmp", 2048);
        file(Config.AD_PATH, "ad.mp4", 100);
        signIn("13800000001", "123456");
        openSettings();
        assertEquals("2KB", text(R.id.cache_size_text));
        click(R.id.delete_cache_ll);
        // No wait follows the tap: the size is already "0B" and the progress layer hidden when
        // click returns.
        assertEquals("0B", text(R.id.cache_size_text));
        assertEquals(View.GONE, view(R.id.setting_progress_rl).getVisibility());
        assertEquals(0, new File(Config.AD_PATH).listFiles().length);
    }

    /**
     * The clock moves 10 s ahead before counting starts, and toasts are reset so only the taps'
     * own toasts are seen.
     */
    @Test
    public void eightTapsOnTheTitleShowTheChannel() {
        signIn("13800000001", "123456");
        openSettings();
        advance(Duration.ofSeconds(10));
        ShadowToast.reset();
        // Seven taps 200 ms apart show nothing; the eighth shows the channel, the same "normal"
        // channel that update tests publish under.
        for (int i = 0; i < 7; i++) {
            click(R.id.setting_title);
            advance(Duration.ofMillis(200));
        }
        assertNull(toast());
        click(R.id.setting_title);
        assertEquals("normal", toast());
    }

    /**
     * Confirming the dialog must finish settings with Config.CODE_SINGOUT, clear the stored user
     * and end the session on the backend, where viewer() then returns null.
     */
    @Test
    public void logsOut() throws Exception {
        signIn("13800000001", "123456");
        SettingActivity settings = openSettings();
        click(R.id.ll_logout);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出吗？", org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("logged out", settings::isFinishing);
        assertNull(MyApplication.userBean);
        assertEquals(Config.CODE_SINGOUT, org.robolectric.Shadows.shadowOf(settings).getResultCode());
        assertNull("the session is gone on the backend too", viewer());
    }

    /**
     * The account signed in by SMS here starts with one blocked user; refreshing must replace the
     * row rather than append a second copy.
     */
    @Test
    public void showsRefreshesAndUnblocksTheBlackList() throws Exception {
        signInBySms("13800000004");
        openSettings();
        click(R.id.setting_blackList_ll);
        app.runUntil(BlackListActivity.class, 5000);
        RecyclerView list = (RecyclerView) view(R.id.black_list_recycler);
        until("the black list", () -> list.getAdapter().getItemCount() == 1);

        // Pull to refresh: the same one row, not two.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view(R.id.black_list_refresh))).onRefresh();
        app.run(500);
        until("refreshed", () -> !((SwipeRefreshLayout) view(R.id.black_list_refresh)).isRefreshing());
        assertEquals(1, list.getAdapter().getItemCount());

        // Robolectric does not lay the list out on its own; measuring and laying it out at
        // 1080x1920 creates the row view getChildAt reads.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);
        assertEquals("大理文旅", ((TextView) row.findViewById(R.id.black_list_item_name)).getText().toString());
        row.findViewById(R.id.black_list_item_btn).performClick();
        until("unblocked", () -> list.getAdapter().getItemCount() == 0);
        // Unblocking must empty the adapter, the stored user's list and the backend's list alike.
        assertEquals(0, MyApplication.userBean.blackList.list.size());
        assertEquals(0, viewer().getJSONObject("blackList").getJSONArray("list").length());
    }

    /**
     * The same account's list is emptied from outside this screen; a later refresh must leave no
     * row behind that could still be tapped.
     */
    @Test
    public void aRefreshAfterTheLastUnblockElsewhereEmptiesTheBlackList() throws Exception {
        signInBySms("13800000004");
        app.launch(BlackListActivity.class, new Intent());
        RecyclerView list = (RecyclerView) view(R.id.black_list_recycler);
        until("the black list", () -> list.getAdapter().getItemCount() == 1);
        // Advancing lets the pending layout run so getChildCount matches the adapter.
        advance(Duration.ofMillis(100));
        assertEquals(1, list.getChildCount());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener refresh =
                (SwipeRefreshLayout.OnRefreshListener) listener.get(view(R.id.black_list_refresh));
        // A pull to refresh with the network down leaves no stale row either; the next one brings it back.
        String api = Config.API_URL;
        // Nothing listens on port 1 of the loopback address, so this refresh fails; the address is
        // restored right after so the next refresh reaches the server.
        Config.API_URL = "http://127.0.0.1:1/api";
        refresh.onRefresh();
        app.run(300);
        Config.API_URL = api;
        advance(Duration.ofMillis(100));
        assertEquals("no row after a failed refresh", 0, list.getChildCount());
        refresh.onRefresh();
        until("refreshed", () -> list.getAdapter().getItemCount() == 1);
        // Unblocked on the account's other phone, then a pull to refresh here.
        final JSONObject[] done = new JSONObject[1];
        // In these tests upsertBlackList removes u3, already on the list, and in the next test
        // adds u1; the empty error callback leaves done null, so a failure ends in the until
        // timeout.
        DataManager.upsertBlackList(RuntimeEnvironment.getApplication(), "u3", r -> done[0] = r, e -> {
        });
        until("unblocked elsewhere", () -> done[0] != null);
        refresh.onRefresh();
        until("refreshed", () -> MyApplication.userBean.blackList.list.isEmpty());
        advance(Duration.ofMillis(100));
        assertEquals("no row left to tap", 0, list.getChildCount());
    }

    /**
     * Two rows are tapped with the first reply still queued, so each reply must be applied to the
     * list as it then stands.
     */
    @Test
    public void unblocksTwoRowsTappedBeforeEitherReply() throws Exception {
        signInBySms("13800000004");
        final JSONObject[] done = new JSONObject[1];
        // Blocks a second user so the list opens with two rows.
        DataManager.upsertBlackList(RuntimeEnvironment.getApplication(), "u1", r -> done[0] = r, e -> {
        });
        until("a second user blocked", () -> done[0] != null);
        app.launch(BlackListActivity.class, new Intent());
        RecyclerView list = (RecyclerView) view(R.id.black_list_recycler);
        until("the black list", () -> list.getAdapter().getItemCount() == 2);
        advance(Duration.ofMillis(100));
        app.run(300);
        assertEquals(2, list.getChildCount());
        // The first row's reply is in before the second row is tapped, and handled after it.
        list.getChildAt(0).findViewById(R.id.black_list_item_btn).performClick();
        // Waits, up to 5 s, only for the first reply to be queued on the main looper, not handled,
        // so the second tap lands before it runs.
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        list.getChildAt(1).findViewById(R.id.black_list_item_btn).performClick();
        until("both unblocked", () -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, MyApplication.userBean.blackList.list.size());
        assertEquals(0, viewer().getJSONObject("blackList").getJSONArray("list").length());
    }

    /**
     * Signs in through the login screen with the SMS code the backend sent to the "+86:" prefixed
     * number, then waits until a user is stored and the login screen is finishing.
     */
    private void signInBySms(String phone) {
        app.launch(com.jalvezo.visualtourism.activity.LoginActivity.class, new Intent());
        type(R.id.login_phone_edit, phone);
        click(R.id.login_get_code_text);
        type(R.id.login_identify_code_edit, smsTo("+86:" + phone));
        click(R.id.login_login_btn);
        until("login", () -> MyApplication.userBean != null && app.current.isFinishing());
    }

    /**
     * A 4000-byte file in the app's cache directory is picked as the screenshot; the backend must
     * receive the text, the contact, user u1 and exactly one attachment URL under its upload path.
     */
    @Test
    public void sendsFeedbackWithAScreenshot() throws Exception {
        File shot = file(RuntimeEnvironment.getApplication().getCacheDir().getPath(), "shot.jpg", 4000);
        signIn("13800000001", "123456");
        openSettings();
        click(R.id.setting_feedback_ll);
        app.runUntil(FeedbackActivity.class, 5000);
        type(R.id.feedback_content_edit, "视频加载有点慢");
        type(R.id.feedback_contact_edit, "xiaolu@example.com");
        GridView grid = (GridView) view(R.id.feedback_attach_grid);
        // Clicking grid position 0 with a null view; the resulting pick intent is the last one
        // sent outside the app.
        grid.performItemClick(null, 0, 0);
        app.run(50);
        Intent pick = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The reply carries a file URI; the grid only grows to two cells once the upload has
        // finished.
        app.reply(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        until("the screenshot uploaded", () -> grid.getAdapter().getCount() == 2);
        click(R.id.feedback_submit);
        toastShown("感谢您的反馈");
        assertTrue(app.current.isFinishing());

        List<Model.Feedback> got = app.server.feedbacks();
        assertEquals(1, got.size());
        assertEquals("视频加载有点慢", got.get(0).content);
        assertEquals("xiaolu@example.com", got.get(0).contact);
        assertEquals("u1", got.get(0).userId);
        assertEquals(1, got.get(0).attachments.size());
        assertTrue(got.get(0).attachments.get(0).startsWith(app.server.baseUrl() + "/upload/"));
    }

    /**
     * The about screen shows the version as "V" followed by the same 1.0.0 the settings row shows.
     */
    @Test
    public void showsAboutTheApp() {
        signIn("13800000001", "123456");
        openSettings();
        click(R.id.setting_about_ll);
        app.runUntil(AboutAppActivity.class, 5000);
        assertEquals("视觉旅行", text(R.id.about_app_name));
        assertEquals("V1.0.0", text(R.id.about_app_version));
    }
}
