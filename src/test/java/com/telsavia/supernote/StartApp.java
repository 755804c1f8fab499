package com.telsavia.supernote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.AdServer;

/**
 * Starts the app on its host (Robolectric) as a phone would and prints what a person sees:
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		AdServer server = new AdServer(new String(Files.readAllBytes(Paths.get("stubs/adserver.json")), "UTF-8"));
		try {
			main activity = Robolectric.buildActivity(main.class).setup().get();
			if (shadowOf(activity).getNextStartedService() != null) {
				Robolectric.buildService(myservice.class).create();
			}
			for (int i = 0; i < 40; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
			TabHost tabs = activity.getTabHost();
			System.out.println("== " + activity.getTitle() + " ==");
			for (String tag : new String[] { "Tab1", "Tab2", "Tab3", "Tab4" }) {
				System.out.println((tag.equals(tabs.getCurrentTabTag()) ? "[*] " : "[ ] ") + shadowOf(shadowOf(tabs).getSpecByTag(tag)).getIndicatorLabel());
			}
			print(activity.findViewById(shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentViewId()), "  ");
			System.out.println("-- banner (" + (main.adsMogoLayoutCode.getChildCount() > 0 ? "showing" : "empty") + ") --");
			print(main.adsMogoLayoutCode, "  ");
			Notification n = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(myservice.STATUS_NOTIFICATION_ID);
			System.out.println("-- status bar: " + (n == null ? "none" : n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT)));
			System.out.println("-- floating meter: " + (fs.isfloatviewon ? "shown" : "hidden"));
		} finally {
			server.stop();
		}
	}

	private static void print(View v, String indent) {
		System.out.println(indent + v.getClass().getSimpleName() + (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : ""));
		if (v instanceof ViewGroup && !(v instanceof TextView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
