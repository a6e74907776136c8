/*
 * Covers the outcomes of requestPermission for the camera permission. Each outcome ends in a
 * callback to the given method with the permission name and 1 for granted or 0 for refused.
 * Denials are delivered by hand through onRequestPermissionsResult. The rationale flag then
 * decides whether a denial that has an explanation shows a dialog from which the request can be
 * asked again.
 */
package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class PermissionTest extends AppCase {

	private static final String CAMERA = "android.permission.CAMERA";

	private int deny(boolean rationaleDue) {
		// Reads the code of the request in flight before answering it, so the same code is passed
		// back.
		int requestCode = shadowOf(app).getLastRequestedPermission().requestCode;
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, rationaleDue);
		// As the system's dispatch of the result does, the request is no longer in flight.
		ReflectionHelpers.setField(app, "mHasCurrentPermissionsRequest", false);
		app.onRequestPermissionsResult(requestCode, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
		return requestCode;
	}

	@Test
	public void grantedPermissionAnswersAtOnce() {
		shadowOf(app).grantPermissions(CAMERA);
		assertTrue(FrameworkWrapper.checkPermission(CAMERA));
		FrameworkWrapper.requestPermission(1, 7, CAMERA, "why");
		// An already granted permission answers at once with 1.
		assertEquals("[7:" + CAMERA + ",1]", callbacks("").toString());
	}

	@Test
	public void deniedWithExplanationShowsRationaleThatRetriesOrCancels() {
		FrameworkWrapper.requestPermission(1, 7, CAMERA, "We need the camera");
		int first = deny(true);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The rationale dialog shows the explanation that was passed to requestPermission.
		assertEquals("We need the camera", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		int second = deny(true);
		// The positive button asks again under a new request code, and no callback is sent while
		// the request is being retried.
		assertNotEquals(first, second);
		assertEquals(0, callbacks("").size());

		// The negative button ends the request as refused.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("[7:" + CAMERA + ",0]", callbacks("").toString());
	}

	@Test
	public void deniedInterruptedOrWithoutExplanationOrRationaleReportsAtOnce() {
		// An empty explanation, a rationale that is not due, and an interrupted request each
		// report 0 at once, with no dialog.
		FrameworkWrapper.requestPermission(1, 7, CAMERA, "");
		deny(true);
		FrameworkWrapper.requestPermission(1, 8, CAMERA, "We need the camera");
		deny(false);
		FrameworkWrapper.requestPermission(1, 9, CAMERA, "We need the camera");
		// An interrupted request delivers empty arrays.
		app.onRequestPermissionsResult(shadowOf(app).getLastRequestedPermission().requestCode, new String[0], new int[0]);
		assertEquals("[7:" + CAMERA + ",0, 8:" + CAMERA + ",0, 9:" + CAMERA + ",0]", callbacks("").toString());
	}
}
