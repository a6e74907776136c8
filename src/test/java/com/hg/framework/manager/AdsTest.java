/*
 * Tests AdManager and the AdBorder popup on a 640 by 360 dp screen at xhdpi, which is 1280 by 720
 * pixels at a density of two. Ads are created from a backend class name and addressed by their id
 * string. Visibility changes and layout run on the main looper, so idle() follows them.
 * Robolectric places every popup at 0,0, so onScreen works out each frame from the window's
 * gravity, size and offsets. Callbacks for one ad id are read as method:arguments.
 */
package com.hg.framework.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.hg.framework.AppCase;
import com.hg.framework.core.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.HashMap;

@Config(qualifiers = "w640dp-h360dp-xhdpi")
public class AdsTest extends AppCase {

	private PopupWindow shownPopup() {
		return shadowOf(app.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Returns the resource id the view's drawable was created from, so images can be compared
	 * against R.drawable values.
	 */
	private static int imageOf(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/**
	 * The popup window's frame on the 1280x720 screen. Robolectric lays out every window at 0,0, so
	 * the frame is worked out from the window's parameters as the window manager does.
	 */
	private Rect onScreen(PopupWindow popup) {
		WindowManager.LayoutParams window = (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
		DisplayMetrics screen = app.getResources().getDisplayMetrics();
		Rect frame = new Rect();
		// Places a rect of the window's width and height inside the full screen by its gravity,
		// shifted by x and y.
		Gravity.apply(window.gravity, window.width, window.height, new Rect(0, 0, screen.widthPixels, screen.heightPixels), window.x, window.y, frame);
		return frame;
	}

	/**
	 * Sends a down and then an up through the root view at the centre of the view's bounds, taken
	 * relative to its parent, then runs the looper so the click is handled.
	 */
	private static void tap(View view) {
		View window = view.getRootView();
		float x = view.getLeft() + view.getWidth() / 2f;
		float y = view.getTop() + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	@Test
	public void adJobRunsThroughTheManager() {
		HashMap<String, String> config = new HashMap<String, String>();
		config.put("ad.remove.button", "true");
		config.put("ad.position", "Bottom-Right");
		// Sets 11 as the callback object, which later ad callbacks are reported to.
		AdManager.configure(11);
		assertTrue(AdManager.create("banner", "com.hg.standin.StandInAdBackend", config));
		// A class name that cannot be loaded makes create return false, and that id later reports
		// width 0.
		assertFalse(AdManager.create("other", "com.hg.nothing.Here", config));
		AdManager.init("other");
		AdManager.init("banner");
		AdManager.requestAd("banner");
		AdManager.setAdVisibility("banner", true);
		idle();
		// Requesting and then showing the ad reports method 0 with no arguments.
		assertEquals("[0:]", callbacks("banner").toString());
		assertEquals(11, lastCall().object);
		PopupWindow popup = shownPopup();
		assertTrue(popup.isShowing());
		// The ad measures 640 by 100 pixels, while an id that was never created reports 0.
		assertEquals(640, AdManager.getAdWidth("banner"));
		assertEquals(100, AdManager.getAdHeight("banner"));
		assertEquals(0, AdManager.getAdWidth("other"));
		// The ad and the 40 px padding and 40 px image of the remove button beside it.
		assertEquals(new Rect(1280 - 720, 620, 1280, 720), onScreen(popup));

		ViewGroup container = (ViewGroup) popup.getContentView();
		ImageView removeButton = (ImageView) container.getChildAt(container.getChildCount() - 1);
		// The button takes the 80 px to the left of the ad and is bottom-aligned with the 100 px
		// high ad, so it spans from 20 to 100.
		assertEquals(new Rect(0, 20, 80, 100), new Rect(removeButton.getLeft(), removeButton.getTop(), removeButton.getRight(), removeButton.getBottom()));
		tap(removeButton);
		// Tapping the remove button reports method 5.
		assertEquals("[0:, 5:]", callbacks("banner").toString());
		AdManager.startRemoveAdButtonAnimation("banner");
		idle();
		// Starting the animation swaps in the wait image. Stopping it with false restores the
		// normal image and hides the button.
		assertEquals(R.drawable.remove_ad_button_wait, imageOf(removeButton));
		AdManager.stopRemoveAdButtonAnimation("banner", false);
		idle();
		assertEquals(R.drawable.remove_ad_button, imageOf(removeButton));
		assertEquals(View.INVISIBLE, removeButton.getVisibility());

		AdManager.setAdVisibility("banner", false);
		idle();
		assertFalse(popup.isShowing());
		// After dispose, the ad reports height 0.
		AdManager.dispose("banner");
		idle();
		assertEquals(0, AdManager.getAdHeight("banner"));
	}

	private Rect shownAt(AdBorder border) {
		border.setVisible(true);
		idle();
		return onScreen(shownPopup());
	}

	@Test
	public void borderSizesPositionsAndColours() {
		// The size is passed in dp and written back in pixels, so 320 by 50 becomes 640 by 100.
		Point size = new Point(320, 50);
		AdBorder border = new AdBorder(app, size, "top-right", "0", 0, null, "p", false, false);
		assertEquals(new Point(640, 100), size);
		// Position names match in any letter case, and top-right puts the 640 px ad at x 640 to
		// 1280.
		assertEquals(new Rect(640, 0, 1280, 100), shownAt(border));
		assertEquals(new Rect(0, 620, 640, 720), shownAt(new AdBorder(app, new Point(320, 50), "Bottom-Left", "0", 0, null, "p", false, false)));
		// middle centres the ad: (1280 - 640) / 2 = 320 across and (720 - 100) / 2 = 310 down.
		assertEquals(new Rect(320, 310, 960, 410), shownAt(new AdBorder(app, new Point(320, 50), "middle", "0", 0, null, "p", false, false)));

		size = new Point(320, 50);
		// With 10 as the fifth argument and a top or bottom position, the window spans the full
		// 1280 px width and grows from 100 to 120 px high.
		border = new AdBorder(app, size, "top", "0xFF102030", 10, null, "p", false, false);
		assertEquals(new Point(1280, 120), size);
		assertEquals(new Rect(0, 0, 1280, 120), shownAt(border));
		// The colour string parses with or without a 0x prefix, with alpha included.
		assertEquals(0xFF102030, ((ColorDrawable) shownPopup().getContentView().getBackground()).getColor());
		border = new AdBorder(app, new Point(320, 50), "bottom", "80FFFFFF", 10, null, "p", true, false);
		assertEquals(new Rect(0, 600, 1280, 720), shownAt(border));
		RelativeLayout container = (RelativeLayout) shownPopup().getContentView();
		assertEquals(0x80FFFFFF, ((ColorDrawable) container.getBackground()).getColor());
		// With the eighth argument true, the first child is a view aligned to the right and bottom
		// edges, and it is narrower than 100 px.
		View removeButton = container.getChildAt(0);
		assertEquals(1280, removeButton.getRight());
		assertEquals(120, removeButton.getBottom());
		assertTrue(removeButton.getLeft() > 1280 - 100);
	}

	@Test
	public void refusedRequestShowsTheOfflineBannerAgain() {
		HashMap<String, String> config = new HashMap<String, String>();
		config.put("ad.size", "300x50");
		// The ad size 300x50 selects the 320x50 offline banner as the fallback image.
		AdManager.create("offline", "com.hg.standin.StandInAdBackend", config);
		AdManager.init("offline");
		AdManager.requestAd("offline");
		AdManager.setAdVisibility("offline", true);
		idle();
		ImageView fallback = (ImageView) shownPopup().getContentView().findViewById(R.id.fallback_image);
		// While the ad loads normally, the fallback image stays invisible.
		assertEquals(View.INVISIBLE, fallback.getVisibility());

		// Changing the config map after create makes the next request fail.
		config.put("ad.response", "failed");
		AdManager.requestAd("offline");
		idle();
		// The failure reports method 1 with argument 1 and shows the offline banner in the
		// fallback image.
		assertEquals("[0:, 1:1]", callbacks("offline").toString());
		assertEquals(View.VISIBLE, fallback.getVisibility());
		assertEquals(R.drawable.offline_banner_320x50, imageOf(fallback));
	}
}
