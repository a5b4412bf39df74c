/*
 * Forwards a share request to presenter, which must be set before send.
 */
package com.dratezo.events;

import com.dratezo.editorialesframework.presenter.ArticlePresenter;

public class ShareEvent {
    public ArticlePresenter presenter;

    public void send(String url, String target) {
        presenter.share(url, target);
    }
}
