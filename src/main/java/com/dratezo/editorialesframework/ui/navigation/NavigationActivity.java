/*
 * Hosts the app's main screen: a toolbar with search, share and rate entries, a navigation drawer,
 * a content container filled through the shared navigator, and a promotion overlay backed by a
 * WebView. onCreate wires the toolbar, drawer and navigator, shows home and the promotion only on
 * a fresh start, and then routes any deep link. Search and "home" intents that reach onNewIntent
 * are only stored, and onPostResume acts on them after handing the navigator this activity's
 * fragment manager again. The promotion becomes visible only once its page has loaded and
 * showVixPromo has been called, in either order. A close tap keeps it hidden across recreation
 * through the saved instance state.
 */
package com.dratezo.editorialesframework.ui.navigation;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.dratezo.AppGlobals;
import com.dratezo.editorialesframework.EditorialApplication;
import com.dratezo.editorialesframework.R;
import com.dratezo.editorialesframework.providers.PromoProvider;
import com.dratezo.editorialesframework.ui.EditorialActivity;
import com.dratezo.entities.Channel;
import com.dratezo.requests.NavigationEvents;
import com.dratezo.requests.PromoLoader;
import com.dratezo.tasks.BackgroundTask;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.urbanairship.UAirship;

import java.util.List;

public class NavigationActivity extends EditorialActivity implements PromoProvider.EditorialCallbacks, VixPromoListener {

    /**
     * Set in onCreate and read through getInstance, so it holds whichever instance was created
     * last.
     */
    private static NavigationActivity instance;
    private NavigationDrawerFragment drawerFragment;
    private SearchView searchView;
    /**
     * True means the search view opens collapsed. keepSearchExpanded sets it to false, but
     * resetSearchView sets it back to true, so the expanded state applies to the next menu build
     * only.
     */
    private boolean searchIconified = true;
    private MenuItem searchMenuItem;
    /**
     * Query taken from an ACTION_SEARCH intent and kept until onPostResume submits it and sets it
     * back to null.
     */
    private String pendingQuery;
    /**
     * Set from each new intent's action and consumed, then cleared, in onPostResume.
     */
    private boolean homeRequested;
    /**
     * Last action mode started; supportInvalidateOptionsMenu finishes it.
     */
    private ActionMode actionMode;
    private View vixPromoView;
    /**
     * The three promotion flags: the page finished loading, showVixPromo was requested, and the
     * user closed the overlay. Display needs the first two, and the third is saved in the instance
     * state.
     */
    private boolean pageLoaded;
    private boolean vixPromoPending;
    private boolean vixPromoBlocked;

    public static NavigationActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that the window and the inflated views use
        // it.
        setTheme(R.style.Theme_Imujer);
        instance = this;
        // The navigator is given this activity's fragment manager before the showHome call below
        // and before any deep link is opened.
        EditorialApplication.getNavigator().fragmentManager = getSupportFragmentManager();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        setupToolbar();
        setupDrawer();

        // A null bundle means a fresh start, so home is shown. On recreation the restored
        // fragments stay as they are, and the promotion is rebuilt only if the user had not closed
        // it.
        if (savedInstanceState == null) {
            EditorialApplication.getNavigator().showHome();
            setupVixPromo(getLayoutInflater(), (ViewGroup) findViewById(R.id.root));
        } else {
            vixPromoBlocked = savedInstanceState.getBoolean("blockVixPromo");
            if (!vixPromoBlocked) {
                setupVixPromo(getLayoutInflater(), (ViewGroup) findViewById(R.id.root));
            }
        }
        handleDeepLink();

        com.c.a.b.a(getString(R.string.app_url), this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the close decision so that a rotation or a process restore does not show the
        // promotion again.
        outState.putBoolean("blockVixPromo", vixPromoBlocked);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Same key that onCreate reads. Reading it again here keeps the field in step after the
        // framework restores state.
        vixPromoBlocked = savedInstanceState.getBoolean("blockVixPromo");
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupVixPromo(LayoutInflater inflater, ViewGroup root) {
        AppGlobals.promoProvider.setCallbacks(this);
        // With a non-null root, inflate attaches the layout and returns the root. That returned
        // view is hidden until showVixPromo finds the page loaded.
        vixPromoView = inflater.inflate(R.layout.layout_vix_promotion, root);
        vixPromoView.setVisibility(View.GONE);
        WebView webView = (WebView) vixPromoView.findViewById(R.id.vixPromoWebview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Covers the case where showVixPromo ran before the page finished: the overlay is
                // shown now instead.
                NavigationActivity.this.pageLoaded = true;
                if (vixPromoPending) {
                    showVixPromo();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handled = false;
                // Any url starting with "http" (https included) opens in an external ACTION_VIEW
                // activity, and returning true keeps the WebView from loading it. Other schemes,
                // or a null url, return false and load inside the WebView.
                if (url != null && url.startsWith("http")) {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    handled = true;
                }
                return handled;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        ImageButton button = (ImageButton) vixPromoView.findViewById(R.id.closeVixPromoButton);
        assert button != null;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vixPromoView.setVisibility(View.GONE);
                // Recorded so that onSaveInstanceState persists it and onCreate skips
                // setupVixPromo after recreation.
                vixPromoBlocked = true;
            }
        });
        // The client is installed before the load so that onPageFinished reports this page.
        webView.loadUrl(getString(R.string.vix_enticement_web));
        initPromoLoader();
    }

    private void initPromoLoader() {
        PromoLoader promoLoader = new PromoLoader();
        // The loader reports to a VixPromoCallback built around this activity.
        // onVixPriorityChanged runs this method again, which starts a new loader each time.
        promoLoader.listener = new VixPromoCallback(this);
        promoLoader.load(false);
    }

    @Override
    protected void onDestroy() {
        com.c.a.b.f().a();
        super.onDestroy();
    }

    private void handleDeepLink() {
        // An opened push hands its url on as the intent's data.
        Uri pushUrl = getIntent().getData();
        // A push opens its url as a deep link tagged with the source "push".
        if (pushUrl != null) {
            EditorialApplication.getNavigator().open(new NavigationEvents.DeepLinkEvent(pushUrl.toString(), "", "push"));
        }
        // The deferred lookup completes asynchronously. A null result opens nothing. Otherwise the
        // "target_url" query parameter of the target uri is opened with the global deep-link
        // source.
        AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                if (appLinkData != null) {
                    Uri data = appLinkData.getTargetUri();
                    String targetUrl = data.getQueryParameter("target_url");
                    EditorialApplication.getNavigator().open(new NavigationEvents.DeepLinkEvent(targetUrl, "", AppGlobals.deepLinkSource));
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with deactivateApp in onPause so app-event sessions follow the foreground time.
        AppEventsLogger.activateApp(this);
        runBackgroundTask();
    }

    private void runBackgroundTask() {
        BackgroundTask backgroundTask = new BackgroundTask(new Runnable() {
            @Override
            public void run() {
            }
        });
        backgroundTask.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with activityStopped in onStop for the push service's analytics.
        UAirship.shared().getAnalytics().activityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        UAirship.shared().getAnalytics().activityStopped(this);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // An empty title keeps the toolbar free of text, and the toolbar_logo view stays visible
        // until a search is expanded.
        getSupportActionBar().setTitle("");
    }

    private void setupDrawer() {
        // The drawer fragment is declared in the layout, so this must run after setContentView.
        drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerFragment.setUp(R.id.navigation_drawer, drawerLayout);
    }

    @Override
    public void onBackPressed() {
        // Reads the screen shown in the content container. An untagged one sends the user
        // home, and a tagged one closes the activity.
        if(getSupportFragmentManager().findFragmentById(R.id.container).getTag() == null) {
            EditorialApplication.getNavigator().showHome();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled;
        // The hardware menu key opens the action bar's overflow menu. Other keys fall through to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU && getSupportActionBar() != null) {
            getSupportActionBar().openOptionsMenu();
            handled = true;
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean created;
        // While the drawer is open the menu is not inflated, so the toolbar keeps only what super
        // adds. The drawer's open and close callbacks invalidate the menu, which rebuilds it.
        if (!isDrawerOpen()) {
            getMenuInflater().inflate(R.menu.navigation_menu, menu);
            configureActionBar();
            setupSearch(menu);
            created = true;
        } else {
            created = super.onCreateOptionsMenu(menu);
        }
        return created;
    }

    public boolean isDrawerOpen() {
        return drawerFragment.isDrawerOpen();
    }

    public void configureActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    private void setupSearch(Menu menu) {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        // Binds the search view to the searchable configuration of this component, so submitted
        // queries come back as ACTION_SEARCH intents.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        bindSearchListener(searchMenuItem);
        resetSearchView();
    }

    private void bindSearchListener(MenuItem searchMenuItem) {
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {

            // The logo is looked up once, when the listener is created.
            private final View toolbarLogo = findViewById(R.id.toolbar_logo);

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                toolbarLogo.setVisibility(View.GONE);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                toolbarLogo.setVisibility(View.VISIBLE);
                return true;
            }
        });
    }

    private void resetSearchView() {
        // If keepSearchExpanded was called before this rebuild, the action view is expanded and
        // given focus. The flag is then reset so that later rebuilds open collapsed.
        searchView.setIconifiedByDefault(searchIconified);
        if (!searchIconified) {
            MenuItemCompat.expandActionView(searchMenuItem);
            searchView.setFocusable(true);
            searchView.setIconified(false);
            searchView.requestFocusFromTouch();
        }
        searchIconified = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // Only stored here; the query is run in onPostResume, once the activity is resumed.
            pendingQuery = intent.getStringExtra(SearchManager.QUERY);
        }
        // Overwritten by every new intent, so a later intent with another action clears a home
        // request that has not yet been consumed.
        homeRequested = "home".equals(intent.getAction());
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Reassigned on every resume so that the shared navigator commits into this activity
        // before the pending search and home request run.
        EditorialApplication.getNavigator().fragmentManager = getSupportFragmentManager();

        submitPendingQuery();
        showHomeIfRequested();
    }

    public void submitPendingQuery() {
        if (pendingQuery != null) {
            // Runs the stored query with the "canal" argument, then clears it so that later
            // resumes do not repeat it.
            EditorialApplication.getNavigator().search(pendingQuery, "canal");
            pendingQuery = null;
        }
    }

    public void showHomeIfRequested() {
        if (homeRequested) {
            EditorialApplication.getNavigator().showHome();
            homeRequested = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share_app:
                shareApp();
                break;
            case R.id.action_value_app:
                EditorialApplication.getNavigator().rateApp();
                break;
            default:
                // Items not handled here go to super, which also passes them to fragments such as
                // the drawer, whose toggle handles the home button.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void shareApp() {

        final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType(getString(R.string.plain_text_mime));
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.action_share_app_subject));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.action_share_app_body));

        Intent intent = Intent.createChooser(sharingIntent, getString(R.string.share_via));
        // NEW_TASK is added to the chooser intent before it is started.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void setActionBarColor(int color) {
        assert getSupportActionBar() != null;
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
    }

    public void closeDrawer() {
        drawerFragment.closeDrawer();
    }

    public void keepSearchExpanded() {
        searchIconified = false;
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        actionMode = mode;
    }

    @Override
    public void supportInvalidateOptionsMenu() {
        super.supportInvalidateOptionsMenu();
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void onChannelsLoaded(List<Channel> channels) {}

    @Override
    public void showVixPromo() {
        // The request is recorded first. If the page has not loaded yet, onPageFinished sees the
        // flag and shows the overlay then.
        vixPromoPending = true;
        if(pageLoaded) {
            vixPromoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hidePromoCloseButton() {
        // Hides only the close button, so the user can no longer close the overlay.
        vixPromoView.findViewById(R.id.closeVixPromoButton).setVisibility(View.GONE);
    }

    @Override
    public void onVixPriorityChanged() {
        System.out.println("vix- on priority changed");
        initPromoLoader();
    }
}
