/*
 * Passes a page navigation and its article url to presenter, which must be set before send.
 */
package com.dratezo.events;

import com.dratezo.editorialesframework.presenter.ArticlePresenter;

public class PageNavigationEvent {
    public ArticlePresenter presenter;

    public void send(String url, String articleUrl) {
        presenter.onPageNavigation(url, articleUrl);
    }
}
