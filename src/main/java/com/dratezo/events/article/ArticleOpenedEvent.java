/*
 * Hands an opened article to presenter; presenter must be assigned before send is called.
 */
package com.dratezo.events.article;

import com.dratezo.editorialesframework.presenter.ArticlePresenter;

public class ArticleOpenedEvent {
    public ArticlePresenter presenter;

    public void send(DeepLinkEvent article) {
        presenter.onArticleOpened(article);
    }
}
