package com.hg.framework.manager.billing;

/**
 * A registered item: its framework and store ids, and what the store told of it.
 */
public class ItemData {

	final String frameworkId;
	final String storeId;
	final boolean consumable;

	private Object productDetails;
	private String itemName;
	private String itemPriceString;

	ItemData(String frameworkId, String storeId, boolean consumable) {
		this.frameworkId = frameworkId;
		this.storeId = storeId;
		this.consumable = consumable;
	}

	/**
	 * productDetails is the store's own object, kept for the purchase flow. The price in micros and
	 * its currency are not kept: nothing reads them.
	 */
	public void updateFromProductDetails(Object productDetails, String name, String priceString, long priceMicros, String currencyCode) {
		this.productDetails = productDetails;
		this.itemName = name;
		this.itemPriceString = priceString;
	}

	public Object getProductDetails() {
		return productDetails;
	}

	public String getItemName() {
		return itemName;
	}

	public String getItemPriceString() {
		return itemPriceString;
	}
}
