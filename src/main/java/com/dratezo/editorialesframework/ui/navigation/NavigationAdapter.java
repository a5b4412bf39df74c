/*
 * Reads the channel list from AppGlobals.promoProvider when built and again on refresh. It shows
 * one more row than there are channels, the first row being home. Clicks go to the navigator from
 * EditorialApplication. AppGlobals.promoProvider must be set before the adapter is built.
 */
package com.dratezo.editorialesframework.ui.navigation;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratezo.AppGlobals;
import com.dratezo.editorialesframework.EditorialApplication;
import com.dratezo.editorialesframework.R;
import com.dratezo.entities.Channel;

import java.util.List;

/** Rows of the drawer: home, then each channel. A tap navigates and closes the drawer. */
public class NavigationAdapter extends RecyclerView.Adapter<NavigationAdapter.RowHolder> {
    private final NavigationActivity activity;
    private List<Channel> channels;

    public NavigationAdapter(NavigationActivity activity) {
        this.activity = activity;
        this.channels = AppGlobals.promoProvider.getChannels();
    }

    public void refresh() {
        channels = AppGlobals.promoProvider.getChannels();
        // Redraws every row, since the new list may differ in size and order.
        notifyDataSetChanged();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(activity.getLayoutInflater().inflate(R.layout.navigation_drawer_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, final int position) {
        // Position 0 is home and row n maps to channels.get(n - 1); with three channels there are
        // four rows, and row 2 is the second channel.
        final Channel channel = position == 0 ? null : channels.get(position - 1);
        holder.name.setText(channel == null ? activity.getString(R.string.home) : channel.name);
        // The listener is set again on each bind because holders are recycled across positions.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (channel == null) {
                    EditorialApplication.getNavigator().showHome();
                } else {
                    EditorialApplication.getNavigator().showChannel(channel);
                }
                activity.closeDrawer();
            }
        });
    }

    @Override
    public int getItemCount() {
        return channels.size() + 1;
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView name;

        RowHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.row);
        }
    }
}
