/*
 * Reports Android game controllers and their key and motion events to the framework's
 * InputManager, tagged with this backend's name. Supported devices are found three ways: an
 * initial scan run on the UI thread, InputManager device callbacks, and a re-check of the device
 * list on each update(). Connects and disconnects are fired at once but only staged in the pending
 * lists, then merged into connectedDeviceIds by updateDeviceLists(), which keeps a device from
 * being reported twice. Joystick motion is compared with cached per-device axis values so that
 * only changed axes are fired. When the activity pauses, a key reset is fired for every connected
 * device.
 */
package com.hg.framework.input;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.IActivityLifecycleListener;
import com.hg.framework.IInputListener;
import com.hg.framework.PluginRegistry;
import com.hg.framework.manager.InputBackend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class InputBackendSystem implements InputBackend, IInputListener, IActivityLifecycleListener {
	
	/**
	 * Read from the "system.debug.logs" configuration entry, defaulting to false; it gates every
	 * debug and verbose log in this class.
	 */
	private final boolean debugLogs;
	
	private final String backendName;
	
	/**
	 * Created lazily on a device's first joystick move event and looked up by its device id.
	 */
	private HashMap<Integer, float[]> axisValues;
	
	/**
	 * The constructor sets this to false before posting the initial scan, and the UI-thread
	 * runnable sets it back to true once the scan has been merged.
	 */
	private boolean initialized = true;
	
	/**
	 * Ids that have had a connected event and no disconnected event since; only
	 * updateDeviceLists() changes this list.
	 */
	private ArrayList<Integer> connectedDeviceIds;
	/**
	 * Ids whose connected event has already fired but that have not yet been merged into
	 * connectedDeviceIds.
	 */
	private ArrayList<Integer> pendingConnectedIds;
	/**
	 * Ids whose disconnected event has already fired but that have not yet been removed from
	 * connectedDeviceIds.
	 */
	private ArrayList<Integer> pendingDisconnectedIds;
	
	/**
	 * Kept so that dispose() can unregister it; it is assigned on the UI thread.
	 */
	private InputManager.InputDeviceListener deviceListener;
	
	@SuppressLint("NewApi")
	public InputBackendSystem(String name, HashMap<String, String> configuration) {
		this.backendName = name;
		
		this.debugLogs = FrameworkWrapper.getBooleanProperty("system.debug.logs", configuration, false);
		if (this.debugLogs) {
			FrameworkWrapper.logDebug(new StringBuffer()
					.append("InputBackendSystem(").append(name).append("): init()\n")
					.append("    Thread: ").append(FrameworkWrapper.getThreadInfo())
					.toString());
		}
		
		// Per device id, one slot per axis index 0..24, holding the last reported value. The size
		// must match the loop bound in onGenerericMotionEvent().
		this.axisValues = new HashMap<Integer, float[]>();
		
		this.connectedDeviceIds = new ArrayList<Integer>();
		this.pendingConnectedIds = new ArrayList<Integer>();
		this.pendingDisconnectedIds = new ArrayList<Integer>();
		
		// update() skips its polling until the enumeration below has run.
		initialized = false;
		// Passing a null handler to registerInputDeviceListener delivers the callbacks on the
		// calling thread's looper, which here is the UI thread.
		FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				InputManager mgr = (InputManager) FrameworkWrapper.getActivity().getSystemService(Context.INPUT_SERVICE);
				InputManager.InputDeviceListener listener = new InputManager.InputDeviceListener() {
					@Override
					public void onInputDeviceAdded(int deviceId) {
						// getDevice() can return null for a device that is already gone, and
						// registerDevice() ignores null.
						registerDevice(InputDevice.getDevice(deviceId));
						updateDeviceLists();
					}
					@Override
					public void onInputDeviceChanged(int deviceId) {
						// registerDevice() skips ids that are already connected, so a change event
						// only connects a device that was not reported before.
						registerDevice(InputDevice.getDevice(deviceId));
						updateDeviceLists();
					}
					@Override
					public void onInputDeviceRemoved(int deviceId) {
						// The removal of a connected device is staged and reported at once;
						// updateDeviceLists() then drops the id from the connected list.
						if (connectedDeviceIds.contains(deviceId)) {
							pendingDisconnectedIds.add(deviceId);
							com.hg.framework.manager.InputManager.fireOnDeviceDisconnected(backendName, String.valueOf(deviceId));
						}
						updateDeviceLists();
					}
				};
				mgr.registerInputDeviceListener(listener, null);
				deviceListener = listener;
				
				// Each supported device found here fires one connected event, and the merge below
				// then makes update() treat them as known.
				int[] devices = InputDevice.getDeviceIds();
				for (int i = 0; i < devices.length; ++i) {
					registerDevice(InputDevice.getDevice(devices[i]));
				}
				updateDeviceLists();
				initialized = true;
			}
		});
		
		PluginRegistry.registerInputListener(this);
		PluginRegistry.registerActivityLifecycleListener(this);
	}
	
	/**
	 * True only when every bit of flag is set in sources; for example, a sources value holding
	 * just the button-class bit fails a check against SOURCE_GAMEPAD, which carries more bits.
	 */
	private boolean hasFlag(int sources, int flag) {
		return ((sources & flag) == flag);
	}
	
	/**
	 * The index counts the other devices with the same name and a lower id, so identically named
	 * devices are numbered in id order. For example, ids 5 and 9 with the same name get 0 and 1.
	 * The native side maps the name and index to a product id.
	 */
	private String getDeviceProductId(InputDevice device) {
		int[] deviceIds = InputDevice.getDeviceIds();
		String name = device.getName();
		int index = 0;
		for (int i = 0; i < deviceIds.length; ++i) {
			InputDevice otherDevice = InputDevice.getDevice(deviceIds[i]);
			if ((otherDevice != null) && (device.getId() > otherDevice.getId()) && name.equals(otherDevice.getName())) {
				++index;
			}
		}
		return com.hg.framework.manager.InputManager.getNativeProductId(this.backendName, name, index);
	}
	
	/**
	 * Uses the same name and index scheme as getDeviceProductId() to ask the native side for a
	 * vendor id.
	 */
	private String getDeviceVendorId(InputDevice device) {
		int[] deviceIds = InputDevice.getDeviceIds();
		String name = device.getName();
		int index = 0;
		for (int i = 0; i < deviceIds.length; ++i) {
			InputDevice otherDevice = InputDevice.getDevice(deviceIds[i]);
			if ((otherDevice != null) && (device.getId() > otherDevice.getId()) && name.equals(otherDevice.getName())) {
				++index;
			}
		}
		return com.hg.framework.manager.InputManager.getNativeVendorId(this.backendName, name, index);
	}
	
	/**
	 * Null devices are rejected. The mouse branch runs only for devices not already accepted and
	 * returns its own answer directly.
	 */
	private boolean isSupportedDevice(InputDevice device) {
		boolean result = false;
		if (device != null) {
			int sources = device.getSources();
			boolean hasJoystick = hasFlag(sources, InputDevice.SOURCE_CLASS_JOYSTICK);
			boolean hasButtons = hasFlag(sources, InputDevice.SOURCE_CLASS_BUTTON);
			boolean hasDpad = hasFlag(sources, InputDevice.SOURCE_DPAD);
			boolean hasMouse = hasFlag(sources, InputDevice.SOURCE_MOUSE);
			
			if (hasFlag(sources, InputDevice.SOURCE_GAMEPAD) ||
					(hasJoystick && hasButtons) || (hasButtons && hasDpad)) {
				// Gamepads, joysticks with buttons and D-pads with buttons are supported.
				result = true;
			}
			if (hasMouse && !result && device.getVendorId() == 0x054C) {
				// Devices of this vendor reporting as mouse are only accepted for known product IDs
				ArrayList<Integer> knownProductIds = new ArrayList<Integer>();
				knownProductIds.add(0x0CE6);
				knownProductIds.add(0x09CC);
				knownProductIds.add(0x0268);
				return knownProductIds.contains(device.getProductId());
			}
		}
		return result;
	}
	
	/**
	 * A device that is already gone when looked up is null and is skipped.
	 */
	private boolean registerDevice(InputDevice device) {
		if (device == null) {
			return false;
		}
		int id = device.getId();
		// Only devices that are not yet connected and that pass isSupportedDevice() are reported.
		// The id goes into the pending list right away, so the caller must call
		// updateDeviceLists() before the next scan, or the device would be reported again.
		if (!this.connectedDeviceIds.contains(id) && isSupportedDevice(device)) {
			String deviceId = String.valueOf(id);
			// Hex ids are left-padded to four digits; for example 0x2a becomes "2a" and then
			// "002a". Values above 0xFFFF keep all their digits.
			String productId = Integer.toHexString(device.getProductId());
			while (productId.length() < 4) {
				productId = new StringBuffer().append('0').append(productId).toString();
			}
			String vendorId = Integer.toHexString(device.getVendorId());
			while (vendorId.length() < 4) {
				vendorId = new StringBuffer().append('0').append(vendorId).toString();
			}
			// If either raw id is 0, both are replaced by natively generated values, so the padded
			// strings above are discarded.
			if ((device.getVendorId() == 0) || (device.getProductId() == 0)) {
				// Both product and vendor ID have to be present. If one of these is missing, try to generate an ID instead.
				vendorId = getDeviceVendorId(device);
				productId = getDeviceProductId(device);
			}
			
			this.pendingConnectedIds.add(id);
			com.hg.framework.manager.InputManager.fireOnDeviceConnected(this.backendName, deviceId, device.getName(), vendorId, productId);
			return true;
		}
		return false;
	}
	
	/**
	 * Removals are applied before additions, so an id that was both dropped and re-added in one
	 * batch ends up connected. remove() receives an Integer here, so it removes by value and not
	 * by index.
	 */
	private void updateDeviceLists() {
		for (int i = 0, s = this.pendingDisconnectedIds.size(); i < s; ++i) {
			this.connectedDeviceIds.remove(this.pendingDisconnectedIds.get(i));
		}
		this.pendingDisconnectedIds.clear();
		this.connectedDeviceIds.addAll(this.pendingConnectedIds);
		this.pendingConnectedIds.clear();
	}
	
	@Override
	public void init() {
		// Nothing to do in here.
	}
	
	@Override
	public void dispose() {
		if (this.debugLogs) {
			FrameworkWrapper.logDebug(new StringBuffer()
					.append("InputBackendSystem(").append(this.backendName).append("): dispose()\n")
					.append("    Thread: ").append(FrameworkWrapper.getThreadInfo())
					.toString());
		}
		
		PluginRegistry.unregisterInputListener(this);
		PluginRegistry.unregisterActivityLifecycleListener(this);
		((InputManager) FrameworkWrapper.getActivity().getSystemService(Context.INPUT_SERVICE)).unregisterInputDeviceListener(deviceListener);
	}
	
	@Override
	@SuppressLint("NewApi")
	public void update() {
		// Polling waits for the UI-thread scan so that it does not run before the initial
		// enumeration.
		if (this.initialized) {
			// Check for devices that might have been added or removed without an event
			int[] deviceIds = InputDevice.getDeviceIds();
			for (int deviceId : deviceIds) {
				InputDevice device = InputDevice.getDevice(deviceId);
				if (device != null) {
					registerDevice(device);
				}
			}
			// connectedDeviceIds is not modified inside this loop, so its size can be taken once.
			// Devices connected earlier in this same update() are still pending and are not
			// checked here.
			for (int i = 0, s = this.connectedDeviceIds.size(), d = deviceIds.length; i < s; ++i) {
				Integer id = this.connectedDeviceIds.get(i);
				int deviceId = id;
				boolean found = false;
				for (int j = 0; j < d; ++j) {
					if (deviceIds[j] == deviceId) {
						found = true;
						break;
					}
				}
				if (!found) {
					this.pendingDisconnectedIds.add(id);
					com.hg.framework.manager.InputManager.fireOnDeviceDisconnected(this.backendName, String.valueOf(deviceId));
				}
			}
			
			// Applies both the new connections and the disconnections staged above.
			this.updateDeviceLists();
		}
	}

	@Override
	public void onCreate() {
		// Nothing to do in here.
	}

	@Override
	public void onStart() {
		// Nothing to do in here.
	}

	@Override
	public void onResume() {
		// Nothing to do in here.
	}

	@Override
	public void onPause() {
		// Fires one key reset for each connected device id when the activity pauses.
		Iterator<Integer> iter = this.connectedDeviceIds.iterator();
		while (iter.hasNext()) {
			com.hg.framework.manager.InputManager.fireOnResetKeys(backendName, String.valueOf(iter.next()));
		}
	}

	@Override
	public void onStop() {
		// Nothing to do in here.
	}

	@Override
	public void onRestart() {
		// Nothing to do in here.
	}

	@Override
	public void onDestroy() {
		// Nothing to do in here.
	}

	@Override
	public void onKeyUp(int keyCode, KeyEvent msg) {
		if (debugLogs) {
			FrameworkWrapper.logVerbose(new StringBuffer()
					.append("InputBackendSystem(").append(this.backendName).append("): onKeyUp()\n")
					.append("    KeyCode: ").append(keyCode).append("\n")
					.append("    Thread: ").append(FrameworkWrapper.getThreadInfo())
					.toString());
		}
		
		InputDevice device = msg.getDevice();
		// Key events from devices without the joystick class are reported under the device id
		// "<internal>", with the key code passed for both codes. Joystick-class devices, and
		// events with no device, pass their real device id and the scan code.
		if (device != null && ((device.getSources() & InputDevice.SOURCE_CLASS_JOYSTICK) == 0)) {
			com.hg.framework.manager.InputManager.fireOnButtonReleased(this.backendName, "<internal>", msg.getKeyCode(), msg.getKeyCode());
		}
		else {
			com.hg.framework.manager.InputManager.fireOnButtonReleased(this.backendName, String.valueOf(msg.getDeviceId()), msg.getScanCode(), msg.getKeyCode());
		}
	}

	@Override
	public void onKeyDown(int keyCode, KeyEvent msg) {
		if (debugLogs) {
			FrameworkWrapper.logVerbose(new StringBuffer()
					.append("InputBackendSystem(").append(this.backendName).append("): onKeyDown()\n")
					.append("    KeyCode: ").append(keyCode).append("\n")
					.append("    Thread: ").append(FrameworkWrapper.getThreadInfo())
					.toString());
		}
		
		InputDevice device = msg.getDevice();
		// Uses the same routing as onKeyUp(): non-joystick devices map to "<internal>", everything
		// else uses the device id plus the scan code.
		if (device != null && ((device.getSources() & InputDevice.SOURCE_CLASS_JOYSTICK) == 0)) {
			com.hg.framework.manager.InputManager.fireOnButtonPressed(this.backendName, "<internal>", msg.getKeyCode(), msg.getKeyCode());
		}
		else {
			com.hg.framework.manager.InputManager.fireOnButtonPressed(this.backendName, String.valueOf(msg.getDeviceId()), msg.getScanCode(), msg.getKeyCode());
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onGenerericMotionEvent(MotionEvent msg) {
		if (this.debugLogs) {
			FrameworkWrapper.logVerbose(new StringBuffer()
					.append("InputBackendSystem(").append(this.backendName).append("): onGenerericMotionEvent()\n")
					.append("    Thread: ").append(FrameworkWrapper.getThreadInfo())
					.toString());
		}
		
		// Only joystick-class move events are handled; every other action or source is ignored.
		if ((msg.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0 &&
				msg.getActionMasked() == MotionEvent.ACTION_MOVE) {
			int deviceId = msg.getDeviceId();
			float[] axisValues = this.axisValues.get(deviceId);
			if (axisValues == null) {
				// New slots start at zero, so the first event from a device fires only for the
				// axes that are non-zero.
				axisValues = new float[25];
				this.axisValues.put(deviceId, axisValues);
			}
			// The loop index is used directly as the MotionEvent axis constant, so for example
			// index 0 is AXIS_X and index 1 is AXIS_Y.
			for (int i = 0; i < 25; i++) {
				float val = msg.getAxisValue(i);
				// An exact float comparison is used, so any change in value, however small, fires
				// an axis event.
				if (val != axisValues[i]) {
					axisValues[i] = val;
					if (this.debugLogs) {
						FrameworkWrapper.logVerbose(new StringBuffer()
								.append("fireOnAxisChanged: (").append(i).append(")").append(val)
								.toString());
					}
					com.hg.framework.manager.InputManager.fireOnAxisChanged(this.backendName, String.valueOf(deviceId), i, val);
				}
			}
		}
	}
}
