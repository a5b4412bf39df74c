/*
 * Covers the favourites chooser, the home and category feeds, the drawer, deep links and the
 * lifecycle hooks. The static helpers favourites, find and titles are shared with the other test
 * classes. favourites writes flags to the preferences the activity reads when it starts; find
 * gathers views by id; titles builds each feed row to read its text. Each test starts the local
 * portal server first, so feed requests are answered, and most tests build their own activity
 * after storing the favourites they need.
 */
package com.jaldato.com.imujer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldato.com.imujer.portal.PortalServer;
import com.jaldato.com.imujer.views.FCategory;
import com.jaldato.com.imujer.views.FChooseFavoriteCategories;
import com.jaldato.com.imujer.views.FHome;
import com.jaldato.com.imujer.views.FTv;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.urbanairship.UAirship;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ChooserAndFeedTest {

    @Before
    public void setUp() throws Exception {
        PortalServer.start();
    }

    /**
     * Each flag is committed synchronously, so it is stored before the activity is created; mode 0
     * is MODE_PRIVATE, and naming a category twice just stores true again.
     */
    static SharedPreferences favourites(String... names) {
        SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("MyFavoriteCategories", 0);
        for (String name : names) {
            settings.edit().putBoolean(name, true).commit();
        }
        return settings;
    }

    /**
     * Depth-first, pre-order search, so the index of each match follows layout order; only views
     * attached under root are found.
     */
    static List<View> find(View root, int id) {
        List<View> found = new ArrayList<>();
        Waits.collect(root, id, found);
        return found;
    }

    /**
     * Every adapter item is rendered, not just the visible rows, and each row must be a plain
     * TextView for the cast to hold.
     */
    static List<String> titles(NavigationActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return titles;
    }

    @Test
    public void choosingCategoriesAndConfirmingShowsTheHomeFeed() {
        NavigationActivity activity = Robolectric.setupActivity(NavigationActivity.class);
        Waits.until(() -> true);
        View confirm = activity.findViewById(R.id.btnCreateIMujer);

        // Confirming with nothing chosen shows the error toast and stays on the chooser.
        confirm.performClick();
        assertEquals(activity.getString(R.string.choose_category_error), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FChooseFavoriteCategories);

        // Cells follow the chooser order, so image 0 is MODA and image 1 is BELLEZA.
        find(activity.findViewById(R.id.gridview), R.id.imageFeed).get(0).performClick();
        Waits.until(() -> true);
        find(activity.findViewById(R.id.gridview), R.id.imageFeed).get(1).performClick();
        Waits.until(() -> true);
        assertTrue(activity.getSettings().getBoolean("moda", false));
        List<View> checks = find(activity.findViewById(R.id.gridview), R.id.checkboxFeed);
        // The check for BELLEZA (index 1) is shown, while FAMILIA (index 2) stays INVISIBLE and
        // keeps its space.
        assertEquals(View.VISIBLE, checks.get(1).getVisibility());
        assertEquals(View.INVISIBLE, checks.get(2).getVisibility());

        confirm.performClick();
        Waits.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FHome);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Once favourites exist and the home feed shows, the drawer can be opened.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(activity.findViewById(R.id.left_drawer)));
        // The push tags mirror the chosen favourites; a TreeSet equals any Set holding the same
        // elements.
        assertEquals(new TreeSet<>(Arrays.asList("belleza", "moda")), UAirship.shared().getTags());
    }

    @Test
    public void tappingACheckedCategoryUnchecksIt() {
        favourites("moda");
        NavigationActivity activity = Robolectric.setupActivity(NavigationActivity.class);
        activity.selectChoseFeeds();
        Waits.until(() -> true);
        find(activity.findViewById(R.id.gridview), R.id.imageFeed).get(0).performClick();
        Waits.until(() -> true);
        // The default true would be returned for a missing key, so false proves "moda" is stored
        // as false rather than removed.
        assertFalse(activity.getSettings().getBoolean("moda", true));
        // MODA was the only favourite, so none remain.
        assertFalse(activity.hasFavorites());
    }

    @Test
    @Config(qualifiers = "w360dp-h300dp")
    public void confirmTagsFavouritesWhoseRowsAreOffScreen() {
        favourites("moda", "famosos");
        NavigationActivity activity = Robolectric.setupActivity(NavigationActivity.class);
        activity.selectChoseFeeds();
        Waits.until(() -> true);
        activity.findViewById(R.id.btnCreateIMujer).performClick();
        assertEquals(new TreeSet<>(Arrays.asList("famosos", "moda")), UAirship.shared().getTags());
    }

    @Test
    public void tappingThePushRowFlipsIt() {
        NavigationActivity activity = Robolectric.setupActivity(NavigationActivity.class);
        Waits.until(() -> true);
        StickyGridHeadersGridView grid = (StickyGridHeadersGridView) activity.findViewById(R.id.gridview);

        // Header 1 is the push row; a click turns push off, both in the "wantPush" setting and in
        // the push library.
        grid.performHeaderClick(LaunchTest.pushHeader(activity), 1);
        assertFalse(activity.getSettings().getBoolean("wantPush", true));
        assertFalse(UAirship.shared().getUserNotificationsEnabled());
        TextView text = (TextView) LaunchTest.pushHeader(activity).findViewById(R.id.pushText);
        // Index 2 of the compound drawables is the right-hand one, which holds the check icon.
        assertEquals(R.drawable.imujer_btn_check_off_holo_light, shadowOf(text.getCompoundDrawables()[2]).getCreatedFromResId());

        // A second click turns push back on.
        grid.performHeaderClick(LaunchTest.pushHeader(activity), 1);
        assertTrue(activity.getSettings().getBoolean("wantPush", false));
        assertTrue(UAirship.shared().getUserNotificationsEnabled());
    }

    @Test
    public void homeFeedMergesTheFavouriteFeedsNewestFirst() {
        favourites("moda", "belleza");
        NavigationActivity activity = Robolectric.setupActivity(NavigationActivity.class);
        Waits.until(() -> titles(activity).size() == 4);
        // Rows of the two feeds are interleaved newest first, not grouped by feed.
        assertEquals(Arrays.asList("Cuidado del cabello", "Vestidos de verano", "Maquillaje natural", "Bolsos de temporada"),
                titles(activity));
    }

    @Test
    public void failingFeedsLeaveTheOthersShown() throws Exception {
        favourites("moda", "salud", "familia");
        NavigationActivity activity = Robolectric.setupActivity(NavigationActivity.class);
        Waits.until(() -> titles(activity).size() == 2);
        // After the moda rows arrive, the sleep and idle give the other feeds' replies time to
        // land; the list must still hold only moda's two rows.
        Thread.sleep(300);
        Waits.until(() -> true);
        assertEquals(Arrays.asList("Vestidos de verano", "Bolsos de temporada"), titles(activity));
    }

    @Test
    public void drawerListsCategoriesAndOpensThem() {
        favourites("moda");
        NavigationActivity activity = Robolectric.setupActivity(NavigationActivity.class);
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            names.add(((TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.row)).getText().toString());
        }
        // The drawer starts with PORTADA and ends with TV, with the eight categories between them
        // in chooser order.
        assertEquals(Arrays.asList("PORTADA", "MODA", "BELLEZA", "FAMILIA", "SALUD", "HOGAR", "GOURMET", "PAREJA", "FAMOSOS", "TV"), names);

        // Position and id 1 select MODA, which opens that category's feed with its name, title and
        // colour.
        drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 1);
        Waits.until(() -> titles(activity).size() == 2);
        FCategory moda = (FCategory) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals("Moda", moda.getName());
        assertEquals("Moda", activity.getSupportActionBar().getTitle());
        int modaColor = activity.getResources().getColor(R.color.color_moda);
        assertEquals(modaColor, activity.currentCategoryColor);
        assertEquals(1, drawer.getCheckedItemPosition());
        // A row freshly built for position 1 already has the category colour as its background, so
        // the adapter colours the checked row when it builds it.
        assertEquals(modaColor, ((ColorDrawable) drawer.getAdapter().getView(1, null, drawer).getBackground()).getColor());

        // Position 9 is TV, which loads its page in a WebView fragment.
        drawer.performItemClick(drawer.getAdapter().getView(9, null, drawer), 9, 9);
        Waits.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FTv);
        android.webkit.WebView tv = (android.webkit.WebView) activity.findViewById(R.id.webView);
        assertEquals("http://www.portal.example/misc/mobile/tv", shadowOf(tv).getLastLoadedUrl());
        View spinner = activity.findViewById(R.id.progressLoading);
        // At 30 percent progress the spinner is still shown; at 31 it is hidden, so the cut-off
        // lies between those two values.
        shadowOf(tv).getWebChromeClient().onProgressChanged(tv, 30);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        shadowOf(tv).getWebChromeClient().onProgressChanged(tv, 31);
        assertEquals(View.INVISIBLE, spinner.getVisibility());

        // The settings button in the PORTADA row reopens the favourites chooser.
        drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.settingBtn).performClick();
        Waits.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FChooseFavoriteCategories);
    }

    @Test
    public void startStopResumeAndPauseReachTheHooks() {
        // setup runs create, start and resume; the extra pause and resume calls check that the
        // hooks cope with repeated transitions before stop.
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        controller.pause().resume().pause().stop();
        String started = "Activity started: " + NavigationActivity.class.getName();
        String stopped = "Activity stopped: " + NavigationActivity.class.getName();
        // Start and stop reach the push library's log, while pause and resume reach
        // MeasurementHelper's foreground and background lines.
        assertTrue(Waits.logged("UALib", started));
        assertTrue(Waits.logged("UALib", stopped));
        assertTrue(Waits.logged(MeasurementHelper.TAG, "foreground"));
        assertTrue(Waits.logged(MeasurementHelper.TAG, "background"));
    }

    @Test
    public void viewIntentWithAPortalLinkOpensThePage() {
        String url = "http://www.portal.example/misc/mobile/moda/vestidos-de-verano";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The activity is launched by a VIEW intent for a portal URL, which must load in the
        // WebView and be tracked as a deep link.
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class, intent).setup().get();
        Waits.until(() -> true);
        android.webkit.WebView page = (android.webkit.WebView) activity.findViewById(R.id.webView);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertTrue(Waits.logged("Tracker", "deepLink " + url));
    }
}
