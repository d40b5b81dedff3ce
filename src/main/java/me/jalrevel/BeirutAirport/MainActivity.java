/*
 * Hosts a WebView that shows the airport site. The WebView has JavaScript, DOM storage and zoom
 * turned on, a marker is added to its user agent, and its cache mode is picked from connectivity.
 * On create it loads the home URL resource, unless the intent extra "LOAD_URL" names an http or
 * https page on the airport host; other hosts are handed to an external viewer. myWebViewClient
 * reports each started URL through set_webview_url. Reload and back handling compare that URL
 * against the error page URL. The back button, the menu and saved state all act on the one
 * web_browser field.
 */
package me.jalrevel.BeirutAirport;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import me.jalrevel.BeirutAirport.classes.myBrowserAppJs;
import me.jalrevel.BeirutAirport.classes.myGlobal;
import me.jalrevel.BeirutAirport.classes.myWebViewClient;
import me.jalrevel.BeirutAirport.notification.GcmNotificationGlobal;

public class MainActivity extends AppCompatActivity {
	/**
	 * Set up once in onCreate; onBackPressed and onOptionsItemSelected dereference it without a
	 * null check.
	 */
	public WebView web_browser = null;
	/**
	 * The same dialog object is handed to myWebViewClient, which shows it when a page starts and
	 * dismisses it when the page finishes.
	 */
	public ProgressDialog browser_progress = null;
	
	/**
	 * Last URL reported by myWebViewClient.onPageStarted; it stays null until the first page
	 * starts.
	 */
	private String web_url = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

	    String load_url = null;
	    // Always true on a fresh instance because the field starts null, so load_url defaults to
	    // the home page.
	    if (web_browser == null)
	    {
		    // init dialogs
		    browser_progress = new ProgressDialog(this);

		    web_browser = findViewById(R.id.web_browser);

		    // The client casts this context to MainActivity to call set_webview_url, so it must be
		    // given this activity.
		    web_browser.setWebViewClient(new myWebViewClient(this, browser_progress));

		    // this let the webview open "alert box"
		    web_browser.setWebChromeClient(new WebChromeClient());

		    WebSettings browser_settings = web_browser.getSettings();
		    browser_settings.setJavaScriptEnabled(true);
		    browser_settings.setJavaScriptCanOpenWindowsAutomatically(true);
		    browser_settings.setDomStorageEnabled(true);
		    browser_settings.setSupportZoom(true);
            browser_settings.setBuiltInZoomControls(true);

		    // set javascript webkit functions
		    web_browser.addJavascriptInterface(new myBrowserAppJs(this, web_browser), "otc_app_js");

		    // update the web view user agent
		    String user_agent_str = " (OTC-APP-WEBVIEW JalreVel-Android-App) ";
		    // Before API 17 the static getDefaultUserAgent is unavailable, so the current string
		    // is read and the marker is appended only if it is absent.
		    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			    String default_ua = browser_settings.getUserAgentString();
			    if (!default_ua.contains(user_agent_str))
				    default_ua += user_agent_str;
			    browser_settings.setUserAgentString(default_ua);
		    }
		    else{
			    browser_settings.setUserAgentString(WebSettings.getDefaultUserAgent(this) + user_agent_str);
		    }

		    browser_settings.setAppCachePath(this.getCacheDir().getAbsolutePath());
		    browser_settings.setAllowFileAccess(true);
		    browser_settings.setAppCacheEnabled(true);

		    // if connected default mode, with no connection cache only
		    browser_settings.setCacheMode(myGlobal.is_connected(this) ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_CACHE_ONLY);

		    load_url = this.getString(R.string.val_browser_url);
	    }

	    // The extras must exist and hold the key, and the value must be non-null, before the value
	    // is used.
	    if (getIntent().getExtras() != null)
     		if (getIntent().getExtras().containsKey("LOAD_URL"))
			    if (getIntent().getExtras().getString("LOAD_URL") != null)
			    {
				    String extra_url = getIntent().getExtras().getString("LOAD_URL");
				    if (is_airport_url(extra_url))
					    load_url = extra_url;
				    else
				    {
					    // A failure to start the viewer, such as no app handling the URI, is
					    // ignored.
					    try {
						    // urls of other hosts open in other activity.
						    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(extra_url)));
					    }
					    catch (Exception ex) {
						    // cannot open new activity.
					    }
				    }
			    }

	    if (load_url != null)
		    web_browser.loadUrl(load_url);


	    // Only shows a toast when offline; the is_first_try flag is never read.
	    try_connection(true);

	    GcmNotificationGlobal.init_gcm(this);
    }

	@Override
	protected void onPause() {
		// Once nulled, the field is not recreated, but myWebViewClient still holds the same dialog
		// and can show it on the next page start.
		if (browser_progress != null) {
			browser_progress.dismiss();
			browser_progress = null;
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private static boolean is_airport_url(String url)
	{
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if (scheme == null || host == null)
			return false;
		scheme = scheme.toLowerCase();
		host = host.toLowerCase();
		return (scheme.equals("http") || scheme.equals("https"))
				&& (host.equals("beirutairport.gov.lb") || host.endsWith(".beirutairport.gov.lb"));
	}

	public void set_webview_url(String url)
	{
		web_url = url;
	}

	public String get_webview_url()
	{
		return web_url;
	}

	/**
	 * On the error page with history behind it, this goes back one entry instead of reloading the
	 * error page. Nothing happens before a URL has been recorded.
	 */
	private void webview_reload()
	{
		if (web_browser != null && get_webview_url() != null)
			if (web_browser.canGoBack() && get_webview_url().equals(this.getString(R.string.val_error_url)))
				web_browser.goBack();
			else
				web_browser.reload();
	}

	private void try_connection(Boolean is_first_try)
	{
		if (!myGlobal.is_connected(this))
		{
			Toast.makeText(this, R.string.df_no_internet, Toast.LENGTH_SHORT).show();
		}
	}

    @Override
    public void onBackPressed() { //Capturing the BACK button, change webView to go back if there is history
	    if (web_browser.canGoBack())
	    {
		    /**
		     * check if the address bar is in error url, then go back twice (or
		     * leave when no page is before the failed one), else just go back.
		     */

		    WebBackForwardList h = web_browser.copyBackForwardList();
		    // The current entry is the error page when myWebViewClient.onReceivedError has loaded
		    // it.
		    String last_url = h.getCurrentItem().getUrl();

		    if (last_url.equals(this.getString(R.string.val_error_url)))
		    {
			    // With history [home, failed, error] at index 2, this jumps back to home; at index
			    // 1 there is no page before the failed one, so the activity finishes.
			    if (h.getCurrentIndex() >= 2)
				    web_browser.goBackOrForward(-2);
			    else
				    super.onBackPressed();
		    }
		    else
			    web_browser.goBack();
	    }
        else
	        super.onBackPressed();   // finish the activity
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Writes the WebView's back and forward history into the same bundle, so that
		// onRestoreInstanceState can rebuild it.
		if (web_browser != null)
			web_browser.saveState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// This runs after onCreate has already started loading a URL; restoreState then replaces
		// that with the saved history.
		if (web_browser != null)
			web_browser.restoreState(savedInstanceState);
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

	    // Each matched item returns true as handled; other ids fall through to the superclass.
	    if (id == R.id.action_home) {
		    web_browser.loadUrl(this.getString(R.string.val_browser_url));
	    } else if (id == R.id.action_refresh) {
		    webview_reload();
	    } else if (id == R.id.action_about) {
		    String app_vrsn = myGlobal.get_app_version_name(this);
		    // The version name fills the format placeholder in the about description resource.
		    String about_desc = String.format(this.getString(R.string.df_about_description), app_vrsn);
		    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		    alertDialog.setTitle(R.string.df_action_about);
		    alertDialog.setMessage(about_desc);
		    alertDialog.setCancelable(false);
		    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Ok",
				    new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
						    dialog.dismiss();
					    }
				    });
		    alertDialog.show();
	    } else if (id == R.id.action_exit) {
		    finish();
	    }
	    else
		    return super.onOptionsItemSelected(item);

        return true;
    }
}
