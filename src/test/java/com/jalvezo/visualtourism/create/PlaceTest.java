/*
 * Robolectric tests drive BoundPoiActivity, the place picker, through a CreateRun harness: each
 * test launches the screen with the video's coordinates, waits for its place list to fill, then
 * taps rows or buttons and checks the result code and extras the screen finishes with. The helpers
 * share the harness's polling (until) and reflective access (field, view), so tests can read the
 * screen's private "pois" list and wait on a keyword search. setUp gives each test a fresh
 * CreateRun and clears MyApplication.aMapLocation, so no location is carried over between tests.
 * tearDown stops the run and clears the amap.error property that one test sets.
 */
package com.jalvezo.visualtourism.create;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.BoundPoiActivity;
import com.jalvezo.visualtourism.utils.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.jalvezo.visualtourism.create.CreateRun.field;
import static com.jalvezo.visualtourism.create.CreateRun.until;
import static com.jalvezo.visualtourism.create.CreateRun.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: picking the video's place (the fix, the POI search around it, the choice synced). */
@RunWith(RobolectricTestRunner.class)
public class PlaceTest {
    /**
     * Harness of the running test; keywordSearchRadiusAndTheVideosOwnPlace swaps in a second one
     * partway, so tearDown stops whichever is current.
     */
    private CreateRun run;

    @Before
    public void setUp() throws Exception {
        run = new CreateRun();
        // Clearing the static location makes each screen locate by itself instead of reusing one
        // left by an earlier test.
        MyApplication.aMapLocation = null;
    }

    @After
    public void tearDown() {
        run.stop();
        // Cleared after every test so that a failed assertion before the in-test clear cannot
        // leave the error setting for later tests.
        System.clearProperty("amap.error");
    }

    /**
     * Measures and lays the list out at a fixed 1080 by 6000 px so the RecyclerView binds holders;
     * without a layout pass findViewHolderForAdapterPosition returns null. Returns the row's
     * rl_root, the view that takes the tap, and PublishTest uses it too.
     */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rl_root);
    }

    /**
     * Passes the coordinates as videoLat/videoLon extras and waits up to 10 s until the first
     * search puts at least one item in the adapter, so callers can read the list at once.
     */
    private BoundPoiActivity open(double videoLat, double videoLon) {
        BoundPoiActivity place = run.app.launch(BoundPoiActivity.class, new Intent()
                .putExtra("videoLat", videoLat).putExtra("videoLon", videoLon));
        until("the first search", 10000, () -> ((RecyclerView) view(place, R.id.my_recyclerview)).getAdapter().getItemCount() > 0);
        return place;
    }

    @SuppressWarnings("unchecked")
    private static List<PoiItem> found(BoundPoiActivity place) throws Exception {
        return (List<PoiItem>) field(place, "pois");
    }

    /**
     * Sets the text and fires IME_ACTION_SEARCH as the keyboard's search key would. It then waits
     * until the list is non-empty and the progress overlay is GONE. The list is already non-empty
     * from open, so the overlay check is what marks the new search as done.
     */
    private static void search(BoundPoiActivity place, String key) throws Exception {
        EditText box = view(place, R.id.et_search);
        box.setText(key);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until("the search for " + key, 10000, () -> {
            try {
                return !found(place).isEmpty() && ((View) view(place, R.id.rl_progress_bar)).getVisibility() == View.GONE;
            } catch (Exception e) {
                // The polling lambda cannot throw checked exceptions, so reflection failures
                // become AssertionError.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void pickAPlaceNearbySyncedToTheBackend() throws Exception {
        run.signIn("13800000001");
        BoundPoiActivity place = open(0, 0);
        assertEquals("杭州", ((TextView) view(place, R.id.tv_cityName)).getText().toString());
        // no keyword: within 2 km of the fix, nearest first, then the "no more" row
        List<PoiItem> near = found(place);
        assertTrue(near.size() > 1);
        // subList stops one short so only real results are held to the 2000 m bound.
        for (PoiItem p : near.subList(0, near.size() - 1)) {
            assertTrue(p.getTitle() + " at " + p.getDistance(), p.getDistance() <= 2000);
        }
        String title = near.get(0).getTitle();
        row(view(place, R.id.my_recyclerview), 0).performClick();
        // The row tap syncs the choice before the screen finishes, so the result is read only once
        // isFinishing turns true.
        until("the sync", 10000, place::isFinishing);
        Intent result = shadowOf(place).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(place).getResultCode());
        assertEquals(title, result.getStringExtra("title"));
        assertTrue(result.getStringExtra("city").startsWith("杭州"));
        assertTrue(result.getStringExtra("poiId").length() > 0);
    }

    /** A keyword widens the search to 50 km; a video taken far away is searched around its own place first. */
    @Test
    public void keywordSearchRadiusAndTheVideosOwnPlace() throws Exception {
        BoundPoiActivity place = open(0, 0);
        search(place, "西湖");
        List<PoiItem> hits = found(place);
        // Same shape as above, with the keyword bound of 50000 m.
        for (PoiItem p : hits.subList(0, hits.size() - 1)) {
            assertTrue(p.getTitle(), p.getDistance() <= 50000);
        }
        // The first harness is stopped before the second is built, so the far screen starts in a
        // new run.
        run.stop();

        run = new CreateRun();
        // a video from Beijing (far from the Hangzhou fix): its own area is searched first (nothing
        // there), then the user's
        BoundPoiActivity far = open(39.9163, 116.3972);
        search(far, "西湖");
        // search() already returns once the first pass shows its single entry, so this waits for a
        // list of more than one entry, which is the second pass's results.
        until("the second pass", 10000, () -> {
            try {
                return found(far).size() > 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Exactly one entry from the video's own area, and a final list as long as the first
        // screen's hits, shows that the second pass searched the same area as the first screen
        // did.
        assertEquals(1, ((List<?>) field(far, "videoPois")).size());
        assertEquals(hits.size(), found(far).size());
    }

    /** A failed locate (e.g. no permission yet) is no fix; a screen closed before its fix searches nothing and destroys its client. */
    @Test
    public void aFailedLocateAndAScreenClosedBeforeItsFix() throws Exception {
        // Set before the main looper is idled, so the locate queued at the app's start sees the
        // error as well.
        System.setProperty("amap.error", "12");
        // the app's own locate at its start fails as well
        shadowOf(Looper.getMainLooper()).idle();
        BoundPoiActivity place = run.app.launch(BoundPoiActivity.class, new Intent());
        until("the failed locate", 10000, () -> "尚未定位到您的位置，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("定位中...", ((TextView) view(place, R.id.tv_cityName)).getText().toString());
        assertTrue(found(place).isEmpty());
        // Without a location, tapping the city row must not close the screen.
        view(place, R.id.rl_city).performClick();
        assertFalse(place.isFinishing());

        // closed at once, before the (slower) device has its fix
        System.clearProperty("amap.error");
        // Built with Robolectric directly rather than run.app.launch, so the test can step the
        // lifecycle itself and destroy the screen before a location arrives.
        ActivityController<BoundPoiActivity> closed = Robolectric.buildActivity(BoundPoiActivity.class, new Intent())
                .create().start().resume();
        assertTrue("no fix yet", field(closed.get(), "mAMapLocation") == null);
        view(closed.get(), R.id.cancel_text).performClick();
        closed.pause().stop().destroy();
        // Lets a late location arrive; any search it started would have filled the list by now.
        CreateRun.advance(1000);
        assertTrue(found(closed.get()).isEmpty());
        // its client is destroyed with it: a fix asked of it again reaches no listener
        closed.get().mLocationClient.startLocation();
        CreateRun.advance(1000);
        assertTrue(found(closed.get()).isEmpty());
    }

    @Test
    public void cityOnlyAndDontShowThePlace() throws Exception {
        BoundPoiActivity place = open(0, 0);
        view(place, R.id.rl_city).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(place).getResultCode());
        assertEquals("杭州", shadowOf(place).getResultIntent().getStringExtra("title"));
        assertFalse(shadowOf(place).getResultIntent().hasExtra("poiId"));

        BoundPoiActivity other = open(0, 0);
        view(other, R.id.not_show_position).performClick();
        assertEquals(Config.CODE_RESULT_NOT_SHOW_POSITION, shadowOf(other).getResultCode());
        assertTrue(other.isFinishing());
    }
}
