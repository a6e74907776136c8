/*
 * Stand-in for the game's native engine, which is not here (see README). Robolectric shadows take
 * the three native calls of the framework; each prints one line and is kept, in order, in calls.
 * It answers nothing of its own.
 */
package com.hg.engine;

import com.hg.framework.ActivityHelper;
import com.hg.framework.FrameworkWrapperPlatform;
import com.hg.framework.NativeMessageHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Engine {

	/** One native call: its kind ("callback", "log" or "keyboard") and what it carried. */
	public static class Call {
		public final String kind;
		public final int object;
		public final int method;
		public final String key;
		public final String[] args;
		public final byte[] data;

		Call(String kind, int object, int method, String key, String[] args, byte[] data) {
			this.kind = kind;
			this.object = object;
			this.method = method;
			this.key = key;
			this.args = args;
			this.data = data;
		}

		@Override
		public String toString() {
			return "engine: " + kind + " " + object + " " + method + " " + key + (args == null ? "" : " " + Arrays.toString(args))
					+ (data == null ? "" : " " + data.length + " bytes");
		}
	}

	public static final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());

	static void record(Call call) {
		System.out.println(call);
		calls.add(call);
	}

	@Implements(NativeMessageHandler.class)
	public static class Callbacks {
		@Implementation
		protected static void nativeCallback(int callbackObject, int callbackMethod, String key, String[] args, byte[] data) {
			record(new Call("callback", callbackObject, callbackMethod, key, args, data));
		}
	}

	@Implements(FrameworkWrapperPlatform.class)
	public static class Log {
		@Implementation
		protected static void nativeLog(int level, String message) {
			record(new Call("log", 0, level, message, null, null));
		}
	}

	@Implements(ActivityHelper.class)
	public static class Keyboard {
		@Implementation
		protected static void onKeyboardInputReceived(String newValue) {
			record(new Call("keyboard", 0, 0, newValue, null, null));
		}
	}
}
