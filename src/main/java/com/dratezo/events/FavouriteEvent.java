/*
 * Forwards a favourite toggle to presenter, which must be set before send.
 */
package com.dratezo.events;

import com.dratezo.editorialesframework.presenter.ArticlePresenter;

public class FavouriteEvent {
    public ArticlePresenter presenter;

    public void send(String url) {
        presenter.toggleFavourite(url);
    }
}
