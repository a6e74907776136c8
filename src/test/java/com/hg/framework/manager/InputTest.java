/*
 * Drives InputManager with InputBackendSystem against Robolectric's shadow input manager, and
 * checks the callbacks sent to the engine. Devices are plugged in or removed through the shadow,
 * and keys and stick moves are dispatched through the activity. In the expected strings, a
 * connected device appears as "0:id,name,vendor,product" with four hex digits each, and a removed
 * one as "1:id". Only the gamepad, the listed mouse vendor and product, and a generic pad count as
 * supported.
 */
package com.hg.framework.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.input.InputManagerGlobal;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.hg.framework.AppCase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowInputManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;

public class InputTest extends AppCase {

	/**
	 * A gamepad reports both sources, so the pads plugged in by the tests carry both flags.
	 */
	private static final int PAD = InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK;

	private ShadowInputManager devices() {
		return shadowOf(app.getSystemService(android.hardware.input.InputManager.class));
	}

	private void plugIn(int id, String name, int sources, int vendor, int product) {
		// The descriptor "device-" + id keeps every plugged device distinct.
		devices().addInputDevice(new InputDevice.Builder().setId(id).setName(name).setSources(sources)
				.setVendorId(vendor).setProductId(product).setDescriptor("device-" + id).build());
	}

	/**
	 * The device listener registered last, so the test can send the events the system would.
	 */
	private static android.hardware.input.InputManager.InputDeviceListener deviceListener() {
		// Reads private fields by name, so this depends on the field names of the Android classes
		// Robolectric loads.
		ArrayList<?> delegates = ReflectionHelpers.getField(InputManagerGlobal.getInstance(), "mInputDeviceListeners");
		return ReflectionHelpers.getField(delegates.get(delegates.size() - 1), "mListener");
	}

	private static void start(String key) {
		InputManager.configure(14);
		assertTrue(InputManager.create(key, "com.hg.framework.input.InputBackendSystem", new HashMap<String, String>()));
		InputManager.init(key);
		idle();
	}

	private static KeyEvent key(int action, int deviceId, int scanCode, int keyCode) {
		// The arguments are downTime, eventTime, action, keyCode, repeat, metaState, deviceId,
		// scanCode, flags and source.
		KeyEvent event = new KeyEvent(0, 0, action, keyCode, 0, 0, deviceId, scanCode, 0, InputDevice.SOURCE_GAMEPAD);
		// Robolectric answers getDevice() only with the device its shadow is given.
		shadowOf(event).setDevice(InputDevice.getDevice(deviceId));
		return event;
	}

	private static MotionEvent stick(int deviceId, float x, float y) {
		MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		coords.setAxisValue(MotionEvent.AXIS_X, x);
		coords.setAxisValue(MotionEvent.AXIS_Y, y);
		// This builds one pointer, with a move action and a joystick source, on the given device,
		// carrying only the X and Y axes.
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[]{properties},
				new MotionEvent.PointerCoords[]{coords}, 0, 0, 1, 1, deviceId, 0, InputDevice.SOURCE_JOYSTICK, 0);
	}

	@After
	public void unplug() {
		// Removes every id the tests plug in, 5 through 10.
		for (int id = 5; id <= 10; ++id) {
			devices().removeInputDevice(id);
		}
	}

	@Test
	public void supportedDevicesConnectAndDisconnect() {
		plugIn(5, "Pad", PAD, 0x45e, 0x2e0);
		plugIn(6, "Keyboard", InputDevice.SOURCE_KEYBOARD, 0x45e, 0x1);
		plugIn(7, "Mouse", InputDevice.SOURCE_MOUSE, 0x1234, 0x9cc);
		start("devices");
		InputManager.init("unknown");
		// A device that is gone again before the listener looks it up.
		deviceListener().onInputDeviceAdded(99);
		deviceListener().onInputDeviceChanged(99);
		// Only the pad connects; the keyboard and the mouse with vendor 0x1234 are ignored.
		assertEquals("[0:5,Pad,045e,02e0]", callbacks("devices").toString());

		// A Sony mouse with product 0x09CC is expected to connect, but the same vendor with
		// product 0x1111 is not.
		plugIn(8, "Sony", InputDevice.SOURCE_MOUSE, 0x054C, 0x09CC);
		plugIn(9, "Sony", InputDevice.SOURCE_MOUSE, 0x054C, 0x1111);
		plugIn(10, "Generic", PAD, 0, 0);
		devices().removeInputDevice(5);
		InputManager.update("devices");
		idle();
		InputManager.update("devices");
		idle();
		// The generic pad reports vendor and product 0, so its ids are read back by name and index
		// and not written into the expected string.
		String madeUp = InputManager.getNativeVendorId("devices", "Generic", 0) + "," + InputManager.getNativeProductId("devices", "Generic", 0);
		assertEquals("[0:5,Pad,045e,02e0, 0:8,Sony,054c,09cc, 0:10,Generic," + madeUp + ", 1:5]", callbacks("devices").toString());
		InputManager.dispose("devices");
		idle();
	}

	@Test
	public void buttonsAxesAndPauseReachTheEngine() {
		plugIn(5, "Pad", PAD, 0x45e, 0x2e0);
		plugIn(6, "Keyboard", InputDevice.SOURCE_KEYBOARD, 0x45e, 0x1);
		plugIn(7, "Pad", PAD, 0x45e, 0x2e0);
		start("keys");
		// Expected as "2:5,304,96" and "3:5,304,96": the scan code, then KEYCODE_BUTTON_A (96),
		// for the down and then the up.
		app.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, 5, 304, KeyEvent.KEYCODE_BUTTON_A));
		app.dispatchKeyEvent(key(KeyEvent.ACTION_UP, 5, 304, KeyEvent.KEYCODE_BUTTON_A));
		// The keyboard key is expected as "2:<internal>,29,29", with KEYCODE_A twice.
		app.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, 6, 30, KeyEvent.KEYCODE_A));
		app.dispatchGenericMotionEvent(stick(5, 0.5f, 0f));
		app.dispatchGenericMotionEvent(stick(7, 0.5f, 0f));
		// Only the Y axis changed for device 5, so just "4:5,1,-1.0" follows. The repeated move of
		// device 7 on the next line changes nothing and adds no entry.
		app.dispatchGenericMotionEvent(stick(5, 0.5f, -1f));
		app.dispatchGenericMotionEvent(stick(7, 0.5f, 0f));
		// Pausing sends one "5:" callback for each connected pad, here 5 and 7.
		controller.pause();
		assertEquals("[0:5,Pad,045e,02e0, 0:7,Pad,045e,02e0, 2:5,304,96, 3:5,304,96, 2:<internal>,29,29, 4:5,0,0.5, 4:7,0,0.5, 4:5,1,-1.0, 5:5, 5:7]",
				callbacks("keys").toString());

		InputManager.dispose("keys");
		idle();
		app.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, 5, 304, KeyEvent.KEYCODE_BUTTON_A));
		// The 10 entries from before dispose remain, and the key pressed after dispose adds none.
		assertEquals(10, callbacks("keys").size());
	}
}
