package com.hg.framework.manager.billing;

import java.util.HashMap;

/**
 * Base of the store plug-ins. Items are read from the configuration: the value of
 * "billingmanager.managed.item.<index>" or "billingmanager.consumable.item.<index>", for index
 * 0, 1, 2 ... up to the first missing one, is "<framework id>" or "<framework id>;<store id>".
 */
public abstract class AbstractBillingBackend implements BillingBackend {

	protected final String moduleIdentifier;

	/**
	 * Keyed by store item id.
	 */
	protected final HashMap<String, ItemData> registeredItems = new HashMap<String, ItemData>();

	public AbstractBillingBackend(String moduleIdentifier, HashMap<String, String> attributes) {
		this.moduleIdentifier = moduleIdentifier;
		registerItems(attributes, "billingmanager.managed.item.", false);
		registerItems(attributes, "billingmanager.consumable.item.", true);
	}

	private void registerItems(HashMap<String, String> attributes, String prefix, boolean consumable) {
		for (int index = 0; attributes.containsKey(prefix + index); ++index) {
			String[] ids = attributes.get(prefix + index).split(";");
			String storeId = ids.length > 1 ? ids[1] : ids[0];
			registeredItems.put(storeId, new ItemData(ids[0], storeId, consumable));
		}
	}

	/**
	 * An id that is no registered framework id is returned as it is.
	 */
	protected String toStoreItemId(String frameworkItemId) {
		for (ItemData item : registeredItems.values()) {
			if (item.frameworkId.equals(frameworkItemId)) {
				return item.storeId;
			}
		}
		return frameworkItemId;
	}

	/**
	 * An id that is no registered store id is returned as it is.
	 */
	protected String toFrameworkItemId(String storeItemId) {
		ItemData item = registeredItems.get(storeItemId);
		return item != null ? item.frameworkId : storeItemId;
	}

	/**
	 * Takes a framework or a store item id.
	 */
	@Override
	public boolean isConsumeableItem(String itemIdentifier) {
		ItemData item = registeredItems.get(toStoreItemId(itemIdentifier));
		return item != null && item.consumable;
	}

	protected void appendDebugInfo(StringBuilder sb) {
		for (ItemData item : registeredItems.values()) {
			sb.append("    Item: ").append(item.frameworkId).append(" -> ").append(item.storeId);
			sb.append(item.consumable ? " (consumable)\n" : " (managed)\n");
		}
	}
}
