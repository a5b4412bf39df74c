/*
 * Each section is a SectionFragment that replaces whatever fills R.id.container. showHome and
 * showChannel also set AppGlobals.defaultHexColor and the action bar colour. open puts the current
 * defaultHexColor into the article intent, so an article takes the colour last set there. search
 * and rateApp rely on NavigationActivity.getInstance() returning the live activity.
 */
package com.dratezo.editorialesframework.ui.navigation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dratezo.AppGlobals;
import com.dratezo.editorialesframework.EditorialApplication;
import com.dratezo.editorialesframework.R;
import com.dratezo.editorialesframework.ui.article.ArticlePageActivity;
import com.dratezo.entities.Channel;
import com.dratezo.requests.NavigationEvents;

/**
 * The app's navigator: shows the sections in the navigation screen's content and opens articles.
 * Home is shown tagged, so Back there closes the activity; the other pages are untagged.
 */
public class AppFragmentHolder {
    public static final String HOME_TAG = "home";
    /**
     * Set by the owning activity; it must be non-null before showHome, showChannel or search runs.
     */
    public FragmentManager fragmentManager;

    public void showHome() {
        Context context = EditorialApplication.getContext();
        // Same derivation as in EditorialApplication.onCreate, so going home restores the home
        // colour after a channel has changed it.
        AppGlobals.defaultHexColor = String.format("#%06X", 0xFFFFFF & context.getResources().getColor(R.color.home_color));
        show(SectionFragment.newInstance(context.getString(R.string.app_url)), HOME_TAG);
        NavigationActivity.getInstance().setActionBarColor(Color.parseColor(AppGlobals.defaultHexColor));
    }

    public void showChannel(Channel channel) {
        AppGlobals.defaultHexColor = channel.color;
        show(SectionFragment.newInstance(channel.url), null);
        // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse;
        // channel colours are expected as "#RRGGBB".
        NavigationActivity.getInstance().setActionBarColor(Color.parseColor(channel.color));
    }

    public void open(NavigationEvents.DeepLinkEvent event) {
        Context context = EditorialApplication.getContext();
        // Started from the application context, so the intent needs FLAG_ACTIVITY_NEW_TASK; the
        // title and colour travel as extras.
        Intent intent = new Intent(context, ArticlePageActivity.class)
                .putExtra("url", event.targetUrl)
                .putExtra("title", event.title)
                .putExtra("hexColor", AppGlobals.defaultHexColor)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        AppGlobals.tracker.trackArticleSource(event.targetUrl, event.source);
    }

    public void search(String query, String type) {
        Context context = EditorialApplication.getContext();
        // The query is percent-encoded before it is put into the search_url pattern along with the
        // type.
        show(SectionFragment.newInstance(context.getString(R.string.search_url, Uri.encode(query), type)), null);
        NavigationActivity.getInstance().keepSearchExpanded();
        NavigationActivity.getInstance().supportInvalidateOptionsMenu();
    }

    public void rateApp() {
        NavigationActivity activity = NavigationActivity.getInstance();
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // When no app handles the market scheme, the store page opens as a web url instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    private void show(Fragment fragment, String tag) {
        fragmentManager.beginTransaction().replace(R.id.container, fragment, tag).commit();
    }
}
