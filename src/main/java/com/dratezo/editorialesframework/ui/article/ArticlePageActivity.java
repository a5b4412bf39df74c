/*
 * Shows one article URL in a WebView inside a NestedScrollView, with a favourite menu item, a
 * share FAB that morphs into a share toolbar, a 300x250 banner ad and a promo web overlay. User
 * actions are sent as event objects (open, share, favourite, page navigation) that carry the
 * presenter. The presenter calls back through the ArticleView methods, such as loadUrl,
 * showBannerAd, setFavourite and showVixPromo. The article comes from the intent data when the
 * screen is opened by a link, and from the title, hexColor and url extras otherwise. onCreate must
 * set it before applyArticleStyle runs.
 */
package com.dratezo.editorialesframework.ui.article;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.appnexus.opensdk.BannerAdView;
import com.dratezo.AppGlobals;
import com.dratezo.events.FavouriteEvent;
import com.dratezo.events.PageNavigationEvent;
import com.dratezo.events.PromoLoader;
import com.dratezo.events.ShareEvent;
import com.dratezo.events.article.ArticleOpenedEvent;
import com.dratezo.events.article.DeepLinkEvent;
import com.dratezo.editorialesframework.EditorialApplication;
import com.dratezo.editorialesframework.R;
import com.dratezo.editorialesframework.presenter.ArticlePresenter;
import com.dratezo.editorialesframework.ui.EditorialActivity;
import com.dratezo.editorialesframework.ui.repository.ArticleRepository;
import com.dratezo.entities.BannerMetadata;
import com.konifar.fab_transformation.FabTransformation;

public class ArticlePageActivity extends EditorialActivity implements ArticleView {

    /**
     * Built during field initialisation with this activity as its view, so presenter callbacks can
     * arrive once onCreate has built the views they touch.
     */
    private final ArticlePresenter presenter = new ArticlePresenter(this, EditorialApplication.getComponent(), new ArticleRepository());

    private BannerAdView bannerAd;
    private WebView webView;

    /**
     * The promo is shown only when both promoRequested and promoLoaded are true. Whichever of
     * showVixPromo or the promo page finishing comes second makes it visible. promoBlocked
     * survives recreation through the saved state.
     */
    private boolean promoBlocked;
    private boolean promoRequested;
    private boolean promoLoaded;


    /**
     * Last star icon chosen by setFavourite; it is kept even when the menu item does not exist
     * yet.
     */
    public int favouriteIconRes;
    private MenuItem favouriteItem;
    private FloatingActionButton shareButton;
    private Toolbar shareToolbar;

    /**
     * True while a FAB/toolbar morph is running, so scroll touches do not start a second morph on
     * top of it.
     */
    private boolean fabTransforming;

    private ShareHelper shareHelper;
    private ProgressBar progressBar;
    /**
     * Current article as url, title and hex colour; every resume, share and favourite action reads
     * from it or from getArticleUrl.
     */
    private DeepLinkEvent article;

    private NestedScrollView scrollView;
    private CustomTabsServiceConnection serviceConnection;

    private View promoView;

    //region Initialization

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_page);

        setupToolbar();
        setupShareButton();
        shareHelper = new ShareHelper(this);
        progressBar = (ProgressBar) findViewById(R.id.progressLoading);
        shareToolbar = (Toolbar) findViewById(R.id.share_toolbar);
        scrollView = (NestedScrollView) findViewById(R.id.scrollview);

        // A fresh start always builds the promo. After recreation it is rebuilt only if the user
        // had not closed it, which is read back under the same key that onSaveInstanceState
        // writes.
        if (savedInstanceState == null) {
            setupVixPromo(getLayoutInflater(), (ViewGroup) findViewById(R.id.root));
        } else {
            promoBlocked = savedInstanceState.getBoolean("blockVixPromo");
            if (!promoBlocked) {
                setupVixPromo(getLayoutInflater(), (ViewGroup) findViewById(R.id.root));
            }
        }

        // setupShareActions needs shareHelper and shareToolbar, so it must run after they are
        // assigned above.
        setupShareActions();
        setupScrollListener();
        setupWebView();
        setupAds();

        // Non-null intent data means the screen was opened from a link. That article gets an empty
        // title and the default colour, and the opened event is sent right away.
        if (hasIntentData()) {
            createArticleFromLink();
            trackArticleOpened();
        } else {
            loadArticleFromExtras();
        }

        // Both branches above assign article, so the colour and title can be applied here.
        applyArticleStyle(article);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("blockVixPromo", promoBlocked);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupVixPromo(LayoutInflater inflater, ViewGroup parent) {

        promoView = inflater.inflate(R.layout.layout_vix_promotion, parent);
        promoView.setVisibility(View.GONE);
        WebView vixWebView = (WebView) promoView.findViewById(R.id.vixPromoWebview);

        // Force links to open in a browser rather than replacing the web view
        vixWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                promoLoaded = true;

                if(promoRequested)
                    showVixPromo();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links starting with "http" (which covers https) go to an external ACTION_VIEW
                // intent and return true so the promo WebView keeps its page. Other schemes return
                // false and load in place.
                boolean result = false;
                if (url !=null && url.startsWith("http")) {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    result = true;
                }
                return result;
            }
        });

        vixWebView.getSettings().setJavaScriptEnabled(true);

        ImageButton closeButton = (ImageButton) promoView.findViewById(R.id.closeVixPromoButton);
        assert closeButton != null;
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promoView.setVisibility(View.GONE);
                // Once set, this flag is saved by onSaveInstanceState, so the promo is not rebuilt
                // after recreation.
                promoBlocked = true;
            }
        });
        vixWebView.loadUrl(getString(R.string.vix_enticement_web));

        PromoLoader promoLoader = new PromoLoader();
        promoLoader.presenter = presenter;
        promoLoader.load(true);
    }

    private void setupScrollListener() {
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A hidden FAB means the share toolbar is showing. Any touch on the scroll view
                // then morphs it back, and returning false leaves the touch for scrolling.
                if(shareButton.getVisibility() != View.VISIBLE && !fabTransforming) {
                    FabTransformation.with(shareButton).setListener(new FabTransformation.OnTransformListener() {
                        @Override
                        public void onStartTransform() {
                            fabTransforming = true;
                        }

                        @Override
                        public void onEndTransform() {
                            fabTransforming = false;
                        }
                    }).transformFrom(shareToolbar);
                }
                return false;
            }
        });
    }

    private void setupShareButton() {
        shareButton = (FloatingActionButton) findViewById(R.id.shareButton);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The morph into the toolbar starts only from a visible FAB, the reverse of the
                // check in the scroll listener.
                if(shareButton.getVisibility() == View.VISIBLE) {
                    FabTransformation.with(shareButton).transformTo(shareToolbar);
                }
            }
        });
    }

    private void trackArticleOpened() {
        ArticleOpenedEvent event = new ArticleOpenedEvent();
        event.presenter = presenter;
        event.send(article);
    }

    private void createArticleFromLink() {
        String url = getDeepLinkUrl();
        article = new DeepLinkEvent(url, "", AppGlobals.defaultHexColor);
    }

    private String getDeepLinkUrl() {
        // Callers reach this only when intent data is present. For an applink URL, the real
        // address is the target_url query parameter, and getQueryParameter returns null if that
        // parameter is absent.
        String url = getIntent().getData().toString();

        // Take url param from applink url
        if (url.startsWith(getString(R.string.applink_scheme)))
            url = Uri.parse(url).getQueryParameter("target_url");

        return url;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        // Binding before the WebView is set up lets the warm-up below run early, ahead of any
        // openCustomTab call.
        bindCustomTabsService();
        webView = (WebView) findViewById(R.id.webView);
        webView.setWebChromeClient(new ArticleChromeClient());
        webView.setWebViewClient(new ArticleWebViewClient());

        // Pre configurations
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);

        blockTouchMove();
    }

    private void bindCustomTabsService() {
        serviceConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                // warmup with flags 0 asks the browser to pre-start so a later custom tab opens
                // faster.
                client.warmup(0L);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        CustomTabsClient.bindCustomTabsService(this, "com.dratezo.editorialesframework.ui.article", serviceConnection);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds the tabs service, stops the ad's periodic refresh (an interval of 0 turns it
        // off) and releases the WebView.
        unbindService(serviceConnection);
        bannerAd.setAutoRefreshInterval(0);
        webView.destroy();
    }

    private void setupAds() {
        loadBannerAd();
    }

    public boolean hasIntentData() {
        return getIntent().getData() != null;
    }

    private void loadArticleFromExtras() {
        // This path expects the intent to carry title, hexColor and url extras.
        Bundle extras = getIntent().getExtras();

        String articleTitle = extras.getString("title");
        String hexColor = extras.getString("hexColor");
        article = new DeepLinkEvent(getArticleUrl(), articleTitle, hexColor);
    }

    private String getArticleUrl() {
        // Picks the URL source with the same test as onCreate, so sharing, analytics and
        // navigation events all report the article's own address rather than the page currently
        // shown.
        return hasIntentData() ? getDeepLinkUrl() : getIntent().getExtras().getString("url");
    }

    private void blockTouchMove() {
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true only for ACTION_MOVE consumes drags, so the enclosing
                // NestedScrollView does the scrolling. Taps still reach the page.
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
    }

    private void loadBannerAd() {
        bannerAd = new BannerAdView(this);
        configureBannerAd(bannerAd, getString(R.string.placement_id_300x250), 300, 250);

        LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.endingBannerLayout);
        addBannerToLayout(bannerAd, bannerLayout);
        // The banner stays hidden after loading until the presenter calls showBannerAd with
        // targeting metadata.
        bannerAd.setVisibility(View.GONE);
    }

    private void configureBannerAd(final BannerAdView ad, String key, int width, int height) {
        ad.setPlacementID(key);
        ad.setShouldServePSAs(true);
        ad.setOpensNativeBrowser(true);
        // The ad refreshes every 60 seconds until onDestroy sets the interval to 0.
        ad.setAutoRefreshInterval(60);
        ad.setAdSize(width, height);
        ad.setAdListener(new BannerAdListener(width, height));
    }

    private void addBannerToLayout(BannerAdView ad, LinearLayout layout) {
        layout.addView(ad);
        // loadAd is called only after the view is attached to the ending layout.
        ad.loadAd();
    }
    //endregion

    //region Menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.article_menu, menu);
        // Kept for setFavourite, hideFavouriteItem, navigateBack and the WebView client; it is
        // null until the menu is created.
        favouriteItem = menu.findItem(R.id.action_favourite);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean hasBeenHandled;

        switch (item.getItemId()) {
            case android.R.id.home:
                navigateBack();
                hasBeenHandled = true;
                break;
            case R.id.action_favourite:
                toggleFavourite();
                // Returning false after toggling reports the item as unhandled, so normal menu
                // processing continues.
                hasBeenHandled = false;
                break;
            default:
                hasBeenHandled = super.onOptionsItemSelected(item);
                break;
        }
        return hasBeenHandled;
    }

    private void shareArticle(String appName) {
        ShareEvent event = new ShareEvent();
        event.presenter = presenter;
        // Shares the original article URL under the share target's id, even if the user has
        // browsed to another page.
        event.send(getArticleUrl(), appName);
    }

    private void toggleFavourite() {
        FavouriteEvent event = new FavouriteEvent();
        event.presenter = presenter;
        event.send(article.getUrl());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back presses go through navigateBack so the WebView history is walked before the
        // activity closes.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            navigateBack();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    public void navigateBack() {
        // History index 0 is the article itself, so the activity finishes. At index 1, going back
        // returns to the article, so the favourite item is shown again. For example, from article
        // to A to B (index 2), back reaches A with the item still hidden. Back again from index 1
        // shows it.
        int index = webView.copyBackForwardList().getCurrentIndex();
        Log.d("HISTORY", String.valueOf(index));

        if(index == 0) {
            finish();
        }

        if(index == 1) {
            favouriteItem.setVisible(true);
        }

        webView.goBack();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume, including the first after onCreate, sends an opened event and reports the
        // article URL to analytics.
        trackArticleResumed();
        AppGlobals.analytics.trackPage(getArticleUrl());
    }

    private void trackArticleResumed() {
        ArticleOpenedEvent event = new ArticleOpenedEvent();
        event.presenter = presenter;
        event.send(article);
    }

    private void onPageNavigated(String url) {
        // The WebView history index goes to analytics as the navigation depth for the new URL.
        int index = webView.copyBackForwardList().getCurrentIndex();
        AppGlobals.analytics.trackPageNavigation(url, index);

        PageNavigationEvent event = new PageNavigationEvent();
        event.presenter = presenter;
        event.send(url, getArticleUrl());
    }
    //endregion

    //region View

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void showBannerAd(BannerMetadata metadata) {
        addAdKeywords(bannerAd, metadata);
        bannerAd.setVisibility(View.VISIBLE);
    }

    @Override
    public void setFavourite(boolean favourite) {
        // Picks a filled star for favourites and an outline otherwise. The icon is applied only if
        // the menu already exists.
        favouriteIconRes = favourite ? R.drawable.ic_action_toggle_star : R.drawable.ic_action_toggle_star_outline;

        if(favouriteItem != null)
            favouriteItem.setIcon(favouriteIconRes);
    }

    @Override
    public void showMessage(int message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void applyArticleStyle(DeepLinkEvent article) {

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The colour comes from the argument while the title comes from the field; onCreate
            // passes the field itself, so the two agree. Color.parseColor throws on a string it
            // cannot parse.
            int actionBarColor = Color.parseColor(article.getHexColor());
            actionBar.setBackgroundDrawable(new ColorDrawable(actionBarColor));
            actionBar.setIcon(null);
            actionBar.setTitle(this.article.getTitle());
        }
    }

    @Override
    public void openCustomTab(String url) {
        CustomTabsIntent.Builder customTabIntent = new CustomTabsIntent.Builder();
        // The custom tab toolbar uses the app's home_color.
        customTabIntent.setToolbarColor(ContextCompat.getColor(EditorialApplication.getInstance(), R.color.home_color));
        customTabIntent.build().launchUrl(this, Uri.parse(url));
    }

    @Override
    public void hideFavouriteItem() {
        favouriteItem.setVisible(false);
    }

    @Override
    public void showVixPromo() {
        // Mirrors the promo page's finish callback: the overlay appears only once its page has
        // loaded.
        promoRequested = true;

        if(promoLoaded)
            promoView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePromoCloseButton() {
        // Without the close button the user cannot set promoBlocked, so the promo returns after
        // recreation.
        findViewById(R.id.closeVixPromoButton).setVisibility(View.GONE);
    }
    //endregion


    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void setupShareActions() {

        ImageView clipboard = (ImageView) shareToolbar.findViewById(R.id.action_content_copy);
        ImageView whatsapp = (ImageView) shareToolbar.findViewById(R.id.action_content_whatsapp);
        ImageView facebook = (ImageView) shareToolbar.findViewById(R.id.action_facebook);
        ImageView twitter = (ImageView) shareToolbar.findViewById(R.id.action_twitter);
        ImageView share = (ImageView) shareToolbar.findViewById(R.id.action_navigation_more_vert);

        // These ids are sent as the app name in ShareEvent.
        bindShareAction(clipboard, "saveToClipboard");
        bindShareAction(whatsapp, "whatsapp");
        bindShareAction(facebook, "facebook");
        bindShareAction(twitter, "twitter");
        bindShareAction(share, "share_other");

        // Hide share targets that are not available
        if(!shareHelper.isFacebookAvailable())
            facebook.setVisibility(View.GONE);
        if(!shareHelper.isTwitterAvailable())
            twitter.setVisibility(View.GONE);
        if(!shareHelper.isWhatsappAvailable())
            whatsapp.setVisibility(View.GONE);
    }

    private void bindShareAction(ImageView button, final String id) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { shareArticle(id); }
        });
    }

    private void addAdKeywords(BannerAdView ad, BannerMetadata metadata) {
        // Zone, tags and special tags from the presenter's metadata are attached as custom
        // keywords for ad targeting.
        ad.addCustomKeywords("btgzone", metadata.getZone());
        ad.addCustomKeywords("btgtags", metadata.getTagsString());
        ad.addCustomKeywords("btgspecials", metadata.getSpecialTagsString());
    }

    private void scrollToTop() {
        scrollView.scrollTo(0, 0);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.toolbar_scroll);
        // Besides resetting the scroll view, the app bar's behaviour offset is set to 0 so a
        // collapsed toolbar is expanded again.
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
        if (behavior != null) {
            behavior.setTopAndBottomOffset(0);
            behavior.onNestedPreScroll((CoordinatorLayout) findViewById(R.id.coordinator), appBarLayout, null, 0, 1, new int[2]);
        }
    }

    private class ArticleWebViewClient extends WebViewClient {
        /**
         * Together these flags treat a URL override that arrives before the previous page finishes
         * as a redirect. For A redirecting to B, A's finish leaves the progress bar up and clears
         * redirected. B's finish then sets pageLoadDone and hides the bar.
         */
        boolean pageLoadDone = true;
        boolean redirected = false;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Load web pages inside web view
            if (!pageLoadDone)
                redirected = true;

            pageLoadDone = false;
            // Each link followed inside the page is reported, and the favourite item is hidden
            // because the page is no longer the article. Returning false loads the link in this
            // WebView.
            onPageNavigated(url);
            favouriteItem.setVisible(false);
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The page stays invisible while loading and is shown again in onPageFinished.
            webView.setVisibility(View.INVISIBLE);
            super.onPageStarted(view, url, favicon);
            pageLoadDone = false;
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if(webView.getVisibility() == View.INVISIBLE)
                webView.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
            if (!redirected)
                pageLoadDone = true;

            if (pageLoadDone && !redirected) {
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                redirected = false;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Network errors and HTTP error responses are both reported through the application
            // component.
            EditorialApplication.getComponent().reportError();
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            EditorialApplication.getComponent().reportError();
        }
    }

    private class ArticleChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // When a page reaches full progress, the view returns to the top with the app bar
            // expanded.
            if (progress == 100) {
                scrollToTop();
            }
        }

    }

}
