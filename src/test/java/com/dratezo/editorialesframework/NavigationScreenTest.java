/*
 * Robolectric tests that drive NavigationActivity on a 360x800 dp screen and check what it shows
 * and starts: the home page in a WebView, drawer sections and their toolbar colours, search, share
 * and rate actions, the promo overlay, deferred app links, saved state and lifecycle logging.
 * Shared helpers read the fragment in the container and the URL its WebView last loaded.
 * Waits.until and Waits.logged from the test package are called between steps and to check logged
 * lines. The deferred app link target is a static value on AppLinkData, so tearDown clears it
 * after each test.
 */
package com.dratezo.editorialesframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import com.dratezo.AppGlobals;
import com.dratezo.editorialesframework.ui.article.ArticlePageActivity;
import com.dratezo.editorialesframework.ui.navigation.AppFragmentHolder;
import com.dratezo.editorialesframework.ui.navigation.NavigationActivity;
import com.facebook.applinks.AppLinkData;
import com.jaldato.com.imujer.ChooserAndFeedTest;
import com.jaldato.com.imujer.Waits;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class NavigationScreenTest {
    /**
     * Home URL expected in the WebView right after launch and again after returning home.
     */
    static final String HOME = "http://www.portal.example/";

    @After
    public void tearDown() {
        AppLinkData.setDeferredTargetUri(null);
    }

    static Fragment shown(NavigationActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static Toolbar toolbar(NavigationActivity activity) {
        return (Toolbar) activity.findViewById(R.id.toolbar);
    }

    static String shownUrl(NavigationActivity activity) {
        // Assumes the shown fragment's root view is a WebView; with any other root view this cast
        // throws.
        return shadowOf((WebView) shown(activity).getView()).getLastLoadedUrl();
    }

    @Test
    public void opensHomeAndBackThereCloses() {
        NavigationActivity activity = Robolectric.setupActivity(NavigationActivity.class);
        Waits.until(() -> true);
        assertNotNull(activity.getSupportActionBar());
        assertEquals(HOME, shownUrl(activity));
        // Back on the home page finishes the activity instead of navigating.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerChannelsAndSectionLinks() {
        NavigationActivity activity = Robolectric.setupActivity(NavigationActivity.class);
        Waits.until(() -> true);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        View drawerView = activity.findViewById(R.id.navigation_drawer);
        RecyclerView rows = (RecyclerView) drawerView;
        // The drawer is expected to list exactly four rows.
        assertEquals(4, rows.getAdapter().getItemCount());

        // The search item is in the toolbar menu while the drawer is closed, absent while it is
        // open, and back once it closes again.
        assertNotNull(toolbar(activity).getMenu().findItem(R.id.action_search));
        drawer.openDrawer(drawerView, false);
        Waits.until(() -> true);
        assertTrue(Waits.logged("Tracker", "drawer opened"));
        assertNull(toolbar(activity).getMenu().findItem(R.id.action_search));

        // Row 2 is expected to open the belleza section; its URL and its 0xFF7B1FA2 toolbar colour
        // are checked below.
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The bitmap size matches the w360dp-h800dp qualifier, and the decor view is drawn onto it
        // each time the wait checks for the drawer-closed log line.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(360, 800, android.graphics.Bitmap.Config.ARGB_8888));
        Waits.until(() -> {
            activity.getWindow().getDecorView().draw(canvas);
            return Waits.logged("Tracker", "drawer closed");
        });
        assertFalse(drawer.isDrawerOpen(drawerView));
        assertNotNull(toolbar(activity).getMenu().findItem(R.id.action_search));
        assertEquals("http://www.portal.example/misc/mobile/belleza", shownUrl(activity));
        assertEquals(0xFF7B1FA2, ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());

        WebView section = (WebView) shown(activity).getView();
        String article = "http://www.portal.example/misc/mobile/belleza/maquillaje-natural";
        // A link inside the section is intercepted (true) and opened as an ArticlePageActivity.
        // That activity gets the link as url and the section colour as hexColor, here 0xFF7B1FA2
        // written as #7B1FA2 without its alpha byte.
        assertTrue(shadowOf(section).getWebViewClient().shouldOverrideUrlLoading(section, article));
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(ArticlePageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(article, opened.getStringExtra("url"));
        assertEquals("#7B1FA2", opened.getStringExtra("hexColor"));

        // From a section, back returns to home and keeps the activity alive; only a second back,
        // on home, finishes it.
        activity.onBackPressed();
        Waits.until(() -> true);
        assertEquals(HOME, shownUrl(activity));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchExpandsAndShowsResultsOnce() {
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        NavigationActivity activity = controller.get();
        Waits.until(() -> true);
        android.view.MenuItem search = toolbar(activity).getMenu().findItem(R.id.action_search);
        View logo = activity.findViewById(R.id.toolbar_logo);
        // Expanding search hides the toolbar logo, and collapsing it shows the logo again.
        search.expandActionView();
        assertEquals(View.GONE, logo.getVisibility());
        search.collapseActionView();
        assertEquals(View.VISIBLE, logo.getVisibility());

        // The query arrives as a new ACTION_SEARCH intent followed by pause and resume. In the
        // expected URL the space is encoded as %20 and tipo=canal is appended, so "vestidos rojos"
        // becomes q=vestidos%20rojos.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "vestidos rojos")).pause().resume();
        Waits.until(() -> true);
        assertEquals("http://www.portal.example/misc/mobile/buscar?q=vestidos%20rojos&tipo=canal", shownUrl(activity));
        // The search view stays expanded while the results page is shown.
        assertTrue(toolbar(activity).getMenu().findItem(R.id.action_search).isActionViewExpanded());

        // showHome on the navigator is followed by pause and resume before the home URL is checked
        // again.
        EditorialApplication.getNavigator().showHome();
        controller.pause().resume();
        Waits.until(() -> true);
        assertEquals(HOME, shownUrl(activity));
    }

    @Test
    public void shareRateAndMenuKey() {
        NavigationActivity activity = Robolectric.setupActivity(NavigationActivity.class);
        Waits.until(() -> true);
        android.view.Menu menu = toolbar(activity).getMenu();
        // Share opens a chooser that wraps a send intent; its subject and text come from string
        // resources.
        activity.onOptionsItemSelected(menu.findItem(R.id.action_share_app));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.action_share_app_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.action_share_app_body), send.getStringExtra(Intent.EXTRA_TEXT));

        activity.onOptionsItemSelected(menu.findItem(R.id.action_value_app));
        assertEquals("market://details?id=com.jaldato.com.imujer", shadowOf(activity).getNextStartedActivity().getDataString());
        // With checkActivities(true), starting an intent that no activity resolves throws. Only
        // the browser is registered, for the web store URL, so the second rate request has to fall
        // back to that URL.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.jaldato.com.imujer"));
        android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        activity.onOptionsItemSelected(menu.findItem(R.id.action_value_app));
        assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());

        // The menu key is consumed (true) and opens the toolbar's overflow menu.
        assertTrue(activity.onKeyUp(android.view.KeyEvent.KEYCODE_MENU, new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_MENU)));
        Waits.until(() -> toolbar(activity).isOverflowMenuShowing());
    }

    @Test
    public void promoShowsAfterItsPageOpensLinksOutsideAndStaysClosed() {
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        NavigationActivity activity = controller.get();
        // The promo container stays GONE until the promo WebView reports that its page has
        // finished loading.
        View promo = activity.findViewById(R.id.root);
        assertEquals(View.GONE, promo.getVisibility());
        WebView page = (WebView) activity.findViewById(R.id.vixPromoWebview);
        assertEquals(activity.getString(R.string.vix_enticement_web), shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, promo.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.closeVixPromoButton).getVisibility());

        // Links inside the promo are intercepted and started as an outside activity with the link
        // as its data.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://promo.example/"));
        assertEquals("http://promo.example/", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.closeVixPromoButton).performClick();
        assertEquals(View.GONE, promo.getVisibility());
        // After the promo is closed, a recreated activity has no promo WebView at all, so the
        // closed state outlives the instance.
        controller.recreate();
        assertNull(controller.get().findViewById(R.id.vixPromoWebview));
    }

    @Test
    public void promoNotClosableHidesItsCloseButton() {
        NavigationActivity activity = Robolectric.setupActivity(NavigationActivity.class);
        // With false as its second argument, onPromoLoaded leaves the close button GONE.
        new com.dratezo.editorialesframework.ui.navigation.VixPromoCallback(activity).onPromoLoaded(true, false);
        assertEquals(View.GONE, activity.findViewById(R.id.closeVixPromoButton).getVisibility());
    }

    @Test
    public void changedPromoPriorityReloadsThePromoOnce() {
        android.content.SharedPreferences promo = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("promo", 0);
        // A stored vixPriority of 7 is set before launch; commit writes it synchronously.
        promo.edit().putInt("vixPriority", 7).commit();
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        // System.out is captured during setup and restored in finally, even if setup throws.
        System.setOut(new java.io.PrintStream(printed));
        try {
            Robolectric.setupActivity(NavigationActivity.class);
        } finally {
            System.setOut(out);
        }
        // Counts matches by splitting with limit -1, which keeps trailing empty parts, so n
        // matches give n+1 parts; for example one match in "a<msg>" yields ["a", ""] and a count
        // of 1. Exactly one message is expected, and the stored priority ends at 1.
        assertEquals(1, printed.toString().split("vix- on priority changed", -1).length - 1);
        assertEquals(1, promo.getInt("vixPriority", 0));
    }

    @Test
    public void deferredAppLinkOpensItsTarget() {
        String target = "http://www.portal.example/misc/mobile/moda/vestidos-de-verano";
        // The target inside the app link is URL-encoded, and setup is expected to start
        // ArticlePageActivity with the decoded target as url.
        AppLinkData.setDeferredTargetUri(Uri.parse("imujer://applink?target_url=" + Uri.encode(target)));
        NavigationActivity activity = Robolectric.setupActivity(NavigationActivity.class);
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(ArticlePageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(target, opened.getStringExtra("url"));

        // With no deferred link, setup starts no other activity.
        AppLinkData.setDeferredTargetUri(null);
        NavigationActivity plain = Robolectric.setupActivity(NavigationActivity.class);
        assertNull(shadowOf(plain.getApplication()).getNextStartedActivity());
    }

    @Test
    public void homeActionShowsHomeOnResume() {
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        NavigationActivity activity = controller.get();
        // Channel 0 is shown first so that the return to home shows up as a change.
        EditorialApplication.getNavigator().showChannel(AppGlobals.promoProvider.getChannels().get(0));
        Waits.until(() -> true);
        // A new intent with the action "home", followed by pause and resume, brings back the home
        // page.
        controller.newIntent(new Intent("home")).pause().resume();
        Waits.until(() -> true);
        assertEquals(HOME, shownUrl(activity));
    }

    @Test
    public void sectionColourSurvivesRecreation() {
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        EditorialApplication.getNavigator().showChannel(AppGlobals.promoProvider.getChannels().get(2));
        Waits.until(() -> true);
        Bundle state = new Bundle();
        controller.pause().saveInstanceState(state).stop().destroy();
        // Clearing the global colour before recreating shows that the restored value comes from
        // the saved Bundle; for channel 2 it is expected to be #F57C00.
        AppGlobals.defaultHexColor = null;
        Robolectric.buildActivity(NavigationActivity.class).setup(state);
        assertEquals("#F57C00", AppGlobals.defaultHexColor);
    }

    @Test
    public void lifecycleReachesPushFacebookAndTrackingStandIns() {
        // Runs a full create-to-destroy cycle. Start and stop, activate and deactivate, and the
        // start for HOME and the finish are each checked as logged lines under their tags.
        Robolectric.buildActivity(NavigationActivity.class).setup().pause().stop().destroy();
        String name = NavigationActivity.class.getName();
        assertTrue(Waits.logged("UALib", "Activity started: " + name));
        assertTrue(Waits.logged("UALib", "Activity stopped: " + name));
        assertTrue(Waits.logged("FacebookAppEvents", "activateApp " + name));
        assertTrue(Waits.logged("FacebookAppEvents", "deactivateApp " + name));
        assertTrue(Waits.logged("ComCAB", "start " + HOME));
        assertTrue(Waits.logged("ComCAB", "finish"));
    }
}
