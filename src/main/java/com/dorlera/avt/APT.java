/*
 * Shows a search box, button, spinner and result text; a button press posts the typed text as form
 * field "apt" to a fixed server address and displays the reply. onCreateView caches the views in
 * fields that the click listener and the GetData task read later. It also attaches a
 * keyboard-action listener that logs each action id. GetData sends the request in doInBackground
 * off the UI thread. onPostExecute then runs on the UI thread, hides the spinner and shows the
 * reply, and leaves "ok" on screen if the request failed.
 */
package com.dorlera.avt;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;

/**
 * A fragment representing a section of the app
 * 
 */
public class APT extends Fragment {
	TextView txt_apt_result;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View aptView = inflater.inflate(R.layout.fragment_apt, container, false);
		txt_apt_result = (TextView) aptView.findViewById(R.id.apt_result);
		apt_ok = (Button) aptView.findViewById(R.id.apt_ok);
		apt_search = (EditText) aptView.findViewById(R.id.apt_searchbox);
		apt_spinner = (ProgressBar)aptView.findViewById(R.id.apt_spinner);

		// set default message
		txt_apt_result.setText("decode metar/taf & geo");
		// The spinner stays hidden until a click starts a request; onPostExecute hides it again.
		apt_spinner.setVisibility(View.INVISIBLE);
		
		// define event listener
		apt_ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				txt_apt_result.setText("ok");
				apt_spinner.setVisibility(View.VISIBLE);
				
				// Each click needs a new task, because an AsyncTask instance can run only once;
				// the box's text is read here, before the next line clears it.
				new GetData()
						.execute(new String[] { apt_search.getText().toString() });
				apt_search.setText("");
			}
		});
		
		// Returning true for the Go action marks it as consumed, so the keyboard's default
		// handling is skipped; every other action returns false. This listener only logs, and
		// requests start solely from the button.
		apt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Log.d("actionID", Integer.toString(actionId));
				boolean handled=false;
				if (actionId==EditorInfo.IME_ACTION_GO){
					Log.d("tastiera","Go");
					handled=true;
				}
					
				return handled;
			}
		});
		return aptView;
	}

	Button apt_ok;
	EditText apt_search;
	ProgressBar apt_spinner;

	private class GetData extends AsyncTask<String, String, String> {
		// store results inside
		String result = null;

		@Override
		protected String doInBackground(String... params) {
			// Create a new HttpClient and Post Header
			HttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
					"avt-droid-client(Linux; U; Android; en-gb)");
			// post URL
			HttpPost httppost = new HttpPost(
					"http://avt-server.example/avt/avt.php");
			try {
				// Add your data
				List<NameValuePair> apt = new ArrayList<NameValuePair>(2);
				// The typed text is the only field, so input "ab c" is sent as the body
				// "apt=ab+c", and an empty box sends "apt=".
				apt.add(new BasicNameValuePair("apt", params[0]));

				httppost.setEntity(new UrlEncodedFormEntity(apt));

				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);

				// and read
				result = inputStreamToString(response.getEntity().getContent());

			} catch (ClientProtocolException e) {
				// inform that something bad happened
				Log.d("CProtoEx", "client porot exc");
				// result is assigned only by the try block's last statement, so each catch returns
				// null.
				return result;
			} catch (IOException e) {
				Log.d("IOEx", "IO Exc");
				return result;
			} catch (Exception e) {
				Log.d("gen exc", "generic exception");
				e.printStackTrace();
				return result;
			} finally {
				// release the connection once the reply is read or the request failed
				httpclient.getConnectionManager().shutdown();
			}
			// yes is ok
			Log.d("async", "ok");

			// return string
			return result;
		}

		protected void onPostExecute(String result) {
			apt_spinner.setVisibility(View.INVISIBLE);
			// A null result marks a failed request, and the text then stays "ok".
			if (result != null)
				txt_apt_result.setText(result);
		}

		// this function reads an input stream and returns its lines as a string
		private String inputStreamToString(InputStream is) {
			String line = "";
			String answer = "";
			// readLine drops line endings and each line gets "\n" back, so "a\r\nb" becomes
			// "a\nb\n"; an empty stream gives "", and an IOException mid-read returns the lines
			// read so far.
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			try {
				while ((line = rd.readLine()) != null) {
					answer += line + "\n";
				}
			} catch (IOException e) {
				return answer;
			}
			return answer;
		}
	}
}
