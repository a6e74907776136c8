/*
 * Runnable posted by checkNewsItems that builds the news page URL, appends &itemCount and fetches
 * it; NewsItemsCallback turns the reply into counts for the stored callback pair.
 */
package com.hg.framework;

class NewsItemsTask implements Runnable {

	final String baseUrl;
	final String platform;
	final int callbackObject;
	final int callbackMethod;

	NewsItemsTask(String baseUrl, String platform, int callbackObject, int callbackMethod) {
		this.baseUrl = baseUrl;
		this.platform = platform;
		this.callbackObject = callbackObject;
		this.callbackMethod = callbackMethod;
	}

	@Override
	public void run() {
		String newsRequestUrl = FrameworkWrapper.getNewsPageUrl(baseUrl, platform) + "&itemCount";
		FrameworkWrapper.fetchUrl(new NewsItemsCallback(this), newsRequestUrl);
	}
}
