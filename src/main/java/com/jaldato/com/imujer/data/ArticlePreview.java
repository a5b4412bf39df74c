/*
 * Holds a feed item's title, url and date, and orders items by date alone.
 */
package com.jaldato.com.imujer.data;

import java.util.Date;

/** An article of a category feed. Sorted newest first. */
public class ArticlePreview implements Comparable<ArticlePreview> {
    private final String title;
    private final String url;
    private final Date date;

    public ArticlePreview(String title, String url, Date date) {
        this.title = title;
        this.url = url;
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int compareTo(ArticlePreview other) {
        // The arguments are swapped, so if a is newer than b the result is negative and a sorts
        // first.
        return other.date.compareTo(date);
    }
}
