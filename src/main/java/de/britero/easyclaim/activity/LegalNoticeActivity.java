/*
 * Displays the legal notice layout with the action bar's up arrow enabled. Selecting home finishes
 * the activity instead of navigating to a parent, and every other menu item goes to the default
 * handling.
 */
package de.britero.easyclaim.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import de.britero.easyclaim.R;

/**
 * Shows the legal notice; home/up closes it.
 */
public class LegalNoticeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal_notice);
        getActionBar().setDisplayHomeAsUpEnabled(true);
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
