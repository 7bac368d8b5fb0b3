/*
 * Robolectric tests drive PlaybackActivity, the publish screen, through CreateRun. openPublish
 * launches it on a generated video with preset tags, and the tests then tap tags, type a title,
 * pick a place, upload, and check toasts, result codes and what the backend lists afterwards.
 * myVideos and a DataManager.listByTag call read back over the same backend the screen published
 * to. Two tests point the static Config.UPLOAD_HOST at a local port to make an upload fail or
 * hang, and restore it before uploading for real. tearDown stops the run after every test.
 */
package com.jalvezo.visualtourism.create;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.BoundPoiActivity;
import com.jalvezo.visualtourism.activity.MainActivity;
import com.jalvezo.visualtourism.activity.PlaybackActivity;
import com.jalvezo.visualtourism.activity.RecordActivity;
import com.jalvezo.visualtourism.activity.SplashActivity;
import com.jalvezo.visualtourism.activity.VideoEditActivityNew;
import com.jalvezo.visualtourism.activity.VideoTrimActivity;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.DataManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

import static com.jalvezo.visualtourism.create.CreateRun.field;
import static com.jalvezo.visualtourism.create.CreateRun.toast;
import static com.jalvezo.visualtourism.create.CreateRun.until;
import static com.jalvezo.visualtourism.create.CreateRun.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8-10: the publish screen, publishing to the stand-in, cancelling and leaving. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {
    /**
     * Harness for the running test, stopped in tearDown.
     */
    private CreateRun run;

    @Before
    public void setUp() throws Exception {
        run = new CreateRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** The publish screen on the editor's output, as the editor opens it. */
    private PlaybackActivity openPublish(String... tags) throws Exception {
        // The file takes the name of Config.EDITED_FILE_PATH's file, as the editor's output would;
        // null passes no location, unlike the coordinate string RecorderTest gives.
        String path = CreateRun.video(new File(Config.EDITED_FILE_PATH).getName(), null);
        PlaybackActivity publish = run.app.launch(PlaybackActivity.class, new Intent()
                .putExtra(PlaybackActivity.MP4_PATH, path)
                .putStringArrayListExtra("tagList", new ArrayList<>(Arrays.asList(tags))));
        // Runs the screen's start-up work, including its location request, for 200 ms before the
        // check that no other screen came up.
        run.app.run(200);
        // Allowing the location asked for at the start opens no place picker untapped.
        assertTrue(run.app.current instanceof PlaybackActivity);
        RecyclerView grid = view(publish, R.id.fabu_tag_list);
        // The tag grid fills after launch, so the test waits up to 10 s for its first item.
        until("the tags", 10000, () -> grid.getAdapter().getItemCount() > 0);
        return publish;
    }

    /**
     * Lays the grid out at 1080 by 3000 px so every holder is bound, then finds the row by its
     * tag_name text. Returns its tag_wrapper, whose activated state marks a chosen tag, and throws
     * if no row has that name.
     */
    private static View tag(PlaybackActivity publish, String name) {
        RecyclerView grid = view(publish, R.id.fabu_tag_list);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 3000);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View item = grid.findViewHolderForAdapterPosition(i).itemView;
            if (name.equals(((TextView) item.findViewById(R.id.tag_name)).getText().toString())) {
                return item.findViewById(R.id.tag_wrapper);
            }
        }
        throw new AssertionError("no tag " + name);
    }

    /**
     * CreateRun.call turns DataManager's ok/err callbacks into a returned JSONObject. The list is
     * taken from data.userQuery.user.videoList.list, so index 0 is the first video the backend
     * returns.
     */
    private static JSONArray myVideos(String userId) throws Exception {
        JSONObject r = CreateRun.call((ok, err) -> DataManager.getUserVideoList(userId, "", 20, RuntimeEnvironment.getApplication(), ok, err));
        return r.getJSONObject("data").getJSONObject("userQuery").getJSONObject("user").getJSONObject("videoList").getJSONArray("list");
    }

    @Test
    public void aVideoPublishedFromHomeLeadsBackHomeToTheMyTab() throws Exception {
        run.signIn("13800000001");
        run.app.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // Waits up to 20 s for the splash screen to hand over to MainActivity.
        MainActivity main = run.app.runUntil(MainActivity.class, 20000);
        view(main, R.id.main_start_record).performClick();
        RecordActivity record = run.app.runUntil(RecordActivity.class, 5000);
        view(record, R.id.vt_record_upload_wrapper).performClick();
        VideoTrimActivity trim = run.app.runUntil(VideoTrimActivity.class, 5000);
        String picked = CreateRun.video("picked.mp4", null);
        // receiveResult delivers the picker's answer to the trim screen as if the system picker
        // had returned this file URI.
        shadowOf(trim).receiveResult(new Intent(Intent.ACTION_PICK).setType("video/*"), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(picked))));
        VideoEditActivityNew edit = run.app.runUntil(VideoEditActivityNew.class, 5000);
        view(edit, R.id.vt_record_edit_next_step_btn).performClick();
        // Behind the licence: the edited file and its report, as a licensed editor would give them.
        CreateRun.generated(edit);
        PlaybackActivity publish = run.app.runUntil(PlaybackActivity.class, 5000);
        ((EditText) view(publish, R.id.fabu_topic_edit)).setText("湖边");
        view(publish, R.id.upload_btn).performClick();
        until("the publish", 20000, publish::isFinishing);

        // The editor, the trim screen and the recorder each close on the result; home shows "我的".
        assertTrue(run.app.back() instanceof MainActivity);
        assertTrue(edit.isDestroyed() && trim.isDestroyed() && record.isDestroyed());
        assertEquals(4, ((ViewPager) view(main, R.id.main_container_pager)).getCurrentItem());
    }

    @Test
    public void publishUploadsTheVideoAndItShowsInTheUsersList() throws Exception {
        run.signIn("13800000001");
        PlaybackActivity publish = openPublish("美食");
        // A tag passed in tagList starts activated; the one tapped next is checked later through
        // listByTag.
        assertTrue(tag(publish, "美食").isActivated());
        assertFalse(tag(publish, "古镇").isActivated());
        tag(publish, "古镇").performClick();
        EditText title = view(publish, R.id.fabu_topic_edit);
        title.setText("西湖的早晨");
        // The counter shows the title length against 60: the five characters of this title give
        // "5/60".
        assertEquals("5/60", ((TextView) view(publish, R.id.fabu_title_edit_size)).getText().toString());

        // the place, picked on its own screen and handed back
        view(publish, R.id.rl_getpoi).performClick();
        BoundPoiActivity place = run.app.runUntil(BoundPoiActivity.class, 5000);
        RecyclerView pois = view(place, R.id.my_recyclerview);
        // Waits for more than one item so row 0 is a place that can be picked.
        until("the places", 10000, () -> pois.getAdapter().getItemCount() > 1);
        PlaceTest.row(pois, 0).performClick();
        until("the place to sync", 10000, place::isFinishing);
        // Back on the publish screen, the place label must have changed from its default text to
        // the picked place.
        run.app.back();
        String placeTitle = ((TextView) view(publish, R.id.tv_location_title)).getText().toString();
        assertNotEquals("添加位置", placeTitle);

        view(publish, R.id.upload_btn).performClick();
        // The overlay shows at once on the tap, before any network reply.
        assertEquals(View.VISIBLE, view(publish, R.id.upload_progress_rl).getVisibility());
        until("the publish", 20000, publish::isFinishing);
        assertEquals("视频上传成功", toast());
        assertEquals(Config.CODE_UPLOAD_SUCCESS, shadowOf(publish).getResultCode());
        assertTrue(((com.jalvezo.visualtourism.view.CircleProgressBar) view(publish, R.id.upload_progress)) != null);
        // mProgress is read by reflection from the CircleProgressBar; 100 means the bar was filled
        // when the upload finished.
        assertEquals(100, field(view(publish, R.id.upload_progress), "mProgress"));
        // A successful publish also leaves at least one file in Config.DOWNLOAD_PATH.
        String[] saved = new File(Config.DOWNLOAD_PATH).list();
        assertTrue(saved != null && saved.length > 0);

        JSONObject video = myVideos(com.jalvezo.visualtourism.MyApplication.userBean.id).getJSONObject(0);
        assertEquals("西湖的早晨", video.getString("title"));
        JSONObject byTag = CreateRun.call((ok, err) -> DataManager.listByTag(RuntimeEnvironment.getApplication(), Arrays.asList("古镇"), "", 10, ok, err));
        assertTrue(byTag.toString().contains("西湖的早晨"));
        // The backend's place name must match the label the screen showed.
        assertEquals(placeTitle, video.getJSONObject("poi").getString("name"));
    }

    /** A failed upload (upload host unreachable) says so and lets the very next tap upload. */
    @Test
    public void failedUploadIsRetriedWithOneTap() throws Exception {
        run.signIn("13800000002");
        PlaybackActivity publish = openPublish();
        ((EditText) view(publish, R.id.fabu_topic_edit)).setText("重试");
        // Kept so the real host can be restored before the second tap.
        String host = Config.UPLOAD_HOST;
        // Port 0 makes the socket take any free port, and try-with-resources closes it straight
        // away, so the host points at a port with nothing listening and the connection fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            Config.UPLOAD_HOST = "127.0.0.1:" + closed.getLocalPort();
        }
        Button upload = view(publish, R.id.upload_btn);
        upload.performClick();
        // Up to 30 s, since the failure comes only when the connection attempt errors.
        until("the failure", 30000, () -> view(publish, R.id.upload_progress_rl).getVisibility() == View.GONE);
        assertEquals("网络已断开，请检查您的网络连接", toast());
        assertEquals(publish.getString(R.string.upload), upload.getText().toString());
        assertFalse(publish.isFinishing());
        // no watchdog of the failed upload is left to cancel the next one
        assertNull(field(publish, "timer"));

        // Restoring the host and tapping once more must publish without any other reset.
        Config.UPLOAD_HOST = host;
        upload.performClick();
        until("the publish", 20000, publish::isFinishing);
        assertEquals("视频上传成功", toast());
        assertEquals("重试", myVideos(com.jalvezo.visualtourism.MyApplication.userBean.id).getJSONObject(0).getString("title"));
    }

    /** The backend refuses the upload token (no one signed in): its message, and the overlay goes. */
    @Test
    public void refusedTokenHidesTheOverlay() throws Exception {
        // No one is signed in here, which is what makes the backend refuse the token.
        PlaybackActivity publish = openPublish();
        // Cleared so that toast() != null is met only by a toast from this tap.
        ShadowToast.reset();
        view(publish, R.id.upload_btn).performClick();
        until("the refusal", 10000, () -> toast() != null);
        assertEquals(View.GONE, view(publish, R.id.upload_progress_rl).getVisibility());
        assertFalse(publish.isFinishing());
    }

    @Test
    public void titleLengthWarnsFromSixtyCharacters() throws Exception {
        PlaybackActivity publish = openPublish();
        EditText title = view(publish, R.id.fabu_topic_edit);
        StringBuilder text = new StringBuilder();
        // " " + 58 characters + " " is 60 characters long and shows "60/60" with no toast, while
        // 60 non-space characters do bring the warning. As asserted, the counter shows the full
        // length, but the warning looks at the text without its edge spaces.
        for (int i = 0; i < 58; i++) {
            text.append('字');
        }
        ShadowToast.reset();
        title.setText(" " + text + " ");
        assertEquals("60/60", ((TextView) view(publish, R.id.fabu_title_edit_size)).getText().toString());
        assertNull(toast());
        title.setText(text + "字字");
        assertEquals("标题文字不得多于60字哦！", toast());
    }

    /** Back while uploading cancels and stays; back otherwise (or the back button) leaves. */
    @Test
    public void cancelTheUploadOrLeave() throws Exception {
        run.signIn("13800000003");
        PlaybackActivity publish = openPublish();
        String host = Config.UPLOAD_HOST;
        // Unlike the closed socket above, this one stays open while the upload runs, so no reply
        // comes and the upload is still in progress when back is pressed.
        try (ServerSocket silent = new ServerSocket(0)) {
            Config.UPLOAD_HOST = "127.0.0.1:" + silent.getLocalPort();
            view(publish, R.id.upload_btn).performClick();
            // mIsUpload is read by reflection; back is pressed only once it turns true.
            until("the upload to start", 10000, () -> {
                try {
                    return (boolean) field(publish, "mIsUpload");
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            publish.onBackPressed();
            assertEquals(View.GONE, view(publish, R.id.upload_progress_rl).getVisibility());
            assertFalse(publish.isFinishing());
        } finally {
            // Restored in finally so a failed assertion cannot leave later tests pointing at this
            // port.
            Config.UPLOAD_HOST = host;
        }
        // With no upload running, the same back now closes the screen.
        publish.onBackPressed();
        assertTrue(publish.isFinishing());

        PlaybackActivity again = openPublish();
        // The draft button only shows a toast and keeps the screen open.
        view(again, R.id.draft_layout).performClick();
        assertEquals("敬请期待", toast());
        view(again, R.id.fabu_back_rl).performClick();
        assertTrue(again.isFinishing());
    }
}
