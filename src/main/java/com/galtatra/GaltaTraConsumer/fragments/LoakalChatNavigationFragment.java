/*
 * Provides the navigation drawer menu, whose three text items pass their view id to the host
 * activity; the host must implement NavigationDrawerCallbacks, since onAttach casts it. The
 * activity must call setUp after this fragment exists, passing the drawer container id and the
 * DrawerLayout. setUp attaches an ActionBarDrawerToggle that tracks whether the drawer is open and
 * rebuilds the options menu on each open and close. On opening, the toggle hides the soft keyboard
 * and records in default SharedPreferences that the user has opened the drawer.
 * openNavigationDrawer and closeNavigationDrawer do nothing until setUp has run.
 */
package com.galtatra.GaltaTraConsumer.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.galtatra.GaltaTraConsumer.R;

public class LoakalChatNavigationFragment extends Fragment {

    private static final String STATE_SELECTED_VIEW_ID = "selected_navigation_drawer_position";

    /**
     * Sentinel meaning no menu item is selected.
     */
    private static final int NULL_VIEW_ID = -1;

    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    private int mCurrentSelectedItemViewId = NULL_VIEW_ID;

    /**
     * Starts false in every instance, so the first drawer open in each instance writes the
     * preference.
     */
    private boolean mUserLearnedDrawer;

    private NavigationDrawerCallbacks mCallbacks;

    private ActionBarDrawerToggle mDrawerToggle;

    private DrawerLayout mDrawerLayout;

    private View mNavRootView;
    private View mFragmentContainerView;

    private boolean isDrawerOpen = false;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement NavigationDrawerCallbacks.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_navigation, container, false);
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity tells the items apart by their R.id, e.g. R.id.tv_nav_inbox.
                mCallbacks.onNavigationDrawerItemSelected(v.getId());
            }
        };
        rootView.findViewById(R.id.tv_nav_categories).setOnClickListener(itemClickListener);
        rootView.findViewById(R.id.tv_nav_inbox).setOnClickListener(itemClickListener);
        rootView.findViewById(R.id.tv_nav_referral).setOnClickListener(itemClickListener);

        return rootView;
    }

	/*
     * Setup the navigation drawer components in this method
	 */

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Looked up through the activity, so fragmentId must be in the activity's layout.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;


        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
                GravityCompat.START);

        // The returned ActionBar is discarded.
        getActionBar();


        // ACTION_BAR_DRAWER_TOGGLE
        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                mDrawerLayout,                    /* DrawerLayout object */
                R.drawable.ic_launcher,             /*
                                                     * nav drawer image to
													 * replace 'Up' caret
													 */
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer events can arrive after the fragment is detached, when getActivity would
                // return null; the guard skips the work then.
                if (!isAdded()) {
                    return;
                }
                isDrawerOpen = false;
                // Rebuilds the options menu.
                getActivity().invalidateOptionsMenu();

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                if (!isAdded()) {
                    return;
                }

                // Hides the keyboard so text input does not stay open over the drawer.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);

                if (!mUserLearnedDrawer) {

                    mUserLearnedDrawer = true;
                    // apply writes the preference asynchronously, without blocking the UI thread.
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true)
                            .apply();
                }

                isDrawerOpen = true;
                getActivity().invalidateOptionsMenu();

            }

            @Override

            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                // After the superclass runs, every state simply returns; no state gets extra
                // handling.
                switch (newState) {
                    default:
                        return;
                }
            }

        };

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {

                // syncState matches the toggle's icon to whether the drawer is currently open or
                // closed.
                mDrawerToggle.syncState();
            }
        });

        // setDrawerListener replaces any listener set before, so only this toggle receives drawer
        // events.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /* *********************************************************
	 *               Setting up the actionbar view
	 *********************************************************/

    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    public void openNavigationDrawer() {
        // mDrawerLayout stays null until setUp runs; Gravity.LEFT opens the drawer attached to the
        // left edge.
        if (mDrawerLayout != null)
            mDrawerLayout.openDrawer(Gravity.LEFT);
    }

    public void closeNavigationDrawer() {
        // closeDrawers closes every open drawer in the layout, not only the left one.
        if (mDrawerLayout != null)
            mDrawerLayout.closeDrawers();
    }


    /**
     * Callbacks interface for activities using this fragment.
     */

    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int viewId);
    }
}
