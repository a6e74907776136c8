/*
 * Parses a news-count reply and in every case answers the native callback with two strings, news
 * count first and update count second. Anything but a 200 status with a body under 255 bytes
 * reports "0" and "0".
 */
package com.hg.framework;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class NewsItemsCallback implements HttpRequestCallback {
	private final NewsItemsTask task;

	NewsItemsCallback(NewsItemsTask task) {
		this.task = task;
	}

	@Override
	public void onRequestFinished(int httpStatusCode, byte[] responseData) {
		int news = 0;
		int updates = 0;
		if (httpStatusCode == 200 && responseData != null && responseData.length < 255) {

			String data = new String(responseData);
			Pattern pattern;
			Matcher matcher;
			// extract news items from response string
			try {
				// Counts have to be quoted digits: {"news":"3","updates":"1"} yields "3" and "1",
				// while an unquoted 3 is not matched and the count stays 0.
				pattern = Pattern.compile(".*\"news\"\\s*:\\s*\"(\\d+)\".*", Pattern.DOTALL);
				matcher = pattern.matcher(data);
				if (matcher.matches() && matcher.groupCount() > 0) {
					// Digits too large for an int throw NumberFormatException, which is caught
					// below and leaves 0.
					news = Integer.parseInt(matcher.group(1));
				}
			} catch (Exception e) {
				FrameworkWrapper.logError("Failed to extract news items from http response: " + e.getMessage());
			}

			// extract update items from response string
			try {
				pattern = Pattern.compile(".*\"updates\"\\s*:\\s*\"(\\d+)\".*", Pattern.DOTALL);
				matcher = pattern.matcher(data);
				if (matcher.matches() && matcher.groupCount() > 0) {
					updates = Integer.parseInt(matcher.group(1));
				}
			} catch (Exception e) {
				FrameworkWrapper.logError("Failed to extract update items from http response: " + e.getMessage());
				updates = 0;
			}
		}

		// convert news and update integers into strings
		String newsStr = String.valueOf(news);
		String updateStr = String.valueOf(updates);
		NativeMessageHandler.fireNativeCallback(task.callbackObject, task.callbackMethod, "", new String[]{newsStr, updateStr});
	}
}
