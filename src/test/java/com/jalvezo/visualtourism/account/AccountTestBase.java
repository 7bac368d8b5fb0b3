package com.jalvezo.visualtourism.account;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;

import com.jalvezo.visualtourism.AppRunner;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.LoginActivity;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The app and the backend stand-in for the account and settings jobs, and the steps they share. */
abstract class AccountTestBase {
    /** WeChat's signing certificate, which the opensdk checks before it talks to the WeChat app. */
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    AppRunner app;

    @Before
    public void startApp() throws Exception {
        MyApplication.userBean = null;
        // Config's paths were fixed when the class first loaded, in an earlier test's sandbox
        // folders: the device's storage root is put back where they point, and FileProvider's
        // roots are taken afresh.
        String root = Config.APK_DOWNLOAD_DIR.substring(0, Config.APK_DOWNLOAD_DIR.indexOf("/Android/data/"));
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(root));
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        app = new AppRunner();
    }

    @After
    public void stopApp() {
        app.stop();
        MyApplication.userBean = null;
    }

    /** Turns the app until the condition holds, or fails after 10 s. */
    void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; on " + app.current + ", toast " + toast());
            }
            app.run(20);
        }
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast with the text. */
    void toastShown(String text) {
        until("toast " + text, () -> text.equals(toast()));
    }

    View view(int id) {
        View v = app.current.findViewById(id);
        assertTrue("no view " + id + " on " + app.current, v != null);
        return v;
    }

    void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    void click(int id) {
        View v = view(id);
        assertTrue("view " + v + " is disabled", v.isEnabled());
        v.performClick();
        app.run(30);
    }

    /** The SMS code the gateway stand-in sent to the mobile. */
    String smsTo(String mobile) {
        until("an SMS to " + mobile, () -> app.server.lastSmsCode(mobile) != null);
        return app.server.lastSmsCode(mobile);
    }

    /** The viewer as the backend now holds it for this session, or null when logged out. */
    JSONObject viewer() throws Exception {
        final JSONObject[] reply = new JSONObject[1];
        DataManager.getUserInfo(RuntimeEnvironment.getApplication(), r -> reply[0] = r, e -> {
        });
        until("viewer", () -> reply[0] != null);
        return reply[0].getJSONObject("data").getJSONObject("userQuery").optJSONObject("viewer");
    }

    /** Moves Robolectric's clock on (count-downs, delayed messages). */
    static void advance(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /** Logs in from the login screen with phone and password, as a person would. */
    void signIn(String phone, String password) {
        app.launch(LoginActivity.class, new Intent());
        click(R.id.login_change_type_text);
        type(R.id.login_phone_edit, phone);
        type(R.id.login_pass_edit, password);
        click(R.id.login_login_btn);
        until("login", () -> MyApplication.userBean != null && app.current.isFinishing());
    }

    /** The WeChat app, installed on the device (its package with its signature). */
    static void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature(WECHAT_CERT)};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** WeChat's reply to the app, as the WeChat app sends it to wxapi.WXEntryActivity. */
    static Intent fromWeChat(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        Intent intent = new Intent();
        intent.setClassName(RuntimeEnvironment.getApplication(), WXEntryActivity.class.getName());
        intent.putExtras(bundle);
        String content = "weixin://sendresp?appid=" + MyApplication.APP_ID;
        int sdkVersion = 0x27000d00;
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", sdkVersion);
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        intent.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
        return intent;
    }
}
