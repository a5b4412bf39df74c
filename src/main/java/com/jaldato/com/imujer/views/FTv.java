/*
 * Category screen that shows a fixed mobile TV page in a WebView with JavaScript on, hiding a
 * loading bar once the page passes 30 percent. setValor sets the action-bar name and color and
 * returns this for chaining.
 */
package com.jaldato.com.imujer.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.jaldato.com.imujer.NavigationActivity;
import com.jaldato.com.imujer.R;

public class FTv extends FCategory{

	private WebView webview;
	private WebChromeClient webChromeClient;
	private ProgressBar loading;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_web, container, false);
        ((NavigationActivity)getActivity()).changeActionBar(name, color);
        webview=(WebView)rootView.findViewById(R.id.webView);
        loading=(ProgressBar)rootView.findViewById(R.id.progressLoading);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl("http://www.portal.example/misc/mobile/tv");
        webChromeClient=new WebChromeClient(){

            @Override
            public void onProgressChanged(WebView view, int progress) {
                    // Progress runs from 0 to 100; the bar hides at the first report above 30,
                    // such as 31, and nothing here shows it again.
                    if (progress > 30) {
                    	loading.setVisibility(View.INVISIBLE);
                    }
            }
}; 
webview.setWebChromeClient(webChromeClient);
		return rootView;
	}
	public FCategory setValor(String n,int c){
		name=n;
		color=c;
		return this;
	}
	
	
}
