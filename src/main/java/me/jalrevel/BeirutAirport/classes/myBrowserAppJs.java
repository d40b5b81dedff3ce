/*
 * Lets page JavaScript show its argument as a short toast through the stored context; the WebView
 * argument is not kept.
 */
package me.jalrevel.BeirutAirport.classes;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

public class myBrowserAppJs {
	private Context my_context = null;

	public myBrowserAppJs(Context context, WebView web_view) {
		super();
		// store context locally;
		my_context = context;
	}

	/**
	 * Only annotated methods are callable from page scripts on API 17 and later.
	 */
	@JavascriptInterface
	public void toast_message(String message)
	{
		// show message in popup toast
		Toast toast = Toast.makeText(my_context, message, Toast.LENGTH_SHORT);
		toast.show();
	}
}
