package me.jalrevel.BeirutAirport.classes;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import me.jalrevel.BeirutAirport.MainActivity;
import me.jalrevel.BeirutAirport.R;

public class myWebViewClient extends WebViewClient {
	private Context my_context = null;
	private MainActivity main_activity = null;
	private ProgressDialog browser_progress = null;

	public myWebViewClient(Context context, ProgressDialog progress_dialog) {
		super();
		my_context = context;
		main_activity = (MainActivity)context;
		browser_progress = progress_dialog;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		try {
			if (browser_progress != null) {
				browser_progress.setMessage(my_context.getString(R.string.df_loading)); //set the message
				browser_progress.show();                          //show progress dialog
			}
		}
		catch (Exception ex) {
		}

		main_activity.set_webview_url(url);

		super.onPageStarted(view, url, favicon);
	}

	//onPageFinished will wait until every data is loaded from the website.
	@Override
	public void onPageFinished(WebView view, String url) {
		try {
			if (browser_progress != null && browser_progress.isShowing()) {
				browser_progress.dismiss();
			}
		}
		catch (Exception ex){
			// problem in dismissing dialog.
		}

		super.onPageFinished(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		view.loadUrl(my_context.getString(R.string.val_error_url));
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// update cache mode and reload if changed.
		int old_cache_mode = view.getSettings().getCacheMode();
		view.getSettings().setCacheMode(myGlobal.is_connected(my_context) ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_CACHE_ONLY);
		if (old_cache_mode != view.getSettings().getCacheMode())
		{
			view.loadUrl(url);
		}
		else {
			// handel local urls only.
			if (url != null) {
				// parse URL
				Uri uri = Uri.parse(url);

				// keep urls of the airport host inside the webview
				if (uri.getHost() != null && (uri.getHost().equals("beirutairport.gov.lb") || uri.getHost().endsWith(".beirutairport.gov.lb"))) {
					// open in same activity.
					return false;
				}
				else {
					try {
						// create intent to open url in other activity.
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);

						// open new activity.
						main_activity.startActivity(intent);
					}
					catch (Exception ex) {
						// cannot open new activity.
					}
				}
			}
		}

		// the url is handled here, the webview does not load it.
		return true;
	}
}
