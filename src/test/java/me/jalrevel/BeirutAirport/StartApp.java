package me.jalrevel.BeirutAirport;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.jalrevel.BeirutAirport.notification.GcmNotificationGlobal;

import static org.robolectric.Shadows.shadowOf;

/**
 * README's start command (mvn test -Dtest=StartApp#start): starts the launcher activity that the
 * manifest names, as Android does, then the activity it opens, and prints the main screen.
 * StartApp#register registers for push against the running stubs/ server, which this device,
 * having no Play services, does not do on its own.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
		System.out.println("launcher activity: " + launcher.activityInfo.name);
		Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup();

		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) == null)
			Thread.sleep(100);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		System.out.println("main screen: " + main.getClass().getName());
		System.out.println("  title: " + main.getTitle());
		System.out.println("  web_browser loaded: " + shadowOf(main.web_browser).getLastLoadedUrl());
		MenuBuilder menu = new MenuBuilder(main);
		main.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			System.out.println("  menu item: " + menu.getItem(i).getTitle());
	}

	@Test
	public void register() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(AccountManager.get(app)).addAccount(new Account("traveller@example.com", "com.google"));
		GcmNotificationGlobal.register_app_in_bg(app);
		for (int i = 0; i < 100 && GcmNotificationGlobal.get_saved_app_regid(app).isEmpty(); i++)
			Thread.sleep(100);
		System.out.println("saved reg_id: " + GcmNotificationGlobal.get_saved_app_regid(app));
	}
}
