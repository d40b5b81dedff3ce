/*
 * Static helpers shared across the app: a connectivity check, string and int preferences in one
 * private file, version lookups, form encoding, a blocking HTTP POST and notification posting.
 * None of them keep state in fields; all persistent state lives in "cmn_pref_file".
 * set_notification ties several of them together. It builds an intent carrying LOAD_URL for
 * MainActivity, and it keeps a rolling notification id through the int get_pref and set_pref pair.
 */
package me.jalrevel.BeirutAirport.classes;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import me.jalrevel.BeirutAirport.MainActivity;
import me.jalrevel.BeirutAirport.R;

/**
 * global functions all over the app.
 */
public class myGlobal {
	/**
	 * Returns true only when there is an active network that is both available and connected.
	 */
	public static boolean is_connected(Context context)
	{
		ConnectivityManager con_manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active_network = con_manager.getActiveNetworkInfo();

		return !(con_manager == null || active_network==null || !active_network.isAvailable() || !active_network.isConnected());
	}

	/**
	 * commit writes synchronously, so the value is stored before this returns; the Integer
	 * overload below differs only in storing an int.
	 */
	public static void set_pref(Context context, String key, String val)
	{
		SharedPreferences pref = context.getSharedPreferences("cmn_pref_file", Context.MODE_PRIVATE);
		SharedPreferences.Editor pref_edit = pref.edit();
		pref_edit.putString(key, val);
		pref_edit.commit();
	}

	public static void set_pref(Context context, String key, Integer val)
	{
		SharedPreferences pref = context.getSharedPreferences("cmn_pref_file", Context.MODE_PRIVATE);
		SharedPreferences.Editor pref_edit = pref.edit();
		pref_edit.putInt(key, val);
		pref_edit.commit();
	}

	/**
	 * Returns "" when the key is missing.
	 */
	public static String get_pref(Context context, String key)
	{
		SharedPreferences pref = context.getSharedPreferences("cmn_pref_file", Context.MODE_PRIVATE);
		return pref.getString(key, "");
	}

	/**
	 * The Boolean argument only selects this overload, and its value is ignored. A missing key
	 * returns Integer.MIN_VALUE, which set_notification treats as no id saved yet.
	 */
	public static Integer get_pref(Context context, String key, Boolean is_int)
	{
		SharedPreferences pref = context.getSharedPreferences("cmn_pref_file", Context.MODE_PRIVATE);
		return pref.getInt(key, Integer.MIN_VALUE);
	}

	/*
	* retrieve application version code
	*/
	public static int get_app_version(Context context)
	{
		// Stays 0 when the package lookup fails.
		int versionCode = 0;

		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return versionCode;
	}

	/*
	* retrieve application version name
	*/
	public static String get_app_version_name(Context context)
	{
		// Stays "" when the package lookup fails.
		String versionName = "";

		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return versionName;
	}

	/*
	* create query string parameters.
	*/
	public static String query_string(String key, String value) {
		// For example, key "a b" and value "x&y" give "a+b=x%26y"; the result is "" only if UTF-8
		// is unsupported.
		String query = "";

		try {
			query = URLEncoder.encode(key, "UTF-8") + "="
					+ URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		return query;
	}

	/*
	* post form data to the server and return the response body, or null on failure.
	*/
	public static String post_db_server(String web_url, String post_data) {
		// Does blocking network I/O, so on Android it must run off the main thread.
		HttpURLConnection conn = null;
		String response_text = null;
		try {
			// Setting up the request
			URL url = new URL(web_url);

			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");

			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

			// Sending request
			DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
			// writeBytes keeps only the low byte of each char, so post_data should already be
			// ASCII, such as the output of query_string.
			wr.writeBytes(post_data);
			wr.flush();
			wr.close();

			// Reading response
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

				StringBuffer response = new StringBuffer();
				String line;

				while ((line = reader.readLine()) != null) {
					// readLine drops line terminators, so a multi-line body comes back joined
					// without newlines.
					response.append(line);
				}
				reader.close();

				response_text = response.toString();
			} else {
				response_text = null;
			}
		} catch (MalformedURLException ex) {
			response_text = null;
		} catch (IOException ex) {
			response_text = null;
		} catch (Exception e) {
			response_text = null;
		}
		finally {
			try{
				// conn is still null if URL parsing failed; the resulting exception is swallowed
				// here.
				conn.disconnect();
			}
			catch (Exception ex) {}
		}

		return response_text;
	}

	/*
	* open activity with url will be loaded.
	*/
	public static void set_notification(Context context, String msg_body, String get_url) {
		// create action then set url to be redirected to.
		Intent click_intent = new Intent(context, MainActivity.class);
		click_intent.putExtra("LOAD_URL", get_url);
		// A random action makes each intent distinct, so FLAG_UPDATE_CURRENT does not overwrite
		// the LOAD_URL of an earlier pending notification that shares request code 0.
		click_intent.setAction("" + Math.random());

		// prepare intent which is triggered if the notification is selected
		PendingIntent content_intent = PendingIntent.getActivity(context, 0, click_intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// build notification
		NotificationCompat.Builder notify_builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(context.getString(R.string.df_app_name))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg_body))
				.setContentText(msg_body)
				.setGroup("WEB_VIEW_NOTIFY_GROUP")
				.setGroupSummary(true)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL);

		// set action to the notification activation
		notify_builder.setContentIntent(content_intent);

		// get last notification id to diff new one.
		int uniq_id = myGlobal.get_pref(context, "notify_unique_last_id", true);
		// no id saved yet reads Integer.MIN_VALUE: start at 1 too.
		if (uniq_id >= 1000 || uniq_id < 0) uniq_id = 0;
		// Ids cycle from 1 to 1000. A stored 7 posts id 8, and a stored 1000 resets to 0 and posts
		// 1, so after 1000 more posts an old notification with the same id is replaced.
		uniq_id++;

		myGlobal.set_pref(context, "notify_unique_last_id", uniq_id);

		// create manager instance to include notification.
		NotificationManager notif_manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// start having the notification to be displayed in the menu with unique id.
		notif_manager.notify(uniq_id, notify_builder.build());
	}
}
