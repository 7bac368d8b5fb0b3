/*
 * Exercises the video editor and the music library with a fresh CreateRun per test: a seed clip
 * copied into storage opens in VideoEditActivityNew, and the tests read by reflection what the
 * editor passed to its TXVideoEditer to check preview, filter, music, volume and the step on to
 * publish. The library tests load each tab's track list from the backend, download tracks into
 * Config.MUSIC_PATH and play them through a MediaPlayer whose length is registered with
 * ShadowMediaPlayer. setUp empties the music cache so each test downloads its tracks again, and
 * tearDown stops the runner and clears the stored user. Network replies arrive in real time and
 * are awaited with until, while advance moves Robolectric's clock for the app's timers.
 */
package com.jalvezo.visualtourism.create;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.MusicLibraryActivity;
import com.jalvezo.visualtourism.activity.PlaybackActivity;
import com.jalvezo.visualtourism.activity.VideoEditActivityNew;
import com.jalvezo.visualtourism.utils.Config;
import com.tencent.ugc.TXVideoEditer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

import static com.jalvezo.visualtourism.create.CreateRun.advance;
import static com.jalvezo.visualtourism.create.CreateRun.dialog;
import static com.jalvezo.visualtourism.create.CreateRun.field;
import static com.jalvezo.visualtourism.create.CreateRun.sdk;
import static com.jalvezo.visualtourism.create.CreateRun.toast;
import static com.jalvezo.visualtourism.create.CreateRun.until;
import static com.jalvezo.visualtourism.create.CreateRun.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Jobs 6 and 7: the editor (preview, filter, music, volume, next) and the music library. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * Created in setUp for each test, so no app state carries over between tests.
     */
    private CreateRun run;

    @Before
    public void setUp() throws Exception {
        run = new CreateRun();
        // Tests wait on a track file appearing; a leftover file from an earlier test would end
        // that wait before the download. listFiles gives null when the directory does not exist,
        // which the loop condition allows.
        File[] cached = new File(Config.MUSIC_PATH).listFiles();
        for (int i = 0; cached != null && i < cached.length; i++) {
            cached[i].delete();
        }
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * The clip is reported as 8 s, 720x1280 and with no location, matching the 8000 ms duration
     * extra; the tag list is later expected unchanged on the publish screen.
     */
    private VideoEditActivityNew openEditor(ArrayList<String> tags) throws Exception {
        String path = CreateRun.video("record.mp4", null);
        return run.app.launch(VideoEditActivityNew.class, new Intent()
                .putExtra("videoPath", path).putExtra("duration", 8000).putStringArrayListExtra("tagList", tags));
    }

    /**
     * Reads the recycler from the view of the tab's fragment, as returned by the pager's adapter
     * for that position.
     */
    private static RecyclerView list(MusicLibraryActivity library, int tab) {
        Fragment f = ((com.jalvezo.visualtourism.adapter.ViewPageAdapter) ((ViewPager) library.findViewById(R.id.music_library_viewpager)).getAdapter()).getItem(tab);
        return f.getView().findViewById(R.id.music_list_recycler);
    }

    /**
     * A 4000-pixel-tall layout binds enough rows for the positions used;
     * findViewHolderForAdapterPosition returns null for a row that was not laid out.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The device's decoder knows the downloaded track (3 s, like the stand-in's seed tracks). */
    private static void playable(String id) {
        // Registers a 3000 ms duration for the downloaded path, which ShadowMediaPlayer needs
        // before it can prepare that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Config.MUSIC_PATH + id + ".mp3"), new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /**
     * At 8300 ms, past the clip's 8000 ms end, the preview is playing from 0 again; after another
     * 3 s, leaving and returning must resume within 500 ms of that point.
     */
    @Test
    public void previewLoopsAndResumesWhereItWas() throws Exception {
        VideoEditActivityNew edit = openEditor(new ArrayList<>());
        TXVideoEditer editer = (TXVideoEditer) field(edit, "mTXVideoEditer");
        advance(8300);
        assertEquals(true, sdk(editer, "playing"));
        assertEquals(0L, sdk(editer, "playStartMs"));
        advance(3000);
        run.app.leaveAndReturn();
        long from = (long) sdk(editer, "playStartMs");
        assertTrue("resumed from " + from, from >= 2500 && from <= 3500);
    }

    @Test
    public void editThenNextGoesOnToPublishOnceGenerated() throws Exception {
        ArrayList<String> tags = new ArrayList<>(Arrays.asList("美食"));
        VideoEditActivityNew edit = openEditor(tags);
        TXVideoEditer editer = (TXVideoEditer) field(edit, "mTXVideoEditer");

        // filter
        view(edit, R.id.vt_record_edit_filters).performClick();
        Dialog filter = dialog();
        RecyclerView strip = filter.findViewById(R.id.dialog_check_filter_recyclerview);
        // Unspecified measure specs, then a 2000-pixel-wide layout, so the holder at position 3
        // exists to be tapped.
        strip.measure(0, 0);
        strip.layout(0, 0, 2000, 300);
        strip.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.icon).performClick();
        assertNotNull(sdk(editer, "filter"));
        filter.dismiss();

        // music: the dialog, the library, a track downloaded, played and used
        view(edit, R.id.vt_record_edit_check_music).performClick();
        Dialog music = dialog();
        assertEquals("未选择音乐", ((TextView) music.findViewById(R.id.dialog_check_music_name)).getText().toString());
        music.findViewById(R.id.dialog_check_music_add_music_rl).performClick();
        MusicLibraryActivity library = run.app.runUntil(MusicLibraryActivity.class, 5000);
        RecyclerView songs = list(library, 0);
        until("the music list", 10000, () -> songs.getAdapter().getItemCount() > 0);
        playable("music_2");
        // Tapping the name of row 1 downloads music_2; the use button appears only once the track
        // is ready.
        row(songs, 1).findViewById(R.id.music_item_name).performClick();
        until("the track to download", 10000, () -> new File(Config.MUSIC_PATH + "music_2.mp3").exists()
                && row(songs, 1).findViewById(R.id.music_item_btn).getVisibility() == View.VISIBLE);
        row(songs, 1).findViewById(R.id.music_item_btn).performClick();
        assertTrue(library.isFinishing());
        // The library has finished; going back delivers its result to the editor, which sets the
        // music over the clip's full 0 to 8000 ms.
        run.app.back();
        assertEquals(Config.MUSIC_PATH + "music_2.mp3", sdk(editer, "bgmPath"));
        assertEquals(0L, sdk(editer, "bgmStartMs"));
        assertEquals(8000L, sdk(editer, "bgmEndMs"));
        // The same dialog object is read again after this tap, so the editor shows one instance
        // again with the chosen name and the "00:00 - 00:08" range.
        edit.findViewById(R.id.vt_record_edit_check_music).performClick();
        assertEquals("远方", ((TextView) music.findViewById(R.id.dialog_check_music_name)).getText().toString());
        assertEquals("00:00 - 00:08", ((TextView) music.findViewById(R.id.dialog_check_music_time_range)).getText().toString());
        music.findViewById(R.id.dialog_check_music_sure).performClick();

        // volume mix
        view(edit, R.id.vt_record_edit_set_volume).performClick();
        Dialog mix = dialog();
        ((SeekBar) mix.findViewById(R.id.fg_volume)).setProgress(30);
        ((SeekBar) mix.findViewById(R.id.bg_volume)).setProgress(80);
        // Seek bar progress is divided by 100: 30 gives 0.3 for the clip sound and 80 gives 0.8
        // for the music.
        assertEquals(0.3f, (float) sdk(editer, "videoVolume"), 0.001f);
        assertEquals(0.8f, (float) sdk(editer, "bgmVolume"), 0.001f);
        mix.dismiss();

        // next: generation is refused without a licence; the editor says so and stays
        view(edit, R.id.vt_record_edit_next_step_btn).performClick();
        // Gives the refusal time to arrive; the editor shows its message and must stay the current
        // screen.
        run.app.run(200);
        assertEquals("生成失败，原因: licence verification failed, code = -5", toast());
        assertSame(edit, run.app.current);
        // generated (behind the licence): publish opens on the output
        CreateRun.generated(edit);
        PlaybackActivity publish = run.app.runUntil(PlaybackActivity.class, 5000);
        assertEquals(Config.EDITED_FILE_PATH, publish.getIntent().getStringExtra(PlaybackActivity.MP4_PATH));
        assertEquals(tags, publish.getIntent().getStringArrayListExtra("tagList"));

        // back from publish: the chosen music is still on the preview
        publish.finish();
        run.app.back();
        assertEquals(Config.MUSIC_PATH + "music_2.mp3", sdk(editer, "bgmPath"));
    }

    /**
     * Delivers a 60 s track as the music result directly, scrolls the dialog's strip 200 px, lets
     * the smooth scroll settle over 2 s of clock time, confirms, and returns the music start the
     * editor set.
     */
    private static long scrollMusic(VideoEditActivityNew edit, TXVideoEditer editer, String id) throws Exception {
        edit.onActivityResult(0, Config.CODE_RESULT_CHECK_MUSIC, new Intent()
                .putExtra("mId", id).putExtra("mName", id).putExtra("mLength", 60));
        edit.findViewById(R.id.vt_record_edit_check_music).performClick();
        RecyclerView strip = dialog().findViewById(R.id.dialog_check_music_recyclerview);
        strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1080, 100);
        strip.smoothScrollBy(200, 0);
        advance(2000);
        dialog().findViewById(R.id.dialog_check_music_sure).performClick();
        return (long) sdk(editer, "bgmStartMs");
    }

    /** The music's start follows the strip's scroll, for a second track as for the first. */
    @Test
    public void musicStartFollowsTheStripForEachTrack() throws Exception {
        VideoEditActivityNew edit = openEditor(new ArrayList<>());
        TXVideoEditer editer = (TXVideoEditer) field(edit, "mTXVideoEditer");
        long first = scrollMusic(edit, editer, "music_1");
        assertTrue("start " + first, first > 0);
        // The end is the start plus the clip's 8000 ms; the second track, scrolled the same 200
        // px, must start at the same point, so its strip does not continue from the first one's
        // offset.
        assertEquals(first + 8000, (long) sdk(editer, "bgmEndMs"));
        assertEquals(first, scrollMusic(edit, editer, "music_2"));
    }

    /**
     * Type 0 has 11 tracks: the first page shows 10, and the second brings the 12 items, the 11th
     * track plus the "no more" row.
     */
    @Test
    public void musicLibraryTabsPagesAndPlayback() throws Exception {
        MusicLibraryActivity library = run.app.launch(MusicLibraryActivity.class, new Intent());
        ViewPager pager = library.findViewById(R.id.music_library_viewpager);
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals("热门", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("异域", pager.getAdapter().getPageTitle(6).toString());

        // type 0 has 11 tracks: a page of 10, then the last one and the "no more" row
        RecyclerView songs = list(library, 0);
        until("the first page", 10000, () -> songs.getAdapter().getItemCount() == 10);
        // the person drags the list up at its end: the backend unreachable, that load fails and
        // ends; the next drag loads the page
        View pull = (View) songs.getParent();
        String api = Config.API_URL;
        // The port is free while bound and closed when the try block ends, so the address points
        // at a port with nothing listening.
        try (ServerSocket closed = new ServerSocket(0)) {
            Config.API_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/api";
        }
        drag(pull);
        // The failed load must clear loadingMore, or the next drag would not start another load.
        until("the failed load to end", 10000, () -> {
            try {
                return !(boolean) field(pull, "loadingMore");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        Config.API_URL = api;
        assertEquals(10, songs.getAdapter().getItemCount());
        drag(pull);
        until("the second page", 10000, () -> songs.getAdapter().getItemCount() == 12);
        assertEquals("日落", ((TextView) row(songs, 10).findViewById(R.id.music_item_name)).getText().toString());
        assertNotNull(row(songs, 11).findViewById(R.id.no_more_text));
        // type 6 has one track
        RecyclerView exotic = list(library, 6);
        // One track plus the "no more" row.
        until("the exotic tab", 10000, () -> exotic.getAdapter().getItemCount() == 2);

        // tap a track: downloaded and played; tap again: paused; tap again: played
        playable("music_1");
        row(songs, 0).findViewById(R.id.music_item_name).performClick();
        until("the track to play", 10000, () -> row(songs, 0).findViewById(R.id.music_item_btn).getVisibility() == View.VISIBLE);
        android.media.MediaPlayer player = (android.media.MediaPlayer) field(library, "mediaPlayer");
        assertTrue(player.isPlaying());
        row(songs, 0).findViewById(R.id.music_item_name).performClick();
        assertFalse(player.isPlaying());
        // leaving and coming back leaves a paused track paused
        run.app.leaveAndReturn();
        assertFalse(player.isPlaying());
        row(songs, 0).findViewById(R.id.music_item_name).performClick();
        assertTrue(player.isPlaying());
        run.app.leaveAndReturn();
        assertTrue(player.isPlaying());

        // a track the file host has lost (404): its error page is not kept as the track
        new File((File) field(run.app.server, "dir"), "media/music2.mp3").delete();
        row(songs, 1).findViewById(R.id.music_item_name).performClick();
        run.app.run(2000);
        assertFalse(new File(Config.MUSIC_PATH + "music_2.mp3").exists());
    }

    /**
     * Presses at y=500 and lifts at y=100, a 400 px upward drag that asks the list for its next
     * page.
     */
    private static void drag(View pull) {
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 500, 0));
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 10, 100, 0));
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, 10, 100, 0));
    }

    /** A track that lands after the library was left plays nowhere. */
    @Test
    public void aDownloadLandingAfterTheLibraryIsLeftPlaysNothing() throws Exception {
        VideoEditActivityNew edit = openEditor(new ArrayList<>());
        view(edit, R.id.vt_record_edit_check_music).performClick();
        dialog().findViewById(R.id.dialog_check_music_add_music_rl).performClick();
        MusicLibraryActivity library = run.app.runUntil(MusicLibraryActivity.class, 5000);
        RecyclerView songs = list(library, 0);
        until("the music list", 10000, () -> songs.getAdapter().getItemCount() > 0);
        playable("music_1");
        row(songs, 0).findViewById(R.id.music_item_name).performClick();
        view(library, R.id.music_library_back_rl).performClick();
        run.app.back();
        until("the download", 10000, () -> new File(Config.MUSIC_PATH + "music_1.mp3").exists());
        run.app.run(300);
        assertNull(field(library, "mediaPlayer"));
    }
}
