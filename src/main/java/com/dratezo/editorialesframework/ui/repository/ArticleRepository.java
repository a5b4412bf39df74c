/*
 * Keeps one boolean per article url in the "favourites" preferences; a url never stored reads as
 * false, and commit writes each change before setFavourite returns.
 */
package com.dratezo.editorialesframework.ui.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.dratezo.editorialesframework.EditorialApplication;

/** Stores which articles are favourites. */
public class ArticleRepository {

    private SharedPreferences preferences() {
        return EditorialApplication.getContext().getSharedPreferences("favourites", Context.MODE_PRIVATE);
    }

    public boolean isFavourite(String url) {
        return preferences().getBoolean(url, false);
    }

    public void setFavourite(String url, boolean favourite) {
        preferences().edit().putBoolean(url, favourite).commit();
    }
}
