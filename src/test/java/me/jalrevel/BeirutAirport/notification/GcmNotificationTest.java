/*
 * Checks the push-notification flow under Robolectric. It covers the early false answers from
 * init_gcm, registration through register_app_in_bg against RegisterServer with the id kept in
 * preferences, and RECEIVE broadcasts that GcmNotificationIntentReceive turns into notifications
 * opening MainActivity. Background tasks run inline through the overridden AsyncTask executor.
 * Services are driven by calling onHandleIntent directly, so every assert sees a finished result.
 * Tests set stored preferences such as the saved app version and the last notification id through
 * myGlobal.set_pref to reach edge cases.
 */
package me.jalrevel.BeirutAirport.notification;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PowerManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

import me.jalrevel.BeirutAirport.MainActivity;
import me.jalrevel.BeirutAirport.classes.myGlobal;
import register_server.RegisterServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GcmNotificationTest {
	private static final String AIRPORT_PAGE = "https://www.beirutairport.gov.lb/flights";
	private final Application app = RuntimeEnvironment.getApplication();

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Builds the broadcast addressed to this package by category. message_type selects the branch
	 * the receive service takes, and url becomes LOAD_URL in the notification's click intent.
	 */
	private Intent push(String message_type) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("message_type", message_type).putExtra("title", "ME 201 landed").putExtra("url", AIRPORT_PAGE);
	}

	@Test
	public void init_answers_false_offline_and_without_play_services_with_a_dialog() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored for the second half of the test.
		android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// Offline, init_gcm answers false and shows no dialog.
		assertFalse(GcmNotificationGlobal.init_gcm(activity));
		assertNull(ShadowDialog.getLatestDialog());

		shadowOf(connectivity).setActiveNetworkInfo(online);
		// Online, without Play services it still answers false, but now shows a dialog.
		assertFalse(GcmNotificationGlobal.init_gcm(activity));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void registration_is_saved_only_when_the_server_accepts_and_redone_after_an_update() throws Exception {
		// Runs every AsyncTask on the calling thread, so register_app_in_bg has finished by the
		// time it returns and the asserts need no waiting.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The registration sends this account as the email, and the server records it against the
		// id.
		shadowOf(AccountManager.get(app)).addAccount(new Account("traveller@example.com", "com.google"));

		// no server: five tries, nothing saved
		GcmNotificationGlobal.register_app_in_bg(app);
		assertEquals("", GcmNotificationGlobal.get_saved_app_regid(app));

		HttpServer server = RegisterServer.start();
		try {
			// RegisterServer answers 0 for an empty reg_id, so saving an empty id reports false.
			assertFalse(GcmNotificationGlobal.save_reg_id_db_server(app, ""));
			GcmNotificationGlobal.register_app_in_bg(app);
		}
		finally {
			// stop(0) frees localhost:8080 at once, even when a call above throws, so later runs
			// can start the server again.
			server.stop(0);
		}
		String reg_id = GcmNotificationGlobal.get_saved_app_regid(app);
		assertEquals("traveller@example.com", RegisterServer.registrations.get(reg_id));
		assertEquals(1, RegisterServer.registrations.size());

		// A saved version one below the current one makes the stored id stale, so
		// get_saved_app_regid answers empty.
		myGlobal.set_pref(app, "gcm_saved_app_ver", myGlobal.get_app_version(app) - 1);
		assertEquals("", GcmNotificationGlobal.get_saved_app_regid(app));
	}

	@Test
	public void push_message_posts_a_notification_that_opens_the_url() throws Exception {
		app.sendBroadcast(push("gcm"));
		// Idling the main looper delivers the broadcast; its receiver starts the service and takes
		// a wake lock.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmNotificationIntentReceive.class.getName(), started.getComponent().getClassName());
		PowerManager.WakeLock wake_lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wake_lock.isHeld());

		Robolectric.buildService(GcmNotificationIntentReceive.class, started).create().get().onHandleIntent(started);
		// Handling the intent releases the receiver's wake lock, so the lock is held only while
		// the message is processed.
		assertFalse(wake_lock.isHeld());
		Notification notification = notifications().getNotification(1);
		Intent click = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), click.getComponent().getClassName());
		assertEquals(AIRPORT_PAGE, click.getStringExtra("LOAD_URL"));
	}

	@Test
	public void send_error_posts_nothing_and_ids_run_from_1_to_1000() {
		GcmNotificationIntentReceive service = Robolectric.buildService(GcmNotificationIntentReceive.class).create().get();
		service.onHandleIntent(push("send_error"));
		// A send_error message posts no notification.
		assertEquals(0, notifications().size());

		// After 1000 the next id wraps to 1, so ids stay within 1..1000.
		myGlobal.set_pref(app, "notify_unique_last_id", 1000);
		service.onHandleIntent(push("gcm"));
		assertNotNull(notifications().getNotification(1));
	}
}
