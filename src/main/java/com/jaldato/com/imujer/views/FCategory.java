/*
 * Fragment that shows one category's article titles in a list and opens a tapped article through
 * the hosting NavigationActivity. setValor and setPosition fill in its settings before the view is
 * built. onCreateView then updates the host's action bar and drawer colours, binds a fresh
 * adapter, reapplies any articles it already holds and asks MUtils for the category's previews.
 * The result arrives in onGetArticlePreviewResult, which sorts the list and hands it to the
 * adapter; a failed result leaves the current list as it was. Web extra data is ignored.
 */
package com.jaldato.com.imujer.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldato.com.imujer.NavigationActivity;
import com.jaldato.com.imujer.R;
import com.jaldato.com.imujer.data.ArticlePreview;
import com.jaldato.com.imujer.data.WebExtraData;
import com.jaldato.com.imujer.extra.MUtils;
import com.jaldato.com.imujer.extra.MUtilsListener;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A category page listing that category's articles; a tap opens the article.
 */
public class FCategory extends Fragment implements MUtilsListener {

    protected String name;
    protected int color;
    protected ListView grid;
    // Created up front: results may arrive before the view exists.
    protected ListCategoryAdapter adapter = new ListCategoryAdapter();
    /**
     * Holds the last successful result so a view rebuilt later can show it at once; it is null
     * until the first success.
     */
    protected ArrayList<ArticlePreview> articles;
    public int holderImage;
    private String url;
    private String shortName;
    private boolean favorite;
    /**
     * Drawer row index passed to changeDrawerListColors; it stays 0 if setPosition is never
     * called.
     */
    private int position;

    /**
     * Returns this so it can be chained after construction. It must run before onCreateView, which
     * reads name, color and url; favorite and shortName are only stored and read back through
     * getters here.
     */
    public FCategory setValor(String url, String name, String shortName, int color, boolean favorite, int holderImage) {
        this.url = url;
        this.name = name;
        this.shortName = shortName;
        this.color = color;
        this.favorite = favorite;
        this.holderImage = holderImage;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        NavigationActivity activity = (NavigationActivity) getActivity();
        activity.changeActionBar(name, color);
        activity.changeDrawerListColors(position);
        View rootView = inflater.inflate(R.layout.fragment_categories, container, false);
        grid = (ListView) rootView.findViewById(R.id.list_view);
        // Replaces the adapter created with the field, so the list held since the last success is
        // copied into the new one next; without this step a rebuilt view would stay empty until
        // the new fetch returns.
        adapter = new ListCategoryAdapter();
        if (articles != null) {
            adapter.setSource(articles);
        }
        grid.setAdapter(adapter);
        // A fetch starts on every view creation, even when articles are already shown.
        onCreateGetArticles();
        return rootView;
    }

    protected void onCreateGetArticles() {
        MUtils.getArticlePreviewFromJSONURL(url, this);
    }

    @Override
    public void onGetArticlePreviewResult(ArrayList<ArticlePreview> art, boolean status) {
        // Only a successful result updates the list. The received list is sorted in place by
        // ArticlePreview's natural order, and the adapter keeps that same list rather than a copy,
        // so later changes to articles show up in the list.
        if (status) {
            articles = art;
            Collections.sort(articles);
            adapter.setSource(articles);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onGetWebExtraData(WebExtraData extraData, boolean success) {
    }

    public String getName() {
        return name;
    }

    public int getColor() {
        return color;
    }

    public String getUrl() {
        return url;
    }

    public String getShortName() {
        return shortName;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * Must be called before onCreateView for the right drawer row to be coloured.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /** Lists articles by title; a tap opens the article in the app's web page. */
    public static class ListCategoryAdapter extends BaseAdapter {
        /**
         * Starts empty, so getCount returns 0 until setSource is called; setSource needs a
         * non-null list because getCount calls size on it.
         */
        private ArrayList<ArticlePreview> source = new ArrayList<>();

        public void setSource(ArrayList<ArticlePreview> source) {
            this.source = source;
        }

        @Override
        public int getCount() {
            return source.size();
        }

        @Override
        public ArticlePreview getItem(int position) {
            return source.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are just positions, so they do not follow an article when the list is
            // re-sorted or replaced.
            return position;
        }

        @Override
        public View getView(int position, View row, final ViewGroup parent) {
            // A recycled row is reused when one is given. The TextView cast below relies on
            // simple_list_item_1 having a TextView as its root.
            if (row == null) {
                row = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            }
            final ArticlePreview article = getItem(position);
            ((TextView) row).setText(article.getTitle());
            // The listener is set again on every bind so that a recycled row opens the article now
            // at its position, not the one it showed before. The parent's context must be a
            // NavigationActivity, or the cast throws on tap.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((NavigationActivity) parent.getContext()).openWebView(article.getUrl());
                }
            });
            return row;
        }
    }
}
