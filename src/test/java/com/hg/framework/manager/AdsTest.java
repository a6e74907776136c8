package com.hg.framework.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.hg.framework.AppCase;
import com.hg.framework.core.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.HashMap;

@Config(qualifiers = "xhdpi")
public class AdsTest extends AppCase {

	private PopupWindow shownPopup() {
		return shadowOf(app.getApplication()).getLatestPopupWindow();
	}

	private static int imageOf(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void adJobRunsThroughTheManager() {
		HashMap<String, String> config = new HashMap<String, String>();
		config.put("ad.remove.button", "true");
		AdManager.configure(11);
		assertTrue(AdManager.create("banner", "com.hg.standin.StandInAdBackend", config));
		assertFalse(AdManager.create("other", "com.hg.nothing.Here", config));
		AdManager.init("banner");
		AdManager.requestAd("banner");
		AdManager.setAdVisibility("banner", true);
		idle();
		assertEquals("[0:]", callbacks("banner").toString());
		assertEquals(11, lastCall().object);
		PopupWindow popup = shownPopup();
		assertTrue(popup.isShowing());
		assertEquals(640, AdManager.getAdWidth("banner"));
		assertEquals(100, AdManager.getAdHeight("banner"));
		assertEquals(0, AdManager.getAdWidth("other"));

		ViewGroup container = (ViewGroup) popup.getContentView();
		ImageView removeButton = (ImageView) container.getChildAt(container.getChildCount() - 1);
		removeButton.performClick();
		assertEquals("[0:, 5:]", callbacks("banner").toString());
		AdManager.startRemoveAdButtonAnimation("banner");
		idle();
		assertEquals(R.drawable.b, imageOf(removeButton));
		AdManager.stopRemoveAdButtonAnimation("banner", false);
		idle();
		assertEquals(R.drawable.a, imageOf(removeButton));
		assertEquals(View.INVISIBLE, removeButton.getVisibility());

		AdManager.setAdVisibility("banner", false);
		idle();
		assertFalse(popup.isShowing());
		AdManager.fireOnRequestAdFailure("banner", AdError.AD_ERROR_NETWORK);
		assertEquals("[0:, 5:, 1:1]", callbacks("banner").toString());
		AdManager.dispose("banner");
		idle();
		assertEquals(0, AdManager.getAdHeight("banner"));
	}

	private RelativeLayout shown(AdBorder border) {
		border.setVisible(true);
		return (RelativeLayout) shownPopup().getContentView();
	}

	private int[] rules(AdBorder border) {
		return ((RelativeLayout.LayoutParams) shown(border).findViewById(R.id.a).getLayoutParams()).getRules();
	}

	@Test
	public void borderSizesPositionsAndColours() {
		Point size = new Point(320, 50);
		AdBorder border = new AdBorder(app, size, "top-right", "0", 0, null, "p", false, false);
		assertEquals(new Point(640, 100), size);
		int[] rules = rules(border);
		assertTrue(rules[RelativeLayout.ALIGN_PARENT_RIGHT] != 0 && rules[RelativeLayout.ALIGN_PARENT_TOP] != 0);

		rules = rules(new AdBorder(app, new Point(320, 50), "Bottom-Left", "0", 0, null, "p", false, false));
		assertTrue(rules[RelativeLayout.ALIGN_PARENT_LEFT] != 0 && rules[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0);
		rules = rules(new AdBorder(app, new Point(320, 50), "middle", "0", 0, null, "p", false, false));
		assertTrue(rules[RelativeLayout.CENTER_HORIZONTAL] != 0 && rules[RelativeLayout.CENTER_VERTICAL] != 0);

		size = new Point(320, 50);
		border = new AdBorder(app, size, "top", "0xFF102030", 10, null, "p", false, false);
		assertEquals(app.getResources().getDisplayMetrics().widthPixels, size.x);
		assertEquals(120, size.y);
		assertEquals(0xFF102030, ((ColorDrawable) shown(border).getBackground()).getColor());
		border = new AdBorder(app, new Point(320, 50), "top", "80FFFFFF", 10, null, "p", false, false);
		assertEquals(0x80FFFFFF, ((ColorDrawable) shown(border).getBackground()).getColor());
	}

	@Test
	public void offlineFallbackShowsUntilAnAdIsReceivedAndWhenItFails() {
		AdBorder border = new AdBorder(app, new Point(300, 50), "bottom", "0", 0, null, "p", false, false);
		ImageView fallback = (ImageView) shown(border).findViewById(R.id.a);
		assertNull(fallback.getDrawable());
		assertEquals(View.VISIBLE, fallback.getVisibility());
		border.adReceived();
		assertEquals(View.INVISIBLE, fallback.getVisibility());
		border.adFailed();
		assertEquals(View.VISIBLE, fallback.getVisibility());
	}
}
