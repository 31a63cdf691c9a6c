/*
 * Each test builds a BluetoothLeService over the Robolectric application and registers listeners
 * that append "connect", "discover" and "disconnect" to events. It gets the device for MAC from
 * the default adapter. The test then drives each GATT that connect() creates through its shadow,
 * checks that every one ends closed, and checks the order in which the events arrive.
 */
package com.cyletor.bleconnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sensor link's callbacks, driven through the host's GATT shadow. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLeServiceTest {

	private static final String MAC = "00:11:22:33:44:55";

	private final List<String> events = new ArrayList<String>();
	private BluetoothLeService service;
	private BluetoothDevice device;

	@Before
	public void setUp() {
		service = new BluetoothLeService(RuntimeEnvironment.getApplication());
		service.setOnConnectListener(new BluetoothLeService.OnConnectListener() {
			public void onConnect(BluetoothGatt gatt) { events.add("connect"); }
		});
		service.setOnServiceDiscoverListener(new BluetoothLeService.OnServiceDiscoverListener() {
			public void onServiceDiscover(BluetoothGatt gatt) { events.add("discover"); }
		});
		service.setOnDisconnectListener(new BluetoothLeService.OnDisconnectListener() {
			public void onDisconnect(BluetoothGatt gatt) { events.add("disconnect"); }
		});
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
	}

	/**
	 * Each service.connect adds a new GATT to the device shadow's list, so the last entry is the
	 * one just opened.
	 */
	private BluetoothGatt connect() {
		service.connect(device);
		List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
		return gatts.get(gatts.size() - 1);
	}

	@Test
	public void lostLinkAndFailedAttemptBothDisconnect() {
		BluetoothGatt first = connect();
		shadowOf(first).notifyConnection(MAC);
		shadowOf(first).notifyDisconnection(MAC);
		// The service's callback closed it; the test did not.
		assertTrue(shadowOf(first).isClosed());

		// A failed attempt never connects: the stack reports an error status with STATE_DISCONNECTED.
		BluetoothGatt retry = connect();
		// Any status other than GATT_SUCCESS takes the disconnect path, since the service checks
		// only newState there.
		shadowOf(retry).getGattCallback().onConnectionStateChange(retry, 133, BluetoothProfile.STATE_DISCONNECTED);
		assertTrue(shadowOf(retry).isClosed());
		// The list holds one connect, from the first link only, then one disconnect for each GATT;
		// no "discover" is among them.
		assertEquals("[connect, disconnect, disconnect]", events.toString());

		// close() of a live link (the user's disconnect) closes its GATT.
		BluetoothGatt last = connect();
		shadowOf(last).notifyConnection(MAC);
		// close() clears the field before disconnecting, so the GATT ends closed whether or not
		// the disconnect callback runs.
		service.close();
		assertTrue(shadowOf(last).isClosed());
	}
}
