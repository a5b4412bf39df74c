/*
 * Lets the user pick favorite categories and switch push notifications on or off from a grid with
 * sticky headers. The adapter skips the first category, hides any FTv category, and stores each
 * pick as a boolean setting keyed by the lowercased category name. The confirm button, once the
 * activity reports a favorite, gathers the selected names and hands them to PushHelper as tags.
 * Clicking a header flips the "wantPush" setting, which getHeaderView reads to draw the check icon
 * of the second header.
 */
package com.jaldato.com.imujer.views;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldato.com.imujer.NavigationActivity;
import com.jaldato.com.imujer.R;
import com.jaldato.com.imujer.push.PushHelper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.TreeSet;

public class FChooseFavoriteCategories extends Fragment{

	/**
	 * The adapter skips source index 0, so grid position p maps to source index p+1; with 5
	 * categories the grid shows 4 positions.
	 */
	private static final int REMOVING_HOME_OFFSET=1;
	private static final int REMOVING_TV_OFFSET=1;
	
	SharedPreferences settings;
	StickyGridHeadersGridView grid;
	FeedsAdapter adapter;
	/**
	 * Built while rows are drawn and completed from the settings on confirm, so it holds the
	 * lowercased names of all selected categories, drawn or not.
	 */
	TreeSet<String>currentTags=new TreeSet<String>();
	/**
	 * Mirrors the "wantPush" setting, default true; getHeaderView reads it to choose the icon and
	 * each header click flips it.
	 */
	boolean wantsPushNotification;
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.chose_feeds, container, false);
		Button btn=(Button)rootView.findViewById(R.id.btnCreateIMujer);
		((NavigationActivity)getActivity()).activeActionBar(false);
		// The casts assume the hosting activity is a NavigationActivity.
		settings=((NavigationActivity)getActivity()).getSettings();
		wantsPushNotification=settings.getBoolean("wantPush", true);
		
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a favorite the user stays on this screen and sees the error toast.
				if(((NavigationActivity)getActivity()).hasFavorites()){
					((NavigationActivity)getActivity()).activeActionBar(true);
					((NavigationActivity)getActivity()).updatePortada();
					for(FCategory category:((NavigationActivity)getActivity()).getCategories()){
						// Reads the same lowercased-name keys that the image click writes; names
						// are only added here, never removed.
						if(settings.getBoolean(category.getName().toLowerCase(), false)){
							currentTags.add(category.getName().toLowerCase());
						}
					}
					PushHelper.setCategoryTags(getActivity(), currentTags);
				}else{
					Toast.makeText(getActivity(), getResources().getString(R.string.choose_category_error), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		grid=(StickyGridHeadersGridView)rootView.findViewById(R.id.gridview);
		// Each click flips the flag, redraws the header icon, tells PushHelper and saves the new
		// value under "wantPush".
		grid.setOnHeaderClickListener(new StickyGridHeadersGridView.OnHeaderClickListener() {
			
			@Override
			public void onHeaderClick(AdapterView<?> l, View v, long headerId) {
				wantsPushNotification=!wantsPushNotification;
				adapter.setWantsNotification(wantsPushNotification);
				// The redraw makes getHeaderView run again and pick the icon from the flipped
				// wantsPushNotification.
				adapter.notifyDataSetChanged();
				PushHelper.enableNotifications(wantsPushNotification);
				((NavigationActivity)getActivity()).getSettings().edit().putBoolean("wantPush", wantsPushNotification).commit();
			}
		});
		// The header listener above uses this field only when clicked, after it has been set here.
		adapter=new FeedsAdapter();
		adapter.setWantsNotification(wantsPushNotification);
		// The image click calls setFavorite on elements of this list.
		adapter.setSource(((NavigationActivity)getActivity()).getCategories());
		grid.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		return rootView;
	}
	
	private class FeedsAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter{

		private ArrayList<FCategory>source;
		private boolean wantsNotification;
		
		public void setSource(ArrayList<FCategory> s){
			this.source=s;
		}
		
		@Override
		public int getCount() {
			// One less than the list size because home is skipped; an empty list would give -1.
			return source.size()-REMOVING_HOME_OFFSET;
		}

		@Override
		public FCategory getItem(int pos) {
			return source.get(pos+REMOVING_HOME_OFFSET);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View resView, ViewGroup parent) {
			
			ViewHolder holder;
			if(resView==null){
				// The listener is attached once per inflated row and reads the DataHolder stored
				// on the image at bind time, so a recycled row toggles whichever category it shows
				// now.
				resView=getActivity().getLayoutInflater().inflate(R.layout.chose_feeds_row, parent,false);
				holder=new ViewHolder();
				holder.tv=(TextView)resView.findViewById(R.id.textFeed);
				holder.iv=(ImageView)resView.findViewById(R.id.imageFeed);
				holder.check=(ImageView)resView.findViewById(R.id.checkboxFeed);
				holder.iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						DataHolder holder=(DataHolder)v.getTag();
						// Writes the inverse of the state seen at bind; the check mark follows on
						// the redraw below.
						settings.edit().putBoolean(holder.item.getName().toLowerCase(), !holder.isSelected).commit();
						holder.item.setFavorite(!holder.isSelected);
						adapter.notifyDataSetChanged();
						
					}
				});
				
				resView.setTag(holder);
			}else{
				holder=(ViewHolder) resView.getTag();
			}

			
			// Positions of getCount or more have no category and get a hidden row;
			// getCountForHeader counts one such slot under the second header.
			if(position<getCount()){
				DataHolder dataHolder=new DataHolder();
				dataHolder.item=getItem(position);
				// TV categories keep their grid slot but the row collapses, so they cannot be
				// picked here.
				if(dataHolder.item instanceof FTv){
					resView.setVisibility(View.GONE);
				}else{
					resView.setVisibility(View.VISIBLE);
					String settingName=dataHolder.item.getName().toLowerCase();
					// Selection is read from settings on every bind, not from the category's
					// favorite flag.
					dataHolder.isSelected=((NavigationActivity)getActivity()).getSettings().getBoolean(settingName, false);
					holder.iv.setImageResource(dataHolder.item.holderImage);
					
					if(dataHolder.isSelected){
						// Binding keeps currentTags in step with the settings for every row that
						// gets drawn.
						currentTags.add(settingName);
						holder.check.setVisibility(View.VISIBLE);
					}else{
						currentTags.remove(settingName);
						holder.check.setVisibility(View.INVISIBLE);
					}
					holder.tv.setText(dataHolder.item.getName().toUpperCase());
					// Hands the bound data to the image click listener.
					holder.iv.setTag(dataHolder);
				}
			}else{
				resView.setVisibility(View.GONE);
			}
			
			return resView;
		}

		@Override
		public int getCountForHeader(int header) {
			// Header 0 holds every category position; any other header, here only header 1, holds
			// one.
			int howMany=1;
			switch (header) {
			case 0:
				howMany=getCount();
				break;
			default:
				break;
			}
			return howMany;
		}

		@Override
		public int getNumHeaders() {
			// A hidden header over the categories, then the push-notification header.
			return 2;
		}

		@Override
		public View getHeaderView(int position, View view, ViewGroup parent) {
			HeaderHolder headerHolder;
			if(view==null){
				headerHolder=new HeaderHolder();
				view=getActivity().getLayoutInflater().inflate(R.layout.notification_option, parent,false);
				headerHolder.message=(TextView)view.findViewById(R.id.pushText);
				headerHolder.checked=getResources().getDrawable(R.drawable.imujer_btn_check_on_holo_light);
				headerHolder.unchecked=getResources().getDrawable(R.drawable.imujer_btn_check_off_holo_light);
				view.setTag(headerHolder);
			}else{
				headerHolder=(HeaderHolder)view.getTag();
			}
			// Header 0 collapses so the categories show with no title; header 1 shows the push
			// text with an on or off check icon taken from wantsPushNotification.
			switch (position) {
			case 0:
				view.setVisibility(View.GONE);
				break;
			case 1:
				if(wantsPushNotification){
					headerHolder.message.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.imujer_btn_check_on_holo_light, 0);
				}else{
					headerHolder.message.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.imujer_btn_check_off_holo_light, 0);
				}
				view.setVisibility(View.VISIBLE);
				break;
			}
			return view;
		}
		
		public void setWantsNotification(boolean wants){
			this.wantsNotification=wants;
		}
		
		private class ViewHolder{
			TextView tv;
			ImageView iv;
			ImageView check;
		}
		
		private class DataHolder{
			FCategory item;
			boolean isSelected;
		}
		
		private class HeaderHolder{
			TextView message;
			Drawable checked,unchecked;
		}
		
		
	}
}
