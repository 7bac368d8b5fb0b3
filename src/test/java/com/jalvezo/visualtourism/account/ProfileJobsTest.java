/*
 * Edits the profile of a signed-in account through PerfileModifyActivity and checks the changes on
 * the screen and in the account that viewer() reads back for the session. Requests to other apps,
 * the camera and the crop, are taken from app.outside and answered with app.reply. The test writes
 * the files those apps would write. The name and the avatar raise a review toast, and the name
 * keeps its old value on screen and in MyApplication.userBean. Gender, birthday and city labels
 * update once their requests are answered.
 */
package com.jalvezo.visualtourism.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.AreaCountryActivity;
import com.jalvezo.visualtourism.activity.EditNameActivity;
import com.jalvezo.visualtourism.activity.EditSignActivity;
import com.jalvezo.visualtourism.activity.PerfileModifyActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: editing the profile. The profile update answers 202 for what goes through review. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends AccountTestBase {

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The last request the app made of another program for the action. */
    private Intent lastOutside(String action) {
        // Scans from the newest recorded intent backwards, so a repeated action returns its latest
        // request. If nothing matches, the test fails with a list of every recorded intent.
        for (int i = app.outside.size() - 1; i >= 0; i--) {
            if (action.equals(app.outside.get(i).getAction())) {
                return app.outside.get(i);
            }
        }
        throw new AssertionError("no " + action + " among " + app.outside);
    }

    @Test
    public void changesTheAvatarWithTheCameraAndACrop() throws Exception {
        signIn("13800000001", "123456");
        app.launch(PerfileModifyActivity.class, new Intent());
        click(R.id.riv_avatar);
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the chooser leads to the camera, whose capture intent is looked up next.
        shadowOf(choose).clickOnItem(0);
        app.run(50);

        // The camera app writes its photo where it was asked to, then answers.
        Intent capture = lastOutside(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366cc);
        // (the app's FileProvider maps files/ to its files folder)
        try (OutputStream os = new FileOutputStream(new File(app.current.getFilesDir(), out.getLastPathSegment()))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        // The answer is RESULT_OK with no data, because the photo went to the requested file.
        app.reply(capture, Activity.RESULT_OK, null);
        app.run(50);

        // The crop app crops it to 200x200, writes the output file and returns the bitmap.
        Intent crop = lastOutside("com.android.camera.action.CROP");
        // The crop is asked to read the same URI the camera wrote to.
        assertEquals(out, crop.getData());
        Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(0xff3366cc);
        // The crop's output extra is a URI whose path is written to directly.
        File outFile = new File(((Uri) crop.getParcelableExtra("output")).getPath());
        try (OutputStream os = new FileOutputStream(outFile)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        // Answering with RESULT_OK and the bitmap starts the avatar change, and the review toast
        // follows.
        app.reply(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        toastShown("信息已修改，请等待审核");

        // The new avatar is a URL under the server's /upload/ path, and its content length equals
        // the cropped file's length.
        String avatar = viewer().getString("avatar");
        assertTrue(avatar, avatar.startsWith(app.server.baseUrl() + "/upload/"));
        assertEquals(outFile.length(), new URL(avatar).openConnection().getContentLengthLong());
    }

    @Test
    public void changesNameSignatureGenderBirthdayAndCity() throws Exception {
        signIn("13800000001", "123456");
        app.launch(PerfileModifyActivity.class, new Intent());
        assertEquals("小鹿", text(R.id.tv_fullName));
        assertEquals("女", text(R.id.tv_gender));

        click(R.id.rl_fullName);
        app.runUntil(EditNameActivity.class, 5000);
        type(R.id.edit_name_edit, "小鹿同学");
        click(R.id.rl_confirm);
        // Back returns to the profile screen, where the answer to the name request raises the
        // toast.
        app.back();
        toastShown("信息已修改，请等待审核");
        // 202: accepted for review, so the screen and the cached user keep the old name.
        assertEquals("小鹿", text(R.id.tv_fullName));
        assertEquals("小鹿", MyApplication.userBean.fullName);

        click(R.id.rl_introduction);
        app.runUntil(EditSignActivity.class, 5000);
        assertEquals("喜欢慢慢走，慢慢看", text(R.id.edit_sign_edit));
        type(R.id.edit_sign_edit, "走遍山海");
        click(R.id.rl_confirm);
        app.back();
        // No toast is awaited for the signature; instead the server is polled until it holds the
        // new text.
        until("signature sent", () -> "走遍山海".equals(viewerField("introduction")));

        click(R.id.rl_gender);
        ShadowDialog.getLatestDialog().findViewById(R.id.gender_male).performClick();
        // 200: applied, so the label changes.
        until("gender shown", () -> "男".equals(text(R.id.tv_gender)));

        click(R.id.rl_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 4 is May and the label reads 1996-05-20.
        picker.updateDate(1996, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("birthday shown", () -> "1996-05-20".equals(text(R.id.tv_birthday)));

        click(R.id.rl_position);
        AreaCountryActivity cities = app.runUntil(AreaCountryActivity.class, 5000);
        // The city picker (area 3's screens) answers with its choice.
        cities.backData("中国-浙江-杭州");
        app.back();
        toastShown("修改所属城市成功");
        assertEquals("中国-浙江-杭州", text(R.id.tv_position));

        // The server holds every change, including the name that the screen still shows with its
        // old value.
        JSONObject v = viewer();
        assertEquals("小鹿同学", v.getString("fullName"));
        assertEquals("MALE", v.getString("gender"));
        assertEquals("1996-05-20", v.getString("birthday"));
        assertEquals("中国-浙江-杭州", v.getString("position"));
        // The city change also updates the cached user.
        assertEquals("中国-浙江-杭州", MyApplication.userBean.position);
    }

    private String viewerField(String name) {
        try {
            // BooleanSupplier cannot throw checked exceptions, so errors from viewer() are wrapped
            // in AssertionError for use inside until().
            return viewer().getString(name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
