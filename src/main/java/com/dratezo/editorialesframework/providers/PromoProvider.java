/*
 * Builds the channel list from three parallel string-array resources and keeps the last promo
 * priority in the "promo" preferences. A callbacks object set through setCallbacks receives the
 * channels at once. It is told again when reportPriority stores a priority that differs from the
 * one stored before.
 */
package com.dratezo.editorialesframework.providers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.dratezo.editorialesframework.R;
import com.dratezo.entities.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the site's channels and remembers the promo priority.
 */
public class PromoProvider {
    private static final String PRIORITY = "vixPriority";

    public interface EditorialCallbacks {
        void onChannelsLoaded(List<Channel> channels);

        void onVixPriorityChanged();
    }

    private final Context context;
    private EditorialCallbacks callbacks;

    public PromoProvider(Context context) {
        this.context = context;
    }

    public void setCallbacks(EditorialCallbacks callbacks) {
        this.callbacks = callbacks;
        callbacks.onChannelsLoaded(getChannels());
    }

    public List<Channel> getChannels() {
        Resources resources = context.getResources();
        String[] names = resources.getStringArray(R.array.channel_names);
        String[] urls = resources.getStringArray(R.array.channel_urls);
        String[] colors = resources.getStringArray(R.array.channel_colors);
        List<Channel> channels = new ArrayList<>();
        // The names array sets the count, so urls and colors need at least as many entries; the
        // three are matched by index.
        for (int i = 0; i < names.length; i++) {
            channels.add(new Channel(names[i], urls[i], colors[i]));
        }
        return channels;
    }

    /**
     * Stores the priority a promo load reported; when another one was stored, the callbacks are
     * told so that the promo loads again.
     */
    public void reportPriority(int priority) {
        SharedPreferences preferences = context.getSharedPreferences("promo", Context.MODE_PRIVATE);
        // A first report finds no stored key and never counts as a change; stored 2 then reported
        // 3 counts, while stored 3 reported again does not.
        boolean changed = preferences.contains(PRIORITY) && preferences.getInt(PRIORITY, priority) != priority;
        preferences.edit().putInt(PRIORITY, priority).commit();
        if (changed && callbacks != null) {
            callbacks.onVixPriorityChanged();
        }
    }
}
