/*
 * Stand-in for the Facebook SDK's deferred app links (ad attribution; crashes under Robolectric).
 * There is never a deferred link here, so the handler gets null, unless a test sets one.
 */
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public class AppLinkData {
    private static Uri deferredTargetUri;
    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    /** For tests: the deferred link the next fetch gets (null for none). */
    public static void setDeferredTargetUri(Uri uri) {
        deferredTargetUri = uri;
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        handler.onDeferredAppLinkDataFetched(deferredTargetUri == null ? null : new AppLinkData(deferredTargetUri));
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
