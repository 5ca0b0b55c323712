package com.dorlera.avt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import avtserver.AvtServer;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app as a user meets it: started from DashboardActivity, with the stand-in server of
 * stubs/ where a look-up needs it.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
	DashboardActivity activity;
	HttpServer server;

	@Before
	public void startApp() {
		activity = Robolectric.setupActivity(DashboardActivity.class);
		// Runs the transaction committed for the first tab's selection, so apt_result exists
		// before any test reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stopServer() {
		// Only look-up tests start a server. Stopping it frees port 80 so the next AvtServer.start
		// can bind it again.
		if (server != null)
			server.stop(0);
	}

	@Test
	public void tabsShowTheirLookUps() {
		// No select call is needed here, because setup already shows the first tab.
		assertEquals("decode metar/taf & geo", text(R.id.apt_result));
		select(1);
		assertEquals("decode airline", text(R.id.ssv_result));
		select(2);
		assertEquals("decode Airraft type", text(R.id.ac_result));
		select(3);
		assertEquals("decode Tailcode", text(R.id.tc_result));
	}

	@Test
	public void aptKeepsTheReplysLines() throws Exception {
		server = AvtServer.start();
		assertEquals("LIRF Leonardo da Vinci-Fiumicino\nRome, Italy\nlat 41.8003 lon 12.2389\n",
				lookUp(0, R.id.apt_searchbox, R.id.apt_ok, R.id.apt_result, R.id.apt_spinner, "LIRF"));
	}

	@Test
	public void ssvJoinsTheReplysLines() throws Exception {
		server = AvtServer.start();
		// The server's ssv reply ends in a newline but the expected text has none, so this look-up
		// shows the reply without its line ends.
		assertEquals("BAW (BA) British Airways, United Kingdom",
				lookUp(1, R.id.ssv_searchbox, R.id.ssv_ok, R.id.ssv_result, R.id.ssv_spinner, "BAW"));
	}

	@Test
	public void acKeepsTheReplysLines() throws Exception {
		server = AvtServer.start();
		assertEquals("A320 Airbus A320\nengines: 2 jet\n",
				lookUp(2, R.id.ac_searchbox, R.id.ac_ok, R.id.ac_result, R.id.ac_spinner, "A320"));
	}

	@Test
	public void tcJoinsTheReplysLines() throws Exception {
		server = AvtServer.start();
		assertEquals("G-EUPT registered in United Kingdom",
				lookUp(3, R.id.tc_searchbox, R.id.tc_ok, R.id.tc_result, R.id.tc_spinner, "G-EUPT"));
	}

	/**
	 * No server is started here, so the request cannot connect. The result must read "ok", and
	 * lookUp still checks that the spinner hides.
	 */
	@Test
	public void unreachableServerKeepsOk() throws Exception {
		assertEquals("ok",
				lookUp(0, R.id.apt_searchbox, R.id.apt_ok, R.id.apt_result, R.id.apt_spinner, "LIRF"));
	}

	@Test
	public void aboutShowsNameAndVersion() {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// This goes through onMenuItemSelected, as a tap on the options panel would, which then
		// reaches onOptionsItemSelected.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_about));
		Dialog about = ShadowDialog.getLatestDialog();
		assertEquals("avt", ((TextView) about.findViewById(R.id.about_appname)).getText().toString());
		assertEquals("version 1.0",
				((TextView) about.findViewById(R.id.about_appversion)).getText().toString());
	}

	private void select(int tab) {
		activity.getActionBar().setSelectedNavigationItem(tab);
		// Idling runs the replace that onTabSelected committed, so the new tab's views can be
		// found straight after.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	// types the code, presses OK and waits until the spinner is hidden again
	private String lookUp(int tab, int searchbox, int ok, int result, int spinner, String code)
			throws InterruptedException {
		select(tab);
		((EditText) activity.findViewById(searchbox)).setText(code);
		activity.findViewById(ok).performClick();
		// The spinner must show right after the click, before any idle.
		assertEquals(View.VISIBLE, activity.findViewById(spinner).getVisibility());
		// The loop waits at most 200 × 50 ms = 10 s. Each pass idles the main looper so posted
		// results can run and hide the spinner.
		for (int i = 0; i < 200 && activity.findViewById(spinner).getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// This fails if the 10 s ran out, and it expects INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, activity.findViewById(spinner).getVisibility());
		return text(result);
	}
}
