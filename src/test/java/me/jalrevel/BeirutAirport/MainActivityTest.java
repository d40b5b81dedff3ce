/*
 * Drives SplashScreen and MainActivity under Robolectric and checks the in-app browser through
 * shadows: the URL its WebView loads and its settings, how the WebViewClient routes links, the
 * loading dialog, back navigation, the options menu, the page-script bridge and state restore.
 * Each test builds a fresh activity, then calls client callbacks or menu items directly rather
 * than loading real pages. The asserts read what the shadows record: the last loaded URL, history,
 * reload and goBack counts, and the intents the code started. go_offline clears the active network
 * so tests can reach the offline and cache-only paths.
 */
package me.jalrevel.BeirutAirport;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import me.jalrevel.BeirutAirport.classes.myBrowserAppJs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final String AIRPORT_PAGE = "https://www.beirutairport.gov.lb/flights";
	private static final String OTHER_PAGE = "https://example.com/";
	/**
	 * Shared by the helpers; its shadow queues every activity the code under test starts, and
	 * next_started pops one entry per call.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private MainActivity start(Intent intent) {
		// setup() runs the activity through create, start and resume, so the WebView has already
		// been configured and has loaded before any assert; a null intent means a launch without
		// LOAD_URL.
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private void go_offline() {
		// With no active network info, getActiveNetworkInfo returns null, which the offline tests
		// expect the activity to treat as no connection; this holds for the rest of the test.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private WebViewClient client(MainActivity main) {
		// Tests call the returned client's callbacks themselves, as if the WebView had fired them.
		return shadowOf(main.web_browser).getWebViewClient();
	}

	private Intent next_started() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void splash_shows_then_opens_main_after_two_seconds() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// One child under the content frame shows that the splash set a content view of its own.
		assertEquals(1, ((ViewGroup) splash.findViewById(android.R.id.content)).getChildCount());
		assertNull(next_started());

		Intent next = null;
		// Polls in real time in 100 ms steps, up to 50 × 100 ms = 5 s, and stops early once
		// MainActivity has been started and the splash is finishing. next is kept once found
		// because getNextStartedActivity removes the intent from the queue.
		for (int i = 0; i < 50 && (next == null || !splash.isFinishing()); i++) {
			Thread.sleep(100);
			if (next == null)
				next = next_started();
		}
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void opens_the_airport_site_with_its_settings() {
		WebView web = start(null).web_browser;
		WebSettings settings = web.getSettings();
		assertEquals(app.getString(R.string.val_browser_url), shadowOf(web).getLastLoadedUrl());
		assertTrue(settings.getJavaScriptEnabled());
		assertTrue(settings.getDomStorageEnabled());
		assertTrue(settings.supportZoom());
		// The suffix is compared exactly, including its leading and trailing spaces.
		assertTrue(settings.getUserAgentString().endsWith(" (OTC-APP-WEBVIEW JalreVel-Android-App) "));
		assertTrue(shadowOf(web).getJavascriptInterface("otc_app_js") instanceof myBrowserAppJs);
		assertEquals(WebSettings.LOAD_DEFAULT, settings.getCacheMode());
	}

	@Test
	public void offline_start_warns_and_reads_the_cache() {
		go_offline();
		MainActivity main = start(null);
		assertEquals(app.getString(R.string.df_no_internet), ShadowToast.getTextOfLatestToast());
		assertEquals(WebSettings.LOAD_CACHE_ONLY, main.web_browser.getSettings().getCacheMode());
	}

	@Test
	public void handed_url_loads_when_of_the_airport_else_goes_out() {
		MainActivity main = start(new Intent().putExtra("LOAD_URL", AIRPORT_PAGE));
		assertEquals(AIRPORT_PAGE, shadowOf(main.web_browser).getLastLoadedUrl());

		// This host begins with the airport domain but belongs to example.com, so a prefix or
		// contains check would keep it in the app. The test expects the home URL to load instead
		// and the link to go out through an ACTION_VIEW intent.
		String look_alike = "https://beirutairport.gov.lb.example.com/";
		main = start(new Intent().putExtra("LOAD_URL", look_alike));
		assertEquals(app.getString(R.string.val_browser_url), shadowOf(main.web_browser).getLastLoadedUrl());
		Intent view = next_started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(look_alike), view.getData());
	}

	@Test
	public void site_links_stay_others_go_out_and_connectivity_change_reloads() {
		MainActivity main = start(null);
		WebView web = main.web_browser;
		assertFalse(client(main).shouldOverrideUrlLoading(web, AIRPORT_PAGE));

		assertTrue(client(main).shouldOverrideUrlLoading(web, OTHER_PAGE));
		assertEquals(Uri.parse(OTHER_PAGE), next_started().getData());
		// This host ends with the airport domain text without a dot before it, so a plain endsWith
		// on the host would keep it in the app.
		String look_alike = "https://notbeirutairport.gov.lb/";
		assertTrue(client(main).shouldOverrideUrlLoading(web, look_alike));
		assertEquals(Uri.parse(look_alike), next_started().getData());

		go_offline();
		// Offline, even an airport link is overridden: the client returns true, switches to
		// LOAD_CACHE_ONLY and loads the URL itself.
		assertTrue(client(main).shouldOverrideUrlLoading(web, AIRPORT_PAGE));
		assertEquals(WebSettings.LOAD_CACHE_ONLY, web.getSettings().getCacheMode());
		assertEquals(AIRPORT_PAGE, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void loading_dialog_shows_while_loading_and_goes_when_done_or_paused() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// Firing onPageStarted by hand is expected to open the ProgressDialog and to record the
		// URL that get_webview_url returns.
		client(main).onPageStarted(main.web_browser, AIRPORT_PAGE, null);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals(app.getString(R.string.df_loading), shadowOf(progress).getMessage().toString());
		assertEquals(AIRPORT_PAGE, main.get_webview_url());

		client(main).onPageFinished(main.web_browser, AIRPORT_PAGE);
		assertFalse(progress.isShowing());

		client(main).onPageStarted(main.web_browser, AIRPORT_PAGE, null);
		// Pausing while a page is still loading must dismiss the dialog as well.
		controller.pause();
		assertFalse(progress.isShowing());
	}

	@Test
	public void page_error_shows_the_shipped_error_page() throws Exception {
		MainActivity main = start(null);
		client(main).onReceivedError(main.web_browser, WebViewClient.ERROR_HOST_LOOKUP, "lookup", AIRPORT_PAGE);
		String error_url = app.getString(R.string.val_error_url);
		assertEquals(error_url, shadowOf(main.web_browser).getLastLoadedUrl());
		// Opening the asset checks that the error URL points at a file shipped in assets. open
		// throws IOException when the file is absent, which fails the test. The replace leaves the
		// path relative to the asset root.
		app.getAssets().open(error_url.replace("file:///android_asset/", "")).close();
	}

	@Test
	public void back_goes_back_twice_from_the_error_page_and_leaves_without_history() {
		MainActivity main = start(null);
		WebView web = main.web_browser;
		// History is home, airport page, error page.
		shadowOf(web).pushEntryToHistory(app.getString(R.string.val_browser_url));
		shadowOf(web).pushEntryToHistory(AIRPORT_PAGE);
		shadowOf(web).pushEntryToHistory(app.getString(R.string.val_error_url));
		// One press on the error page skips the page that failed as well and lands on home, two
		// steps back.
		main.onBackPressed();
		assertEquals(app.getString(R.string.val_browser_url), web.copyBackForwardList().getCurrentItem().getUrl());

		shadowOf(web).pushEntryToHistory(AIRPORT_PAGE);
		// From an ordinary page one press goes back a single step, again to home, and the activity
		// stays open.
		main.onBackPressed();
		assertEquals(app.getString(R.string.val_browser_url), web.copyBackForwardList().getCurrentItem().getUrl());
		assertFalse(main.isFinishing());

		// Home is now the first entry, so with nothing to go back to the press finishes the
		// activity.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void menu_goes_home_refreshes_shows_about_and_exits() {
		MainActivity main = start(null);
		WebView web = main.web_browser;
		web.loadUrl(AIRPORT_PAGE);
		shadowOf(main).clickMenuItem(R.id.action_home);
		assertEquals(app.getString(R.string.val_browser_url), shadowOf(web).getLastLoadedUrl());

		client(main).onPageStarted(web, AIRPORT_PAGE, null);
		shadowOf(main).clickMenuItem(R.id.action_refresh);
		// On a normal page, refresh reloads once.
		assertEquals(1, shadowOf(web).getReloadInvocations());

		shadowOf(web).pushEntryToHistory(AIRPORT_PAGE);
		shadowOf(web).pushEntryToHistory(app.getString(R.string.val_error_url));
		// When the current page is the error URL, refresh goes back once instead of reloading, so
		// the reload count stays at the 1 from before.
		client(main).onPageStarted(web, app.getString(R.string.val_error_url), null);
		shadowOf(main).clickMenuItem(R.id.action_refresh);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertEquals(1, shadowOf(web).getReloadInvocations());

		shadowOf(main).clickMenuItem(R.id.action_about);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		// The about text is the resource formatted with the version name, which the test expects
		// to be "1.0".
		assertEquals(app.getString(R.string.df_about_description, "1.0"), shadowOf(about).getMessage().toString());

		shadowOf(main).clickMenuItem(R.id.action_exit);
		assertTrue(main.isFinishing());
	}

	@Test
	public void page_script_shows_a_toast() {
		MainActivity main = start(null);
		((myBrowserAppJs) shadowOf(main.web_browser).getJavascriptInterface("otc_app_js")).toast_message("Flight landed");
		assertEquals("Flight landed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rotation_keeps_the_page() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The pushed entry must survive saveInstanceState and a new activity built from that
		// bundle, as after a rotation.
		shadowOf(controller.get().web_browser).pushEntryToHistory(AIRPORT_PAGE);
		Bundle state = new Bundle();
		controller.saveInstanceState(state);

		MainActivity rotated = Robolectric.buildActivity(MainActivity.class).setup(state).get();
		assertEquals(AIRPORT_PAGE, rotated.web_browser.copyBackForwardList().getCurrentItem().getUrl());
	}
}
