/*
 * Forwards a promo load to presenter; presenter must be set before load.
 */
package com.dratezo.events;

import com.dratezo.editorialesframework.presenter.ArticlePresenter;

public class PromoLoader {
    public ArticlePresenter presenter;

    public void load(boolean inArticle) {
        presenter.loadPromo(inArticle);
    }
}
