/*
 * Shows a search box, button, spinner and result text; a button press posts the typed text as form
 * field "ac" to a fixed server address and displays the reply. onCreateView caches the views in
 * fields that the click listener and the GetData task read later. GetData sends the request in
 * doInBackground off the UI thread. onPostExecute then runs on the UI thread, hides the spinner
 * and shows the reply, and leaves the placeholder "ok" if the request failed.
 */
package com.dorlera.avt;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
public class AC extends Fragment {
	TextView txt_ac_result;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View acView = inflater.inflate(R.layout.fragment_ac, container, false);
		txt_ac_result = (TextView) acView.findViewById(R.id.ac_result);
		ac_ok = (Button) acView.findViewById(R.id.ac_ok);
		ac_search = (EditText) acView.findViewById(R.id.ac_searchbox);
		ac_spinner = (ProgressBar)acView.findViewById(R.id.ac_spinner);

		// set default message
		txt_ac_result.setText("decode Airraft type");
		ac_spinner.setVisibility(View.INVISIBLE);
		
		// define event listener
		ac_ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				txt_ac_result.setText("ok");
				ac_spinner.setVisibility(View.VISIBLE);
				
				// Each click needs a new task, because an AsyncTask instance can run only once;
				// the box's text is read here, before the next line clears it.
				new GetData()
						.execute(new String[] { ac_search.getText().toString() });
				ac_search.setText("");
			}
		});
		return acView;
	}

	Button ac_ok;
	EditText ac_search;
	ProgressBar ac_spinner;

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
				List<NameValuePair> ac = new ArrayList<NameValuePair>(2);
				// The typed text is the only field, so input "ab c" is sent as the body "ac=ab+c",
				// and an empty box sends "ac=".
				ac.add(new BasicNameValuePair("ac", params[0]));

				httppost.setEntity(new UrlEncodedFormEntity(ac));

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
			ac_spinner.setVisibility(View.INVISIBLE);
			// A null result marks a failed request, and the text then stays "ok".
			if (result != null)
				txt_ac_result.setText(result);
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
