/*
 * Checks each share target by package name through the package manager; ArticlePresenter.share
 * uses the same constants to send straight to those apps.
 */
package com.dratezo.editorialesframework.ui.article;

import android.app.Activity;
import android.content.pm.PackageManager;

/** Tells whether each app the article can be sent to is installed. */
public class ShareHelper {
    public static final String WHATSAPP = "com.whatsapp";
    public static final String FACEBOOK = "com.facebook.katana";
    public static final String TWITTER = "com.twitter.android";

    private final Activity activity;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean isWhatsappAvailable() {
        return isInstalled(WHATSAPP);
    }

    public boolean isFacebookAvailable() {
        return isInstalled(FACEBOOK);
    }

    public boolean isTwitterAvailable() {
        return isInstalled(TWITTER);
    }

    private boolean isInstalled(String packageName) {
        try {
            // Flags 0 asks for no extra details; the answer depends only on whether the lookup
            // throws NameNotFoundException.
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
