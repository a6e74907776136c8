package com.hg.framework.manager.billing;

/**
 * A store plug-in, created by BillingManager with a (String, HashMap) constructor.
 */
public interface BillingBackend {

	public void init();

	public void dispose();

	public void consumePurchase(String itemIdentifier);

	public boolean isConsumeableItem(String itemIdentifier);

	public void isBillingSupported();

	public void requestItemInformation();

	public void requestPurchase(String itemIdentifier);

	public void requestRestoreTransactions();
}
