/*
 * Shows the navigation list inside the activity's DrawerLayout and connects that drawer to the
 * toolbar's home button. onCreateView builds the RecyclerView. setUp, which the activity calls
 * after that view exists, sets the adapter, records the drawer and creates an
 * ActionBarDrawerToggle. Each open or close is tracked, invalidates the activity's options menu
 * and refreshes the adapter. Before setUp has run, isDrawerOpen returns false and closeDrawer does
 * nothing, while the toggle-based overrides need the toggle to exist.
 */
package com.dratezo.editorialesframework.ui.navigation;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.dratezo.AppGlobals;
import com.dratezo.editorialesframework.EditorialApplication;
import com.dratezo.editorialesframework.R;

public class NavigationDrawerFragment extends Fragment {

    /**
     * Assigned in setUp. Null until then, which the closeDrawer and isDrawerOpen guards rely on.
     */
    private DrawerLayout drawerLayout;
    /**
     * The fragment's container view in the activity, which is the drawer that gets opened and
     * closed.
     */
    private View drawerView;
    private ActionBarDrawerToggle drawerToggle;
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout's root is the RecyclerView itself. attachToRoot is false because the fragment
        // manager attaches the returned view.
        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(EditorialApplication.getContext()));
        recyclerView.setBackgroundColor(ContextCompat.getColor(EditorialApplication.getContext(), R.color.color_white));

        return recyclerView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Opting into the options menu routes home-button taps to onOptionsItemSelected below,
        // where the toggle handles them.
        setHasOptionsMenu(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Forward the new configuration the drawer toggle component.
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home-button tap by opening or closing the drawer. Everything
        // else goes to the default handling.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void closeDrawer() {
        if(drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
    }

    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        assert actionBar != null;

        // The adapter needs the host cast to NavigationActivity, so this fragment only works
        // inside that activity.
        final NavigationAdapter adapter = new NavigationAdapter((NavigationActivity) getActivity());
        recyclerView.setAdapter(adapter);

        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        final ActionBar supportActionBar = getToolbarActionBar();
        // Enabling home-as-up lets the toggle draw its drawer indicator in the toolbar.
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setHomeButtonEnabled(true);

        drawerToggle = new ActionBarDrawerToggle(getActivity(), this.drawerLayout
                , R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
                    @Override
                    public void onDrawerOpened(View drawerView) {
                        super.onDrawerOpened(drawerView);
                        // Callbacks can arrive after the fragment is detached, when getActivity
                        // would return null, so they stop after the super call.
                        if (!isAdded()) {
                            return;
                        }
                        AppGlobals.tracker.trackDrawer("opened");
                        hideKeyboard();
                        // Rebuilding the menu makes NavigationActivity skip its toolbar items
                        // while the drawer is open and finish any active action mode.
                        getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
                        adapter.refresh();
                    }

                    private void hideKeyboard() {
                        // Hides the soft keyboard, for example from an open search field, by using
                        // the focused view's window token. Nothing happens if no view has focus.
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        View focusedView = getActivity().getCurrentFocus();
                        if (focusedView != null) {
                            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {
                        super.onDrawerClosed(drawerView);
                        if (!isAdded()) {
                            return;
                        }
                        AppGlobals.tracker.trackDrawer("closed");
                        getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
                        adapter.refresh();
                    }
                };

                // syncState is posted so that it runs after the drawer layout has restored its
                // open or closed state, making the indicator match it.
                this.drawerLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        drawerToggle.syncState();
                    }
                });

                // Without this registration the toggle would not receive the open and close events
                // above, and its indicator would not animate.
                this.drawerLayout.setDrawerListener(drawerToggle);
    }

    private ActionBar getToolbarActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }
}
