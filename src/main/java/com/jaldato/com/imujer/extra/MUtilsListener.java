/*
 * Callback contract for two asynchronous fetches, article previews and web extra data, each
 * reported together with a success flag.
 */
package com.jaldato.com.imujer.extra;

import com.jaldato.com.imujer.data.ArticlePreview;
import com.jaldato.com.imujer.data.WebExtraData;

import java.util.ArrayList;

public interface MUtilsListener {
    void onGetArticlePreviewResult(ArrayList<ArticlePreview> articles, boolean success);

    void onGetWebExtraData(WebExtraData extraData, boolean success);
}
