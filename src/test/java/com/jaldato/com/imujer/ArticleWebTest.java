/*
 * Drives the navigation activity through article pages under Robolectric. Setup starts the local
 * portal server and stores "belleza" as a favourite, so the activity opens on a feed instead of
 * the favourites chooser. Each test then opens an article, either by tapping a feed row or through
 * openWebView, and calls the page's WebViewClient and WebChromeClient by hand. The assertions read
 * back what those callbacks changed: title, colour, drawer selection, banner keywords, loaded
 * URLs, started intents, share text, popups, back navigation and the rate dialog. Feed loads and
 * fragment changes finish asynchronously, so each step is followed by Waits.until.
 */
package com.jaldato.com.imujer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.appnexus.opensdk.BannerAdView;
import com.fiksu.asotracking.FiksuTrackingManager;
import com.jaldato.com.imujer.portal.PortalServer;
import com.jaldato.com.imujer.views.FCategory;
import com.jaldato.com.imujer.views.FWeb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ArticleWebTest {
    /**
     * Article in the moda section; tests open it directly and compare it against the share text
     * and page-finished calls.
     */
    static final String ARTICLE = "http://www.portal.example/misc/mobile/moda/vestidos-de-verano";
    /**
     * Created fresh by setUp for every test.
     */
    NavigationActivity activity;

    @Before
    public void setUp() throws Exception {
        // The server must be running before the activity is built, so that its first feed requests
        // are answered; the favourite must be stored before creation for the same reason.
        PortalServer.start();
        ChooserAndFeedTest.favourites("belleza");
        activity = Robolectric.setupActivity(NavigationActivity.class);
        // A condition that is already true idles the main looper once, letting work posted during
        // creation run before the test body.
        Waits.until(() -> true);
    }

    /**
     * Tests poll this, because fragment replacements are committed after the call that asks for
     * them.
     */
    Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void tappedArticleOpensInTheWebPage() {
        // The belleza feed gives two rows; row 0 is "Cuidado del cabello", which is why the
        // cuidado-del-cabello URL is expected below.
        Waits.until(() -> ChooserAndFeedTest.titles(activity).size() == 2);
        android.widget.ListView list = (android.widget.ListView) activity.findViewById(R.id.list_view);
        // A row freshly built by the adapter is clicked, so the test relies on the adapter
        // attaching a click listener to each row it builds.
        list.getAdapter().getView(0, null, list).performClick();
        Waits.until(() -> shown() instanceof FWeb);
        WebView page = (WebView) activity.findViewById(R.id.webView);
        assertEquals("http://www.portal.example/misc/mobile/belleza/cuidado-del-cabello", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void pageDataColoursTheBarAndKeywordsTheBanners() {
        activity.openWebView(ARTICLE);
        Waits.until(() -> shown() instanceof FWeb);
        WebView page = (WebView) activity.findViewById(R.id.webView);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Starting the same page twice still leaves one value per keyword below; because the ad
        // view appends each added value, the app must clear the keywords before adding them again.
        client.onPageStarted(page, ARTICLE, null);
        client.onPageStarted(page, ARTICLE, null);
        BannerAdView banner = (BannerAdView) activity.findViewById(R.id.banner);
        // One log line is expected for each page start, so the count reaching 2 shows both starts
        // were handled; the wait is needed because the lines appear asynchronously.
        Waits.until(() -> ShadowLog.getLogsForTag("APPLOG").stream().filter(l -> l.msg.startsWith("EL SUPER TAG")).count() == 2);
        assertEquals("Moda", activity.getSupportActionBar().getTitle());
        assertEquals(activity.getResources().getColor(R.color.color_moda), activity.currentCategoryColor);
        // Drawer position 1 is the MODA row, with PORTADA at 0.
        assertEquals(1, ((android.widget.ListView) activity.findViewById(R.id.left_drawer)).getCheckedItemPosition());
        BannerAdView big = (BannerAdView) activity.findViewById(R.id.containerBanner);
        // The small banner and the large container banner must carry the same keywords.
        for (BannerAdView ad : new BannerAdView[] {banner, big}) {
            assertEquals(List.of("moda"), ad.getCustomKeywords().get("btgzone"));
            assertEquals(List.of("btgtag-vestidosbtgtag-verano"), ad.getCustomKeywords().get("btgtags"));
            assertEquals(List.of("btgspec-tendencias"), ad.getCustomKeywords().get("btgspecials"));
        }
        View bar = activity.findViewById(R.id.bannerLayout);
        // The bar is polled because it becomes visible only after the banner load has been
        // handled.
        Waits.until(() -> bar.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, big.getVisibility());
        assertTrue(Waits.logged("Tracker", "banner 320x50"));
        // Closing hides the whole bar with GONE, not INVISIBLE.
        activity.findViewById(R.id.closeBtn).performClick();
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void linksLoadInTheAppGoOutOrGoBackHome() {
        // Waiting for the category fragment first makes it the screen that the home link later
        // returns to.
        Waits.until(() -> shown() instanceof FCategory);
        activity.openWebView(ARTICLE);
        Waits.until(() -> shown() instanceof FWeb);
        WebView page = (WebView) activity.findViewById(R.id.webView);
        WebViewClient client = shadowOf(page).getWebViewClient();

        String other = "http://www.portal.example/misc/mobile/belleza/maquillaje-natural";
        // A link on the portal host is taken over: it loads in the same WebView and is tracked as
        // a page view.
        assertTrue(client.shouldOverrideUrlLoading(page, other));
        assertEquals(other, shadowOf(page).getLastLoadedUrl());
        assertTrue(Waits.logged("Tracker", "pageView " + other));

        // A link to another host still returns true, but leaves the app through an ACTION_VIEW
        // intent.
        assertTrue(client.shouldOverrideUrlLoading(page, "http://elsewhere.example/x"));
        Intent out = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("http://elsewhere.example/x", out.getDataString());
        // With activity checking on, starting an intent that no activity resolves throws; the
        // whatsapp link returning true shows the app tolerates a scheme with no handler.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(page, "whatsapp://send?text=hola"));

        // The portal root takes the user back to the category fragment instead of loading in the
        // page.
        assertTrue(client.shouldOverrideUrlLoading(page, "http://www.portal.example/"));
        Waits.until(() -> shown() instanceof FCategory);
    }

    @Test
    public void sharePopupBackAndFiksu() throws Exception {
        Waits.until(() -> shown() instanceof FCategory);
        activity.openWebView(ARTICLE);
        Waits.until(() -> shown() instanceof FWeb);
        // Rebuilding the options menu makes the share action set up its intent before the test
        // reads it.
        activity.invalidateOptionsMenu();
        Waits.until(() -> true);
        // The chooser model is reached through reflection; its static get takes the history file
        // name that the share action provider uses, so invoke is called with a null target.
        java.lang.reflect.Method get = Class.forName("android.support.v7.widget.ActivityChooserModel")
                .getMethod("get", android.content.Context.class, String.class);
        get.setAccessible(true);
        Object model = get.invoke(null, activity, "share_history.xml");
        java.lang.reflect.Method intent = model.getClass().getMethod("getIntent");
        intent.setAccessible(true);
        Intent share = (Intent) intent.invoke(model);
        assertEquals(ARTICLE, share.getStringExtra(Intent.EXTRA_TEXT));
        WebView page = (WebView) activity.findViewById(R.id.webView);
        WebViewClient client = shadowOf(page).getWebViewClient();
        String other = "http://www.portal.example/misc/mobile/belleza/maquillaje-natural";
        // Starting a new page must update the share text to that page's URL.
        client.onPageStarted(page, other, null);
        assertEquals(other, ((Intent) intent.invoke(model)).getStringExtra(Intent.EXTRA_TEXT));

        WebChromeClient chrome = shadowOf(page).getWebChromeClient();
        ViewGroup layout = (ViewGroup) activity.findViewById(R.id.nonVideoLayout);
        // The message carries a WebViewTransport, as a page opening a new window would send;
        // onCreateWindow must place its new WebView in that transport.
        Message message = Message.obtain(new Handler());
        message.obj = page.new WebViewTransport();
        assertTrue(chrome.onCreateWindow(page, false, true, message));
        // The popup is expected as the last child of the non-video layout, with the article page
        // hidden behind it.
        WebView popup = (WebView) layout.getChildAt(layout.getChildCount() - 1);
        assertEquals(popup, ((WebView.WebViewTransport) message.obj).getWebView());
        assertEquals(View.GONE, page.getVisibility());
        // Closing the popup removes it, leaving only the article page, and shows that page again.
        chrome.onCloseWindow(popup);
        assertEquals(1, layout.getChildCount());
        assertEquals(View.VISIBLE, page.getVisibility());

        // Two finishes of the same page produce one tracking log, so the tracking call is not
        // repeated.
        client.onPageFinished(page, ARTICLE);
        client.onPageFinished(page, ARTICLE);
        assertEquals(1, ShadowLog.getLogsForTag(FiksuTrackingManager.TAG).size());

        // While the WebView has history, back steps back inside the page instead of leaving it.
        shadowOf(page).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        // With no history left, back pops to the category fragment.
        shadowOf(page).setCanGoBack(false);
        client.onPageStarted(page, ARTICLE, null);
        activity.onBackPressed();
        Waits.until(() -> shown() instanceof FCategory);
        // The real sleep gives work running on other threads time to finish, and the idle that
        // follows runs what that work posted.
        Thread.sleep(300);
        Waits.until(() -> true);
    }

    @Test
    public void rateDialogOnTheFifthArticleOpensTheStore() {
        // Four opens stay under the threshold: no dialog appears until the fifth.
        for (int i = 0; i < 4; i++) {
            activity.openWebView(ARTICLE);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        activity.openWebView(ARTICLE);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button opens the store listing of this package through a market URI.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.until(() -> true);
        assertEquals("market://details?id=com.jaldato.com.imujer", shadowOf(activity).getNextStartedActivity().getDataString());
        // Clears the recorded dialog so the null check below sees only dialogs shown after this
        // point.
        ShadowAlertDialog.reset();
        for (int i = 0; i < 5; i++) {
            activity.openWebView(ARTICLE);
        }
        // Accepting stops the prompt: five more opens show nothing.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void laterWaitsTheDaysAndNoStopsIt() {
        for (int i = 0; i < 5; i++) {
            activity.openWebView(ARTICLE);
        }
        // The neutral button postpones the prompt, and the next five opens show no dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Waits.until(() -> true);
        ShadowAlertDialog.reset();
        for (int i = 0; i < 5; i++) {
            activity.openWebView(ARTICLE);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // 3L forces long arithmetic, so three days of milliseconds cannot overflow an int.
        long threeDays = 3L * NavigationActivity.MILLIS_TO_DAYS_FACTOR;
        // Moving the last prompt time three days back is enough for the count to run again: four
        // opens show nothing and the fifth shows the dialog.
        activity.getSettings().edit().putLong("LastReviewMessageTime", System.currentTimeMillis() - threeDays).commit();
        for (int i = 0; i < 4; i++) {
            activity.openWebView(ARTICLE);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        activity.openWebView(ARTICLE);
        // The negative button stops the prompt for good: five more opens show no dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Waits.until(() -> true);
        ShadowAlertDialog.reset();
        for (int i = 0; i < 5; i++) {
            activity.openWebView(ARTICLE);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
