/*
 * Robolectric tests of main's four tabs and its options menu. They cover restoring the last tab
 * and starting the service, saving a note, keeping a draft, copying, editing and deleting rows,
 * moving a draft into notes, search, the menu items, and row colours by date. Data is seeded with
 * note.save, or by writing the note preferences directly as numbered "timestamp, newline, body"
 * strings plus a count.
 */
package com.telsavia.supernote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-7: the four tabs of main and its options menu. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void reset() {
		// fs's static fields outlive each test, so they are reset here.
		fs.curpage = "";
		fs.isnotice = true;
	}

	ActivityController<main> start(String tab) {
		// TabLoad selects the tab that main opens on, so it is written before the activity is
		// built.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("TabLoad", tab).commit();
		return Robolectric.buildActivity(main.class).setup();
	}

	main open(String tab) {
		return start(tab).get();
	}

	SharedPreferences prefs(String name) {
		return ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	String draft() {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getString("draft", "");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	// a list row: TableRow > LinearLayout > LinearLayout(body, time) [, delete button]
	static TableRow row(main m, int table, int i) {
		return (TableRow) ((TableLayout) m.findViewById(table)).getChildAt(i * 2);
	}

	static String body(TableRow row) {
		// Returns the first text of the inner layout, which is the note body without its
		// timestamp.
		return ((TextView) ((ViewGroup) ((ViewGroup) row.getChildAt(0)).getChildAt(0)).getChildAt(0)).getText().toString();
	}

	@Test
	public void startShowsFourTabsRestoresTheLastAndStartsTheService() {
		main m = open("Tab3");
		// Tab3 was stored as TabLoad, so it is the tab that opens.
		assertEquals("Tab3", m.getTabHost().getCurrentTabTag());
		for (String tag : new String[] { "Tab1", "Tab2", "Tab3", "Tab4" })
			assertNotNull(shadowOf(m.getTabHost()).getSpecByTag(tag));
		// Opening main starts myservice.
		assertEquals(myservice.class.getName(), shadowOf(m).getNextStartedService().getComponent().getClassName());
		m.getTabHost().setCurrentTabByTag("Tab2");
		// Switching tabs writes the new tab back to TabLoad.
		assertEquals("Tab2", PreferenceManager.getDefaultSharedPreferences(ctx).getString("TabLoad", ""));
	}

	@Test
	public void saveStoresTimestampAndBodyAndEmptySavesNothing() {
		main m = open("Tab4");
		EditText add = m.findViewById(R.id.editText_add);
		// Saving with an empty box adds nothing.
		m.findViewById(R.id.button1).performClick();
		assertEquals(0, prefs("note").getInt("count", 0));
		add.setText("buy milk");
		m.findViewById(R.id.button1).performClick();
		assertEquals(1, prefs("note").getInt("count", 0));
		// Stored under key "0" as timestamp, newline, body. The box is then emptied and a toast
		// confirms the save.
		assertTrue(prefs("note").getString("0", "").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\nbuy milk"));
		assertEquals("", add.getText().toString());
		assertEquals(ctx.getString(R.string.savesuccess), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void draftIsKeptWhenLeavingOrPausingAndClearEmptiesIt() {
		ActivityController<main> c = start("Tab4");
		main m = c.get();
		EditText add = m.findViewById(R.id.editText_add);
		add.setText("half a thought");
		// Leaving Tab4 keeps the unsaved text as the draft. Returning restores it even after the
		// box was emptied.
		m.getTabHost().setCurrentTabByTag("Tab1");
		assertEquals("half a thought", draft());
		add.setText("");
		m.getTabHost().setCurrentTabByTag("Tab4");
		assertEquals("half a thought", add.getText().toString());
		add.setText("more");
		// Pausing the activity also stores the draft.
		c.pause();
		assertEquals("more", draft());
		// button3 clears both the box and the stored draft.
		m.findViewById(R.id.button3).performClick();
		assertEquals("", add.getText().toString());
		assertEquals("", draft());
	}

	@Test
	public void listTapCopiesAndLongPressEditsOrDeletes() {
		note.save(ctx, true, "first");
		note.save(ctx, true, "second");
		main m = open("Tab1");
		// The newest note is listed first.
		assertEquals("second", body(row(m, R.id.tableLayout1, 0)));
		assertEquals("first", body(row(m, R.id.tableLayout1, 1)));
		// Tapping a row copies its body to the clipboard.
		row(m, R.id.tableLayout1, 1).performClick();
		assertEquals("first", ((ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		row(m, R.id.tableLayout1, 1).performLongClick();
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		EditText box = edit.findViewById(R.id.editnote_edit);
		assertEquals("first", box.getText().toString());
		// An empty edit is refused with a toast, and the note keeps its old body.
		box.setText("");
		click(edit, AlertDialog.BUTTON_POSITIVE);
		assertEquals(ctx.getString(R.string.editempty), ShadowToast.getTextOfLatestToast());
		assertTrue(prefs("note").getString("0", "").endsWith("\nfirst"));

		row(m, R.id.tableLayout1, 1).performLongClick();
		edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) edit.findViewById(R.id.editnote_edit)).setText("first, edited");
		click(edit, AlertDialog.BUTTON_POSITIVE);
		assertTrue(prefs("note").getString("0", "").endsWith("\nfirst, edited"));
		// Editing rewrites key "0" in place and leaves the count at 2.
		assertEquals(2, prefs("note").getInt("count", 0));

		row(m, R.id.tableLayout1, 0).performLongClick();
		// The negative button deletes. Key "1" is emptied rather than removed, and only one row,
		// two table children, remains.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("", prefs("note").getString("1", "x"));
		assertEquals(2, ((TableLayout) m.findViewById(R.id.tableLayout1)).getChildCount());
	}

	@Test
	public void draftRowsDeleteAndLongPressSaveMovesADraftIntoNotes() {
		note.save(ctx, false, "draft one");
		note.save(ctx, false, "draft two");
		main m = open("Tab2");
		TableRow newest = row(m, R.id.tableLayout2, 0);
		assertEquals("draft two", body(newest));
		((ViewGroup) ((ViewGroup) newest.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
		// The delete button in the newest draft row empties key "1" and removes the view tagged
		// note1.
		assertEquals("", prefs("draft").getString("1", "x"));
		assertNull(m.findViewById(R.id.tableLayout2).findViewWithTag("note1"));

		// Rows are tagged "note" plus their index. Long-pressing draft 0 and confirming moves it
		// into the notes.
		m.findViewById(R.id.tableLayout2).findViewWithTag("note0").performLongClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("", prefs("draft").getString("0", "x"));
		assertTrue(prefs("note").getString("0", "").endsWith("\ndraft one"));
		assertEquals(ctx.getString(R.string.drafttonote), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((TableLayout) m.findViewById(R.id.tableLayout2)).getChildCount());
	}

	@Test
	public void searchFindsNotesAndDraftsOrSaysNoneFound() {
		note.save(ctx, true, "apple pie");
		note.save(ctx, true, "pear");
		note.save(ctx, false, "apple juice");
		main m = open("Tab3");
		EditText query = m.findViewById(R.id.editText_search);
		query.setText("apple");
		m.findViewById(R.id.button_search).performClick();
		// One note and one draft contain "apple", so the toast reports 2 and the table holds 4
		// children.
		assertEquals(ctx.getString(R.string.searchnum) + 2, ShadowToast.getTextOfLatestToast());
		assertEquals(4, ((TableLayout) m.findViewById(R.id.tableLayout3)).getChildCount());
		query.setText("plum");
		m.findViewById(R.id.button_search).performClick();
		// No match gives the none-found toast and an empty table.
		assertEquals(ctx.getString(R.string.searchnone), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((TableLayout) m.findViewById(R.id.tableLayout3)).getChildCount());
	}

	@Test
	public void menuOpensItsScreensAndExitsToBackgroundOrCompletely() {
		Application app = RuntimeEnvironment.getApplication();
		// With checkActivities on, starting an activity that the manifest does not declare fails
		// the test.
		shadowOf(app).checkActivities(true);
		main m = open("Tab1");
		shadowOf(m).clickMenuItem(1);
		// Item 1 only shows the not-supported toast.
		assertEquals(ctx.getString(R.string.notsupport), ShadowToast.getTextOfLatestToast());
		shadowOf(m).clickMenuItem(2);
		// Item 2 opens back, item 3 opens Setting, and item 4 shows the about text in a dialog.
		assertEquals(back.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		shadowOf(m).clickMenuItem(3);
		assertEquals(Setting.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		shadowOf(m).clickMenuItem(4);
		assertEquals(ctx.getString(R.string.AboutMsg), ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.helptext)).getText().toString());

		shadowOf(m).clickMenuItem(5);
		// Exiting with the positive button finishes main but leaves myservice running.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(m.isFinishing());
		assertNull(shadowOf(app).getNextStoppedService());

		main m2 = open("Tab1");
		shadowOf(m2).clickMenuItem(5);
		// Exiting with the negative button finishes main and also stops myservice.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(m2.isFinishing());
		assertEquals(myservice.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void rowsAlternateColourWhenTheDateChanges() {
		// Three notes: two on one day and one on the following day.
		prefs("note").edit().putString("0", "2024-01-01 09:00:00\na").putString("1", "2024-01-01 18:00:00\nb")
				.putString("2", "2024-01-02 08:00:00\nc").putInt("count", 3).commit();
		main m = open("Tab1");
		int[] colours = new int[3];
		for (int i = 0; i < 3; i++)
			colours[i] = ((ColorDrawable) row(m, R.id.tableLayout1, i).getBackground()).getColor();
		// Rows are listed newest first. The note from the later day is white. The two from the
		// earlier day are both grey, because the colour changes only when the date changes.
		assertEquals(Color.WHITE, colours[0]);
		assertEquals(Color.LTGRAY, colours[1]);
		assertEquals(Color.LTGRAY, colours[2]);
	}
}
