/*
 * Drives openSoftKeyboard end to end. The wrapper starts InputActivity for a result, and the test
 * builds that activity from the started intent and types into its layout. The test then hands the
 * activity's result back to the main activity, as the system would, after which accepted text
 * arrives at Engine as a "keyboard" call.
 */
package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hg.engine.Engine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class KeyboardTest extends AppCase {

	private Intent started;
	private InputActivity input;
	private ViewGroup layout;

	/**
	 * The layout's children are read by index: the text field at 1, the counter at 2 when a limit
	 * is set, and then the accept button.
	 */
	private void open(int maxCharacters) {
		FrameworkWrapper.openSoftKeyboard("Name", "Your name", "abc", maxCharacters);
		idle();
		started = shadowOf(app).getNextStartedActivityForResult().intent;
		input = Robolectric.buildActivity(InputActivity.class, started).setup().get();
		layout = (ViewGroup) ((ViewGroup) input.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * InputActivity must already be finishing; its result code and data are then delivered to the
	 * main activity against the started intent.
	 */
	private void returnResult() {
		ShadowActivity shadow = shadowOf(input);
		assertTrue(input.isFinishing());
		shadowOf(app).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
	}

	@Test
	public void acceptedTextReachesEngineWithinTheLimit() {
		open(5);
		assertEquals(InputActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("Your name", started.getStringExtra("intent_extra_placeholder"));
		EditText field = (EditText) layout.getChildAt(1);
		TextView counter = (TextView) layout.getChildAt(2);
		// The counter starts from the initial text "abc", so it reads 3 of 5.
		assertEquals("3 / 5", counter.getText().toString());
		field.setText("abcd");
		assertEquals("4 / 5", counter.getText().toString());
		// A replacement over the limit is refused whole, which keeps "abcd" rather than cutting
		// the new text to "abcde".
		field.setText("abcdef");
		assertEquals("abcd", field.getText().toString());
		assertEquals("4 / 5", counter.getText().toString());

		((Button) layout.getChildAt(3)).performClick();
		returnResult();
		Engine.Call call = lastCall();
		assertEquals("keyboard", call.kind);
		assertEquals("abcd", call.key);
	}

	@Test
	public void backEndsInputUnaccepted() {
		open(0);
		// With a limit of 0 no counter is added, so the button moves up to index 2.
		assertTrue(layout.getChildAt(2) instanceof Button);
		EditText field = (EditText) layout.getChildAt(1);
		field.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Back still finishes the activity with RESULT_OK, yet no keyboard call reaches Engine.
		assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
		returnResult();
		assertTrue(Engine.calls.isEmpty());
	}
}
