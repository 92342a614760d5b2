/*
 * Acts as a lock only inside Robolectric: its advertising, connection notices and answers are
 * runnables posted on the main looper, so none reaches the app until that looper runs.
 */
package com.echo.doorlocker.stubs;

import static com.echo.doorlocker.service.BluetoothRevThread.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Stand-in for a door lock: a device, not rebuilt here. It joins Robolectric's Bluetooth shadows
 * (with ShadowLockGatt) so that, while in range, it advertises to the phone's LE scans every second
 * with its MAC, the name "HX-BO1-<gate name>" and its RSSI, accepts GATT connections and answers
 * each command that BluetoothRevThread writes, in that class's wire format, from its own state:
 * pair mode and manager id, users, their limits and openings, opening records, gate name, Wiegand,
 * relay, pid, hid, pulse and the keys sent out. Its clock runs on the phone's (simulated) time.
 */
public class StandInLock {
	static final ArrayList<StandInLock> locks = new ArrayList<StandInLock>();
	private static final long ADVERTISING_INTERVAL = 1000;

	public static class User {
		public int number;
		public String name;
		public int added;
		public int limit;
		public int count;
	}

	public static class Record {
		public int number;
		public int time;
		public String name;
	}

	public final String mac;
	public final String factoryName;
	public String gateName;
	public int rssi;
	public boolean pairMode = true;
	public byte[] managerId;
	public final ArrayList<User> users = new ArrayList<User>();
	/** Openings, oldest first. */
	public final ArrayList<Record> records = new ArrayList<Record>();
	public short hid;
	public int pid;
	public short pulse = 3;
	/** Bit 0 set: Wiegand off; bit 1 set: relay off. */
	public byte flags;
	/** Mode and multi of each key sent out of the Wiegand port. */
	public final ArrayList<byte[]> keys = new ArrayList<byte[]>();

	private final BluetoothDevice device;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** Per connection: -1 not logged in, 0 the manager, else the user's number. */
	private final HashMap<BluetoothGatt, Integer> sessions = new HashMap<BluetoothGatt, Integer>();
	/**
	 * Ties simulated elapsed time to the wall clock at construction, so now() advances only as the
	 * test advances time.
	 */
	private final long clockBase = System.currentTimeMillis() - SystemClock.elapsedRealtime();
	private boolean inRange = false;

	public StandInLock(String mac, String gateName) {
		this.mac = mac;
		this.factoryName = gateName;
		this.gateName = gateName;
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
		shadowOf(device).setGattConnectionInterceptor(this::connected);
		shadowOf(device).setName("HX-BO1-" + gateName);
		// One lock a MAC: a new one replaces what an earlier run left.
		locks.removeIf(lock -> lock.mac.equals(mac));
		locks.add(this);
	}

	static StandInLock of(BluetoothDevice device) {
		for (StandInLock lock : locks) {
			if (lock.mac.equals(device.getAddress())) {
				return lock;
			}
		}
		return null;
	}

	public void comeInRange(int rssi) {
		inRange = true;
		setRssi(rssi);
	}

	public void leaveRange() {
		inRange = false;
		handler.removeCallbacks(advertising);
		for (BluetoothGatt gatt : sessions.keySet()) {
			shadowOf(gatt).notifyDisconnection(mac);
		}
		sessions.clear();
	}

	/** A new signal level: advertised at once, and read by connected phones. */
	public void setRssi(int rssi) {
		this.rssi = rssi;
		for (BluetoothGatt gatt : sessions.keySet()) {
			shadowOf(gatt).setRssi(rssi);
		}
		handler.removeCallbacks(advertising);
		if (inRange) {
			handler.post(advertising);
		}
	}

	private final Runnable advertising = new Runnable() {
		public void run() {
			byte[] name = ("HX-BO1-" + gateName).getBytes(UTF8);
			byte[] record = ByteBuffer.allocate(name.length + 2).put((byte) (name.length + 1)).put((byte) 0x09).put(name).array();
			shadowOf(device).setName("HX-BO1-" + gateName);
			for (BluetoothAdapter.LeScanCallback callback : new ArrayList<BluetoothAdapter.LeScanCallback>(
					shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
				callback.onLeScan(device, rssi, record);
			}
			handler.postDelayed(this, ADVERTISING_INTERVAL);
		}
	};

	private void connected(BluetoothGatt gatt) {
		if (!inRange) {
			return;
		}
		BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(CHAR_UUID,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		ch.addDescriptor(new BluetoothGattDescriptor(CCC_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(ch);
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).allowCharacteristicNotification(ch);
		shadowOf(gatt).setRssi(rssi);
		sessions.put(gatt, -1);
		handler.post(() -> shadowOf(gatt).notifyConnection(mac));
	}

	/** A frame written by the phone: the answer goes back as a notification. */
	void received(BluetoothGatt gatt, BluetoothGattCharacteristic ch, byte[] frame) {
		if (!sessions.containsKey(gatt)) {
			return;
		}
		byte[] answer = answer(gatt, ByteBuffer.wrap(frame));
		handler.post(() -> {
			ch.setValue(answer);
			shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch, answer);
		});
	}

	private byte[] answer(BluetoothGatt gatt, ByteBuffer in) {
		int op = in.get();
		int session = sessions.get(gatt);
		// Every answer starts with the command byte and a result byte, 0 for success; a refusal is
		// just those two bytes, code 1, or code 2 for a bind name outside 1 to 12 bytes.
		ByteBuffer out = ByteBuffer.allocate(4096).put((byte) op).put((byte) 0);
		try {
			if (op == OP_LOGIN) {
				boolean manager = in.get() == 1;
				byte[] id = bytes(in, 6);
				User user = manager ? null : user(id);
				if (manager && managerId != null && Arrays.equals(id, managerId)) {
					sessions.put(gatt, 0);
					out.put(gateName.getBytes(UTF8));
				} else if (user != null) {
					sessions.put(gatt, user.number);
					out.put(user.name.getBytes(UTF8));
				} else {
					sessions.put(gatt, -1);
					return refuse(out, 1);
				}
			} else if (op == OP_BIND) {
				byte[] name = bytes(in, in.remaining());
				if (!pairMode) {
					return refuse(out, 1);
				}
				if (name.length == 0 || name.length > 12) {
					return refuse(out, 2);
				}
				// The manager id is number 0 plus the clock in seconds, the same shape as a user
				// id, so it differs from bind to bind.
				managerId = ByteBuffer.allocate(6).putShort((short) 0).putInt(now()).array();
				gateName = new String(name, UTF8);
				pairMode = false;
				sessions.put(gatt, 0);
				out.put(managerId);
			} else if (op == OP_OPEN) {
				User user = number(session);
				// The manager (0) always opens; a user opens until count reaches a limit above 0;
				// no login (-1) is refused.
				if (session < 0 || (session > 0 && user == null) || (user != null && user.limit > 0 && user.count >= user.limit)) {
					return refuse(out, 1);
				}
				Record record = new Record();
				record.number = session;
				record.time = now();
				record.name = (user != null) ? user.name : gateName;
				records.add(record);
				if (user != null) {
					user.count++;
				}
			} else if (session != 0) {
				return refuse(out, 1);
			} else if (!manage(op, in, out)) {
				return refuse(out, 1);
			}
		} catch (BufferUnderflowException e) {
			// A frame too short for its command is refused with code 1 instead of throwing.
			return refuse(out, 1);
		}
		return Arrays.copyOf(out.array(), out.position());
	}

	/** The commands only the manager may give; false refuses. */
	private boolean manage(int op, ByteBuffer in, ByteBuffer out) {
		switch (op) {
		case OP_ADD: {
			byte[] name = bytes(in, in.remaining());
			if (name.length == 0) {
				return false;
			}
			User user = new User();
			for (User u : users) {
				user.number = Math.max(user.number, u.number);
			}
			user.number++;
			user.name = new String(name, UTF8);
			user.added = now();
			users.add(user);
			out.put(id(user));
			return true;
		}
		case OP_LIST:
			out.put((byte) users.size());
			for (User user : users) {
				putText(out.put(id(user)), user.name);
			}
			return true;
		case OP_DEL:
			return users.remove(number(in.getShort() & 0xFFFF));
		case OP_RECENT:
			out.put((byte) records.size());
			for (Record record : records) {
				putText(out.putShort((short) record.number).putInt(record.time), record.name);
			}
			return true;
		case OP_READ_LIMIT: {
			User user = user(bytes(in, 6));
			if (user != null) {
				out.put((byte) user.limit).put((byte) user.count);
			}
			return user != null;
		}
		case OP_SET_LIMIT: {
			User user = user(bytes(in, 6));
			if (user != null) {
				user.limit = in.get() & 0xFF;
			}
			return user != null;
		}
		case OP_NAME:
			gateName = new String(bytes(in, in.remaining()), UTF8);
			return true;
		case OP_WELGON:
			flags = in.get();
			pid = in.getInt();
			hid = in.getShort();
			return true;
		case OP_PULSE:
			pulse = in.getShort();
			return true;
		case OP_DATA:
			out.putShort(hid).putInt(pid).putShort(pulse).put(flags);
			return true;
		case OP_KEY:
			if ((flags & 1) != 0) {
				return false;
			}
			keys.add(bytes(in, 2));
			return true;
		case OP_RESET:
			pairMode = true;
			managerId = null;
			users.clear();
			records.clear();
			keys.clear();
			gateName = factoryName;
			hid = 0;
			pid = 0;
			pulse = 3;
			flags = 0;
			for (BluetoothGatt gatt : sessions.keySet()) {
				sessions.put(gatt, -1);
			}
			return true;
		default:
			return false;
		}
	}

	private static byte[] refuse(ByteBuffer out, int result) {
		return new byte[] {out.get(0), (byte) result};
	}

	private static byte[] bytes(ByteBuffer in, int length) {
		byte[] b = new byte[length];
		in.get(b);
		return b;
	}

	private static void putText(ByteBuffer out, String text) {
		byte[] b = text.getBytes(UTF8);
		out.put((byte) b.length).put(b);
	}

	private static byte[] id(User user) {
		return ByteBuffer.allocate(6).putShort((short) user.number).putInt(user.added).array();
	}

	private User user(byte[] id) {
		for (User user : users) {
			if (Arrays.equals(id(user), id)) {
				return user;
			}
		}
		return null;
	}

	private User number(int number) {
		for (User user : users) {
			if (user.number == number) {
				return user;
			}
		}
		return null;
	}

	/** Seconds since 2000-01-01, local time, as the app reads them. */
	int now() {
		Calendar base = Calendar.getInstance();
		base.clear();
		base.set(2000, Calendar.JANUARY, 1);
		return (int) ((clockBase + SystemClock.elapsedRealtime() - base.getTimeInMillis()) / 1000);
	}
}
