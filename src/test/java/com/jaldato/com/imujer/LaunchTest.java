/*
 * Checks the very first launch, with no stored favourites: the chooser's title, the eight category
 * names in order, the first cell's placeholder image and the push row's check icon, which starts
 * checked. The pushHeader helper builds the push row from the grid's wrapped adapter, and
 * ChooserAndFeedTest also uses it to read and click that row.
 */
package com.jaldato.com.imujer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class LaunchTest {

    @Test
    public void firstLaunchShowsTheFavouritesChooser() {
        NavigationActivity activity = Robolectric.setupActivity(NavigationActivity.class);
        // Runs posted startup work so the chooser is laid out before its cells are read.
        ShadowLooper.idleMainLooper();

        assertEquals("Edita tu portada", ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        List<View> cells = new ArrayList<>();
        Waits.collect(activity.findViewById(R.id.gridview), R.id.textFeed, cells);
        List<String> names = new ArrayList<>();
        for (View cell : cells) {
            // Only cells whose parent is shown are counted, so hidden cells in the tree add no
            // names.
            if (((View) cell.getParent()).isShown()) {
                names.add(((TextView) cell).getText().toString());
            }
        }
        assertEquals(Arrays.asList("MODA", "BELLEZA", "FAMILIA", "SALUD", "HOGAR", "GOURMET", "PAREJA", "FAMOSOS"), names);

        List<View> images = new ArrayList<>();
        Waits.collect(activity.findViewById(R.id.gridview), R.id.imageFeed, images);
        Drawable holder = ((android.widget.ImageView) images.get(0)).getDrawable();
        // A cell shows its category's placeholder drawable until an image replaces it.
        assertEquals(R.drawable.holder_moda, shadowOf(holder).getCreatedFromResId());
        Drawable check = ((TextView) pushHeader(activity).findViewById(R.id.pushText)).getCompoundDrawables()[2];
        assertNotNull(check);
        assertEquals(R.drawable.imujer_btn_check_on_holo_light, shadowOf(check).getCreatedFromResId());
    }

    static View pushHeader(NavigationActivity activity) {
        StickyGridHeadersGridView grid = (StickyGridHeadersGridView) activity.findViewById(R.id.gridview);
        // The grid's adapter is a wrapper, so the header comes from the wrapped adapter; header 1
        // is the push row, and each call builds a new view that reflects the current settings.
        return ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter().getHeaderView(1, null, grid);
    }
}
