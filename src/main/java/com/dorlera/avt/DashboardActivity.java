/*
 * Shows one action bar tab per look-up and puts a fresh fragment into R.id.container whenever a
 * tab is picked. onCreate adds four tabs, each with this activity as listener. onTabSelected maps
 * the tab's position to a fragment, so the order of the tabs and the switch cases must stay
 * aligned. The options menu handles only action_about, which opens an about dialog; any other item
 * goes to the superclass.
 */
package com.dorlera.avt;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The app's start: one action bar tab for each look-up
 * 
 */
public class DashboardActivity extends FragmentActivity implements
		ActionBar.TabListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dashboard);

		// tabs in the order of the look-ups
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Adding the first tab selects it, so onTabSelected runs for position 0 and the first
		// look-up shows without a click.
		actionBar.addTab(actionBar.newTab().setText(R.string.title_apt).setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText(R.string.title_ssv).setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText(R.string.title_ac).setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText(R.string.title_tc).setTabListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.dashboard, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_about) {
			// about box over the dashboard
			new AlertDialog.Builder(this).setView(
					getLayoutInflater().inflate(R.layout.about_layout, null)).show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab,
			android.app.FragmentTransaction fragmentTransaction) {
		// a new fragment for the chosen look-up
		Fragment fragment;
		// Positions 0 to 2 each have a case; any other position falls to the default, which today
		// is only the fourth tab at 3.
		switch (tab.getPosition()) {
		case 0:
			fragment = new APT();
			break;
		case 1:
			fragment = new SSV();
			break;
		case 2:
			fragment = new AC();
			break;
		default:
			fragment = new TC();
		}
		// The replace drops whatever fragment the container held, so each selection starts from a
		// new fragment.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, fragment).commit();
	}

	/**
	 * Nothing to undo here, because the replace in onTabSelected already removes the previous
	 * fragment.
	 */
	@Override
	public void onTabUnselected(ActionBar.Tab tab,
			android.app.FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab,
			android.app.FragmentTransaction fragmentTransaction) {
	}
}
