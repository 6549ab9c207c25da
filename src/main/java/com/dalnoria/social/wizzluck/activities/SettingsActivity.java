/*
 * Hosts the SettingsFragment instance in fl_container, and makes the action bar's home button act
 * like Back.
 */
package com.dalnoria.social.wizzluck.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.fragments.SettingsFragment;

import roboguice.activity.RoboActionBarActivity;
import roboguice.inject.ContentView;

@ContentView(R.layout.activity_settings)
public class SettingsActivity extends RoboActionBarActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // This runs on every creation, including one rebuilt from saved state, and replaces
        // whatever fragment fl_container holds.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, SettingsFragment.getInstance(), "SettingsFragment")
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;

        // The home button (android.R.id.home) goes through onBackPressed; every other item is left
        // to the superclass.
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
