/*
 * Shows a portal article in a WebView and keeps the user inside the portal's mobile pages. The url
 * from the arguments, and each later portal link, is rewritten from ".com/" to ".com/misc/mobile/"
 * before loading. Each page start sends a derived data url to MUtils.getWebExtraInfo, and its
 * callback onGetWebExtraData recolors the action bar and sets up two banner ads with keywords from
 * the page. The urlToShare field is shared by the page callbacks and the share menu. The
 * pageIsLoaded field decides whether onResume and setUserVisibleHint may restart the ComScore
 * measurement. Windows opened by page scripts get a child WebView in nonVideoLayout, which hides
 * the main view until that window closes.
 */
package com.jaldato.com.imujer.views;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.appnexus.opensdk.AdListener;
import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.BannerAdView;
import com.appnexus.opensdk.ResultCode;
import com.fiksu.asotracking.FiksuTrackingManager;
import com.jaldato.com.imujer.CustomApplication;
import com.jaldato.com.imujer.MeasurementHelper;
import com.jaldato.com.imujer.NavigationActivity;
import com.jaldato.com.imujer.R;
import com.jaldato.com.imujer.data.ArticlePreview;
import com.jaldato.com.imujer.data.WebExtraData;
import com.jaldato.com.imujer.extra.MUtils;
import com.jaldato.com.imujer.extra.MUtilsListener;

import java.util.ArrayList;

public class FWeb extends Fragment implements MUtilsListener {

    public static final String BANNER_TYPE_320x50 = "320x50";
    public static final String BANNER_TYPE_300x250 = "300x250";
    // Custom keyword names sent with the banner requests
    public static final String BTG_ZONE = "btgzone";
    public static final String BTG_TAGS = "btgtags";
    public static final String BTG_ESPECIAL = "btgspecials";
	private boolean pageIsLoaded;
    private WebView webview;
    private ScrollView scrollViewContainer;
    private ShareActionProvider mShareActionProvider;
    public String urlToShare;
    private CustomAdListener bannerListener;
    private CustomAdListener containerBannerListener;
    private BannerAdView banner;
    private BannerAdView containerBanner;
    private View bannerContainer;
    private ImageView closeBtn;
    private WebView childView;
    private ProgressBar loading;
    private RelativeLayout nonVideoLayout;
    /**
     * Inserted after ".com/" to reach the mobile pages. Its presence in a url also marks a page
     * that may load inside the WebView without rewriting.
     */
    String mobilePrefix = ".com/misc/mobile/";
    private boolean isComScoreActive;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_web, container, false);
        scrollViewContainer = (ScrollView)root.findViewById(R.id.scrollview);
        webview = (WebView) root.findViewById(R.id.webView);
        banner = (BannerAdView)root.findViewById(R.id.banner);
        bannerContainer = root.findViewById(R.id.bannerLayout);
        containerBanner = (BannerAdView) root.findViewById(R.id.containerBanner);
        closeBtn = (ImageView) root.findViewById(R.id.closeBtn);
        loading = (ProgressBar) root.findViewById(R.id.progressLoading);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bannerContainer.setVisibility(View.GONE);
                // Closing keeps the small banner but raises its refresh interval from the 60 that
                // initBanner sets to 100000. This lasts until the next showBanners call sets it
                // back.
                banner.setAutoRefreshInterval(100000);
            }
        });

        webview.setWebChromeClient(new MyChromeClient());

        webview.getSettings().setJavaScriptEnabled(true);
        // Together with multiple-window support, this lets page scripts open windows. Those
        // requests reach MyChromeClient.onCreateWindow.
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setSupportMultipleWindows(true);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setBuiltInZoomControls(true);

	    Bundle bundle = getArguments();
	    if(bundle != null){

            urlToShare = bundle.getString("url");
            urlToShare = urlToShare.replace(".com/", mobilePrefix);

            // The first coloring is a guess from the url. onGetWebExtraData recolors from the
            // page's zone once the extra data arrives.
            updateActionBar(((NavigationActivity) getActivity()).getCategories(), urlToShare);

            webview.loadUrl(urlToShare);

            //WEB ANALYTICS
            try {
                ((CustomApplication) getActivity().getApplication()).getAnalyticHelper().trackPageViewAnalitycs(urlToShare);
            } catch (Exception e) {}
	    }

        webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.d("FACEBOOK", url);
                // The checks run in order. Mobile pages and Facebook load in place. The exact
                // portal home url closes this fragment. Any other portal host is rewritten to its
                // mobile form, and everything else leaves the app.
                if(url.contains(mobilePrefix)) {
                    Log.d("FACEBOOK","false");
                    return false;
                }
                else if (url.contains("facebook.com")) {
                    Log.d("FACEBOOK", "false");
                    return false;
                }
                else if (url.equals("http://www.portal.example/")) {
                    Log.d("APPLOG", "Es igual");
                    // Returning true stops the WebView from loading the home page. The back stack
                    // pop returns to the previous screen instead.
                    getActivity().getSupportFragmentManager().popBackStack();
                    ((NavigationActivity) getActivity()).resetActionBarButton();
                    return true;
                }
                else {

                    String host = Uri.parse(url).getHost();
                    if (host != null && host.contains("portal")) {

                        // The view stays hidden while the rewritten page loads. onPageFinished
                        // makes it visible again.
                        webview.setVisibility(View.INVISIBLE);
                        String urlFinal = url.replace(".com/", mobilePrefix);
                        //COMSCORE ANALYTICS
    					    MeasurementHelper.stopUx();
                        // Measurement was just stopped, so this flag keeps onResume and
                        // setUserVisibleHint from restarting it until the new page finishes.
                        pageIsLoaded = false;
                        view.loadUrl(urlFinal);

                        //WEB ANALYTICS
                        try {
                            ((CustomApplication) getActivity().getApplication()).getAnalyticHelper().trackPageViewAnalitycs(urlFinal);
                        } catch (Exception e) {}

                        return true;

                    }
                    else {

                        // Any host without "portal" leaves the app and opens in whatever handles
                        // the url. A url that no app handles does nothing.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {}
                        return true;
                    }
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {


                // The callback can fire after the fragment has left its activity, when getActivity
                // would be null.
                if (isAdded()) {
                    pageIsLoaded = true;
                    //COMSCORE ANALYTICS
                    MeasurementHelper.startUx();
                    if (webview.getVisibility() == View.INVISIBLE) {
                        webview.setVisibility(View.VISIBLE);
                    }

                    //FIKSU ANALYTICS
                    SharedPreferences settings = ((NavigationActivity) getActivity()).getSettings();
                    // The flag lives in the activity's settings. As a result, the Fiksu
                    // registration is uploaded once, on the first finished page in any instance of
                    // this fragment.
                    boolean isRegisterinFiksu = settings.getBoolean("isRegisterInFiksu", false);
                    if (!isRegisterinFiksu) {
                        Log.d("FIKSU", "Register");
                        FiksuTrackingManager.uploadRegistration(getActivity(), FiksuTrackingManager.RegistrationEvent.EVENT1);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("isRegisterInFiksu", true);
                        editor.commit();
                    }
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loading.setVisibility(View.VISIBLE);
                // The WebView sits inside a ScrollView, so the outer scroll has to be reset for
                // each new page.
                scrollViewContainer.scrollTo(0,0);
                // The field holds the mobile form of the url. getDefaultIntent strips the mobile
                // prefix again when it builds the share text.
                urlToShare = url;
                // Once the share menu exists, it shares each new page.
                if (mShareActionProvider != null)
                    mShareActionProvider.setShareIntent(getDefaultIntent());
                // This changes only the url given to MUtils and to super. For example,
                // ".com/misc/mobile/salud/a" becomes ".com/misc/data/mobile/salud/a", while the
                // WebView keeps loading the original.
                url = url.replace("mobile/", "data/mobile/");
                MUtils.getWebExtraInfo(url,FWeb.this);
                super.onPageStarted(view, url, favicon);
            }
        });



        // Without this call, onCreateOptionsMenu is never called and the share provider stays
        // null.
        setHasOptionsMenu(true);

        ((NavigationActivity)getActivity()).setCurrentWebView(webview);


        nonVideoLayout = (RelativeLayout) root.findViewById(R.id.nonVideoLayout);
        // This second client replaces the one set earlier. The nonVideoLayout it uses for popups
        // is looked up on the line above.
        webview.setWebChromeClient(new MyChromeClient());




        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.main, menu);
        MenuItem shareItem = menu.findItem(R.id.action_share);
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
        // The share intent uses the current urlToShare. onPageStarted refreshes it for each later
        // page.
        mShareActionProvider.setShareIntent(getDefaultIntent());
        mShareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
            @Override
            public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {

                // Only the target app's package name is recorded with the shared url. Returning
                // false leaves the share itself to the provider.
                String shareTarget = intent.getComponent().getPackageName();
                ((CustomApplication)getActivity().getApplication()).getAnalyticHelper().trackShareEvent(urlToShare, shareTarget);
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onResume() {
        ((NavigationActivity)getActivity()).blockDrawerGesture(true);
        super.onResume();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            webview.onResume();

	    // If the page has not finished loading, measurement waits for onPageFinished instead.
	    if(pageIsLoaded)
			MeasurementHelper.startUx();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onPause() {
        ((NavigationActivity)getActivity()).blockDrawerGesture(false);
        super.onPause();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            webview.onPause();
	    MeasurementHelper.stopUx();
    }

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Becoming visible restarts measurement only for a loaded page. Becoming hidden always
		// stops it.
		if(isVisibleToUser){
			if(pageIsLoaded)
				MeasurementHelper.startUx();
		}
		else
			MeasurementHelper.stopUx();
	}

    @Override
    public void onGetArticlePreviewResult(ArrayList<ArticlePreview> ms, boolean success) {

    }

    @Override
    public void onGetWebExtraData(WebExtraData extraData, boolean success) {

        // On failure, or once the fragment has left, the action bar and banners keep what the
        // previous page set.
        if ( success && isAdded() ) {
            // Here the zone name, not the url, is matched against the category short names. The
            // zone is a better source for the color.
            updateActionBar(((NavigationActivity) getActivity()).getCategories(), extraData.btgzone);
            showBanners(extraData);

        }
    }

    private void updateActionBar(ArrayList<FCategory> categories, String urlToShare ) {


        // The loop skips the first and last categories. With 6 categories, it checks indexes 1 to
        // 4. With fewer than 3, it checks none. If several short names match, each one is applied
        // in turn, so the highest matching index wins.
        int size = categories.size()-1;
        for (int i = 1; i < size ; i++ ) {

            FCategory category = categories.get(i);
            if (urlToShare.toLowerCase().contains(category.getShortName().toLowerCase())) {

                ((NavigationActivity) getActivity()).changeActionBar(category.getName(), category.getColor());
                ((NavigationActivity) getActivity()).changeDrawerListColors(i);
            }

        }
    }

    // Builds the share intent with the non-mobile version of the current url
    private Intent getDefaultIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        urlToShare = urlToShare.replace(mobilePrefix,".com/");
        intent.putExtra(Intent.EXTRA_TEXT, urlToShare);
        return intent;
    }


    public void showBanners(WebExtraData extraData) {

        String zoneTag = getBtgZoneTag(extraData.btgtags);
        // The joined tags are computed here only for the log. initBanner computes them again for
        // each banner.
        Log.d("APPLOG", "EL SUPER TAG ES: " + zoneTag);
        initBanner(BANNER_TYPE_320x50,extraData,banner,bannerListener);
        initBanner(BANNER_TYPE_300x250, extraData, containerBanner, containerBannerListener);

    }

    private void initBanner(String bannerType, WebExtraData extraData, BannerAdView banner, CustomAdListener customListener ){

        // Any type other than 320x50 gets the 300x250 placement.
        int placementId = bannerType.equals(BANNER_TYPE_320x50) ? R.string.placement_id_320x50 : R.string.placement_id_300x250;


        // The new listener is tagged with the banner size. That tag decides which view onAdLoaded
        // and onAdRequestFailed toggle.
        customListener = new CustomAdListener(bannerType);

        banner.setPlacementID( getString(placementId) );
        banner.setAutoRefreshInterval(60);
        banner.setShouldServePSAs(true);
        banner.setOpensNativeBrowser(true);
        // Clearing first keeps the previous page's keywords from piling up on the same banner.
        banner.clearCustomKeywords();
        banner.addCustomKeywords(BTG_ZONE, extraData.btgzone.toLowerCase());
        banner.addCustomKeywords(BTG_TAGS, getBtgZoneTag(extraData.btgtags).toLowerCase());
        banner.addCustomKeywords(BTG_ESPECIAL, getBtgEspecials(extraData.btgspecials).toLowerCase());
        banner.setAdListener(customListener);


    }

    // Joins the tags into one string, each one prefixed with "btgtag-"
    private String getBtgZoneTag(String[] btgtags) {

        String initialTag = "btgtag-";
        String finalTag = "";

        if (btgtags == null) {

            finalTag = "";

        } else {

            for (int i = 0; i < btgtags.length; i++) {

                // The tags are joined with no separator. For example, {"moda","belleza"} gives
                // "btgtag-modabtgtag-belleza". An empty array gives "".
                finalTag = finalTag + initialTag + btgtags[i];
                Log.d("APPLOG","Tag "+btgtags[i]);

            }
        }

        return finalTag;
    }

    private String getBtgEspecials(String[] btgespecial) {

        String initialSpecial = "btgspec-";
        String finalSpecial = "";

        if (btgespecial == null) {

            finalSpecial = "";

        } else {

            for (int i = 0; i < btgespecial.length; i++) {

                // This joins the specials the same way as the tags, with "btgspec-" before each.
                // For example, {"x"} gives "btgspec-x".
                finalSpecial = finalSpecial + initialSpecial + btgespecial[i];
                Log.d("APPLOG","especials "+btgespecial[i]);

            }
        }

        return finalSpecial;
    }

    private class CustomAdListener implements AdListener {

        private String bannerType;

        public CustomAdListener(String bannerType){

            this.bannerType = bannerType;

        }

        @Override
        public void onAdClicked(AdView adView) {

        }

        @Override
        public void onAdLoaded(AdView adView) {

            Log.d("APPLOG", "Muestro un add y trackeo");
            // The ad can load after the fragment has left, and the tracking below needs the
            // activity.
            if (isAdded()) {
                ((CustomApplication) getActivity().getApplication()).getAnalyticHelper().trackBanner(bannerType);
                SharedPreferences settings = ((NavigationActivity) getActivity()).getSettings();
                int isPurchaseFiksu = settings.getInt("isPurchaseInFiksu", 0);
                // The purchase event is uploaded only when the stored counter is exactly 3.
                // Storing 4 afterwards means it fires only once.
                if (isPurchaseFiksu == 3) {
                    Log.d("FIKSU", "BUY");
                    FiksuTrackingManager.uploadPurchase(getActivity(), FiksuTrackingManager.PurchaseEvent.EVENT1, 0.0, "USD");
                    SharedPreferences.Editor editor = settings.edit();
                    isPurchaseFiksu++;
                    editor.putInt("isPurchaseInFiksu", isPurchaseFiksu);
                    editor.commit();
                }
                if (bannerType.equals(BANNER_TYPE_320x50)) {
                    // The small banner shows its whole layout, including the close button. The
                    // large banner toggles only its own view.
                    bannerContainer.setVisibility(View.VISIBLE);
                } else {
                    containerBanner.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onAdExpanded(AdView adView) {

        }

        @Override
        public void onAdCollapsed(AdView adView) {

        }

        @Override
        public void onAdRequestFailed(AdView adView, ResultCode resultCode) {
            if (bannerType.equals(BANNER_TYPE_320x50)) {
                // INVISIBLE rather than GONE keeps the banner's space in the layout.
                bannerContainer.setVisibility(View.INVISIBLE);
            } else {
                containerBanner.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * This client keeps every link inside the popup, since it never hands a url to another app.
     */
    private class FaceBookClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view,String url){
            Log.i("REQUEST URL",url);

            return false;
        }
    }

    final class MyChromeClient extends WebChromeClient {

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {

            Log.d("WEB", "ONCREATE");

            // Each popup gets a fresh WebView. childView holds only the newest one, while
            // nonVideoLayout holds all of them.
            childView = new WebView(getActivity());
            childView.getSettings().setJavaScriptEnabled(true);
            childView.getSettings().setSupportZoom(true);
            childView.getSettings().setBuiltInZoomControls(true);
            childView.setWebViewClient(new FaceBookClient());
            // Reusing this chrome client routes nested popups and their close requests back
            // through these methods.
            childView.setWebChromeClient(this);
            childView.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            nonVideoLayout.addView(childView);
            childView.requestFocus();

            webview.setVisibility(View.GONE);

            // The new view is handed back through the message's transport. Sending the message
            // completes the window creation, and returning true confirms it.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(childView);
            resultMsg.sendToTarget();
            return true;

        }

        @Override
        public void onProgressChanged(WebView view, int progress) {

            // The spinner hides once progress passes 30, without waiting for the page to finish.
            if(progress > 30){
                loading.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onCloseWindow(WebView window) {

            // The last child is removed on the assumption that it is the newest popup, so nested
            // popups close in reverse order of opening. After that, the main view is shown again.
            nonVideoLayout.removeViewAt(nonVideoLayout.getChildCount()-1);
            window.destroy();
            Log.d("WEB", "ONCLOSE");
            childView = null;
            webview.setVisibility(View.VISIBLE);
            webview.requestFocus();

        }
    };
}
