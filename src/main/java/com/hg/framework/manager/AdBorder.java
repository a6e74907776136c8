/*
 * Builds a PopupWindow that frames a banner ad. Its RelativeLayout container holds a fallback
 * offline banner image, an optional remove-ad button, and an ad view that is supplied later
 * through setAdView(). The constructor converts the requested size from dp to pixels, turns the
 * position string into alignment rules, and sizes both the container and the popup. adReceived()
 * and adFailed() switch the fallback image, and setVisible() shows the popup at the gravity that
 * matches the alignment. startRemoveAdButtonAnimation() and stopRemoveAdButtonAnimation() spin the
 * button and make it unclickable between the two calls.
 */
package com.hg.framework.manager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.core.R;

import java.util.ArrayList;
import java.util.Locale;

public class AdBorder {
	/**
	 * Banner sizes in dp that are used to pick an offline image; the list is shared by all
	 * instances and filled by the first constructor.
	 */
	private static ArrayList<Point> sizes;
	
	private String placementId;
	
	private PopupWindow popup;
	private RelativeLayout container;
	private View adView;
	/**
	 * The constructor writes the pixel size back into the caller's Point, so this copy keeps the
	 * unscaled dp size.
	 */
	private Point originalSize;
	
	private int horizontalRule;
	private int verticalRule;
	
	/**
	 * True when the constructor's height argument is positive; the border then spans the screen
	 * width.
	 */
	private boolean fullWidth;
	
	private ImageView fallbackImage;
	private ImageView removeButton;
	private boolean removeAnimating;
	
	private String clickUrl;
	
	public AdBorder(Context context,
			Point size, String position, String color, int height,
			String clickUrl, String placementId, boolean showRemoveButton, boolean disableAds) {
		if (sizes == null) {
			sizes = new ArrayList<Point>();
			sizes.add(new Point(320, 50));
			sizes.add(new Point(468, 60));
			sizes.add(new Point(728, 90));
		}
		
		this.placementId = placementId;
		this.originalSize = new Point(size);
		
		DisplayMetrics metrics = FrameworkWrapper.getDisplayMetrics();
		
		Context activity = FrameworkWrapper.getActivity();
		
		// Adjust the display scale
		if (height > 0) {
			size.x = metrics.widthPixels;
			size.y = (int) ((size.y + height) * metrics.density);
			fullWidth = true;
		}
		else {
			size.x = (int) (size.x * metrics.density);
			size.y = (int) (size.y * metrics.density);
			fullWidth = false;
		}
		
		// Check alignment
		position = position.toLowerCase(Locale.US);
		if (position.contains("left")) {
			horizontalRule = RelativeLayout.ALIGN_PARENT_LEFT;
		}
		else if (position.contains("right")) {
			horizontalRule = RelativeLayout.ALIGN_PARENT_RIGHT;
		}
		else {
			horizontalRule = RelativeLayout.CENTER_HORIZONTAL;
		}
		if (position.contains("top")) {
			verticalRule = RelativeLayout.ALIGN_PARENT_TOP;
		}
		else if (position.contains("bottom")) {
			verticalRule = RelativeLayout.ALIGN_PARENT_BOTTOM;
		}
		else {
			verticalRule = RelativeLayout.CENTER_VERTICAL;
		}
		
		// Adjust the size of the ad view to fit the banner size, while taking into account the size of the drawable and padding
		float paddingDp = fullWidth ? 5 : 20;
		int padding = (int) (paddingDp * metrics.density);
		Drawable removeAdImage = activity.getResources().getDrawable(R.drawable.remove_ad_button);
		// Reserves room for the button beside the ad, and doubles it when centered so that the ad
		// stays in the middle. For example, at density 2 without full width the padding is 40;
		// with a 48 px image this gives 88, or 176 when centered.
		int adWidthOffset = padding + removeAdImage.getIntrinsicWidth();
		if (horizontalRule == RelativeLayout.CENTER_HORIZONTAL) {
			adWidthOffset *= 2;
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size.x + adWidthOffset, size.y);
		params.addRule(horizontalRule);
		params.addRule(verticalRule);
		
		// Create the container view, in which the ad view and other visual components will be added
		container = new RelativeLayout(context);
		if (height > 0) {
			// The color is parsed as hex after "0x" is removed. It is parsed as a long so that
			// values with the top bit set, such as FF000000, do not overflow before the cast to
			// int.
			container.setBackgroundColor((int) Long.parseLong(color.replace("0x", ""), 16));
			if (!disableAds) {
				// At full width, a tap anywhere on the border counts as a remove-ad press unless
				// ads are disabled.
				container.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						AdManager.fireOnPressRemoveAdButton(AdBorder.this.placementId);
					}
				});
			}
		}
		container.setLayoutParams(params);
		
		// Create the remove button, if necessary, and set up image and animation
		if (showRemoveButton) {
			removeAnimating = false;
			removeButton = new ImageView(activity);
			removeButton.setImageDrawable(removeAdImage);
			removeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AdManager.fireOnPressRemoveAdButton(AdBorder.this.placementId);
				}
			});
		}
		
		// If this is a full-width ad border, add the remove button now
		if (fullWidth && showRemoveButton) {
			// At full width, the button sits in the corner opposite the horizontal alignment. It
			// is at the top unless the border is bottom-aligned.
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			if (verticalRule == RelativeLayout.ALIGN_PARENT_BOTTOM) {
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
			else {
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			}
			if (horizontalRule == RelativeLayout.ALIGN_PARENT_RIGHT) {
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}
			else {
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			removeButton.setPadding(padding, padding, padding, padding);
			container.addView(removeButton, params);
		}
		
		// Create a fallback image view with the default banner ad
		this.clickUrl = clickUrl != null ? clickUrl : "http://www.publisher.example";
		fallbackImage = new ImageView(activity);
		// The id lets the remove button anchor itself beside this view with LEFT_OF or RIGHT_OF.
		fallbackImage.setId(R.id.fallback_image);
		Drawable offlineBanner = findOfflineBanner();
		if (offlineBanner != null) {
			fallbackImage.setImageDrawable(offlineBanner);
		}
		fallbackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FrameworkWrapper.openURL(AdBorder.this.clickUrl);
			}
		});
		container.addView(fallbackImage, createAdLayoutParams());
		
		// If this is not a full-width ad border, add the remove button with the ID of the ad view as an anchor
		if (!fullWidth && showRemoveButton) {
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			int paddingTop = 0;
			int paddingBottom = 0;
			int paddingStart = 0;
			int paddingEnd = 0;
			// Padding is added only on the side away from the aligned edge and the side away from
			// the ad, so the image sits flush against both. This unequal padding is why the spin
			// animation recomputes its pivot.
			if (verticalRule == RelativeLayout.ALIGN_PARENT_BOTTOM) {
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				paddingTop = padding;
			}
			else {
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				paddingBottom = padding;
			}
			if (horizontalRule == RelativeLayout.ALIGN_PARENT_RIGHT) {
				params.addRule(RelativeLayout.LEFT_OF, fallbackImage.getId());
				paddingStart = padding;
			}
			else {
				params.addRule(RelativeLayout.RIGHT_OF, fallbackImage.getId());
				paddingEnd = padding;
			}
			removeButton.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
			container.addView(removeButton, params);
		}
		
		// Create the popup window and set the container as its content
		popup = new PopupWindow(context);
	    // The popup is as wide as what it holds: the screen at full width, else the ad plus the
	    // room kept for the remove button.
	    popup.setWidth(fullWidth || !showRemoveButton ? size.x : size.x + adWidthOffset);
	    popup.setHeight(size.y);
	    // Disabling clipping lets the popup extend past the screen bounds instead of being moved
	    // back onto the screen.
	    popup.setClippingEnabled(false);
		popup.setBackgroundDrawable(null);
		
		popup.setContentView(container);
	}
	
	/**
	 * At full width the ad wraps its content. Otherwise it gets the unscaled size in pixels; for
	 * example, 320x50 at density 1.5 gives 480x75.
	 */
	private RelativeLayout.LayoutParams createAdLayoutParams() {
		int width;
		int height;
		DisplayMetrics metrics = FrameworkWrapper.getDisplayMetrics();
		if (fullWidth) {
			height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		}
		else {
			height = (int) (originalSize.y * metrics.density);
			width = (int) (originalSize.x * metrics.density);
		}
		RelativeLayout.LayoutParams params =
			new RelativeLayout.LayoutParams(width, height);
		params.addRule(horizontalRule);
		params.addRule(verticalRule);
		return params;
	}
	
	/**
	 * Picks the entry with the smallest sum of width and height differences. For example, 300x50
	 * is 20 away from 320x50 and 178 away from 468x60, so "offline_banner_320x50" is looked up. If
	 * no such drawable exists, the method returns null and the fallback image stays empty.
	 */
	private Drawable findOfflineBanner() {
		Resources res = FrameworkWrapper.getActivity().getResources();
		int minDifference = 1000000;
		Point match = null;
		for (int i = 0, s = sizes.size(); i < s; ++i) {
			Point p = sizes.get(i);
			int difference = Math.abs(p.x - originalSize.x) + Math.abs(p.y - originalSize.y);
			if (difference < minDifference) {
				match = p;
				minDifference = difference;
				if (difference == 0)
					break;
			}
		}
		if (match == null) {
			match = sizes.get(0);
		}
		int resourceId = res.getIdentifier("offline_banner_" + match.x + "x" + match.y, "drawable", FrameworkWrapper.getPackageName());
		Drawable image;
		// getIdentifier returns 0 if no such resource exists
		if (resourceId > 0) {
			image = res.getDrawable(resourceId);
		}
		else {
			image = null;
		}
		return image;
	}
	
	/**
	 * Shows the fallback banner in place of the ad.
	 */
	public void adFailed() {
		if (this.fallbackImage != null) {
			this.fallbackImage.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * INVISIBLE keeps the fallback's layout space, so the remove button anchored to it keeps its
	 * position.
	 */
	public void adReceived() {
		if (this.fallbackImage != null) {
			this.fallbackImage.setVisibility(View.INVISIBLE);
		}
	}
	
	public boolean isVisible() {
		return popup.isShowing();
	}
	
	/**
	 * Replaces any previous ad view, and passing null only removes it. The remove button is then
	 * raised so that the new ad does not cover it.
	 */
	public void setAdView(View adView) {
		if (this.adView != null) {
			container.removeView(this.adView);
		}
		this.adView = adView;
		if (this.adView != null) {
			container.addView(adView, createAdLayoutParams());
			if (this.removeButton != null) {
				container.bringChildToFront(removeButton);
			}
		}
	}
	
	public void setVisible(boolean visible) {
		if (visible) {
			View contentView = FrameworkWrapper.getActivity().findViewById(android.R.id.content);
			if (contentView != null) {
				// Shown over the content view where the position puts it. Nothing is shown when the
				// content view is not found.
				int gravity = (horizontalRule == RelativeLayout.ALIGN_PARENT_LEFT) ? Gravity.LEFT
						: (horizontalRule == RelativeLayout.ALIGN_PARENT_RIGHT) ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
				gravity |= (verticalRule == RelativeLayout.ALIGN_PARENT_TOP) ? Gravity.TOP
						: (verticalRule == RelativeLayout.ALIGN_PARENT_BOTTOM) ? Gravity.BOTTOM : Gravity.CENTER_VERTICAL;
				// Zero offsets leave the position entirely to the gravity that was computed.
				popup.showAtLocation(contentView, gravity, 0, 0);
				popup.update();
			}
		}
		else {
			popup.dismiss();
			popup.update();
		}
	}
	
	public void startRemoveAdButtonAnimation() {
		// Starts only if the button exists, is not already spinning, and was not hidden by an
		// earlier stop.
		if ((removeButton != null) && !removeAnimating && (removeButton.getVisibility() != View.INVISIBLE)) {
			removeAnimating = true;
			removeButton.setClickable(false);
			removeButton.setImageResource(R.drawable.remove_ad_button_wait);
			float centerX = 0.5f;
			float centerY = 0.5f;
			int paddingLeft = removeButton.getPaddingLeft();
			int paddingRight = removeButton.getPaddingRight();
			// Moves the pivot to the center of the area inside the padding. For example, with
			// width 100, left padding 20 and right padding 0, the pivot is (100 - 0 + 20) / 200 =
			// 0.6.
			if (paddingLeft != paddingRight) {
				int width = removeButton.getWidth();
				centerX = (float) (width - paddingRight + paddingLeft) / (2 * width);
			}
			int paddingTop = removeButton.getPaddingTop();
			int paddingBottom = removeButton.getPaddingBottom();
			if (paddingTop != paddingBottom) {
				int height = removeButton.getHeight();
				centerY = (float) (height - paddingBottom + paddingTop) / (2 * height);
			}
			RotateAnimation rotate = new RotateAnimation(0, 360,
					RotateAnimation.RELATIVE_TO_SELF, centerX,
					RotateAnimation.RELATIVE_TO_SELF, centerY);
			rotate.setRepeatCount(Animation.INFINITE);
			rotate.setRepeatMode(-1);
			rotate.setInterpolator(new LinearInterpolator());
			// The button turns one full circle every 750 ms at constant speed and repeats until
			// stopRemoveAdButtonAnimation() is called.
			rotate.setDuration(750);
			removeButton.startAnimation(rotate);
		}
	}
	
	/**
	 * Restores the normal image. With showButton the button becomes clickable again; without it
	 * the button is hidden, and startRemoveAdButtonAnimation() then refuses to run.
	 */
	public void stopRemoveAdButtonAnimation(boolean showButton) {
		if ((removeButton != null) && removeAnimating) {
			removeAnimating = false;
			removeButton.clearAnimation();
			removeButton.setImageResource(R.drawable.remove_ad_button);
			if (showButton) {
				removeButton.setClickable(true);
			}
			else {
				removeButton.setVisibility(View.INVISIBLE);
			}
		}
	}
}
