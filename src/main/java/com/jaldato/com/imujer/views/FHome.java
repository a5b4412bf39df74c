/*
 * Home feed that merges article previews from every favorite category after index 0 into one
 * sorted list. setValor must supply the category list before loading starts; each favorite's
 * request answers through onGetArticlePreviewResult, which appends, sorts and refreshes the list
 * adapter.
 */
package com.jaldato.com.imujer.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jaldato.com.imujer.NavigationActivity;
import com.jaldato.com.imujer.R;
import com.jaldato.com.imujer.data.ArticlePreview;
import com.jaldato.com.imujer.extra.MUtils;

import java.util.ArrayList;
import java.util.Collections;

public class FHome extends FCategory {

	
	private ArrayList<FCategory>categories;
	int zippingNumber=1;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		name=getActivity().getResources().getString(R.string.title_portada);
		color=getActivity().getResources().getColor(R.color.color_portada);
		((NavigationActivity)getActivity()).changeActionBar("", color);
		
		View rootView = inflater.inflate(R.layout.fragment_categories, container, false);
		
        grid=(ListView)rootView.findViewById(R.id.list_view);
        adapter=new ListCategoryAdapter();
        // Results that arrived before the view was built are shown at once.
        if(articles!=null){
        	adapter.setSource(articles);
        	adapter.notifyDataSetChanged();
        }
        grid.setAdapter(adapter);
		
		return rootView;
	}
	
	@Override
	protected void onCreateGetArticles() {
		// index 0 is the home entry itself
		for(int i=1;i<categories.size();i++){
			
			FCategory category=categories.get(i);
			// One request per favorite category; the results arrive one by one.
			if(category.isFavorite()){
				MUtils.getArticlePreviewFromJSONURL(category.getUrl(),this);
			}
		}
	}
	
	
	@Override
	public void onGetArticlePreviewResult(ArrayList<ArticlePreview> art,
			boolean status) {
		if(status){
        	// The first successful result becomes the list; later ones are appended and the whole
        	// list is re-sorted by ArticlePreview's natural order. Results with a false status are
        	// dropped.
        	if(articles==null){
        		articles=art;
        	}else{
        		articles.addAll(art);
        		Collections.sort(articles);
        	}
        	adapter.setSource(articles);
        	adapter.notifyDataSetChanged();
        	
        }
		
	}

	public FCategory setValor(String n,int c, ArrayList<FCategory>categories){
		name=n;
		color=c;
		this.categories=categories;
		return this;
	}

	public void updatePortada(){
		// Clearing first makes the next result start a new list instead of appending, then the
		// current favorites are fetched again.
		articles=null;
		onCreateGetArticles();
	}
}
