/*
 * Robolectric tests for ArticlePageActivity on a 360x800 dp screen. They cover toolbar styling
 * from intent extras, a single page load, ad banner keywords and visibility, the loading spinner
 * and app bar reset, app-link intents, favourite toggling, the share bar and app-specific shares,
 * in-page navigation and back, error reporting and the promo overlay. Before each test
 * PortalServer is started and the custom-tabs service is made unbindable. open builds and sets up
 * the activity with url, title and hexColor extras, while page and star fetch the article WebView
 * and the favourite menu item.
 */
package com.dratezo.editorialesframework.ui.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.appnexus.opensdk.BannerAdView;
import com.dratezo.editorialesframework.R;
import com.jaldato.com.imujer.Waits;
import com.jaldato.com.imujer.portal.PortalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ArticlePageTest {
    static final String ARTICLE = "http://www.portal.example/misc/mobile/moda/vestidos-de-verano";

    @Before
    public void setUp() throws Exception {
        PortalServer.start();
        // A device with no custom-tabs browser.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
    }

    static ActivityController<ArticlePageActivity> open(String url) {
        // hexColor #C2185B is expected to become the toolbar colour 0xFFC2185B, the same value
        // with full alpha.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticlePageActivity.class)
                .putExtra("url", url).putExtra("title", "Vestidos").putExtra("hexColor", "#C2185B");
        return Robolectric.buildActivity(ArticlePageActivity.class, intent).setup();
    }

    static WebView page(ArticlePageActivity activity) {
        return (WebView) activity.findViewById(R.id.webView);
    }

    static MenuItem star(ArticlePageActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_favourite);
    }

    @Test
    public void opensStyledLoadsOnceAndShowsTheBanner() {
        ActivityController<ArticlePageActivity> controller = open(ARTICLE);
        ArticlePageActivity activity = controller.get();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals("Vestidos", toolbar.getTitle());
        assertEquals(0xFFC2185B, ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals(ARTICLE, shadowOf(page(activity)).getLastLoadedUrl());
        // Loading about:blank by hand and then pausing and resuming checks that resume does not
        // reload the article.
        page(activity).loadUrl("about:blank");
        controller.pause().resume();
        assertEquals("about:blank", shadowOf(page(activity)).getLastLoadedUrl());
        // The star starts as an outline when the URL is not yet a stored favourite.
        assertEquals(R.drawable.ic_action_toggle_star_outline, activity.favouriteIconRes);

        // The banner is the first child of endingBannerLayout and is awaited until it becomes
        // visible.
        BannerAdView banner = (BannerAdView) ((android.view.ViewGroup) activity.findViewById(R.id.endingBannerLayout)).getChildAt(0);
        Waits.until(() -> banner.getVisibility() == View.VISIBLE);
        // Expected keywords: the zone Moda, the tags joined into one string with a btgtag- prefix
        // on each, and the specials with a btgspec- prefix.
        assertEquals(java.util.List.of("Moda"), banner.getCustomKeywords().get("btgzone"));
        assertEquals(java.util.List.of("btgtag-Vestidosbtgtag-Verano"), banner.getCustomKeywords().get("btgtags"));
        assertEquals(java.util.List.of("btgspec-Tendencias"), banner.getCustomKeywords().get("btgspecials"));
    }

    @Test
    public void missingPageDataIsReportedAndTheBannerStaysHidden() throws Exception {
        ArticlePageActivity activity = open("http://www.portal.example/misc/mobile/moda/bolsos-de-temporada").get();
        // This URL is expected to log a Tracker error. The sleep and the extra wait let late work
        // run, so the GONE check below is not made too early.
        Waits.until(() -> Waits.logged("Tracker", "error"));
        Thread.sleep(100);
        Waits.until(() -> true);
        View banner = ((android.view.ViewGroup) activity.findViewById(R.id.endingBannerLayout)).getChildAt(0);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void spinnerWhileLoadingAndScrollToTopWhenDone() {
        ArticlePageActivity activity = open(ARTICLE).get();
        WebView page = page(activity);
        View spinner = activity.findViewById(R.id.progressLoading);
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageStarted(page, ARTICLE, null);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        client.onPageFinished(page, ARTICLE);
        // Once loading finishes the spinner is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, spinner.getVisibility());

        AppBarLayout bar = (AppBarLayout) activity.findViewById(R.id.toolbar_scroll);
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) bar.getLayoutParams()).getBehavior();
        // An offset of -40 leaves the app bar partly scrolled away. Reaching progress 100 is
        // expected to move it back toward fully shown, so the offset rises above -40.
        behavior.setTopAndBottomOffset(-40);
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertTrue(behavior.getTopAndBottomOffset() > -40);
    }

    @Test
    public void appLinkAndPlainLinkLoadTheTargetWithTheDefaultColour() {
        // Both an app link with an encoded target_url and the plain URL itself must load the
        // article.
        for (String link : new String[] {"imujer://applink?target_url=" + Uri.encode(ARTICLE), ARTICLE}) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            ArticlePageActivity activity = Robolectric.buildActivity(ArticlePageActivity.class, intent).setup().get();
            assertEquals(ARTICLE, shadowOf(page(activity)).getLastLoadedUrl());
            // No hexColor extra is sent here, so the toolbar falls back to home_color.
            int home = activity.getResources().getColor(R.color.home_color);
            assertEquals(home, ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());
            assertTrue(Waits.logged("Tracker", "page " + ARTICLE));
        }
    }

    @Test
    public void starTogglesTheStoredFavourite() {
        ArticlePageActivity activity = open(ARTICLE).get();
        activity.onOptionsItemSelected(star(activity));
        assertEquals(R.drawable.ic_action_toggle_star, activity.favouriteIconRes);
        assertEquals(activity.getString(R.string.favourite_added), ShadowToast.getTextOfLatestToast());
        // A new activity for the same URL shows the filled star, so the favourite is stored beyond
        // the first instance.
        assertEquals(R.drawable.ic_action_toggle_star, open(ARTICLE).get().favouriteIconRes);

        activity.onOptionsItemSelected(star(activity));
        assertEquals(R.drawable.ic_action_toggle_star_outline, activity.favouriteIconRes);
        assertEquals(activity.getString(R.string.favourite_removed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareBarCopiesAndSends() {
        ArticlePageActivity activity = open(ARTICLE).get();
        View fab = activity.findViewById(R.id.shareButton);
        View bar = activity.findViewById(R.id.share_toolbar);
        fab.performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, fab.getVisibility());
        // A touch down on the scroll view closes the share bar and brings the share button back.
        activity.findViewById(R.id.scrollview).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.VISIBLE, fab.getVisibility());

        activity.findViewById(R.id.action_content_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(ARTICLE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.copied_to_clipboard), ShadowToast.getTextOfLatestToast());
        // The WhatsApp button is GONE because no WhatsApp package is installed in this test.
        assertEquals(View.GONE, activity.findViewById(R.id.action_content_whatsapp).getVisibility());

        // The overflow share button starts a generic chooser.
        activity.findViewById(R.id.action_navigation_more_vert).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void installedAppsAreOfferedAndSentTheUrl() {
        // packages and buttons are matched by index, so each button must send to the package at
        // the same position.
        String[] packages = {ShareHelper.WHATSAPP, ShareHelper.FACEBOOK, ShareHelper.TWITTER};
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        ArticlePageActivity activity = open(ARTICLE).get();
        int[] buttons = {R.id.action_content_whatsapp, R.id.action_facebook, R.id.action_twitter};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent sent = shadowOf(activity.getApplication()).getNextStartedActivity();
            assertEquals(packages[i], sent.getPackage());
            assertEquals(ARTICLE, sent.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void navigationHidesTheStarOpensOtherHostsInATabAndBackWalksHistory() {
        ArticlePageActivity activity = open(ARTICLE).get();
        WebView page = page(activity);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // History entries are pushed by hand to build a two-page history for the back presses
        // below.
        shadowOf(page).pushEntryToHistory(ARTICLE);
        String next = "http://www.portal.example/misc/mobile/moda/bolsos-de-temporada";
        // A same-host link is not overridden (false) and loads in the WebView; the star is then
        // hidden and a pageNavigation line is logged.
        assertFalse(client.shouldOverrideUrlLoading(page, next));
        shadowOf(page).pushEntryToHistory(next);
        assertFalse(star(activity).isVisible());
        assertTrue(Waits.logged("Tracker", "pageNavigation " + next));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A link to another host is started as an intent that carries the custom-tabs session
        // extra, even though setUp made the custom-tabs service unbindable.
        client.shouldOverrideUrlLoading(page, "http://other.example/x");
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://other.example/x", tab.getDataString());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back steps back in the WebView history and shows the star again; the second
        // back, with no history left, finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(star(activity).isVisible());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadErrorsAreReported() {
        ArticlePageActivity activity = open(ARTICLE).get();
        WebView page = page(activity);
        // A network error and an HTTP error are each expected to log one Tracker line starting
        // with "error", for a count of 2; the HTTP error passes a null request.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "host lookup", ARTICLE);
        shadowOf(page).getWebViewClient().onReceivedHttpError(page, null, new android.webkit.WebResourceResponse("text/html", "utf-8", null));
        assertEquals(2, org.robolectric.shadows.ShadowLog.getLogsForTag("Tracker").stream().filter(l -> l.msg.startsWith("error")).count());
    }

    @Test
    public void promoShowsAfterItsPageAndStaysClosed() {
        ActivityController<ArticlePageActivity> controller = open(ARTICLE);
        ArticlePageActivity activity = controller.get();
        View promo = activity.findViewById(R.id.root);
        WebView promoPage = (WebView) activity.findViewById(R.id.vixPromoWebview);
        assertEquals(View.GONE, promo.getVisibility());
        // Finishing the promo page shows the overlay. Its links open outside the app, closing it
        // hides the overlay, and after recreate the promo WebView is gone.
        shadowOf(promoPage).getWebViewClient().onPageFinished(promoPage, "");
        assertEquals(View.VISIBLE, promo.getVisibility());
        assertTrue(shadowOf(promoPage).getWebViewClient().shouldOverrideUrlLoading(promoPage, "https://promo.example/"));
        assertEquals("https://promo.example/", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.closeVixPromoButton).performClick();
        assertEquals(View.GONE, promo.getVisibility());
        controller.recreate();
        assertNull(controller.get().findViewById(R.id.vixPromoWebview));
    }
}
