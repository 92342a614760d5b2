/*
 * Drives Bluetooth LE for the app on the main looper: scan results and every GATT callback are
 * posted to mHandler before they touch a lock's map. A scan result goes through found, which adds
 * or updates the map and, for a bound door, reports it and may open it automatically. The public
 * calls build frames and pass them to call, which queues them per lock and connects when needed.
 * writeNext then sends one frame at a time, resumed by onDescriptorWrite and
 * onCharacteristicWrite. Notifications pass through answer, which updates the login state and
 * forwards a Message. The calls do nothing until onCreate has set mService.
 */
package com.echo.doorlocker.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

/**
 * Background service that finds the door locks over Bluetooth LE, connects to them and sends them
 * commands. Its public static members are the app's whole interface to the locks: a call takes a
 * position in mLeMapList and its result reaches the handler given to setLightHandler as a Message
 * whose what is the op, its values in getData().
 *
 * Wire format, the same on both sides: the phone writes [op][payload] to the lock's characteristic
 * and the lock answers by notification with [op][result][payload], result 0 meaning success.
 * Numbers are big-endian, texts UTF-8 with a one-byte length before them where more follows. An id
 * is 6 bytes (12 hex digits): the 2-byte user number, 0 for the manager, then the 4-byte seconds
 * since 2000-01-01 when that user was added. A connection first logs in with
 * [23][ismanager][id][random]; the lock then takes the commands that this id may give.
 */
public class BluetoothRevThread extends Service {
	public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public static final UUID CHAR_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	/**
	 * The descriptor that onServicesDiscovered writes to turn on notifications for CHAR_UUID.
	 */
	public static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	public static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * Each op is the first byte of a frame, the first byte of the lock's answer and the
	 * Message.what. OP_FOUND, OP_LIST_CHANGED, OP_NO_BLE and OP_RSSI messages are produced by this
	 * class itself, never by an answer.
	 */
	public static final int OP_FOUND = 1, OP_LIST_CHANGED = 17, OP_NO_BLE = 19, OP_BIND = 20,
			OP_ADD = 22, OP_LOGIN = 23, OP_LIST = 24, OP_DEL = 25, OP_DATA = 26, OP_NAME = 27,
			OP_WELGON = 28, OP_RSSI = 29, OP_OPEN = 30, OP_PULSE = 31, OP_READ_LIMIT = 32,
			OP_SET_LIMIT = 33, OP_RECENT = 34, OP_RESET = 35, OP_KEY = 36;

	/** A bound door not heard for this long is reported out of range (op 1, "exist" false). */
	private static final long RANGE_TIMEOUT = 10 * 1000;
	/**
	 * Delay between rounds of readRemoteRssi in mRssiPoll.
	 */
	private static final long RSSI_PERIOD = 1000;

	/**
	 * The locks found, one map each: "addr", "name", "login", "connecting", "gatt" (null until
	 * connected), and for this class "device", "seen", "queue", "loginframe" and "writing".
	 */
	public static ArrayList<HashMap<String, Object>> mLeMapList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Addresses bound to doors 1 to 3. An empty string means unbound, and doorOf never matches it.
	 */
	public static String mDoorAddr1 = "";
	public static String mDoorAddr2 = "";
	public static String mDoorAddr3 = "";
	/**
	 * Per-door auto-open switches. enterN and leaveN are dBm thresholds, and the gap between them
	 * stops a signal that wavers around one value from opening the door again and again.
	 */
	public static boolean auto1 = false;
	public static boolean auto2 = false;
	public static boolean auto3 = false;
	public static int enter1 = -60;
	public static int enter2 = -60;
	public static int enter3 = -60;
	public static int leave1 = -80;
	public static int leave2 = -80;
	public static int leave3 = -80;
	public static boolean showRssi1 = false;
	public static boolean showRssi2 = false;
	public static boolean showRssi3 = false;
	/** OP_RSSI while the signal of the doors with showRssiN set is being read; 0 ends it. */
	public static int mCurrentCommand = 0;
	public static boolean isPaused = false;
	public static boolean isScreenOff = false;
	public static boolean mTurnoffByUser = false;

	/**
	 * Receiver of every Message this class sends; while it is null, send drops them.
	 */
	private static Handler mLightHandler;
	/**
	 * Set in onCreate and cleared in onDestroy. The static calls return early while it is null.
	 */
	private static BluetoothRevThread mService;

	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Main-looper handler that serialises the posted callbacks and the periodic runnables.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * True only after the receiver is registered and the scan has started; onDestroy undoes those
	 * steps only in that case.
	 */
	private boolean mStarted = false;
	/** Door n was opened by approach; it may be again once its signal has fallen to leaveN. */
	private boolean[] mAutoOpened = new boolean[4];

	public static void setLightHandler(Handler handler) {
		mLightHandler = handler;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mService = this;
		// The list is static and outlives a service instance, so maps and gatt objects from an
		// earlier instance are dropped here.
		mLeMapList.clear();
		mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		if (mBluetoothAdapter == null || !getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			// The service stays unstarted: no receiver and no scan, and onDestroy skips the
			// cleanup.
			send(OP_NO_BLE, 0, 0, new Bundle());
			return;
		}
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(mReceiver, filter);
		mStarted = true;
		if (!mBluetoothAdapter.isEnabled()) {
			// enable works asynchronously. When the adapter reports STATE_ON, the receiver starts
			// the scan again.
			mBluetoothAdapter.enable();
		}
		startScan();
		// The first range check runs after RANGE_TIMEOUT and then reposts itself.
		mHandler.postDelayed(mRangeCheck, RANGE_TIMEOUT);
	}

	@Override
	public void onDestroy() {
		// Stops mRangeCheck, mRssiPoll and any callbacks already posted.
		mHandler.removeCallbacksAndMessages(null);
		if (mStarted) {
			unregisterReceiver(mReceiver);
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			for (HashMap<String, Object> map : mLeMapList) {
				if (map.get("gatt") != null) {
					((BluetoothGatt) map.get("gatt")).close();
				}
			}
		}
		mService = null;
		super.onDestroy();
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				isScreenOff = true;
			} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				isScreenOff = false;
			} else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
				mTurnoffByUser = true;
			} else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
				startScan();
			}
		}
	};

	public static void startSearch() {
		if (mService != null && mService.mStarted) {
			mService.startScan();
		}
	}

	private void startScan() {
		// Stopping first makes this a restart rather than a second start with the same callback.
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
		mBluetoothAdapter.startLeScan(mLeScanCallback);
	}

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
			// Scan results arrive off the main thread. Posting them keeps every change to
			// mLeMapList on mHandler.
			mHandler.post(new Runnable() {
				public void run() {
					found(device, rssi);
				}
			});
		}
	};

	private void found(BluetoothDevice device, int rssi) {
		String addr = device.getAddress();
		int index = indexOf(addr);
		HashMap<String, Object> map;
		if (index < 0) {
			map = new HashMap<String, Object>();
			map.put("addr", addr);
			map.put("login", false);
			map.put("connecting", false);
			// Every key is present from the start, so the casts in call and writeNext always find
			// a value.
			map.put("gatt", null);
			map.put("device", device);
			map.put("queue", new ArrayList<byte[]>());
			map.put("writing", false);
			mLeMapList.add(map);
			index = mLeMapList.size() - 1;
		} else {
			map = mLeMapList.get(index);
		}
		// A new lock or a changed name tells the handler to rebuild its list.
		if (map.get("name") == null || !map.get("name").equals(device.getName())) {
			map.put("name", device.getName());
			send(OP_LIST_CHANGED, 0, 0, new Bundle());
		}
		// An elapsedRealtime timestamp that mRangeCheck compares against RANGE_TIMEOUT.
		map.put("seen", SystemClock.elapsedRealtime());
		int door = doorOf(addr);
		if (door > 0) {
			sendFound(map, true);
			autoOpen(door, index, rssi);
		}
	}

	private void sendFound(HashMap<String, Object> map, boolean exist) {
		Bundle data = new Bundle();
		data.putString("addr", (String) map.get("addr"));
		data.putString("name", (String) map.get("name"));
		data.putBoolean("exist", exist);
		send(OP_FOUND, 0, 0, data);
	}

	private Runnable mRangeCheck = new Runnable() {
		public void run() {
			for (HashMap<String, Object> map : mLeMapList) {
				// Example: a door last seen at 5 s is checked at 15 s; 10 s is at least the
				// timeout, so exist=false is sent. The same report repeats at each check until the
				// door is seen again.
				if (doorOf((String) map.get("addr")) > 0
						&& SystemClock.elapsedRealtime() - (Long) map.get("seen") >= RANGE_TIMEOUT) {
					sendFound(map, false);
				}
			}
			mHandler.postDelayed(this, RANGE_TIMEOUT);
		}
	};

	/** Opens door n once when its signal rises to enterN, and again only after it fell to leaveN. */
	private void autoOpen(int door, int index, int rssi) {
		// doorOf only passes 1 to 3 here. Any value other than 1 or 2 picks the door-3 settings.
		boolean auto = (door == 1) ? auto1 : (door == 2) ? auto2 : auto3;
		int enter = (door == 1) ? enter1 : (door == 2) ? enter2 : enter3;
		int leave = (door == 1) ? leave1 : (door == 2) ? leave2 : leave3;
		// Example with enter -60 and leave -80: at -55 the door opens and the flag is set; at -70
		// nothing happens; at -85 the flag clears; a later -58 opens the door again.
		if (auto && !mAutoOpened[door] && rssi >= enter) {
			mAutoOpened[door] = true;
			// The credentials are read per door from the "cookie" preferences. random is stored as
			// an int and only its low byte is sent.
			SharedPreferences sp = getSharedPreferences("cookie", MODE_PRIVATE);
			openDoor(index, sp.getString("id" + door, ""), sp.getBoolean("ismanager" + door, false),
					(byte) (sp.getInt("random" + door, 0) & 0xFF));
		} else if (mAutoOpened[door] && rssi <= leave) {
			mAutoOpened[door] = false;
		}
	}

	private static int indexOf(String addr) {
		for (int i = 0; i < mLeMapList.size(); i++) {
			if (mLeMapList.get(i).get("addr").equals(addr)) {
				return i;
			}
		}
		return -1;
	}

	/** The door (1..3) bound to this address, or 0. */
	private static int doorOf(String addr) {
		// Checked first so that an empty address cannot match a door whose bound address is also
		// "".
		if (addr.equals("")) {
			return 0;
		}
		return addr.equals(mDoorAddr1) ? 1 : addr.equals(mDoorAddr2) ? 2 : addr.equals(mDoorAddr3) ? 3 : 0;
	}

	private static void send(int op, int arg1, int arg2, Bundle data) {
		if (mLightHandler != null) {
			// arg1 and arg2 carry values only for OP_RSSI, where they are the door and the rssi.
			Message msg = mLightHandler.obtainMessage(op, arg1, arg2);
			msg.setData(data);
			mLightHandler.sendMessage(msg);
		}
	}

	// ---- calls ----

	public static void loginDoor(int index, String id, boolean ismanager, byte random) {
		// Only logs in; the outcome arrives as an OP_LOGIN message.
		call(index, login(id, ismanager, random), null);
	}

	public static void openDoor(int index, String id, boolean ismanager, byte random) {
		call(index, login(id, ismanager, random), new byte[] {OP_OPEN});
	}

	public static void readRssi(int index, String id, boolean ismanager, byte random) {
		// Setting OP_RSSI keeps mRssiPoll running. The removeCallbacks call before post stops a
		// repeated call from starting a second poll.
		mCurrentCommand = OP_RSSI;
		call(index, login(id, ismanager, random), null);
		if (mService != null) {
			mService.mHandler.removeCallbacks(mService.mRssiPoll);
			mService.mHandler.post(mService.mRssiPoll);
		}
	}

	public static void bindManager(int index, String name) {
		// Sent without a login. On success, answer turns the returned id into the stored login
		// frame. The name fills the rest of the frame with no length byte.
		call(index, null, done(frame(OP_BIND).put(name.getBytes(UTF8))));
	}

	public static void addUser(int index, String managerId, String name) {
		// Manager calls always log in with random 0, so they share one login frame and log in only
		// once.
		call(index, login(managerId, true, (byte) 0), done(frame(OP_ADD).put(name.getBytes(UTF8))));
	}

	public static void searchDoorList(int index, String managerId) {
		call(index, login(managerId, true, (byte) 0), new byte[] {OP_LIST});
	}

	/** userNumber: the first 4 hex digits of the user's id. */
	public static void delUser(String addr, String managerId, String userNumber) {
		// Only the first 2 bytes of the id, the user number, are sent. An unknown address gives
		// index -1, which call ignores.
		call(indexOf(addr), login(managerId, true, (byte) 0), done(frame(OP_DEL).put(id(userNumber, 2))));
	}

	public static void readRecent(int index, String id) {
		call(index, login(id, true, (byte) 0), new byte[] {OP_RECENT});
	}

	public static void readLimit(int index, String managerId, String userId) {
		call(index, login(managerId, true, (byte) 0), done(frame(OP_READ_LIMIT).put(id(userId, 6))));
	}

	public static void setLimit(int index, String managerId, String userId, byte limit) {
		call(index, login(managerId, true, (byte) 0), done(frame(OP_SET_LIMIT).put(id(userId, 6)).put(limit)));
	}

	public static void setGateName(int index, String managerId, String name) {
		call(index, login(managerId, true, (byte) 0), done(frame(OP_NAME).put(name.getBytes(UTF8))));
	}

	/** The flags byte: bit 0 set = Wiegand off, bit 1 set = relay off, as readData gives them. */
	public static void setWelgon(int index, String id, boolean enable, boolean relay, int pid, short hid) {
		// Example: enable=true and relay=false give 0|2 = 2. The frame is [28][flags][pid 4
		// bytes][hid 2 bytes], big-endian by ByteBuffer's default.
		byte flags = (byte) ((enable ? 0 : 1) | (relay ? 0 : 2));
		call(index, login(id, true, (byte) 0), done(frame(OP_WELGON).put(flags).putInt(pid).putShort(hid)));
	}

	public static void setPulse(int index, String id, short pulse) {
		call(index, login(id, true, (byte) 0), done(frame(OP_PULSE).putShort(pulse)));
	}

	public static void readData(int index, String id) {
		call(index, login(id, true, (byte) 0), new byte[] {OP_DATA});
	}

	public static void sendKey(int index, String id, byte mode, byte multi) {
		call(index, login(id, true, (byte) 0), new byte[] {OP_KEY, mode, multi});
	}

	public static void resetFactory(int index, String managerId) {
		call(index, login(managerId, true, (byte) 0), new byte[] {OP_RESET});
	}

	/** A frame of 64 bytes at most that starts with op; done() gives the bytes put so far. */
	private static ByteBuffer frame(int op) {
		// Putting more than 64 bytes throws BufferOverflowException. For example, a name longer
		// than 63 UTF-8 bytes overflows a bind or name frame.
		return ByteBuffer.allocate(64).put((byte) op);
	}

	private static byte[] done(ByteBuffer frame) {
		// Copies only the bytes written so far. A login frame, for example, is 1+1+6+1 = 9 bytes.
		return Arrays.copyOf(frame.array(), frame.position());
	}

	private static byte[] login(String id, boolean ismanager, byte random) {
		return done(frame(OP_LOGIN).put((byte) (ismanager ? 1 : 0)).put(id(id, 6)).put(random));
	}

	/** The id's bytes, cut or padded with zeros to length. */
	private static byte[] id(String hex, int length) {
		// Example: "0001" at length 6 gives 00 01 00 00 00 00. A longer id is cut to length.
		return Arrays.copyOf(hexStringToBytes(hex), length);
	}

	/**
	 * Queues frame for the lock at index, logging in first with the login frame unless the
	 * connection already is logged in with it. A lock not connected is connected first.
	 */
	private static void call(int index, byte[] login, byte[] frame) {
		// A call with no service or an index out of range is dropped without a message.
		if (mService == null || index < 0 || index >= mLeMapList.size()) {
			return;
		}
		HashMap<String, Object> map = mLeMapList.get(index);
		ArrayList<byte[]> queue = queue(map);
		// Login is skipped only when the connection is logged in with exactly these bytes.
		// Otherwise the map is marked logged out and the login is queued ahead of the frame, so
		// the lock sees the login first. A different id or random forces a new login.
		if (login != null && !((Boolean) map.get("login") && Arrays.equals(login, (byte[]) map.get("loginframe")))) {
			map.put("login", false);
			map.put("loginframe", login);
			queue.add(login);
		}
		if (frame != null) {
			queue.add(frame);
		}
		// When connected, the frame is written now; writeNext still waits while discovery runs. A
		// lock that is neither connected nor connecting gets connected. During connecting the
		// frames wait until onDescriptorWrite.
		if (map.get("gatt") != null) {
			mService.writeNext(map);
		} else if (!(Boolean) map.get("connecting")) {
			map.put("connecting", true);
			((BluetoothDevice) map.get("device")).connectGatt(mService, false, mService.mGattCallback);
		}
	}

	@SuppressWarnings("unchecked")
	private static ArrayList<byte[]> queue(HashMap<String, Object> map) {
		return (ArrayList<byte[]>) map.get("queue");
	}

	private void writeNext(HashMap<String, Object> map) {
		BluetoothGatt gatt = (BluetoothGatt) map.get("gatt");
		// Only one write is in flight at a time, and nothing is written until the notification
		// setup has finished.
		if (gatt == null || (Boolean) map.get("connecting") || (Boolean) map.get("writing") || queue(map).isEmpty()) {
			return;
		}
		BluetoothGattCharacteristic ch = gatt.getService(SERVICE_UUID).getCharacteristic(CHAR_UUID);
		map.put("writing", true);
		// Frames leave in the order they were queued.
		ch.setValue(queue(map).remove(0));
		gatt.writeCharacteristic(ch);
	}

	private HashMap<String, Object> mapOf(BluetoothGatt gatt) {
		// The map is found by address; a gatt whose address is no longer in the list yields null.
		int index = indexOf(gatt.getDevice().getAddress());
		return (index < 0) ? null : mLeMapList.get(index);
	}

	private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
			mHandler.post(new Runnable() {
				public void run() {
					HashMap<String, Object> map = mapOf(gatt);
					if (map == null) {
						gatt.close();
					} else if (newState == BluetoothProfile.STATE_CONNECTED) {
						// connecting stays true until the descriptor write, so writeNext waits
						// until then.
						map.put("gatt", gatt);
						gatt.discoverServices();
					} else {
						// Every state other than connected resets the map and drops the queued
						// frames, so those calls must be made again.
						gatt.close();
						map.put("gatt", null);
						map.put("login", false);
						map.put("connecting", false);
						map.put("writing", false);
						queue(map).clear();
					}
				}
			});
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
			mHandler.post(new Runnable() {
				public void run() {
					BluetoothGattService service = gatt.getService(SERVICE_UUID);
					if (service == null) {
						// A device without the lock's service is disconnected, and the state
						// change then closes it and resets its map.
						gatt.disconnect();
						return;
					}
					BluetoothGattCharacteristic ch = service.getCharacteristic(CHAR_UUID);
					gatt.setCharacteristicNotification(ch, true);
					BluetoothGattDescriptor descriptor = ch.getDescriptor(CCC_UUID);
					descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					// Its completion, onDescriptorWrite, ends the connecting phase whatever its
					// status.
					gatt.writeDescriptor(descriptor);
				}
			});
		}

		@Override
		public void onDescriptorWrite(final BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			mHandler.post(new Runnable() {
				public void run() {
					HashMap<String, Object> map = mapOf(gatt);
					if (map != null) {
						// Notifications are now on, so queued frames can go and the lock's answers
						// will arrive.
						map.put("connecting", false);
						writeNext(map);
					}
				}
			});
		}

		@Override
		public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
			mHandler.post(new Runnable() {
				public void run() {
					HashMap<String, Object> map = mapOf(gatt);
					if (map != null) {
						// The status is not checked; the next frame is sent either way.
						map.put("writing", false);
						writeNext(map);
					}
				}
			});
		}

		@Override
		public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
			// Copied because the characteristic's value can change before the posted runnable
			// runs.
			final byte[] value = ch.getValue().clone();
			mHandler.post(new Runnable() {
				public void run() {
					HashMap<String, Object> map = mapOf(gatt);
					// A notification shorter than two bytes lacks the op and result, and is
					// dropped.
					if (map != null && value.length >= 2) {
						answer(map, ByteBuffer.wrap(value));
					}
				}
			});
		}

		@Override
		public void onReadRemoteRssi(final BluetoothGatt gatt, final int rssi, int status) {
			mHandler.post(new Runnable() {
				public void run() {
					int door = doorOf(gatt.getDevice().getAddress());
					// arg1 is the door and arg2 the rssi. Only doors shown while polling are
					// reported.
					if (mCurrentCommand == OP_RSSI && showRssi(door)) {
						send(OP_RSSI, door, rssi, new Bundle());
					}
				}
			});
		}
	};

	private static boolean showRssi(int door) {
		return (door == 1 && showRssi1) || (door == 2 && showRssi2) || (door == 3 && showRssi3);
	}

	/** Reads the signal of each logged-in door whose auto page shows it, while OP_RSSI holds. */
	private Runnable mRssiPoll = new Runnable() {
		public void run() {
			if (mCurrentCommand != OP_RSSI) {
				return;
			}
			for (HashMap<String, Object> map : mLeMapList) {
				// Only connected, logged-in doors that are shown are read.
				if (map.get("gatt") != null && (Boolean) map.get("login") && showRssi(doorOf((String) map.get("addr")))) {
					((BluetoothGatt) map.get("gatt")).readRemoteRssi();
				}
			}
			// Reposts itself every RSSI_PERIOD. Once mCurrentCommand changes, the early return
			// ends the chain.
			mHandler.postDelayed(this, RSSI_PERIOD);
		}
	};

	/** Hands the lock's answer [op][result][payload] on to the handler. */
	private void answer(HashMap<String, Object> map, ByteBuffer in) {
		// Both bytes are signed, so a result byte of 128 or more comes out negative; any nonzero
		// value means failure.
		int op = in.get();
		int result = in.get();
		Bundle data = new Bundle();
		data.putString("addr", (String) map.get("addr"));
		data.putInt("result", result);
		switch (op) {
		case OP_LOGIN:
			map.put("login", result == 0);
			// On success the rest of the answer is the lock's name.
			data.putString("name", (result == 0) ? text(in, in.remaining()) : "");
			break;
		case OP_BIND:
		case OP_ADD:
			// The id comes back as 12 upper-case hex digits.
			String id = (result == 0) ? bytesToHexString(bytes(in, 6)) : "";
			data.putString("id", id);
			// After a bind the app counts as logged in as manager. It stores the same frame login
			// would build for the new id, so the next manager call skips the login step.
			if (op == OP_BIND && result == 0) {
				map.put("login", true);
				map.put("loginframe", login(id, true, (byte) 0));
			}
			break;
		case OP_LIST:
		case OP_RECENT:
			// On failure these ops send no message at all.
			if (result != 0) {
				return;
			}
			// The count is read as unsigned. Each entry is a 6-byte id followed by a name with a
			// length byte; a count of 2, for example, gives id0, name0, id1 and name1.
			int count = in.get() & 0xFF;
			data.putInt("count", count);
			for (int i = 0; i < count; i++) {
				data.putString("id" + i, bytesToHexString(bytes(in, 6)));
				data.putString("name" + i, text(in, in.get() & 0xFF));
			}
			break;
		case OP_READ_LIMIT:
			if (result != 0) {
				return;
			}
			data.putInt("limit", in.get() & 0xFF);
			data.putInt("count", in.get() & 0xFF);
			break;
		case OP_DATA:
			if (result != 0) {
				return;
			}
			// The payload order is hid (2 bytes), pid (4 bytes), pulse (2 bytes) and then the
			// flags byte that setWelgon builds, stored as "enable".
			data.putShort("hid", in.getShort());
			data.putInt("pid", in.getInt());
			data.putShort("pulse", in.getShort());
			data.putInt("enable", in.get());
			break;
		case OP_RESET:
			// After a successful reset the stored login is dropped, so the next call logs in
			// again.
			if (result == 0) {
				map.put("login", false);
				map.put("loginframe", null);
			}
			break;
		}
		// Other ops, such as open, delete and name, carry only addr and result.
		send(op, 0, 0, data);
	}

	private static byte[] bytes(ByteBuffer in, int length) {
		byte[] b = new byte[length];
		// Throws BufferUnderflowException when fewer than length bytes remain.
		in.get(b);
		return b;
	}

	private static String text(ByteBuffer in, int length) {
		return new String(bytes(in, length), UTF8);
	}

	// ---- hex ----

	/** "0A1b" gives {0x0A, 0x1B}; a last odd digit is left out, a non-hex one reads as -1. */
	public static byte[] hexStringToBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Example: "0A" gives digit 0 shifted left by 4, OR digit 10, which is 0x0A.
			bytes[i] = (byte) (Character.digit(hex.charAt(2 * i), 16) << 4 | Character.digit(hex.charAt(2 * i + 1), 16));
		}
		return bytes;
	}

	/** Upper-case hex, two digits a byte. */
	public static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// The & 0xFF keeps negative bytes to two digits, so -1 prints as "FF".
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	/** The first 4 bytes as a big-endian int. */
	public static int byte2int(byte[] bytes) {
		// Throws BufferUnderflowException when there are fewer than 4 bytes.
		return ByteBuffer.wrap(bytes).getInt();
	}
}
