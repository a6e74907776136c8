package com.hg.framework.manager.billing;

/**
 * Sent to native code as its ordinal.
 */
public enum BillingError {
	ERROR_UNKNOWN,
	ERROR_USER_CANCELED,
	ERROR_ITEM_UNAVAILABLE,
	ERROR_DEVELOPER_ERROR,
	ERROR_ITEM_ALREADY_OWNED,
	ERROR_ITEM_NOT_OWNED
}
