package com.cyletor.bleconnet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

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
		service.setOnDataAvailableListener(new BluetoothLeService.OnDataAvailableListener() {
			public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
				events.add("read " + StringUtils.bytesToHexString(c.getValue()));
			}
			public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
				events.add("write " + StringUtils.bytesToHexString(c.getValue()));
			}
		});
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
	}

	private BluetoothGatt connect() {
		service.connect(device);
		List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
		return gatts.get(gatts.size() - 1);
	}

	@Test
	public void connectDiscoverNotifyAndWrite() {
		BluetoothGattService svc = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(UUID.randomUUID(),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		ch.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
				BluetoothGattDescriptor.PERMISSION_WRITE));
		svc.addCharacteristic(ch);

		BluetoothGatt gatt = connect();
		shadowOf(gatt).addDiscoverableService(svc);
		shadowOf(gatt).notifyConnection(MAC);
		// Connecting starts discovery (the shadow answers at once, so the order is the host's).
		assertEquals(new HashSet<String>(Arrays.asList("connect", "discover")), new HashSet<String>(events));
		events.clear();
		assertEquals(svc, service.getSupportedGattServices().get(0));

		service.setCharacteristicNotification(ch, true);
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());

		// A notification from the sensor arrives as onCharacteristicRead; a finished write as onCharacteristicWrite.
		byte[] note = {(byte) 0xa5, (byte) 0xb4, 4, 0x50};
		ch.setValue(note); // as the platform does before it calls back
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch, note);
		BLECommunicateUtils.setBLEService(service);
		BLECommunicateUtils.sendData(ch, StringUtils.hexStringToBytes("a5b30401a3"));
		assertArrayEquals(new byte[] {(byte) 0xa5, (byte) 0xb3, 4, 1, (byte) 0xa3}, shadowOf(gatt).getLatestWrittenBytes());
		assertEquals("[read a5b40450, write a5b30401a3]", events.toString());
	}

	@Test
	public void lostLinkAndFailedAttemptBothDisconnect() {
		BluetoothGatt first = connect();
		shadowOf(first).notifyConnection(MAC);
		shadowOf(first).notifyDisconnection(MAC);
		assertTrue(shadowOf(first).isClosed());

		// A failed attempt never connects: the stack reports an error status with STATE_DISCONNECTED.
		BluetoothGatt retry = connect();
		shadowOf(retry).getGattCallback().onConnectionStateChange(retry, 133, BluetoothProfile.STATE_DISCONNECTED);
		assertTrue(shadowOf(retry).isClosed());
		assertEquals("[connect, disconnect, disconnect]", events.toString());

		// close() of a live link (the user's disconnect) closes its GATT.
		BluetoothGatt last = connect();
		shadowOf(last).notifyConnection(MAC);
		service.close();
		assertTrue(shadowOf(last).isClosed());
	}
}
