package com.telsavia.supernote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Jobs 10-13: myservice's notification, the floating meter, the settings and the screen. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
	Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void reset() {
		fs.isnotice = true;
		fs.isfloat = true;
		fs.iscpu = false;
		fs.isram = false;
		fs.isfloatviewon = false;
		fs.cpuramresult = null;
	}

	myservice create() {
		return Robolectric.buildService(myservice.class).create().get();
	}

	Notification notification() {
		return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(myservice.STATUS_NOTIFICATION_ID);
	}

	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void notificationShowsTheNewestNoteOrNoNoteAndOpensTheQuickDialog() {
		create();
		assertEquals(ctx.getString(R.string.app_name), notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(ctx.getString(R.string.notice_nonote), notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		note.save(ctx, true, "buy milk");
		assertEquals("buy milk", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertTrue(notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith(" " + ctx.getString(R.string.ClickToAdd)));
		main.modifynote(ctx, "0", "buy bread");
		assertEquals("buy bread", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(note.class.getName(), shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void floatingMeterShowsOpensTheQuickDialogAndMovesAfterALongPress() {
		create();
		View meter = floatview.FloatLineayLayout;
		assertTrue(fs.isfloatviewon);
		assertTrue(((ShadowWindowManagerImpl) Shadow.extract(ctx.getSystemService(Context.WINDOW_SERVICE))).getViews().contains(meter));
		meter.performClick();
		assertEquals(note.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		touch(meter, MotionEvent.ACTION_DOWN, 10, 10);
		meter.performLongClick();
		touch(meter, MotionEvent.ACTION_MOVE, 110, 135);
		touch(meter, MotionEvent.ACTION_UP, 110, 135);
		assertEquals(100, ((WindowManager.LayoutParams) meter.getLayoutParams()).x);
		assertEquals(100, PreferenceManager.getDefaultSharedPreferences(ctx).getInt("windowsx", 0));
		assertEquals(100, PreferenceManager.getDefaultSharedPreferences(ctx).getInt("windowsy", 0));
	}

	@Test
	public void tickFillsTheCpuAndRamRowsWithUsedRamPercent() throws Exception {
		BufferedReader meminfo = new BufferedReader(new FileReader("/proc/meminfo"));
		int total = Integer.parseInt(meminfo.readLine().split("\\s+")[1]) / 1024;
		meminfo.close();
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.availMem = (total / 4) * 1048576L;
		shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("cpu", true).putBoolean("ram", true).commit();
		create();
		for (int i = 0; i < 100 && !floatview.TXT_RAM.getText().toString().endsWith("MB"); i++) {
			Thread.sleep(50);
			idleFor(100);
		}
		assertTrue(floatview.TXT_CPU.getText().toString().endsWith("MHz"));
		assertEquals((total / 4) + "MB", floatview.TXT_RAM.getText().toString());
		assertEquals((total - total / 4) * 100 / total, floatview.Bar_RAM.getProgress());
	}

	@Test
	public void cpuIsUserPlusSystemFromTopsFirstLineAndTopIsEnded() throws Exception {
		File top = new File("target/test-bin/top");
		File pid = new File("target/test-bin/top.pid");
		top.getParentFile().mkdirs();
		// a top still busy with its process list after the first lines
		Files.write(top.toPath(), ("#!/bin/sh\necho $$ > " + pid + "\necho\necho 'User 5%, System 3%, IOW 40%, IRQ 1%'\necho 'PID CPU% NAME'\nexec sleep 30\n").getBytes());
		top.setExecutable(true);
		try {
			assertEquals(8, create().getcpu());
			long running = Long.parseLong(new String(Files.readAllBytes(pid.toPath())).trim());
			for (int i = 0; i < 50 && ProcessHandle.of(running).isPresent(); i++)
				Thread.sleep(20);
			assertFalse(ProcessHandle.of(running).isPresent());
		} finally {
			top.delete();
		}
	}

	@Test
	public void settingsReachTheServiceFlagsAndTheNotificationAtOnce() {
		create();
		PreferenceScreen screen = Robolectric.buildActivity(Setting.class).setup().get().getPreferenceScreen();
		screen.onItemClick(null, null, 0, 0);
		assertFalse(fs.isnotice);
		assertNull(notification());
		screen.onItemClick(null, null, 0, 0);
		assertTrue(fs.isnotice);
		assertNotNull(notification());
		screen.onItemClick(null, null, 1, 0);
		assertFalse(fs.isfloat);
		idleFor(2000);
		assertFalse(fs.isfloatviewon);
		screen.onItemClick(null, null, 2, 0);
		screen.onItemClick(null, null, 3, 0);
		assertTrue(fs.iscpu);
		assertTrue(fs.isram);
	}

	@Test
	public void screenOffStopsTheTickAndScreenOnStartsIt() {
		create();
		ctx.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idleFor(10);
		fs.isfloat = false;
		idleFor(5000);
		assertTrue(fs.isfloatviewon);
		ctx.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idleFor(1500);
		assertFalse(fs.isfloatviewon);
	}
}
