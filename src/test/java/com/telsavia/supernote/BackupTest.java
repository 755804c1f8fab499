/*
 * Robolectric tests of the back activity. A backup needs mounted external storage and writes one
 * file for notes and one for drafts. Files are listed newest first, with names in upper case. A
 * backup can be restored after confirmation, a single file can be deleted, and everything can be
 * cleared. Content is seeded with note.save, and results are read from toasts.
 */
package com.telsavia.supernote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 8: the backup manager. No name here may hold the lower-case word for a memo: back swaps it in paths. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
	Context ctx = RuntimeEnvironment.getApplication();

	int count() {
		// Reads the running count of notes that note.save keeps in the note preferences.
		return ctx.getSharedPreferences("note", Context.MODE_PRIVATE).getInt("count", 0);
	}

	static void click(int which) {
		// Clicks a button on the newest dialog, then drains the main looper so the click's work
		// runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void backupNeedsMountedStorage() {
		// With storage removed, the backup button only shows the needs-storage toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		note.save(ctx, true, "kept");
		back b = Robolectric.buildActivity(back.class).setup().get();
		b.findViewById(R.id.button_back).performClick();
		assertEquals(ctx.getString(R.string.sorryneedsd), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backupListRestoreDeleteAndClearAll() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		back b = Robolectric.buildActivity(back.class).setup().get();
		b.findViewById(R.id.button_back).performClick();
		// Nothing has been saved yet, so the first backup reports there is nothing to back up.
		assertEquals(ctx.getString(R.string.backnoneed), ShadowToast.getTextOfLatestToast());

		note.save(ctx, true, "kept");
		note.save(ctx, false, "a draft");
		b.findViewById(R.id.button_back).performClick();
		File dir = new File(b.filehelper.BackFolder);
		// One note and one draft give two backup files.
		assertEquals(2, dir.list().length);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(ctx.getString(R.string.backupsuccess)));
		// an older backup lists below the new one
		new File(dir, "note20000101000000.xml").createNewFile();
		assertEquals(2, b.showback());
		TableLayout table = b.findViewById(R.id.tableLayout_back);
		TextView oldest = (TextView) ((ViewGroup) ((TableRow) table.getChildAt(2)).getChildAt(0)).getChildAt(1);
		assertTrue(oldest.getText().toString().startsWith("NOTE20000101000000.XML"));

		note.save(ctx, true, "added later");
		// Drafts are cleared so the test can see the restore fill them again.
		ctx.getSharedPreferences("draft", Context.MODE_PRIVATE).edit().clear().commit();
		table.getChildAt(0).performClick();
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(ctx.getString(R.string.recoversuccess), ShadowToast.getTextOfLatestToast());
		// The two current notes are replaced by the single backed-up note, and the one draft comes
		// back.
		assertEquals(1, count());
		assertEquals(1, ctx.getSharedPreferences("draft", Context.MODE_PRIVATE).getInt("count", 0));

		((ViewGroup) ((ViewGroup) ((TableRow) table.getChildAt(0)).getChildAt(0)).getChildAt(2)).getChildAt(0).performClick();
		// Deleting the first row's file leaves one file and two table children.
		assertEquals(1, dir.list().length);
		assertEquals(2, table.getChildCount());

		// Clear-all empties both the backup folder and the table after confirmation.
		b.findViewById(R.id.button_reback).performClick();
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, new File(b.filehelper.BackFolder).list().length);
		assertEquals(0, table.getChildCount());
		assertEquals(ctx.getString(R.string.cleardone), ShadowToast.getTextOfLatestToast());
	}
}
