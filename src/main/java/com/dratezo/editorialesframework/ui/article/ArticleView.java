/*
 * Implemented by the article page and driven by ArticlePresenter; as a VixPromoListener it also
 * receives the promo results that VixPromoCallback passes on.
 */
package com.dratezo.editorialesframework.ui.article;

import com.dratezo.editorialesframework.ui.navigation.VixPromoListener;
import com.dratezo.entities.BannerMetadata;
import com.dratezo.events.article.DeepLinkEvent;

/** What the article presenter asks of the article page. */
public interface ArticleView extends VixPromoListener {
    void loadUrl(String url);

    void showBannerAd(BannerMetadata metadata);

    void setFavourite(boolean favourite);

    void showMessage(int message);

    void applyArticleStyle(DeepLinkEvent article);

    void openCustomTab(String url);

    void hideFavouriteItem();
}
