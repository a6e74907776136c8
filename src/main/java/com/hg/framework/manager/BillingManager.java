/*
 * Keeps a static registry of billing backends keyed by name, built by reflection, together with a
 * per-backend list of product IDs. The success and restore callbacks fill that list, and
 * requestItemPurchased reads it. Commands run on the activity's UI thread against the backend
 * captured at call time. Results go to the native side through fireNativeCallback with the
 * configured handle and an enum ordinal. create and dispose add and remove the registry entry and
 * the purchase list together.
 */
package com.hg.framework.manager;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.NativeMessageHandler;
import com.hg.framework.listener.IBillingBackendListener;
import com.hg.framework.manager.billing.BillingBackend;
import com.hg.framework.manager.billing.BillingError;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

public class BillingManager
{
	private static HashMap<String, BillingBackend> backends = new HashMap<String, BillingBackend>();
	/**
	 * Kept free of duplicates by registerBackendListener.
	 */
	private static ArrayList<IBillingBackendListener> backendListeners = new ArrayList<IBillingBackendListener>();
	/**
	 * Ordinals are the method IDs sent to the native side; for example,
	 * CALLBACK_ON_TRANSACTION_RESTORED is 2. Reordering changes what the native side receives.
	 */
	public static enum CallbackMethods
	{
		CALLBACK_ON_REQUEST_PURCHASE_SUCCESS,
		CALLBACK_ON_REQUEST_PURCHASE_FAILURE,
		CALLBACK_ON_TRANSACTION_RESTORED,
		CALLBACK_ON_INAPP_PURCHASE_SUPPORTED,
		CALLBACK_ON_RECEIVED_ITEM_INFORMATION,
		CALLBACK_CREATE_NATIVE_ITEM_INFORMATION
	}

	/**
	 * Stays 0 until configure is called.
	 */
	private static int callbackObject = 0;
	/**
	 * A list exists only between create and dispose for that name. add() does not check for
	 * repeats, so a product bought twice appears twice.
	 */
	private static HashMap<String, ArrayList<String>> purchasedItems = new HashMap<String, ArrayList<String>>();

	/**
	 * Each listed exception is printed and null is returned; a class that is not a BillingBackend
	 * throws an uncaught ClassCastException.
	 */
	private static BillingBackend createBackend(final String backendTag, final String backendClass, HashMap parameters)
	{
		BillingBackend backend = null;
		try
		{
			Class<?> cls = Class.forName(backendClass);
			Constructor<?> constructor = cls.getConstructor(String.class, HashMap.class);
			backend = (BillingBackend)constructor.newInstance(backendTag, parameters);
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		return backend;
	}

	/**
	 * Names with no list, such as never created or already disposed, are silently skipped.
	 */
	private static void recordPurchase(final String backendName, String productID)
	{
		if (purchasedItems.containsKey(backendName))
		{
			purchasedItems.get(backendName).add(productID);
		}
	}

	public static void configure(int callbackObject)
	{
		BillingManager.callbackObject = callbackObject;
	}

	/**
	 * purchasedItems is left as it is, so requestItemPurchased still reports the product after
	 * consumption.
	 */
	public static void consumePurchase(final String backendName, final String productID)
	{
		final BillingBackend backend = backends.get(backendName);
		if (backend != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					backend.consumePurchase(productID);
				}
			});
		}
	}

	/**
	 * A fresh empty list replaces any earlier record for this name, so re-creating a backend
	 * forgets recorded purchases.
	 */
	public static boolean create(final String backendName, final String backendClass, HashMap<String, String> parameters)
	{
		BillingBackend newBillingBackend = createBackend(backendName, backendClass, parameters);
		if (newBillingBackend != null)
		{
			backends.put(backendName, newBillingBackend);
			purchasedItems.put(backendName, new ArrayList<String>());
			// Do not init in here; init() is called separately.
			return true;
		}
		return false;
	}

	/**
	 * The backend leaves the map at once and its dispose() runs later on the UI thread; the
	 * purchase record is dropped immediately.
	 */
	public static void dispose(final String backendName)
	{
		final BillingBackend backend = backends.remove(backendName);
		if (backend != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					backend.dispose();
				}
			});
		}
		if (purchasedItems.containsKey(backendName))
		{
			purchasedItems.remove(backendName).clear();
		}
	}

	/**
	 * The three strings go in the order productID, title, description.
	 */
	public static void fireCreateNativeItemInformation(String backendName, String productID, String title, String description)
	{
		NativeMessageHandler.fireNativeCallback(callbackObject, CallbackMethods.CALLBACK_CREATE_NATIVE_ITEM_INFORMATION.ordinal(), backendName, new String[]
		{ productID, title, description });
	}

	/**
	 * The boolean is encoded as "1" or "0".
	 */
	public static void fireOnInAppPurchaseSupported(String backendName, boolean supported)
	{
		NativeMessageHandler.fireNativeCallback(callbackObject, CallbackMethods.CALLBACK_ON_INAPP_PURCHASE_SUPPORTED.ordinal(), backendName, new String[]
		{ supported ? "1" : "0" });
	}

	public static void fireOnReceivedItemInformation(String backendName)
	{
		NativeMessageHandler.fireNativeCallback(callbackObject, CallbackMethods.CALLBACK_ON_RECEIVED_ITEM_INFORMATION.ordinal(), backendName);
	}

	/**
	 * The arguments are productID, then the error ordinal in decimal.
	 */
	public static void fireOnRequestPurchaseFailure(String backendName, String productID, BillingError error)
	{
		NativeMessageHandler
				.fireNativeCallback(callbackObject, CallbackMethods.CALLBACK_ON_REQUEST_PURCHASE_FAILURE.ordinal(), backendName, new String[]
				{ productID, String.valueOf(error.ordinal()) });
	}

	/**
	 * The purchase is recorded before the native side is notified; a quantity of 3 is sent as "3".
	 */
	public static void fireOnRequestPurchaseSuccess(String backendName, String productID, int quantity)
	{
		recordPurchase(backendName, productID);
		NativeMessageHandler
				.fireNativeCallback(callbackObject, CallbackMethods.CALLBACK_ON_REQUEST_PURCHASE_SUCCESS.ordinal(), backendName, new String[]
				{ productID, String.valueOf(quantity) });
	}

	/**
	 * Sends the CALLBACK_ON_TRANSACTION_RESTORED ID with no extra strings, while
	 * fireOnTransactionRestored adds the product and the quantity.
	 */
	public static void fireOnRestoreTransactionsFinished(String backendName)
	{
		NativeMessageHandler.fireNativeCallback(callbackObject, CallbackMethods.CALLBACK_ON_TRANSACTION_RESTORED.ordinal(), backendName);
	}

	/**
	 * Records the product the same way a purchase success does, so requestItemPurchased reports
	 * restored items as well.
	 */
	public static void fireOnTransactionRestored(String backendName, String productID, int quantity)
	{
		recordPurchase(backendName, productID);
		NativeMessageHandler.fireNativeCallback(callbackObject, CallbackMethods.CALLBACK_ON_TRANSACTION_RESTORED.ordinal(), backendName, new String[]
		{ productID, String.valueOf(quantity) });
	}

	public static ArrayList<IBillingBackendListener> getBackendListeners()
	{
		return backendListeners;
	}

	/**
	 * An unknown name is ignored. init() runs later on the UI thread.
	 */
	public static void init(final String backendName)
	{
		final BillingBackend backend = backends.get(backendName);
		if (backend != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					backend.init();
				}
			});
		}
	}

	/**
	 * Runs synchronously on the calling thread; an unknown name gives false.
	 */
	public static boolean isItemConsumable(final String backendName, final String productID)
	{
		boolean isConsumeable = false;
		final BillingBackend backend = backends.get(backendName);
		if (backend != null)
		{
			isConsumeable = backend.isConsumeableItem(productID);
		}
		return isConsumeable;
	}

	public static void registerBackendListener(IBillingBackendListener listener)
	{
		if (!backendListeners.contains(listener))
		{
			backendListeners.add(listener);
		}
	}

	/**
	 * An unknown name is answered with false at once on the calling thread. Otherwise the result
	 * of isBillingSupported() is not used here, so a positive answer reaches the native side only
	 * through fireOnInAppPurchaseSupported.
	 */
	public static void requestInAppPurchaseSupported(final String backendName)
	{
		final BillingBackend backend = backends.get(backendName);
		if (backend != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					backend.isBillingSupported();
				}
			});
		}
		else
		{
			BillingManager.fireOnInAppPurchaseSupported(backendName, false);
		}
	}

	/**
	 * Asks the backend to request its item information on the UI thread.
	 */
	public static void requestItemInformation(final String backendName)
	{
		final BillingBackend backend = backends.get(backendName);
		if (backend != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					backend.requestItemInformation();
				}
			});
		}
	}

	/**
	 * Reads only the local record, not the backend; an unknown or disposed name gives false.
	 */
	public static boolean requestItemPurchased(final String backendName, final String productID)
	{
		if (purchasedItems.containsKey(backendName))
		{
			return purchasedItems.get(backendName).contains(productID);
		}
		return false;
	}

	/**
	 * An unknown name does nothing; the outcome arrives through the fireOnRequestPurchase*
	 * methods.
	 */
	public static void requestPurchase(final String backendName, final String productID)
	{
		final BillingBackend backend = backends.get(backendName);
		if (backend != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					backend.requestPurchase(productID);
				}
			});
		}
	}

	/**
	 * Restored items come back through fireOnTransactionRestored, which also records them.
	 */
	public static void requestRestorePurchases(final String backendName)
	{
		final BillingBackend backend = backends.get(backendName);
		if (backend != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					backend.requestRestoreTransactions();
				}
			});
		}
	}

	/**
	 * An absent listener is a no-op.
	 */
	public static void unregisterBackendListener(IBillingBackendListener listener)
	{
		backendListeners.remove(listener);
	}
}
