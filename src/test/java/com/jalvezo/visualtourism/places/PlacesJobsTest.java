/*
 * Drives the places screens in Robolectric against the backend that app.server runs: the landmark
 * page, its map, the city page, the video player, the profile's city picker and the nested city
 * screens. Favourite state is read from the resource id the star icon's bitmap was made from. It
 * is then compared with the geo favourites that a signed-out Peer reads back from the backend. Map
 * checks read the camera and the on-screen markers of the AMap 2D MapView. MyApplication.userBean
 * is cleared around Steps.start and Steps.stop so no sign-in leaks between tests.
 */
package com.jalvezo.visualtourism.places;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.Marker;
import com.jalvezo.visualtourism.AppRunner;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.AreaCityActivity;
import com.jalvezo.visualtourism.activity.AreaCountryActivity;
import com.jalvezo.visualtourism.activity.AreaProvinceActivity;
import com.jalvezo.visualtourism.activity.CityActivity;
import com.jalvezo.visualtourism.activity.LandmarkActivity;
import com.jalvezo.visualtourism.activity.LandmarkCityActivity;
import com.jalvezo.visualtourism.activity.LoginActivity;
import com.jalvezo.visualtourism.activity.MapActivity;
import com.jalvezo.visualtourism.activity.PerfileModifyActivity;
import com.jalvezo.visualtourism.activity.VideoListPlayActivity;
import com.jalvezo.visualtourism.bean.VideoItemBean;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static com.jalvezo.visualtourism.places.Steps.rowWith;
import static com.jalvezo.visualtourism.places.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The places jobs, each from the screen a person starts it on, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlacesJobsTest {
    /**
     * The running app and its backend, made fresh for each test by setUp.
     */
    private AppRunner app;

    @Before
    public void setUp() throws Exception {
        MyApplication.userBean = null;
        app = Steps.start();
    }

    @After
    public void tearDown() {
        Steps.stop(app);
        MyApplication.userBean = null;
    }

    /**
     * Returns the resource id the favourite icon's bitmap was created from, using Robolectric's
     * bitmap shadow. The cast fails unless the drawable is a BitmapDrawable.
     */
    private static int star(android.app.Activity a) {
        ImageView iv = a.findViewById(R.id.iv_isFavorite);
        // Comparing against R.mipmap.ic_start_solid or ic_start_hollow tells a favourited place
        // from one that is not.
        return shadowOf(((BitmapDrawable) iv.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    private void waitForStar(android.app.Activity a, int resId) {
        Steps.waitFor(app, () -> iconIs(a, resId), 10000);
    }

    /**
     * Checks the drawable type before calling star, so a wait that sees another kind of drawable
     * simply returns false and polls again instead of throwing.
     */
    private static boolean iconIs(android.app.Activity a, int resId) {
        ImageView iv = a.findViewById(R.id.iv_isFavorite);
        return iv.getDrawable() instanceof BitmapDrawable && star(a) == resId;
    }

    private static List<Marker> markers(android.app.Activity a) {
        return ((MapView) a.findViewById(R.id.map)).getMap().getMapScreenMarkers();
    }

    /** The geo favourites the backend now holds for the user, as "TYPE:value". */
    private List<String> favourites(String userId) throws Exception {
        // A Peer with no mobile sends no session cookie and reads the user's public geo list. Only
        // the first 50 entries are read, and each is joined as type, colon, value, for example
        // "POI:p3".
        JSONArray list = new Peer(app.server, null).query("userQuery",
                "{userQuery{user(id:\"" + userId + "\"){geoList{list(offset:\"\",size:50){type value}}}}}")
                .getJSONObject("user").getJSONObject("geoList").getJSONArray("list");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            out.add(list.getJSONObject(i).getString("type") + ":" + list.getJSONObject(i).getString("value"));
        }
        return out;
    }

    @Test
    public void landmarkPageShowsNameAddressRatingMarkerAndVideos() {
        // Signed out, the landmark page is opened by place id through the "id" extra.
        LandmarkActivity page = app.launch(LandmarkActivity.class, Steps.extras("id", "p2"));
        Steps.waitForText(app, "洱海");
        assertEquals("大理市洱海", text(page, R.id.tv_address));
        assertEquals("9.2分", text(page, R.id.tv_rating));
        assertEquals(4.5f, ((RatingBar) page.findViewById(R.id.ratingBar)).getRating(), 0.01f);
        assertEquals("2人来过", text(page, R.id.tv_favoriteCount));
        // Signed out, the place shows as not favourited.
        assertEquals(R.mipmap.ic_start_hollow, star(page));
        // The map is centred on the place's coordinates at zoom 8.
        CameraPosition camera = ((MapView) page.findViewById(R.id.map)).getMap().getCameraPosition();
        assertEquals(25.812, camera.target.latitude, 1e-4);
        assertEquals(100.232, camera.target.longitude, 1e-4);
        assertEquals(8f, camera.zoom, 0f);
        // One marker, at the place itself.
        assertEquals(1, markers(page).size());
        assertEquals(25.812, markers(page).get(0).getPosition().latitude, 1e-4);
        RecyclerView grid = page.findViewById(R.id.frag_my_recyclerview);
        // The grid holds the place's two videos.
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void favouriteALandmarkFromItsPageAndFromItsMap() throws Exception {
        LandmarkActivity page = app.launch(LandmarkActivity.class, Steps.extras("id", "p3"));
        Steps.waitForText(app, "西湖");
        // Favouriting while signed out opens the login screen instead.
        page.findViewById(R.id.ll_isFavorite).performClick();
        // Waits for the login screen to be on top.
        app.runUntil(LoginActivity.class, 10000);
        // After signing in, the test goes back to the landmark page.
        Steps.logIn(app, "13800000001");
        // app.back() returns the landmark page, still the same instance.
        assertTrue(app.back() == page);

        // The second click, now signed in, favourites the place.
        page.findViewById(R.id.ll_isFavorite).performClick();
        waitForStar(page, R.mipmap.ic_start_solid);
        // The favourite is stored on the backend as a POI entry with the place id.
        assertTrue(favourites("u1").contains("POI:p3"));

        // The map screen opens from the page's map area and shows the same favourite state.
        page.findViewById(R.id.rl_map).performClick();
        MapActivity map = app.runUntil(MapActivity.class, 10000);
        // The map screen shows the solid star for the already favourited place.
        waitForStar(map, R.mipmap.ic_start_solid);
        // Clicking on the map screen toggles the favourite off and then on again, and the backend
        // follows each change.
        map.findViewById(R.id.ll_isFavorite).performClick();
        waitForStar(map, R.mipmap.ic_start_hollow);
        // The favourite is gone from the backend after the first toggle.
        assertTrue(!favourites("u1").contains("POI:p3"));
        map.findViewById(R.id.ll_isFavorite).performClick();
        waitForStar(map, R.mipmap.ic_start_solid);
        assertTrue(favourites("u1").contains("POI:p3"));
    }

    @Test
    public void mapScreenShowsThePlaceWithItsMarker() {
        LandmarkActivity page = app.launch(LandmarkActivity.class, Steps.extras("id", "p2"));
        Steps.waitForText(app, "洱海");
        // The map screen opens from the page's map area.
        page.findViewById(R.id.rl_map).performClick();
        MapActivity map = app.runUntil(MapActivity.class, 10000);
        Steps.waitForText(app, "洱海");
        assertEquals("9.2分", text(map, R.id.tv_rating));
        // The map screen shows the same visit count as the page it came from.
        assertEquals(text(page, R.id.tv_favoriteCount), text(map, R.id.tv_favoriteCount));
        assertEquals(1, markers(map).size());
        assertEquals("洱海", markers(map).get(0).getTitle());
        assertEquals(100.232, markers(map).get(0).getPosition().longitude, 1e-4);
        // The back icon finishes the map screen.
        map.findViewById(R.id.iv_back).performClick();
        assertTrue(map.isFinishing());
        assertTrue(app.back() == page);
        // After closing, the finished map screen's map holds no markers.
        assertEquals("the closed map lets go of what it held", 0, markers(map).size());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void playVideosFromALandmarkGridAndPageOnFromACityGrid() {
        LandmarkActivity page = app.launch(LandmarkActivity.class, Steps.extras("id", "p2"));
        Steps.waitForText(app, "洱海");
        RecyclerView grid = page.findViewById(R.id.frag_my_recyclerview);
        // Tapping the first grid cell opens the player with the grid's videos passed in the
        // videoList extra.
        Steps.rows(grid).get(0).findViewById(R.id.iv_path).performClick();
        VideoListPlayActivity player = app.runUntil(VideoListPlayActivity.class, 10000);
        // The list the player received from the grid.
        List<VideoItemBean> list = (List<VideoItemBean>) player.getIntent().getSerializableExtra("videoList");
        assertEquals(2, list.size());
        assertEquals("v4", list.get(0).id);

        // The city page is opened by name through the "city" extra.
        LandmarkCityActivity city = app.launch(LandmarkCityActivity.class, Steps.extras("city", "大理"));
        Steps.waitForText(app, "3人来过");
        Steps.rows((RecyclerView) city.findViewById(R.id.frag_my_recyclerview)).get(0).findViewById(R.id.iv_path)
                .performClick();
        player = app.runUntil(VideoListPlayActivity.class, 10000);
        fr.castorflex.android.verticalviewpager.VerticalViewPager pager = player.findViewById(R.id.video_list_vvp);
        assertEquals(3, pager.getAdapter().getCount());
        // Reaching the second-to-last video asks for the videos older than the last one.
        Steps.andWaitForReplies(app, () -> pager.setCurrentItem(1));
        // Reads the player's private videoList field, which holds what it shows, including
        // anything loaded later.
        List<VideoItemBean> shown = (List<VideoItemBean>) Steps.field(VideoListPlayActivity.class, player, "videoList");
        HashSet<String> ids = new HashSet<>();
        for (VideoItemBean v : shown) {
            ids.add(v.id);
        }
        // Comparing the list size with its set of ids shows that no video appears twice after the
        // older-videos request.
        assertEquals("no video twice: " + ids, shown.size(), ids.size());
        // The count is still 3: the request for older videos added nothing.
        assertEquals(3, pager.getAdapter().getCount());
    }

    @Test
    public void cityPageAndFavouritingTheCity() throws Exception {
        // Signed in before opening the city page, so favouriting works without the login screen.
        Steps.logIn(app, "13800000001");
        LandmarkCityActivity city = app.launch(LandmarkCityActivity.class, Steps.extras("city", "大理"));
        Steps.waitForText(app, "3人来过");
        assertEquals("大理", text(city, R.id.tv_name));
        assertEquals(3, ((RecyclerView) city.findViewById(R.id.frag_my_recyclerview)).getAdapter().getItemCount());
        // The city starts out not favourited for this user.
        assertEquals(R.mipmap.ic_start_hollow, star(city));
        // The city marker sits at the point city.json gives for 大理.
        assertEquals("大理", markers(city).get(0).getTitle());
        assertEquals(25.607, markers(city).get(0).getPosition().latitude, 1e-4);

        // Favouriting a city stores a CITY entry keyed by the city name.
        city.findViewById(R.id.ll_isFavorite).performClick();
        waitForStar(city, R.mipmap.ic_start_solid);
        assertTrue(favourites("u1").contains("CITY:大理"));

        // A city name the map search gives but city.json lacks: no marker in the wrong place.
        LandmarkCityActivity other = app.launch(LandmarkCityActivity.class, Steps.extras("city", "大理白族自治州"));
        // The page loads, with a visit count of zero.
        Steps.waitForText(app, "0人来过");
        // No marker is placed for a city name that city.json lacks.
        assertEquals(0, markers(other).size());
    }

    @Test
    public void profileCityPickerSavesCountryProvinceCity() throws Exception {
        // The second seed user is signed in, and their saved position is checked at the end.
        Steps.logIn(app, "13800000002");
        PerfileModifyActivity profile = app.launch(PerfileModifyActivity.class, new Intent());
        // The position row opens the country level of the picker.
        profile.findViewById(R.id.rl_position).performClick();
        AreaCountryActivity countries = app.runUntil(AreaCountryActivity.class, 10000);
        RecyclerView list = countries.findViewById(R.id.country_recycler);
        // The located city row: the city.json place nearest to the fix (by the West Lake).
        Steps.waitFor(app, () -> Steps.hasText(list, "杭州"), 10000);
        // Country, province and city are each picked by row text, and each pick opens the next
        // level.
        rowWith(list, "中国").findViewById(R.id.area_country_ll).performClick();
        AreaProvinceActivity provinces = app.runUntil(AreaProvinceActivity.class, 10000);
        rowWith((RecyclerView) provinces.findViewById(R.id.province_recycler), "云南")
                .findViewById(R.id.area_country_ll).performClick();
        AreaCityActivity cities = app.runUntil(AreaCityActivity.class, 10000);
        // Picking the city is the last step.
        rowWith((RecyclerView) cities.findViewById(R.id.city_recycler), "大理")
                .findViewById(R.id.area_country_ll).performClick();
        // The city level finishes as soon as a city is picked.
        assertTrue(cities.isFinishing());
        // Each picker closes on the answer of the one it opened, back to the profile.
        assertTrue(app.back() == profile);
        // The province and country levels have finished too, leaving the profile on top.
        assertTrue(provinces.isFinishing() && countries.isFinishing());
        Steps.waitFor(app, () -> "修改所属城市成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The picked path is shown with levels joined by "-".
        assertEquals("中国-云南-大理", text(profile, R.id.tv_position));
        // The same joined path is saved as the user's position on the backend.
        assertEquals("中国-云南-大理", new Peer(app.server, null).query("userQuery",
                "{userQuery{user(id:\"u2\"){position}}}").getJSONObject("user").getString("position"));
    }

    /** Each level of the city screens goes back to the one above it; a leaf hands its path up to the first. */
    @Test
    public void cityScreensGoBackOneLevelAndHandBackThePath() {
        // Every level is a CityActivity: the root lists countries, and each pick opens a new
        // instance for the next level.
        CityActivity root = app.launch(CityActivity.class, new Intent());
        // Picking a country opens its provinces.
        CityActivity provinces = open(root, "中国");
        // Opens the province's city level, then presses its back icon.
        open(provinces, "浙江").findViewById(R.id.iv_back_rl).performClick();
        // Back from the city level returns to the province level, not to the root.
        assertTrue(app.back() == provinces);
        CityActivity cities = open(provinces, "浙江");
        // Picking a leaf city finishes every level down to the root.
        rowWith((RecyclerView) cities.findViewById(R.id.frag_my_recyclerview), "杭州").findViewById(R.id.rl_root).performClick();
        // After the leaf pick, the root is the screen left on top.
        assertTrue(app.back() == root);
        assertTrue(provinces.isFinishing() && root.isFinishing());
        // The root's result carries the full path with levels joined by ".".
        assertEquals("中国.浙江.杭州", shadowOf(root).getResultIntent().getStringExtra("value"));
    }

    /**
     * Clicks the named row, then waits until a different activity is on top and returns it as the
     * next level.
     */
    private CityActivity open(CityActivity level, String name) {
        rowWith((RecyclerView) level.findViewById(R.id.frag_my_recyclerview), name).findViewById(R.id.rl_root).performClick();
        // Compares instances, because the next level has the same class as this one.
        Steps.waitFor(app, () -> app.current != level, 10000);
        return (CityActivity) app.current;
    }

    @Test
    public void profileCityPickerTakesTheLocatedCityOrNone() throws Exception {
        // The second seed user is signed in before opening the profile.
        Steps.logIn(app, "13800000002");
        PerfileModifyActivity profile = app.launch(PerfileModifyActivity.class, new Intent());
        profile.findViewById(R.id.rl_position).performClick();
        AreaCountryActivity countries = app.runUntil(AreaCountryActivity.class, 10000);
        RecyclerView list = countries.findViewById(R.id.country_recycler);
        Steps.waitFor(app, () -> Steps.hasText(list, "杭州"), 10000);
        // Row 1 of the country list is the located-city row; tapping it sets the located city's
        // full path and closes the picker.
        Steps.rows(list).get(1).findViewById(R.id.local_city_text).performClick();
        assertTrue(app.back() == profile);
        Steps.waitFor(app, () -> "中国-浙江-杭州".equals(text(profile, R.id.tv_position)), 10000);

        // The picker is opened a second time to clear the position.
        profile.findViewById(R.id.rl_position).performClick();
        AreaCountryActivity again = app.runUntil(AreaCountryActivity.class, 10000);
        // Row 0 offers "not set", which clears the position.
        Steps.rows((RecyclerView) again.findViewById(R.id.country_recycler)).get(0)
                .findViewById(R.id.not_set_area_text).performClick();
        assertTrue(app.back() == profile);
        // Clearing shows an empty position on the profile.
        Steps.waitFor(app, () -> "".equals(text(profile, R.id.tv_position)), 10000);
        // The backend also stores an empty position.
        assertEquals("", new Peer(app.server, null).query("userQuery",
                "{userQuery{user(id:\"u2\"){position}}}").getJSONObject("user").getString("position"));
    }
}
