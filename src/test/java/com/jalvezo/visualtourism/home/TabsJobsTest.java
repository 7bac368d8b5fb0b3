/*
 * Walks the hot and interest tabs of MainActivity on Robolectric. Each test switches tab, waits
 * for the page's RecyclerView to fill from the runner's server, taps views inside rows, and
 * follows every activity that opens. The hot test goes from route cards to a route's steps, its
 * player and its share sheet. The interest test goes from tag cards to a card's video grid, then
 * through failing downloads in the player, and ends at the upload screen. It reads the adapter's
 * private list by reflection to compare tags.
 */
package com.jalvezo.visualtourism.home;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalvezo.visualtourism.AppRunner;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.HotActivity;
import com.jalvezo.visualtourism.activity.HotVideoListPlayActivity;
import com.jalvezo.visualtourism.activity.InterestDetailActivity;
import com.jalvezo.visualtourism.activity.LoginActivity;
import com.jalvezo.visualtourism.activity.MainActivity;
import com.jalvezo.visualtourism.activity.RecordActivity;
import com.jalvezo.visualtourism.activity.VideoListPlayActivity;
import com.jalvezo.visualtourism.adapter.InterestDetailAdapter;
import com.jalvezo.visualtourism.bean.TagCardBean;
import com.jalvezo.visualtourism.bean.VideoItemBean;
import com.jalvezo.visualtourism.fragment.FragmentInterest;
import com.jalvezo.visualtourism.fragment.FragmentPopular;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.view.ShareDialog;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 16-19: the hot tab and a route's page, the interest tab and a card's video grid. */
@RunWith(RobolectricTestRunner.class)
public class TabsJobsTest {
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

    /**
     * Looks the list up in the fragment's view, so the fragment must already have created it.
     */
    private static RecyclerView list(Fragment page, int id) {
        return page.getView().findViewById(id);
    }

    private static int count(RecyclerView list) {
        // A list with no adapter yet counts as zero items, so the waits can poll before any data
        // arrives.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private void tap(RecyclerView list, int position, int id) {
        // Waits up to 5 s for the row at that adapter position to be laid out, because
        // findViewHolderForAdapterPosition gives null for a row not yet bound, then clicks the
        // row's child with the given id.
        Home.until(app, "row " + position, () -> list.findViewHolderForAdapterPosition(position) != null, 5000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    @Test
    public void hotTabShowsRouteCardsAndRouteDetailShares() {
        MainActivity main = Home.start(app);
        Home.tab(main, 1);
        // After switching to tab 1, the popular page is fetched by its fragment class; the server
        // supplies two route cards.
        Fragment popular = Home.page(main, FragmentPopular.class);
        RecyclerView cards = list(popular, R.id.recyclerview);
        Home.until(app, "route cards", () -> count(cards) == 2, 10000);
        // A pull-to-refresh must reload the same two cards rather than add to them.
        Home.pullDown((SwipeRefreshLayout) popular.getView().findViewById(R.id.refreshLayout));
        Home.until(app, "refreshed", () -> !((SwipeRefreshLayout) popular.getView().findViewById(R.id.refreshLayout)).isRefreshing(), 10000);
        assertEquals(2, count(cards));

        // Lets 20 ms pass before the tap, so pending layout has run.
        Home.later(20);
        tap(cards, 0, R.id.rl_root);
        HotActivity route = app.runUntil(HotActivity.class, 5000);
        RecyclerView steps = route.findViewById(R.id.recyclerview);
        RecyclerView kols = route.findViewById(R.id.route_kol_list);
        Home.until(app, "the route's steps", () -> count(steps) > 0, 10000);
        assertTrue(count(kols) > 0);
        assertTrue(app.visibleText().contains("大理三日慢游"));

        Home.later(20);
        // Tapping the second image in step row 1 opens the player; its intent must carry position
        // 1 and a list of two videos.
        tap(steps, 1, R.id.two_item_second_img);
        HotVideoListPlayActivity play = app.runUntil(HotVideoListPlayActivity.class, 5000);
        assertEquals(1, play.getIntent().getIntExtra("hotVideoPos", -1));
        assertEquals(2, ((List<?>) play.getIntent().getSerializableExtra("hotVideoList")).size());
        // Finishing the player and going back returns to the route page for the share check.
        play.finish();
        app.back();

        route.findViewById(R.id.hot_detail_share_icon).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof ShareDialog);
        // The share sheet for a route hides the video operations, such as download.
        assertEquals("a route has no video menu", View.GONE, sheet.findViewById(R.id.operation_download_ll).getVisibility());
        sheet.findViewById(R.id.wx_share_session_ll).performClick();
        // This test never signs in, so sharing leads to LoginActivity instead.
        app.runUntil(LoginActivity.class, 5000);
    }

    @Test
    public void interestTabOpensACardsVideoGridAndItsUploadButton() throws Exception {
        Home.signedInEarlier(app, Home.U1);
        MainActivity main = Home.start(app);
        // Tab 3 holds the interest page, for which the server supplies three tag cards.
        Home.tab(main, 3);
        Fragment interest = Home.page(main, FragmentInterest.class);
        RecyclerView cards = list(interest, R.id.interest_recycler);
        Home.until(app, "tag cards", () -> count(cards) == 3, 10000);

        Home.later(20);
        tap(cards, 0, R.id.interest_short_item_img);
        InterestDetailActivity detail = app.runUntil(InterestDetailActivity.class, 5000);
        // The card passed in the intent is the reference for the tag check on the grid.
        TagCardBean card = (TagCardBean) detail.getIntent().getSerializableExtra("card");
        RecyclerView grid = detail.findViewById(R.id.interest_detail_recycle);
        Home.until(app, "the card's videos", () -> count(grid) > 0, 10000);
        // InterestDetailAdapter keeps its list in a private field named data, which is read by
        // reflection.
        Field data = InterestDetailAdapter.class.getDeclaredField("data");
        data.setAccessible(true);
        for (VideoItemBean v : (List<VideoItemBean>) data.get(grid.getAdapter())) {
            // Collections.disjoint is true when the two lists share nothing, so every video must
            // share at least one tag with the card.
            assertFalse("every video has one of the card's tags", Collections.disjoint(card.tagList, v.tagList));
        }

        // A row shown for a video without a city, then reused for one with a city, shows the city.
        VideoItemBean first = ((List<VideoItemBean>) data.get(grid.getAdapter())).get(0);
        // Rebinding the same holder first with an empty city and then with the saved city checks
        // that the location view is visible again when the holder is reused; the city is restored
        // between the two binds.
        String city = first.city;
        Home.until(app, "the first row", () -> grid.findViewHolderForAdapterPosition(0) != null, 5000);
        RecyclerView.ViewHolder row = grid.findViewHolderForAdapterPosition(0);
        first.city = "";
        ((InterestDetailAdapter) grid.getAdapter()).onBindViewHolder(row, 0);
        first.city = city;
        ((InterestDetailAdapter) grid.getAdapter()).onBindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.interest_detail_video_location_ll).getVisibility());

        // The video opened from the grid: a download that fails ends the ring with a message and
        // lets back close the list (the connection drops; then the gallery can't take the file).
        row.itemView.findViewById(R.id.interest_detail_video_bg).performClick();
        // Tapping the row's background opens the vertical list player; the wait needs page 0 to
        // exist and its texture view to be playing before the long press.
        VideoListPlayActivity play = app.runUntil(VideoListPlayActivity.class, 5000);
        VerticalViewPager pager = play.findViewById(R.id.video_list_vvp);
        View ring = play.findViewById(R.id.main_download_progress_rl);
        Home.until(app, "the video playing", () -> pager.findViewById(0) != null
                && ((PLVideoTextureView) pager.findViewById(0).findViewById(R.id.pl_item_player)).isPlaying(), 10000);
        // Two failure rounds: null means the connection drops; the second keeps the connection but
        // puts a directory where the video id plus ".mp4" would be saved, so writing the file
        // fails.
        for (File inTheWay : new File[]{null, new File(Config.DOWNLOAD_PATH, first.id + ".mp4")}) {
            Home.connectionDrops(inTheWay == null);
            if (inTheWay != null) {
                inTheWay.mkdirs();
            }
            ShadowToast.reset();
            // A long press on the video opens the menu, whose download entry starts the download
            // and shows the progress ring.
            pager.findViewById(0).findViewById(R.id.pl_item_video_holder).performLongClick();
            play.findViewById(R.id.main_download_ll).performClick();
            // Each failure must hide the ring and toast the failure message, and the toast is
            // reset first so only this round's message counts.
            Home.until(app, "the ring gone after a failure", () -> ring.getVisibility() == View.GONE, 15000);
            assertEquals("下载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
            if (inTheWay != null) {
                // Removes the blocking directory so the path is free for later saves.
                inTheWay.delete();
            }
        }
        // After the failed downloads, back must finish the player instead of being held by the
        // download.
        play.onBackPressed();
        assertTrue(play.isFinishing());
        app.back();

        // The upload button must open RecordActivity with the card's tags as the tagList extra, in
        // the same order.
        detail.findViewById(R.id.interest_detail_upload_ll).performClick();
        RecordActivity record = app.runUntil(RecordActivity.class, 10000);
        assertEquals(new ArrayList<>(card.tagList), record.getIntent().getStringArrayListExtra("tagList"));
    }
}
