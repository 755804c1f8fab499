package com.telsavia.supernote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 9: the see-through quick dialog. */
@RunWith(RobolectricTestRunner.class)
public class QuickDialogTest {
	Context ctx = RuntimeEnvironment.getApplication();

	AlertDialog open(note[] activity, String text) {
		activity[0] = Robolectric.buildActivity(note.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editnote)).setText(text);
		return dialog;
	}

	int count(String file) {
		return ctx.getSharedPreferences(file, Context.MODE_PRIVATE).getInt("count", 0);
	}

	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void saveCancelToMainAndBackEachDoTheirPart() {
		note[] a = new note[1];
		AlertDialog dialog = open(a, "call mum");
		String line = ((TextView) dialog.findViewById(R.id.textnote)).getText().toString();
		assertTrue(Arrays.asList(new talkshow().message).contains(line));
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(ctx.getSharedPreferences("note", Context.MODE_PRIVATE).getString("0", "").endsWith("\ncall mum"));
		assertTrue(a[0].isFinishing());

		click(open(a, "ignored"), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(a[0].isFinishing());
		assertEquals(1, count("note"));
		assertEquals(0, count("draft"));

		click(open(a, "later"), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(1, count("draft"));
		assertEquals(main.class.getName(), shadowOf(a[0]).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a[0].isFinishing());

		open(a, "backed out").cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ctx.getSharedPreferences("draft", Context.MODE_PRIVATE).getString("1", "").endsWith("\nbacked out"));
		assertEquals(1, count("note"));
	}
}
