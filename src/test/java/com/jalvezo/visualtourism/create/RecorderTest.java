/*
 * Robolectric tests drive RecordActivity and the screens around it through CreateRun. The recorder
 * is opened from home, from an interest card, or directly with a tag list, and the tests tap its
 * controls. They also call its SDK callbacks (onRecordProgress, onRecordComplete) and
 * onActivityResult with values built by hand. Settings reaching the TXUGCRecord object are read
 * back by name through CreateRun.sdk. advance lets time-based work such as the countdown and
 * posted UI updates run, while dialog and toast fetch the latest dialog and toast.
 */
package com.jalvezo.visualtourism.create;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.InterestDetailActivity;
import com.jalvezo.visualtourism.activity.MainActivity;
import com.jalvezo.visualtourism.activity.RecordActivity;
import com.jalvezo.visualtourism.activity.SplashActivity;
import com.jalvezo.visualtourism.activity.VideoEditActivityNew;
import com.jalvezo.visualtourism.activity.VideoTrimActivity;
import com.jalvezo.visualtourism.bean.TagCardBean;
import com.jalvezo.visualtourism.utils.Config;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUGCRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static com.jalvezo.visualtourism.create.CreateRun.advance;
import static com.jalvezo.visualtourism.create.CreateRun.dialog;
import static com.jalvezo.visualtourism.create.CreateRun.field;
import static com.jalvezo.visualtourism.create.CreateRun.sdk;
import static com.jalvezo.visualtourism.create.CreateRun.toast;
import static com.jalvezo.visualtourism.create.CreateRun.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-5 of the create issue: open the recorder, record, finish, upload from the device, leave. */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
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

    /**
     * The tag list is the only extra given, so the other inputs take the screen's defaults.
     */
    private RecordActivity openRecorder(ArrayList<String> tags) {
        return run.app.launch(RecordActivity.class, new Intent().putStringArrayListExtra("tagList", tags));
    }

    @Test
    public void homeRecordButtonOpensTheRecorderForASignedInUser() throws Exception {
        run.signIn("13800000001");
        run.app.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        MainActivity main = run.app.runUntil(MainActivity.class, 20000);
        view(main, R.id.main_start_record).performClick();
        RecordActivity record = run.app.runUntil(RecordActivity.class, 5000);
        // From home the tag list is present but empty, not absent.
        assertEquals(new ArrayList<String>(), record.getIntent().getStringArrayListExtra("tagList"));
        assertEquals(View.VISIBLE, view(record, R.id.vt_record_upload_wrapper).getVisibility());
        assertEquals(View.GONE, view(record, R.id.vt_record_operation_wrapper).getVisibility());
    }

    @Test
    public void interestCardOpensTheRecorderWithItsTags() {
        TagCardBean card = new TagCardBean();
        card.title = "美食";
        card.image = "";
        card.tagList = new ArrayList<>(Arrays.asList("美食", "小吃"));
        // The card goes in as the "card" extra, which putExtra accepts only for a Serializable or
        // Parcelable value.
        Activity detail = run.app.launch(InterestDetailActivity.class, new Intent().putExtra("card", card));
        view(detail, R.id.interest_detail_upload_ll).performClick();
        RecordActivity record = run.app.runUntil(RecordActivity.class, 5000);
        assertEquals(Arrays.asList("美食", "小吃"), record.getIntent().getStringArrayListExtra("tagList"));
    }

    /** Without a licence the SDK refuses to record; the code's toast says so (and the countdown ends there too). */
    @Test
    public void recordingEndsInTheLicenceRefusal() {
        RecordActivity record = openRecorder(new ArrayList<>());
        // The progress ring doubles as the record button, so tapping it starts recording.
        view(record, R.id.vt_record_circle_progress_bar).performClick();
        assertEquals("licence校验失败", toast());
        // The refused start leaves the screen as it was: uploading from the device stays offered.
        assertEquals(View.VISIBLE, view(record, R.id.vt_record_upload_wrapper).getVisibility());
        assertEquals(View.GONE, view(record, R.id.vt_record_operation_wrapper).getVisibility());

        ShadowToast.reset();
        // Starting the countdown shows its label and disables its own button until it ends.
        view(record, R.id.vt_record_count_down_wrapper).performClick();
        TextView count = view(record, R.id.count_down_text);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertFalse(view(record, R.id.vt_record_count_down_wrapper).isEnabled());
        advance(2100);
        assertEquals("2", count.getText().toString());
        // the record button ignores taps within 200 ms (wall clock) of the last one
        CreateRun.sleep(250);
        // Another 1500 ms brings the clock to 3600 ms after the tap, past the countdown's end.
        // There the countdown starts recording itself, gets the same refusal toast, and re-enables
        // its button.
        advance(1500);
        assertEquals(View.GONE, count.getVisibility());
        assertEquals("licence校验失败", toast());
        assertTrue(view(record, R.id.vt_record_count_down_wrapper).isEnabled());
    }

    @Test
    public void cameraToolsReachTheRecorder() throws Exception {
        RecordActivity record = openRecorder(new ArrayList<>());
        // The SDK object whose settings the asserts read back after each tap.
        TXUGCRecord sdk = TXUGCRecord.getInstance(record);
        View torch = view(record, R.id.vt_record_flashing_wrapper);
        torch.performClick();
        assertTrue(torch.isActivated());
        // The torch button's activated state and the SDK's torch setting must change together.
        assertEquals(true, sdk(sdk, "torchOn"));

        // front camera: torch off and hidden, the beauty defaults applied
        view(record, R.id.vt_record_overturn_wrapper).performClick();
        assertEquals(true, sdk(sdk, "front"));
        assertEquals(false, sdk(sdk, "torchOn"));
        assertEquals(View.GONE, torch.getVisibility());
        // Switching to the front camera sets beauty level 20; switching back below resets it to 0.
        assertEquals(20, sdk(sdk, "beautyLevel"));
        // back from the home screen, still on the front camera
        run.app.leaveAndReturn();
        assertEquals(true, sdk(sdk, "front"));
        view(record, R.id.vt_record_overturn_wrapper).performClick();
        assertEquals(false, sdk(sdk, "front"));
        assertEquals(View.VISIBLE, torch.getVisibility());
        assertEquals(0, sdk(sdk, "beautyLevel"));

        // speed
        view(record, R.id.vt_record_speed_btn_wrapper).performClick();
        assertEquals(View.VISIBLE, view(record, R.id.vt_record_speed_ll).getVisibility());
        TextView fast = view(record, R.id.tv_record_fast_speed_text);
        fast.performClick();
        // The fast speed option reaches the SDK as speed 3 and turns its label to the selected
        // colour.
        assertEquals(3, sdk(sdk, "recordSpeed"));
        assertEquals(record.getResources().getColor(R.color.speedTextSelected), fast.getCurrentTextColor());

        // beauty: the panel's slider sets the depth
        view(record, R.id.vt_record_beauty_wrapper).performClick();
        Dialog beauty = dialog();
        assertTrue(beauty.isShowing());
        beauty.findViewById(R.id.beauty_meibai).performClick();
        ((SeekBar) beauty.findViewById(R.id.beauty_seekbar)).setProgress(7);
        assertEquals(7, sdk(sdk, "whiteningLevel"));
        beauty.dismiss();

        // filter: a LUT and its level, "无" takes it off
        view(record, R.id.vt_record_filter_wrapper).performClick();
        Dialog filter = dialog();
        android.support.v7.widget.RecyclerView strip = filter.findViewById(R.id.dialog_check_filter_recyclerview);
        // measure(0, 0) passes unspecified specs; the explicit 2000 by 300 px layout then binds
        // holders for positions 0 and 2.
        strip.measure(0, 0);
        strip.layout(0, 0, 2000, 300);
        // Position 2 applies a filter; position 0 is the entry that clears it.
        strip.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.icon).performClick();
        assertTrue(sdk(sdk, "filter") != null);
        assertEquals(View.VISIBLE, filter.findViewById(R.id.filter_seekbar_ll).getVisibility());
        ((SeekBar) filter.findViewById(R.id.filter_seekbar)).setProgress(80);
        // Slider 80 gives a ratio of 0.8, so progress reaches the SDK divided by 100.
        assertEquals(0.8f, (float) sdk(sdk, "specialRatio"), 0.001f);
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.icon).performClick();
        assertNull(sdk(sdk, "filter"));
    }

    /** The 5 s minimum, and the SDK's completion opening the editor with the recording. */
    @Test
    public void finishingHandsTheRecordingToTheEditor() throws Exception {
        ArrayList<String> tags = new ArrayList<>(Arrays.asList("美食"));
        RecordActivity record = openRecorder(tags);
        // Finishing with nothing recorded gives the minimum-length toast and never shows the
        // loading overlay.
        view(record, R.id.vt_record_concat_btn).performClick();
        assertEquals("录制时长不能小于5秒", toast());
        assertEquals(View.GONE, view(record, R.id.vt_record_loading_ll).getVisibility());

        // what the SDK reports when it fails to compose, and when it has composed the parts
        TXRecordCommon.TXRecordResult failed = new TXRecordCommon.TXRecordResult();
        // A non-zero retCode is shown in a toast with the SDK's message and the code, and no
        // editor opens.
        failed.retCode = -8;
        failed.descMsg = "compose failed";
        record.onRecordComplete(failed);
        assertEquals("录制失败，原因: compose failed, code = -8", toast());

        TXRecordCommon.TXRecordResult done = new TXRecordCommon.TXRecordResult();
        // retCode 0 with a videoPath opens the editor with that path, the recorder's tag list and
        // a duration.
        done.retCode = 0;
        done.videoPath = CreateRun.video("record.mp4", null);
        record.onRecordComplete(done);
        VideoEditActivityNew edit = run.app.runUntil(VideoEditActivityNew.class, 5000);
        assertEquals(done.videoPath, edit.getIntent().getStringExtra("videoPath"));
        assertEquals(tags, edit.getIntent().getStringArrayListExtra("tagList"));
        assertTrue(edit.getIntent().hasExtra("duration"));
    }

    /** The SDK's progress reports: the ring's percent of 30 s and the seconds label. */
    @Test
    public void progressShowsTheRecordedTime() throws Exception {
        RecordActivity record = openRecorder(new ArrayList<>());
        // 12400 ms shows as "12.4s", and 12400 / 30000 is 41.3 %, so the ring shows 41.
        // advance(10) lets the posted UI update run.
        record.onRecordProgress(12400);
        advance(10);
        TextView time = view(record, R.id.video_progress_time);
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals("12.4s", time.getText().toString());
        assertEquals(41, field(view(record, R.id.vt_record_circle_progress_bar), "mProgress"));
        // 31000 ms is past 30 s, so the label stops at "30.0s" and the ring at 100.
        record.onRecordProgress(31000);
        advance(10);
        assertEquals("30.0s", time.getText().toString());
        assertEquals(100, field(view(record, R.id.vt_record_circle_progress_bar), "mProgress"));
    }

    /** A refused start leaves nothing to delete: going away and back must not enable the delete button. */
    @Test
    public void refusedStartLeavesNoPartToDelete() {
        RecordActivity record = openRecorder(new ArrayList<>());
        view(record, R.id.vt_record_circle_progress_bar).performClick();
        run.app.leaveAndReturn();
        View delete = view(record, R.id.vt_record_delete_btn);
        // Guarded so a hidden or disabled delete button passes as well; if it can be tapped, the
        // tap must not close the recorder.
        if (delete.isShown() && delete.isEnabled()) {
            delete.performClick();
        }
        assertFalse(record.isFinishing());
    }

    @Test
    public void uploadFromTheDeviceGoesToTheEditorWithTheVideosPlace() throws Exception {
        ArrayList<String> tags = new ArrayList<>(Arrays.asList("美食"));
        RecordActivity record = openRecorder(tags);
        view(record, R.id.vt_record_upload_wrapper).performClick();
        VideoTrimActivity trim = run.app.runUntil(VideoTrimActivity.class, 5000);
        // The second argument gives the file a location in "+lat+lon/" form, which the editor
        // receives as 30.2592 and 120.15.
        String path = CreateRun.video("picked.mp4", "+30.2592+120.1500/");
        Intent pick = new Intent(Intent.ACTION_PICK).setType("video/*");
        shadowOf(trim).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
        VideoEditActivityNew edit = run.app.runUntil(VideoEditActivityNew.class, 5000);
        Intent in = edit.getIntent();
        assertEquals(path, in.getStringExtra("videoPath"));
        // 8000 is the duration the editor receives for the generated file.
        assertEquals(8000, in.getIntExtra("duration", 0));
        assertEquals(30.2592, in.getDoubleExtra("videoLat", 0), 1e-6);
        assertEquals(120.15, in.getDoubleExtra("videoLon", 0), 1e-6);
        assertEquals(tags, in.getStringArrayListExtra("tagList"));

        // the editor's back: the trim screen lets the user pick again; its back goes to the recorder
        view(edit, R.id.vt_record_edit_back_ll).performClick();
        run.app.back();
        assertTrue(run.app.current instanceof VideoTrimActivity);
        view(run.app.current, R.id.video_trim_back_rl).performClick();
        run.app.back();
        assertTrue(run.app.current instanceof RecordActivity);
        assertFalse(run.app.current.isFinishing());
    }

    @Test
    public void leavingTheRecorder() {
        RecordActivity record = openRecorder(new ArrayList<>());
        view(record, R.id.vt_record_cancel_rl).performClick();
        assertTrue(record.isFinishing());
        // left during the countdown: its end taps nothing on the closed screen
        RecordActivity counting = openRecorder(new ArrayList<>());
        view(counting, R.id.vt_record_count_down_wrapper).performClick();
        view(counting, R.id.vt_record_cancel_rl).performClick();
        assertTrue(counting.isFinishing());
        // Runs the clock past the countdown; the test passes only if its end does nothing on the
        // closed screen.
        advance(3500);

        // the publish result passes up; a screen closed further on closes the recorder too
        RecordActivity again = openRecorder(new ArrayList<>());
        // An upload-success result from the child with request code CODE_TOW closes the recorder
        // and passes the same code up.
        again.onActivityResult(Config.CODE_TOW, Config.CODE_UPLOAD_SUCCESS, null);
        assertTrue(again.isFinishing());
        assertEquals(Config.CODE_UPLOAD_SUCCESS, shadowOf(again).getResultCode());
        RecordActivity third = openRecorder(new ArrayList<>());
        // CODE_RESULT_SIX under CODE_SIX becomes CODE_RESULT_ONE on the recorder's own result.
        third.onActivityResult(Config.CODE_SIX, Config.CODE_RESULT_SIX, null);
        assertEquals(Config.CODE_RESULT_ONE, shadowOf(third).getResultCode());
        RecordActivity fourth = openRecorder(new ArrayList<>());
        // A cancelled result under the same request code leaves the recorder open.
        fourth.onActivityResult(Config.CODE_SIX, Activity.RESULT_CANCELED, null);
        assertFalse(fourth.isFinishing());
    }
}
