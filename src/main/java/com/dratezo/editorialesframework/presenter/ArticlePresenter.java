/*
 * Turns the article page's events into view updates. Opening an article loads its page once and
 * fetches its data document through MUtils; the answer arrives in onGetWebExtraData on the main
 * thread and becomes either the banner or an error report. Favourites are read and written through
 * the repository. Sharing and off-host links start other apps or a custom tab. Each promo load
 * uses a fresh PromoLoader that reports back to the view.
 */
package com.dratezo.editorialesframework.presenter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dratezo.editorialesframework.EditorialApplication;
import com.dratezo.editorialesframework.R;
import com.dratezo.editorialesframework.ui.article.ArticleView;
import com.dratezo.editorialesframework.ui.article.ShareHelper;
import com.dratezo.editorialesframework.ui.navigation.VixPromoCallback;
import com.dratezo.editorialesframework.ui.repository.ArticleRepository;
import com.dratezo.entities.BannerMetadata;
import com.dratezo.events.article.DeepLinkEvent;
import com.dratezo.requests.PromoLoader;
import com.jaldato.com.imujer.data.ArticlePreview;
import com.jaldato.com.imujer.data.WebExtraData;
import com.jaldato.com.imujer.extra.MUtils;
import com.jaldato.com.imujer.extra.MUtilsListener;

import java.util.ArrayList;

/** Logic of the article page: loading, favourites, sharing, navigation and the promo. */
public class ArticlePresenter implements MUtilsListener {
    private final ArticleView view;
    private final EditorialApplication.Component component;
    private final ArticleRepository repository;
    /**
     * Url last passed to view.loadUrl; it starts as null, so the first open always loads.
     */
    private String loadedUrl;

    public ArticlePresenter(ArticleView view, EditorialApplication.Component component, ArticleRepository repository) {
        this.view = view;
        this.component = component;
        this.repository = repository;
    }

    /** The article is loaded once; its favourite state is shown each time it is opened. */
    public void onArticleOpened(DeepLinkEvent article) {
        String url = article.getUrl();
        if (!url.equals(loadedUrl)) {
            loadedUrl = url;
            view.loadUrl(url);
            // The data document sits beside the page under data/mobile/, so x/mobile/abc is
            // fetched from x/data/mobile/abc; every occurrence of mobile/ in the url is replaced.
            MUtils.getWebExtraInfo(url.replace("mobile/", "data/mobile/"), this);
        }
        view.setFavourite(repository.isFavourite(url));
    }

    @Override
    public void onGetWebExtraData(WebExtraData extraData, boolean success) {
        if (success) {
            view.showBannerAd(new BannerMetadata(extraData.btgzone, extraData.btgtags, extraData.btgspecials));
        } else {
            // A failed or unparsable fetch leaves the banner unset and only reports the error.
            component.reportError();
        }
    }

    @Override
    public void onGetArticlePreviewResult(ArrayList<ArticlePreview> articles, boolean success) {
    }

    public void toggleFavourite(String url) {
        // The stored state is read fresh each time; a url with no entry counts as not favourite,
        // so the first toggle adds it.
        boolean favourite = !repository.isFavourite(url);
        repository.setFavourite(url, favourite);
        view.setFavourite(favourite);
        view.showMessage(favourite ? R.string.favourite_added : R.string.favourite_removed);
    }

    public void share(String url, String target) {
        Context context = EditorialApplication.getContext();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
        switch (target) {
            case "saveToClipboard":
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(url, url));
                view.showMessage(R.string.copied_to_clipboard);
                // Copying needs no other app, so it returns before any activity is started.
                return;
            case "whatsapp":
                send.setPackage(ShareHelper.WHATSAPP);
                break;
            case "facebook":
                send.setPackage(ShareHelper.FACEBOOK);
                break;
            case "twitter":
                send.setPackage(ShareHelper.TWITTER);
                break;
            default:
                // Any other target, such as email, lets the user pick an app; the chooser intent
                // replaces send, so the flag below is set on the chooser.
                send = Intent.createChooser(send, context.getString(R.string.share_via));
                break;
        }
        // FLAG_ACTIVITY_NEW_TASK is needed because the application context, not an activity,
        // starts the intent.
        context.startActivity(send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** A navigation to another host than the article's opens in a custom tab. */
    public void onPageNavigation(String url, String articleUrl) {
        String host = Uri.parse(url).getHost();
        // A url with no host, such as about:blank, and a link on the article's own host are both
        // left to the page.
        if (host != null && !host.equals(Uri.parse(articleUrl).getHost())) {
            view.openCustomTab(url);
        }
    }

    public void loadPromo(boolean inArticle) {
        PromoLoader loader = new PromoLoader();
        loader.listener = new VixPromoCallback(view);
        loader.load(inArticle);
    }
}
