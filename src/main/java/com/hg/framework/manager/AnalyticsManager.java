/*
 * Keeps a static registry of analytics backends keyed by name, each created by reflection through
 * a public (String, HashMap) constructor. After create, the caller runs init, then enterView and
 * the logEvent variants. Each call looks up the backend on the calling thread and runs its method
 * on the activity's UI thread; an unknown name is silently ignored. Nothing flows back to the
 * native side: configure discards its handle.
 */
package com.hg.framework.manager;

import com.hg.framework.FrameworkWrapper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class AnalyticsManager
{
	/**
	 * A create with an existing name replaces the old backend without disposing it.
	 */
	private static HashMap<String, AnalyticsBackend> backends = new HashMap<String, AnalyticsBackend>();

	/**
	 * The handle is ignored, because this manager sends no native callbacks.
	 */
	public static void configure(int callbackObject)
	{
	}

	/**
	 * Returns false when reflection fails; the map is then unchanged.
	 */
	public static boolean create(final String backendName, final String backendClass, HashMap<String, String> parameters)
	{
		AnalyticsBackend newAnalyticsBackend = createBackend(backendName, backendClass, parameters);
		if (newAnalyticsBackend != null)
		{
			backends.put(backendName, newAnalyticsBackend);
			// Do not init in here; init() is called separately.
			return true;
		}
		return false;
	}

	/**
	 * parameters is a raw HashMap passed straight to the constructor. Each listed exception is
	 * printed and null is returned.
	 */
	private static AnalyticsBackend createBackend(final String backendTag, final String backendClass, HashMap parameters)
	{
		AnalyticsBackend backend = null;
		try
		{
			Class<?> cls = Class.forName(backendClass);
			Constructor<?> constructor = cls.getConstructor(String.class, HashMap.class);
			backend = (AnalyticsBackend)constructor.newInstance(backendTag, parameters);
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
	 * The map entry goes away at once, while dispose() runs later on the UI thread.
	 */
	public static void dispose(final String backendName)
	{
		final AnalyticsBackend backend = backends.remove(backendName);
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
	}

	/**
	 * viewID is captured for the deferred call.
	 */
	public static void enterView(String backendName, final String viewID)
	{
		final AnalyticsBackend backend = backends.get(backendName);
		if (backend != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					backend.enterView(viewID);
				}
			});
		}
	}

	/**
	 * An unknown name is ignored. The backend is captured now and init() runs on the UI thread.
	 */
	public static void init(String backendName)
	{
		final AnalyticsBackend backend = backends.get(backendName);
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
	 * Plain event with no parameter; the backend's single-argument logEvent is chosen.
	 */
	public static void logEvent(String backendName, final String eventID)
	{
		final AnalyticsBackend backend = backends.get(backendName);
		if (backend != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					backend.logEvent(eventID);
				}
			});
		}
	}

	/**
	 * The int value selects the backend's logEvent(String, String, int) overload.
	 */
	public static void logEventWithIntegerParameter(String backendName, final String eventID, final String key, final int value)
	{
		final AnalyticsBackend backend = backends.get(backendName);
		if (backend != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					backend.logEvent(eventID, key, value);
				}
			});
		}
	}

	/**
	 * A String value selects the logEvent(String, String, String) overload.
	 */
	public static void logEventWithStringParameter(String backendName, final String eventID, final String key, final String value)
	{
		final AnalyticsBackend backend = backends.get(backendName);
		if (backend != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					backend.logEvent(eventID, key, value);
				}
			});
		}
	}

	/**
	 * Passes both a string and an int value, selecting the four-argument overload.
	 */
	public static void logEventWithStringParameterAndValue(String backendName, final String eventID, final String key, final String valueString, final int valueInt)
	{
		final AnalyticsBackend backend = backends.get(backendName);
		if (backend != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					backend.logEvent(eventID, key, valueString, valueInt);
				}
			});
		}
	}

	/**
	 * Sends an int value with no key, using logEvent(String, int).
	 */
	public static void logEventWithValue(String backendName, final String eventID, final int value)
	{
		final AnalyticsBackend backend = backends.get(backendName);
		if (backend != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					backend.logEvent(eventID, value);
				}
			});
		}
	}

}
