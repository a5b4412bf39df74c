/*
 * Runs the main screen: a navigation drawer of content categories that swaps category fragments
 * into one container, opens article URLs as web fragments on a back stack, and now and then asks
 * the user to rate the app. onCreate sets the fonts, loads the preferences, builds the category
 * list from resources and saved favorite flags, and binds the drawer adapter to that same list. It
 * then shows the home page if any category is a favorite, or the favorites chooser if none is. The
 * shared preferences hold both the favorite flags and the review-prompt counters. createCategories
 * must run after the preferences load and before the adapter is bound, and the drawer toggle must
 * exist before resetActionBarButton is called.
 */
package com.jaldato.com.imujer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldato.com.imujer.views.FCategory;
import com.jaldato.com.imujer.views.FChooseFavoriteCategories;
import com.jaldato.com.imujer.views.FHome;
import com.jaldato.com.imujer.views.FTv;
import com.jaldato.com.imujer.views.FWeb;
import com.urbanairship.UAirship;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class UINavigation extends ActionBarActivity

        {
    /**
     * Preferences file "MyFavoriteCategories": favorite flags keyed by lowercase category title,
     * plus the review keys UserReviewed, LastReviewMessageTime and ArticlesRead.
     */
    private SharedPreferences settings;

    public static final int REVIEW_MESSAGES_DAYS = 2;  // only show after 2 days of the last message
    public static final int REVIEW_MESSAGES_ARTICLES = 5; // only show after 5 articles read

    /**
     * Milliseconds in a day (86,400,000), which fits in an int; integer division by it turns an
     * elapsed time into whole days.
     */
    public static final int MILLIS_TO_DAYS_FACTOR = 1000 * 60 * 60 * 24;


    private DrawerLayout mDrawerLayout;
    /**
     * Last color passed to changeActionBar.
     */
    public int currentCategoryColor;
    private ActionBarDrawerToggle mDrawerToggle;

    private ListView mDrawerList;

    DrawerAdapter mDrawerAdapter;
    FWeb webFragment = new FWeb();
    public static String lastUrlOpen = "";
    ArrayList<FCategory> categories;
    private FrameLayout comments;
    /**
     * Set from outside through setCurrentWebView; onBackPressed walks this view's page history
     * before leaving the fragment.
     */
    WebView currentWebView;
    public WebView getCurrentWebView() {
        return currentWebView;
    }
    public void setCurrentWebView(WebView currentWebView) {
        this.currentWebView = currentWebView;
    }

    private boolean visibility;

    private ProgressDialog progressDialog;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle sees the tap first; if it consumes it (opening or closing the drawer),
        // nothing else runs. Otherwise home/up pops one back-stack entry and restores the drawer
        // icon, and any other id goes to super.
        boolean handled = true;
        if (!mDrawerToggle.onOptionsItemSelected(item))
            switch (item.getItemId()) {
                case android.R.id.home:
                    getSupportFragmentManager().popBackStack();
                    resetActionBarButton();
                    break;
                default:
                    handled = super.onOptionsItemSelected(item);
            }
        return handled;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.ic_stat_ic_launcher));
        getSupportActionBar().setTitle("");


        // Runs before setContentView so the inflated layout already picks up the replaced default
        // typefaces.
        setDefaultFont();
        setContentView(R.layout.activity_main);

        // Must be assigned before createCategories, because createCategory reads the favorite
        // flags from it.
        settings = getSharedPreferences("MyFavoriteCategories", MODE_PRIVATE);


        createCategories();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        mDrawerAdapter = new DrawerAdapter();
        // The adapter holds the same list object as categories, so it lists exactly the categories
        // built above.
        mDrawerAdapter.setSource(getCategories());


        mDrawerList.setAdapter(mDrawerAdapter);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, final int position, long id) {

                selectItem(position);
                // Redraws the rows so each one's background follows the checked position that
                // getView reads.
                mDrawerAdapter.notifyDataSetChanged();
                mDrawerLayout.closeDrawer(mDrawerList);
            }
        });

        // Ties the action bar home icon to the drawer; both accessibility descriptions are the
        // empty string resource.
        mDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                R.drawable.ic_navigation_drawer,
                R.string.empty,
                R.string.empty
        ) {
                       /* Called when a drawer has settled in a completely closed state */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

                        /* Called when a drawer has settled in a completely open state. */

            public void onDrawerOpened(View drawerView) {

                super.onDrawerOpened(drawerView);

            }

        };


        // Makes the toggle follow the drawer's open and close events so its icon stays in step.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        resetActionBarButton();
        // With at least one saved favorite the home page is built and shown; otherwise the user
        // first picks favorites.
        if (hasFavorites()) {
            updatePortada();
        } else {
            selectChoseFeeds();

        }
        mDrawerList.setItemChecked(0, true);

        Intent openingIntent = getIntent();
        Uri deepLinkingUri = openingIntent.getData();
        // A data URI in the launching intent is a deep link; it opens at once as a web fragment on
        // top of the first screen and is reported to analytics.
        if (deepLinkingUri != null) {
            openWebView(deepLinkingUri.toString());
            // Log deep linking as an event
            ((CustomApplication) getApplication()).getAnalyticHelper().trackComeFromDeepLink(deepLinkingUri.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with toBackground in onPause, so the measurement helper tracks when the app is
        // visible.
        MeasurementHelper.toForeground(this.getApplicationContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        MeasurementHelper.toBackground(this.getApplicationContext());
    }

    @Override
    protected void onStart() {
        UAirship.shared().getAnalytics().activityStarted(this);
        super.onStart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle icon with the drawer state after any restore in onCreate.
        mDrawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the web view's history, and only when there is none does it pop
        // fragments or leave.
        if (getCurrentWebView() != null && getCurrentWebView().canGoBack()) {
            getCurrentWebView().goBack();
        } else {
            resetActionBarButton();
            super.onBackPressed();
        }
    }

    /**
     * Each URL gets a new FWeb with the "url" argument. The transaction goes on the "webfragments"
     * back stack so back or up returns to the category. The drawer icon is turned off so the home
     * button acts as up, and every opened article counts toward the review prompt.
     */
    public void openWebView(String url) {

        Bundle bundle = new Bundle();

        bundle.putString("url", url);
        FWeb fragment = new FWeb();
        fragment.setArguments(bundle);

        mDrawerToggle.setDrawerIndicatorEnabled(false);

        FragmentManager fragmentManager = getSupportFragmentManager();

        fragmentManager.beginTransaction().addToBackStack("webfragments").replace(R.id.container, fragment).commit();

        showReviewMessage();
    }

    public FragmentTransaction replaceFragment(FCategory fragment, int layout) {
        // Tags are lowercase category names, e.g. "Moda" becomes "moda". If a fragment with that
        // tag is already registered, the transaction only shows it; otherwise it replaces the
        // container's content and tags the new one. The caller must commit.
        return getSupportFragmentManager().findFragmentByTag(fragment.getName().toLowerCase()) != null ? getSupportFragmentManager().beginTransaction().show(fragment) : getSupportFragmentManager().beginTransaction().replace(layout, fragment, fragment.getName().toLowerCase());
    }

    public void selectItem(int position) {

        // position must lie in 0..9, the ten entries built by createCategories.
        categories.get(position).setPosition(position);
        replaceFragment(categories.get(position), R.id.container).commit();
    }

    public void selectChoseFeeds() {

        // Puts the "Edita tu portada" title on the home color, then swaps in the chooser without
        // adding it to the back stack.
        changeActionBar("Edita tu portada", getResources().getColor(R.color.color_portada));
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.container, new FChooseFavoriteCategories()).commit();

    }

    public void createCategories() {


        // List order is drawer order. Index 0 must be the FHome, because updatePortada casts it
        // and the adapter puts the settings button on row 0. The home fragment receives this list
        // itself; the TV entry comes last.
        ArrayList<FCategory> categories = new ArrayList<>();
        categories.add(new FHome().setValor(getResources().getString(R.string.title_portada), getResources().getColor(R.color.color_portada), categories));

        categories.add(createCategory(R.string.url_moda, R.string.title_moda, R.string.short_name_moda, R.color.color_moda, R.drawable.holder_moda));
        categories.add(createCategory(R.string.url_belleza, R.string.title_belleza, R.string.short_name_belleza, R.color.color_belleza, R.drawable.holder_belleza));
        categories.add(createCategory(R.string.url_familia, R.string.title_familia, R.string.short_name_familia, R.color.color_familia, R.drawable.holder_familia));
        categories.add(createCategory(R.string.url_salud, R.string.title_salud, R.string.short_name_salud, R.color.color_salud,  R.drawable.holder_salud));
        categories.add(createCategory(R.string.url_hogar, R.string.title_hogar, R.string.short_name_hogar, R.color.color_hogar, R.drawable.holder_hogar));
        categories.add(createCategory(R.string.url_gourmet, R.string.title_gourmet, R.string.short_name_gourmet, R.color.color_gourmet, R.drawable.holder_gourmet));
        categories.add(createCategory(R.string.url_pareja, R.string.title_pareja, R.string.short_name_pareja, R.color.color_pareja, R.drawable.holder_pareja));
        categories.add(createCategory(R.string.url_famosos, R.string.title_famosos, R.string.short_name_famosos, R.color.color_famosos, R.drawable.holder_famosos));
        categories.add(new FTv().setValor(getResources().getString(R.string.title_tv), getResources().getColor(R.color.color_tv)));

        this.categories = categories;
    }

    private FCategory createCategory(int url, int name, int shortname, int color, int holderImage) {
        String cName = getResources().getString(name);
        String shortName = getResources().getString(shortname);
        // Favorite flag comes from the preferences under the lowercase title and defaults to false
        // when absent.
        return new FCategory().setValor(getResources().getString(url), cName, shortName, getResources().getColor(color), settings.getBoolean(cName.toLowerCase(), false), holderImage);
    }

    public ArrayList<FCategory> getCategories() {
        return categories;
    }

    public void changeActionBar(String title, int titleColor) {
        getSupportActionBar().setTitle(title);
        currentCategoryColor = titleColor;
        // Colors the action bar and remembers the color for others to read.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(titleColor));

    }

    public void changeDrawerListColors(int position) {
        // Marks the row checked and redraws so its category color is applied.
        mDrawerList.setItemChecked(position, true);
        mDrawerAdapter.notifyDataSetChanged();
    }

    public void activeActionBar(boolean action) {

        // true unlocks the drawer and enables up; false locks the drawer closed and hides up.
        if (action) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);

        }


    }

    public void updatePortada() {
        ((FHome) categories.get(0)).updatePortada();
        selectItem(0);
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Inflates a new row on every getView call, ignoring convertView. Row 0 uses a layout with a
     * settings button that opens the favorites chooser.
     */
    private class DrawerAdapter extends BaseAdapter {
        int homePosition = 0;
        ArrayList<FCategory> source;

        public void setSource(ArrayList<FCategory> items) {
            source = items;
        }

        @Override
        public int getCount() {
            return source.size();
        }

        @Override
        public FCategory getItem(int pos) {
            return source.get(pos);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row;
            ImageView settingButton = null;
            if (homePosition == position) {
                row = getLayoutInflater().inflate(R.layout.navigation_drawer_row_with_setting, parent, false);
                settingButton = (ImageView) row.findViewById(R.id.settingBtn);
                settingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((CustomApplication) getApplication()).getAnalyticHelper().trackChooseFeedsEvent("lateralMenu");
                        selectChoseFeeds();
                    }
                });
            } else {
                row = getLayoutInflater().inflate(R.layout.navigation_drawer_row, parent, false);
            }
            FCategory item = getItem(position);
            TextView tv = (TextView) row.findViewById(R.id.row);
            View separator = row.findViewById(R.id.separator);

            tv.setText(item.getName().toUpperCase());


            // The checked row takes its category color with white text and a hidden separator; all
            // others are white with dark grey text.
            if (position == mDrawerList.getCheckedItemPosition()) {
                row.setBackgroundColor(item.getColor());
                tv.setTextColor(getResources().getColor(android.R.color.white));
                separator.setVisibility(View.INVISIBLE);

            } else {
                row.setBackgroundColor(getResources().getColor(android.R.color.white));
                tv.setTextColor(getResources().getColor(R.color.color_dark_grey));
                separator.setVisibility(View.VISIBLE);
            }
            if (position == homePosition) {

                if (mDrawerList.getCheckedItemPosition() == position) {
                    // settingButton is non-null here because this branch has the same position
                    // test as the inflation above.
                    settingButton.setImageResource(R.drawable.list_pressed_imujer);

                } else {
                    settingButton.setImageResource(R.drawable.list_focused_imujer);

                }
            }
            return row;

        }
    }

    public SharedPreferences getSettings() {
        return settings;
    }

    public boolean hasFavorites() {
        // Linear scan; true as soon as any category reports itself a favorite.
        for (int x = 0; x < categories.size(); x++) {
            if (categories.get(x).isFavorite()) return true;
        }
        return false;
    }
    private void setDefaultFont() {
        // Replaces Typeface's static defaults by reflection. sDefaults is ordered regular, bold,
        // italic, bold-italic to match the NORMAL, BOLD, ITALIC and BOLD_ITALIC style indexes, so
        // both italic slots use the regular file. Any failure is caught and leaves the system
        // fonts in place.
        try {
            final Typeface bold = Typeface.createFromAsset(getAssets(), "mbold.ttf");
            final Typeface italic = Typeface.createFromAsset(getAssets(), "mregular.ttf");
            final Typeface bolditalic = Typeface.createFromAsset(getAssets(), "mregular.ttf");
            final Typeface regular = Typeface.createFromAsset(getAssets(), "mregular.ttf");

            final Field DEFAULT = Typeface.class.getDeclaredField("DEFAULT");
            DEFAULT.setAccessible(true);
            DEFAULT.set(null, regular);

            final Field DEFAULT_BOLD = Typeface.class.getDeclaredField("DEFAULT_BOLD");
            DEFAULT_BOLD.setAccessible(true);
            DEFAULT_BOLD.set(null, bold);

            final Field sDefaults = Typeface.class.getDeclaredField("sDefaults");
            sDefaults.setAccessible(true);
            sDefaults.set(null, new Typeface[]{regular, bold, italic, bolditalic});
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        } catch (Throwable e) {
        }

    }
    public void resetActionBarButton(){
        // Undoes openWebView's setDrawerIndicatorEnabled(false), bringing back the drawer icon.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        mDrawerToggle.setDrawerIndicatorEnabled(true);
    }

    public void blockDrawerGesture(boolean block){
        // Locking keeps swipes from opening the drawer; unlocking allows them again.
        if(block){
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    // Review actions
    public void setLastReviewMessageTime() {
        // Start articles read as zero
        settings.edit().putLong("LastReviewMessageTime", System.currentTimeMillis())
                       .putInt("ArticlesRead", 0).commit();
    }

    /**
     * Once UserReviewed is true, showReviewMessage never prompts again.
     */
    public void setReviewDone() {
        // Remove unneeded keys
        settings.edit().putBoolean("UserReviewed", true)
                       .remove("LastReviewMessageTime")
                       .remove("ArticlesRead").commit();
    }

    /**
     * Trace with nothing stored: opens 1 to 4 save ArticlesRead 1 to 4, and the fifth reaches 5,
     * saves the time and shows the dialog. "Later" or cancel restarts the count at zero with a new
     * time. After that, counting resumes only when at least 3 whole days have passed, because the
     * test is greater than 2.
     */
    public void showReviewMessage() {
        // Popup a message asking for users to review the app, and avoid nagging them.
        // This is done every time an article is opened.
        boolean shouldPrompt = !settings.getBoolean("UserReviewed", false);
        if (shouldPrompt) {
            long currentTime = System.currentTimeMillis();
            // A missing time defaults to now, giving a difference of 0, so the contains check
            // below is what lets first-time users through.
            long lastMessageTime = settings.getLong("LastReviewMessageTime", currentTime);
            // Integer division truncates, e.g. 2.9 days gives 2, which is not above
            // REVIEW_MESSAGES_DAYS.
            long daysDifference = (currentTime - lastMessageTime) / MILLIS_TO_DAYS_FACTOR;
            // No stored time is the first time the user opens this prompt
            if (!settings.contains("LastReviewMessageTime") || daysDifference > REVIEW_MESSAGES_DAYS) {
                int articlesRead = settings.getInt("ArticlesRead", 0) + 1; // This new article
                if (articlesRead < REVIEW_MESSAGES_ARTICLES) {
                    settings.edit().putInt("ArticlesRead", articlesRead).commit();
                }
                else {
                    // Inmediately reset the review status so it's not
                    // shown again for the next REVIEW_MESSAGES_DAYS days
                    settings.edit().putLong("LastReviewMessageTime", currentTime).commit();

                    new AlertDialog.Builder(this)
                            .setMessage(R.string.rate_title)
                            .setPositiveButton(R.string.rate_positive_text, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    final String appPackageName = getPackageName();
                                    try {
                                        // Tries the store app's market: scheme first and falls
                                        // back to the web store page when no activity handles it.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }
                                    // Accepting or declining both end prompting for good.
                                    setReviewDone();
                                    dialog.cancel();
                                }
                            })
                            .setNegativeButton(R.string.rate_negative_text, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    setReviewDone();
                                    dialog.cancel();
                                }
                            }).setNeutralButton(R.string.rate_neutral_text, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // "Later" restarts both the day wait and the article count.
                                    setLastReviewMessageTime();
                                    dialog.cancel();
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                /** Set up for cancel not from buttons **/
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // Back or a tap outside counts as "later", since the dialog is
                                    // cancelable.
                                    setLastReviewMessageTime();
                                    dialog.cancel();
                                }
                            }).setCancelable(true)
                            .show();
                }
            }
        }
    }
}
