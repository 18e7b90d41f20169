package com.galtatra.GaltaTraConsumer.activities;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of every screen: sets up the support action bar, and Up closes the screen.
 */
public class BaseActivity extends AppCompatActivity {

    private boolean hasActivityDestroyed;

    @Override
    protected void onResume() {
        super.onResume();
        hasActivityDestroyed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hasActivityDestroyed = true;
    }

    /**
     * Whether the screen is destroyed, so that a late answer shows no dialog on it.
     */
    public boolean isActivityDestroyed() {
        return hasActivityDestroyed;
    }

    /**
     * Sets the action bar title and shows the home/up button when a drawer or back is wanted.
     *
     * @param showDrawer whether the home button opens a navigation drawer
     * @param showBack   whether the home button goes back
     * @param title      the title
     */
    public void setUpSupportActionBar(boolean showDrawer, boolean showBack, String title) {
        ActionBar actionBar = getSupportActionBar();
        // A theme without an action bar has nothing to set up.
        if (actionBar == null) {
            return;
        }
        actionBar.setTitle(title);
        boolean showHome = showDrawer || showBack;
        actionBar.setDisplayHomeAsUpEnabled(showHome);
        actionBar.setHomeButtonEnabled(showHome);
    }

    /**
     * Replaces the home/up indicator.
     *
     * @param res the drawable resource
     */
    public void changeHamburgerIcon(int res) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(res);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
