/*
 * Loads the url stored in its arguments into a WebView with JavaScript on, and hands every link
 * the page follows to the navigator as an article with source "section".
 */
package com.dratezo.editorialesframework.ui.navigation;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dratezo.editorialesframework.EditorialApplication;
import com.dratezo.requests.NavigationEvents;

/** Shows a section page of the site; a tapped link opens as an article. */
public class SectionFragment extends Fragment {
    public static final String SOURCE = "section";

    public static SectionFragment newInstance(String url) {
        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        SectionFragment fragment = new SectionFragment();
        // The url goes into the arguments, not a field, so it is still there when the system
        // recreates the fragment.
        fragment.setArguments(arguments);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                EditorialApplication.getNavigator().open(new NavigationEvents.DeepLinkEvent(url, "", SOURCE));
                // Returning true stops the WebView from navigating, so the section stays on screen
                // while the article opens elsewhere; the title passed is empty.
                return true;
            }
        });
        webView.loadUrl(getArguments().getString("url"));
        return webView;
    }
}
