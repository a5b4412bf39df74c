/*
 * Hosts the app's single-activity navigation: a side drawer lists content categories, and picking
 * one swaps its fragment into the shared container, while article links open as web fragments on
 * the back stack. The ordered category list is built once from resources and preferences, and the
 * drawer adapter reads that same list. The SharedPreferences file holds both the favorite-category
 * flags and the counters for the rate-the-app prompt. Deep links arrive through the launching or
 * new intent and are opened on the next onResume. The action bar's home button switches between
 * opening the drawer and popping the back stack, depending on whether the drawer indicator is
 * enabled.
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

import com.jaldato.com.imujer.push.PushHelper;
import com.jaldato.com.imujer.views.FCategory;
import com.jaldato.com.imujer.views.FChooseFavoriteCategories;
import com.jaldato.com.imujer.views.FHome;
import com.jaldato.com.imujer.views.FTv;
import com.jaldato.com.imujer.views.FWeb;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class NavigationActivity
        extends ActionBarActivity {

    /**
     * Set in onCreate and onNewIntent and cleared in onResume, so each delivered intent's data URI
     * is opened once, after the activity is resumed.
     */
    private boolean mustProcessIntent;
    /**
     * Last color passed to changeActionBar, kept so other code can read the active category's
     * color.
     */
    public int currentCategoryColor;

    public void setCurrentWebView(WebView currentWebView) {
        this.currentWebView = currentWebView;
    }

    /**
     * Web view currently on screen, if any; onBackPressed walks its history before leaving the
     * fragment.
     */
    WebView currentWebView;

    public WebView getCurrentWebView() {
        return currentWebView;
    }

    public static String lastUrlOpen = "";

    private ProgressDialog progressDialog;
    ArrayList<FCategory> categories;
    private FrameLayout comments;

    private ListView mDrawerList;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    private SharedPreferences settings;


    FWeb webFragment = new FWeb();
    private boolean visibility;
    DrawerAdapter mDrawerAdapter;


    /**
     * When the drawer indicator is enabled, the toggle consumes the home tap and opens the drawer.
     * openWebView disables the indicator, so the same tap reaches the home case and acts as Up by
     * popping the web fragment.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            // handled by the drawer toggle
        } else
            switch (item.getItemId()) {
                case android.R.id.home:
                    getSupportFragmentManager().popBackStack();
                    // Restores the drawer indicator that openWebView turned off, so the next home
                    // tap opens the drawer again.
                    resetActionBarButton();
                    break;


                default:
                    result = super.onOptionsItemSelected(item);
            }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title is blanked so only the logo shows until a category sets its own title through
        // changeActionBar.
        getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.imujer_logo));
        getSupportActionBar().setTitle("");
        // Runs before setContentView so that every view inflated from the layout picks up the
        // replaced default typefaces.
        setDefaultFont();
        setContentView(R.layout.activity_main);

        // Must be loaded before createCategories, because createCategory reads each category's
        // favorite flag from these preferences.
        this.settings = getSharedPreferences("MyFavoriteCategories", MODE_PRIVATE);
        createCategories();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Populate the Navigtion Drawer with options
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        // Cria o objeto do Drawer Adapter personalizado, com os itens da lista de menu
        mDrawerAdapter = new DrawerAdapter();
        // The adapter gets the activity's own list reference, so the drawer rows and selectItem
        // index the same ordered entries.
        mDrawerAdapter.setSource(this.getCategories());

        mDrawerList.setAdapter(mDrawerAdapter);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                selectItem(position);
                // getView colors rows by the ListView's checked position, so rows are rebuilt to
                // move the highlight to the tapped item.
                mDrawerAdapter.notifyDataSetChanged();
                mDrawerLayout.closeDrawer(mDrawerList);
            }
        });

        // Both accessibility descriptions point at the same string resource.
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* Host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.drawable.ic_navigation_drawer,  /* nav drawer icon to replace 'Up' caret */
                R.string.empty,  /* "open drawer" description */
                R.string.empty  /* "close drawer" description */) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Requires mDrawerToggle, so it must come after the toggle is created.
        resetActionBarButton();

        // With no favorites saved, the user is sent to the favorites editor instead of the home
        // page.
        if (hasFavorites()) {
            updatePortada();
        } else {
            selectChoseFeeds();
        }

        // Marks the home row as checked so its row is drawn highlighted on first display.
        mDrawerList.setItemChecked(0, true);

        mustProcessIntent = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        MeasurementHelper.toForeground(getApplicationContext());

        // Se hubiera un intent que no se ha processado, lo procesa ahora
        if (mustProcessIntent) {
            processIntent();
            mustProcessIntent = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MeasurementHelper.toBackground(getApplicationContext());
    }

    @Override
    protected void onStart() {
        PushHelper.onActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        PushHelper.onActivityStop(this);
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the visible page's history. Only when there is none does it
        // restore the drawer indicator and let the system pop the back stack or finish.
        if (this.getCurrentWebView() != null && this.getCurrentWebView().canGoBack()) {
            this.getCurrentWebView().goBack();
        } else {
            this.resetActionBarButton();
            super.onBackPressed();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Replaces the stored intent so processIntent reads the new data URI. The actual opening
        // waits for onResume.
        setIntent(intent);
        mustProcessIntent = true;
    }


    /**
     * Each call pushes a new FWeb, given the URL under the "url" argument, onto the back stack
     * named "webfragments", and turns the drawer icon into an Up arrow. Every article opened this
     * way also counts toward the rate prompt through showReviewMessage.
     */
    public void openWebView(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        FWeb fragment = new FWeb();
        fragment.setArguments(bundle);
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .addToBackStack("webfragments")
                .replace(R.id.container, fragment)
                .commit();

        this.showReviewMessage();
    }

    /**
     * Fragments are tagged by their lowercased name. If one with that tag is already registered,
     * the transaction only shows it. Otherwise it replaces whatever is in the layout and registers
     * the tag. The caller must commit the returned transaction.
     */
    public FragmentTransaction replaceFragment(final FCategory fragment, final int layout) {
        return getSupportFragmentManager().findFragmentByTag(fragment.getName().toLowerCase()) != null ?
                getSupportFragmentManager().beginTransaction().show(fragment) :
                getSupportFragmentManager().beginTransaction()
                        .replace(layout, fragment, fragment.getName().toLowerCase());
    }

    /**
     * The category is told its own index before it is shown; changeDrawerListColors is public and
     * takes a position.
     */
    public void selectItem(int position) {
        this.categories.get(position).setPosition(position);
        replaceFragment(this.categories.get(position),
                R.id.container)
                .commit();
    }


    /**
     * Replaces the container with the favorites editor, without adding it to the back stack, and
     * paints the action bar in the home color.
     */
    public void selectChoseFeeds() {
        this.changeActionBar("Edita tu portada", getResources().getColor(R.color.color_portada));
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.container, new FChooseFavoriteCategories())
                .commit();
    }


    /**
     * The order is fixed: home at index 0, eight content categories, and TV last, for ten entries
     * in all. DrawerAdapter treats index 0 as the row with the settings button, and updatePortada
     * casts index 0 to FHome. The home fragment also receives the list being built.
     */
    public void createCategories() {
        ArrayList<FCategory> categories = new ArrayList<>();
        categories.add(new FHome().setValor(getResources().getString(R.string.title_portada), getResources().getColor(R.color.color_portada), categories));
        categories.add((createCategory(R.string.url_moda, R.string.title_moda,R.string.short_name_moda, R.color.color_moda, R.drawable.holder_moda)));
        categories.add((createCategory(R.string.url_belleza, R.string.title_belleza,R.string.short_name_belleza, R.color.color_belleza, R.drawable.holder_belleza)));
        categories.add((createCategory(R.string.url_familia, R.string.title_familia,R.string.short_name_familia, R.color.color_familia, R.drawable.holder_familia)));
        categories.add((createCategory(R.string.url_salud, R.string.title_salud,R.string.short_name_salud, R.color.color_salud, R.drawable.holder_salud)));
        categories.add((createCategory(R.string.url_hogar, R.string.title_hogar,R.string.short_name_hogar, R.color.color_hogar, R.drawable.holder_hogar)));
        categories.add((createCategory(R.string.url_gourmet, R.string.title_gourmet,R.string.short_name_gourmet, R.color.color_gourmet, R.drawable.holder_gourmet)));
        categories.add((createCategory(R.string.url_pareja, R.string.title_pareja,R.string.short_name_pareja, R.color.color_pareja, R.drawable.holder_pareja)));
        categories.add((createCategory(R.string.url_famosos, R.string.title_famosos,R.string.short_name_famosos, R.color.color_famosos, R.drawable.holder_famosos)));
        categories.add(new FTv().setValor(getResources().getString(R.string.title_tv), getResources().getColor(R.color.color_tv)));
        this.categories = categories;
    }

    /**
     * Resolves all resource ids to strings and colors. The favorite flag is read from preferences
     * under the lowercased display name and defaults to false. For example, a title "Moda" looks
     * up the key "moda".
     */
    private FCategory createCategory(int url, int name, int shortName,int color,int holder) {
        String cName = getResources().getString(name);
        String sName = getResources().getString(shortName);
        return new FCategory().setValor(getResources().getString(url), cName,sName, getResources().getColor(color), settings.getBoolean(cName.toLowerCase(),false), holder);
    }

    public ArrayList<FCategory> getCategories() {
        return this.categories;
    }

    /**
     * Sets the title and background color together and stores the color in currentCategoryColor.
     */
    public void changeActionBar(String name, int color) {
        getSupportActionBar().setTitle(name);
        this.currentCategoryColor =color;
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
    }

    /**
     * Moves the drawer highlight without triggering the click listener, then redraws the rows.
     */
    public void changeDrawerListColors(int position) {
        mDrawerList.setItemChecked(position, true);
        mDrawerAdapter.notifyDataSetChanged();
    }

    /**
     * Besides locking or unlocking the drawer, this also shows or hides the home button.
     * blockDrawerGesture changes only the lock mode.
     */
    public void activeActionBar(boolean action) {
        if (action) {
            mDrawerLayout.setDrawerLockMode (DrawerLayout.LOCK_MODE_UNLOCKED);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        } else {
            mDrawerLayout.setDrawerLockMode (DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
        }
    }

    /**
     * Refreshes the home content, selects it, and closes the drawer. This relies on index 0 being
     * the FHome built by createCategories.
     */
    public void updatePortada() {
        ((FHome)this.categories.get(0)).updatePortada();
        selectItem(0);
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    public SharedPreferences getSettings() {
        return this.settings;
    }

    /**
     * Stops at the first entry whose favorite flag is set. Every entry is checked, including home
     * and TV.
     */
    public boolean hasFavorites() {
        boolean result=false;
        for(int i=0;i<categories.size();i++) {
            if(categories.get(i).isFavorite()) {
                result=true;
                break;
            }
        }
        return result;
    }

    /**
     * Draws the drawer rows straight from the shared category list. A fresh row is inflated on
     * each call, without reusing the passed-in row, because row 0 and the other rows use different
     * layouts.
     */
    private class DrawerAdapter extends BaseAdapter {

        ArrayList<FCategory> source;
        /**
         * Index of the home entry; only this row gets the layout with the settings button.
         */
        int homePosition=0;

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
        public View getView(int position, View row, ViewGroup parent) {
            final ImageView settingButton;
            if (  homePosition==position) {  // es portada
                row = getLayoutInflater().inflate(
                        R.layout.navigation_drawer_row_with_setting, parent, false);

                settingButton = (ImageView) row.findViewById(R.id.settingBtn);
                settingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((CustomApplication) getApplication()).getAnalyticHelper().trackChooseFeedsEvent("lateralMenu");
                        NavigationActivity.this.selectChoseFeeds();
                    }
                });
            } else { //se no es portada
                row = getLayoutInflater().inflate(
                        R.layout.navigation_drawer_row, parent, false);
                // Null for non-home rows; it is only read again under the same position check,
                // where it was assigned.
                settingButton=null;
            }

            // busca o item baseado na posição
            FCategory itemAtual = getItem(position);

            final TextView textView = (TextView) row.findViewById(R.id.row);
            final View separator= row.findViewById(R.id.separator);

            // muda o nome do item no título
            textView.setText(itemAtual.getName().toUpperCase() );

            // The checked row is filled with its category color, shows white text, and hides its
            // separator. Every other row is white with dark grey text.
            if(position==mDrawerList.getCheckedItemPosition()) {
                row.setBackgroundColor(itemAtual.getColor());
                textView.setTextColor(getResources().getColor(android.R.color.white));
                separator.setVisibility(View.INVISIBLE);
            } else {
                row.setBackgroundColor(getResources().getColor(android.R.color.white));
                textView.setTextColor(getResources().getColor(R.color.color_dark_grey));
                separator.setVisibility(View.VISIBLE);
            }
            if(position==homePosition) {
                // The gear icon is swapped to white or black to contrast with the row's
                // background.
                settingButton.setImageResource(mDrawerList.getCheckedItemPosition()==position ? R.drawable.settingwhite : R.drawable.settingblack);
            }

            return row;
        }
    }

    /**
     * Uses reflection to overwrite the platform's static default typefaces with fonts loaded from
     * the app's assets. Italic and bold-italic both load the regular file. Any failure, including
     * a missing asset or field, is swallowed, and the system fonts are left in place.
     */
    private void setDefaultFont() {
        try {

            final Typeface bold  = Typeface.createFromAsset(getAssets(),"mbold.ttf");
            final Typeface italic  = Typeface.createFromAsset(getAssets(),"mregular.ttf");
            final Typeface bold_italic  = Typeface.createFromAsset(getAssets(),"mregular.ttf");

            final Typeface regular = Typeface.createFromAsset(getAssets(),"mregular.ttf");
            // Force change "DEFAULT" Typeface


            Field DEFAULT = Typeface.class.getDeclaredField("DEFAULT");
            DEFAULT.setAccessible(true);
            DEFAULT.set(null, regular);

            Field DEFAULT_BOLD = Typeface.class.getDeclaredField("DEFAULT_BOLD");
            DEFAULT_BOLD.setAccessible(true);
            DEFAULT_BOLD.set(null, bold);

            // Replace the default typefaces used for every style
            Field sDefaults = Typeface.class.getDeclaredField("sDefaults");
            sDefaults.setAccessible(true);
            // The array is ordered by style value, NORMAL 0, BOLD 1, ITALIC 2 and BOLD_ITALIC 3,
            // so a view requesting a style gets the matching replacement.
            sDefaults.set(null, new Typeface[] { regular, bold, italic, bold_italic });

        }              catch (NoSuchFieldException e)    {            }
        catch (IllegalAccessException e)  {            }
        catch (Throwable e)               {            }
    }

    /**
     * Shows the home button as the drawer indicator again, undoing openWebView.
     */
    public void resetActionBarButton() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        mDrawerToggle.setDrawerIndicatorEnabled(true);
    }

    public void blockDrawerGesture(boolean block) {
        if (block) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * One day in milliseconds: 1000 × 60 × 60 × 24 = 86,400,000, which fits in an int.
     */
    public static final int MILLIS_TO_DAYS_FACTOR = 1000 * 60 * 60 * 24;
    /**
     * The days since the last prompt must exceed this, so at least 3 whole days must pass.
     */
    public static final int REVIEW_MESSAGES_DAYS = 2;
    /**
     * The prompt appears on the call that brings the running article count to this value.
     */
    public static final int REVIEW_MESSAGES_ARTICLES = 5;

    /**
     * Starts a new waiting period: it stamps the current time and resets the article counter to
     * zero.
     */
    public void setLastReviewMessageTime() {
        settings.edit()
                .putLong("LastReviewMessageTime", System.currentTimeMillis())
                .putInt("ArticlesRead", 0)
                .commit();
    }

    /**
     * Marks the prompt as permanently done and drops the timing keys.
     */
    public void setReviewDone() {
        settings.edit()
                .putBoolean("UserReviewed", true)
                .remove("LastReviewMessageTime")
                .remove("ArticlesRead")
                .commit();
    }

    /**
     * Only a data URI is acted on; an intent with no data leaves the current screen as it is. The
     * link is opened first and then reported to analytics.
     */
    private void processIntent() {
        Uri deepLinkingUri = this.getIntent().getData();

        if (deepLinkingUri != null) {
            openWebView(deepLinkingUri.toString());

            ((CustomApplication) getApplication()).getAnalyticHelper().trackComeFromDeepLink(deepLinkingUri.toString());
        }
    }

    /**
     * Called on each openWebView. Once a user has reviewed, nothing happens. With no timestamp
     * stored, or more than 2 whole days since the last one, the stored article count rises by one.
     * When it reaches 5, the time is stamped and the dialog is shown.
     */
    public void showReviewMessage() {
        Boolean shouldPrompt = !settings.getBoolean("UserReviewed", false);

        if (shouldPrompt) {
            long now = System.currentTimeMillis();
            // Defaults to now so the lapse is zero when the key is absent; the contains check
            // below handles that case.
            long lastReview = settings.getLong("LastReviewMessageTime", now);
            long timeLapse = now - lastReview;
            // Integer division drops partial days. For example, 2.9 days of lapse (250,560,000 ms)
            // gives 2, which is not greater than 2, so nothing is counted.
            long timeLapseInDays = timeLapse / MILLIS_TO_DAYS_FACTOR;

            Boolean appReviewMessageCriteria = !settings.contains("LastReviewMessageTime") || timeLapseInDays > REVIEW_MESSAGES_DAYS;

            if (appReviewMessageCriteria) {
                // For example, the first four articles store 1 through 4, and the fifth computes 5
                // and opens the dialog. That branch keeps the stored count at 4, so after the next
                // 3-day wait one more article prompts again unless the dialog reset it.
                int articlesRead = settings.getInt("ArticlesRead", 0) + 1;

                if (articlesRead < REVIEW_MESSAGES_ARTICLES) {
                    // Increase number of readed articles
                    settings.edit()
                            .putInt("ArticlesRead", articlesRead)
                            .commit();
                } else {
                    //Lanza el cuadro de dialogo para review
                    settings.edit()
                            .putLong("LastReviewMessageTime", now)
                            .commit();

                    new AlertDialog.Builder(this)
                            .setMessage(R.string.rate_title)
                            .setPositiveButton(R.string.rate_positive_text,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            final String appPackageName = getPackageName();
                                            try {
                                                // Tries the store app's market URI first and falls
                                                // back to the web URL when no activity can handle
                                                // it.
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                            } catch (ActivityNotFoundException ex) {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                                            }

                                            // dialog.cancel() also fires the cancel listener
                                            // below, which stamps the time and zeroes the count.
                                            // UserReviewed stays true, so the prompt still never
                                            // returns.
                                            setReviewDone();

                                            // Cierra el diálogo
                                            dialog.cancel();
                                        }
                                    })
                            .setNegativeButton(R.string.rate_negative_text,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            setReviewDone();
                                            dialog.cancel();
                                        }
                                    })
                            .setNeutralButton(R.string.rate_neutral_text,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The neutral choice postpones the prompt: another
                                            // wait of more than 2 days and 5 more articles are
                                            // needed.
                                            setLastReviewMessageTime();
                                            dialog.cancel();
                                        }
                                    })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                // Runs when the dialog is dismissed with back or an outside tap,
                                // and also after every button's dialog.cancel(). Either way the
                                // count restarts.
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    setLastReviewMessageTime();
                                    dialog.cancel();
                                }
                            })
                            .setCancelable(true)
                            .show();
                }
            }
        }
    }
}
