/*
 * Runs HomeActivity and BluetoothRevThread against one StandInLock to check each door-1 job:
 * search and bind, login with a register id, opening, renaming, users and their limits, recent
 * openings, Wiegand and keypad, pulse, auto unlock by signal, factory reset, refusals, and the
 * service's Bluetooth and screen handling. The lock is built before start so its advertisements
 * can reach the app's scan. Nearly every test binds door 1 as manager first, because the lock
 * refuses every setting command from a session that is not the manager's. Results are checked
 * three ways: the pages and toasts shown, the door-1 keys the app stored, and the lock's own
 * public fields.
 */
package com.echo.doorlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.echo.doorlocker.service.BluetoothRevThread;
import com.echo.doorlocker.stubs.StandInLock;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The door jobs, through HomeActivity and BluetoothRevThread, with a stand-in lock in range. */
public class DoorLockTest extends AppCase {
	/**
	 * The one lock's address; the bind page's MAC field, addr1 and the register id are all
	 * compared against it.
	 */
	private static final String MAC = "C8:FD:19:00:00:01";
	private StandInLock lock;

	/** Starts with the lock in range, listed by the scan. */
	private void startWithLock() {
		lock = new StandInLock(MAC, "Front");
		lock.comeInRange(-55);
		start();
		// The lock advertises once a second, and only to scans registered at that moment, so a
		// second's wait lets at least one advertisement reach the app's scan.
		waitSeconds(1);
	}


	/** Door n's bind page as manager, the lock picked from the search list. */
	private void pickLock(int door) {
		// Door n's page is n + 1, so door 1 is page 2; the bind page is 5 for every door, and
		// Search moves to the list on page 1.
		click(1 + door, "Bind");
		click(5, "Manager");
		click(5, "Search");
		((ListView) view(1, R.id.listview)).performItemClick(null, 0, 0);
		// Row 0 is the only lock listed; tapping it carries its MAC back to the bind page.
		idle();
	}

	private void bindDoor1AsManager() {
		pickLock(1);
		type(5, R.id.gateName, "Front");
		// Done sends the bind; the lock accepts it only in pair mode and only with a name of 1 to
		// 12 bytes, which "Front" is.
		click(5, "Done");
	}

	/** Adds a user to door 1 from its access page; leaves the add page shown; gives the id. */
	private String addUser(String name) {
		// Pages 9 and 12 are door 1's access and add pages; the id is read from the add page once
		// Done has been answered.
		click(9, "Add");
		type(12, R.id.userName, name);
		click(12, "Done");
		return text(12, R.id.generateId);
	}

	private int openings() {
		// The lock appends one record for each open it accepts and clears them on reset, so the
		// record count is the number of openings.
		return lock.records.size();
	}

	private int drawable(ImageView image) {
		// The resource the drawable was built from tells the online and offline status icons
		// apart.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void searchListsTheLockAndPickingItFillsTheBindPage() {
		startWithLock();
		click(2, "Bind");
		click(5, "Manager");
		click(5, "Search");
		assertEquals(1, page());
		Adapter list = ((ListView) view(1, R.id.listview)).getAdapter();
		// One lock in range gives one row, labelled with the name it advertises: the fixed prefix
		// and its gate name.
		assertEquals(1, list.getCount());
		assertEquals("HX-BO1-Front", list.getItem(0));

		((ListView) view(1, R.id.listview)).performItemClick(null, 0, 0);
		// Picking a row returns to the bind page with that lock's MAC filled in.
		assertEquals(5, page());
		assertEquals(MAC, text(5, R.id.gateMac1));
	}

	@Test
	public void aGateAlreadyBoundIsRefused() {
		startWithLock();
		bindDoor1AsManager();
		// Door 2 picks the MAC that door 1 already holds; the app refuses it and stays on the
		// search list.
		pickLock(2);
		assertEquals("Can not pair same gate!", toast());
		assertEquals(1, page());
	}

	@Test
	public void bindAsManager() {
		startWithLock();
		bindDoor1AsManager();
		assertEquals("successfully paired!", toast());
		assertEquals(2, page());
		assertEquals(MAC, sp.getString("addr1", ""));
		assertTrue(sp.getBoolean("ismanager1", false));
		// The lock builds its manager id from number 0 and its clock: two zero bytes, then four
		// bytes of seconds, so the 12-character hex form stored as id1 begins with 0000.
		assertEquals(BluetoothRevThread.bytesToHexString(lock.managerId), sp.getString("id1", ""));
		assertTrue(sp.getString("id1", "").startsWith("0000"));
		assertEquals("Front", text(2, R.id.gateName));
		assertEquals(R.drawable.online, drawable(view(2, R.id.status1)));
		// A bind takes the lock out of pair mode, and the lock refuses any further bind until a
		// reset.
		assertFalse(lock.pairMode);
	}

	@Test
	public void aLockNotInPairModeIsRefused() {
		lock = new StandInLock(MAC, "Front");
		// With pair mode off the lock answers the bind with refusal code 1, which the app shows as
		// the pair-mode message; nothing is stored and no manager id is made.
		lock.pairMode = false;
		lock.comeInRange(-55);
		start();
		waitSeconds(1);
		bindDoor1AsManager();
		assertEquals("device not in pair mode!", toast());
		assertEquals("", sp.getString("addr1", ""));
		assertNull(lock.managerId);
	}

	@Test
	public void bindAsUserWithARegisterIdAndLoginNamesTheDoor() {
		startWithLock();
		bindDoor1AsManager();
		click(2, "Setting");
		click(6, "Access");
		String id = addUser("Bob");
		click(12, "Back");
		click(9, "Back");
		// Delete, once confirmed, removes door 1 from the phone so it can be bound again; the lock
		// keeps its manager and the user just added.
		click(6, "Delete");
		confirm();

		click(2, "Bind");
		// A register id is the lock's MAC, a dash and the user's 12-character id, the same form
		// the QR scan returns.
		type(5, R.id.gateId, MAC + "-" + id);
		click(5, "Done");
		assertEquals(2, page());
		assertEquals(id, sp.getString("id1", ""));
		assertFalse(sp.getBoolean("ismanager1", true));
		// Logging in with a user id makes the lock answer with that user's name instead of the
		// gate name, and the app stores it as name1 and shows it on the settings page.
		assertEquals("Bob", sp.getString("name1", ""));
		assertEquals("Bob", text(6, R.id.gateName));
	}

	@Test
	public void openTheDoor() {
		startWithLock();
		bindDoor1AsManager();
		click(2, "Open");
		assertEquals("open success!", toast());
		assertEquals(1, openings());
		// The open button is disabled right after an opening and enabled again within three
		// seconds.
		assertFalse(view(2, R.id.openBtn1).isEnabled());
		waitSeconds(3);
		assertTrue(view(2, R.id.openBtn1).isEnabled());
	}

	@Test
	public void renameTheDoor() {
		startWithLock();
		bindDoor1AsManager();
		click(2, "Setting");
		click(6, "Name");
		type(25, R.id.nameEdit, "");
		click(25, "Save");
		assertEquals("Please enter the name", toast());
		// 19 one-byte characters, over the 18-byte limit the message names.
		type(25, R.id.nameEdit, "Nineteen bytes name");
		click(25, "Save");
		assertEquals("Name must less than 18 bytes", toast());

		type(25, R.id.nameEdit, "Back door");
		click(25, "Save");
		assertEquals("send success!", toast());
		// The lock takes the new name as soon as it is answered; the door page shows it only after
		// another second has passed.
		assertEquals("Back door", lock.gateName);
		waitSeconds(1);
		assertEquals("Back door", text(2, R.id.gateName));
	}

	@Test
	public void accessListAddAndDeleteAUser() {
		startWithLock();
		bindDoor1AsManager();
		click(2, "Setting");
		click(6, "Access");
		ListView list = view(9, R.id.access_listview1);
		// A new lock has no users, so the list starts empty.
		assertEquals(0, list.getAdapter().getCount());

		String id = addUser("Bob");
		assertEquals("add success!", toast());
		// A user id is the user's number and the time added: the first user, number 1, gives bytes
		// 00 01 and four time bytes, 12 hex characters starting 0001.
		assertEquals(12, id.length());
		assertTrue(id.startsWith("0001"));
		assertEquals(MAC, text(12, R.id.macId));
		// Besides the id, the add page shows the lock's MAC, a QR picture and the send row.
		assertNotNull(((ImageView) view(12, R.id.m2dcode_img)).getDrawable());
		assertEquals(View.VISIBLE, view(12, R.id.send_layout).getVisibility());
		assertEquals(1, list.getAdapter().getCount());
		click(12, "Done");
		// The lock never refuses a repeated name, so this refusal comes from the app checking its
		// own list.
		assertEquals("user name already exist!", toast());

		// getView builds a fresh row for position 0; its delete button sends the delete, and the
		// lock removes the user whose number was sent.
		list.getAdapter().getView(0, null, list).findViewById(R.id.light_item_del).performClick();
		idle();
		assertEquals("delete success!", toast());
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(lock.users.isEmpty());
	}

	@Test
	public void readAndSetAUsersLimit() {
		startWithLock();
		bindDoor1AsManager();
		click(2, "Setting");
		click(6, "Access");
		addUser("Bob");
		click(12, "Back");
		ListView list = view(9, R.id.access_listview1);
		list.performItemClick(null, 0, 0);
		idle();
		// Tapping a row opens page 32, filled from the lock's reading of that user's limit and
		// count.
		assertEquals(32, page());
		// A limit of 0 in the lock means no limit: its open check counts only when the limit is
		// above 0.
		assertTrue(((RadioButton) view(32, R.id.nolimitBtn)).isChecked());
		assertEquals("0", text(32, R.id.operateCount));

		click(32, "Limit");
		// 256 and 0 both fall outside 1 to 255 and are refused; 2 is inside.
		type(32, R.id.limitEdit, "256");
		click(32, "Set");
		assertEquals("Please enter correct limit(1~255)", toast());
		type(32, R.id.limitEdit, "0");
		click(32, "Set");
		assertEquals("Please enter correct limit(1~255)", toast());
		type(32, R.id.limitEdit, "2");
		click(32, "Set");
		assertEquals("set success!", toast());
		// The lock keeps the limit as an unsigned byte, so values up to 255 keep their size.
		assertEquals(2, lock.users.get(0).limit);

		// Tapping the row again reads the new limit back and selects the limit button.
		list.performItemClick(null, 0, 0);
		idle();
		assertEquals("2", text(32, R.id.limitEdit));
		assertTrue(((RadioButton) view(32, R.id.limitBtn)).isChecked());
	}

	@Test
	public void recentOpeningsNewestFirst() {
		startWithLock();
		bindDoor1AsManager();
		click(2, "Open");
		// Five seconds apart: the open button is enabled again by then, and the two records get
		// times a whole number of seconds apart.
		waitSeconds(5);
		click(2, "Open");
		click(2, "Setting");
		click(6, "Recent");
		assertEquals(33, page());
		ListView list = view(33, R.id.access_listview1);
		// The lock keeps records oldest first, while the list shows them newest first.
		assertEquals(2, list.getAdapter().getCount());
		String newest = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.light_item_addr)).getText().toString();
		String oldest = ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.light_item_addr)).getText().toString();
		// Row 0 must hold the later opening, so its text sorts after row 1's.
		assertTrue(newest + " after " + oldest, newest.compareTo(oldest) > 0);
	}

	@Test
	public void wiegandReadSavedAndAKeySent() {
		startWithLock();
		bindDoor1AsManager();
		// Set on the lock before the page opens, so the page shows what the lock reports; flags 2
		// sets only bit 1, relay off with Wiegand on, hence Wiegand checked and relay not.
		lock.pid = 4321;
		lock.hid = 7;
		lock.flags = 2;
		click(2, "Setting");
		click(6, "Wiegand");
		assertEquals("4321", text(15, R.id.pidEdit));
		assertEquals("7", text(15, R.id.hidEdit));
		assertTrue(((CheckBox) view(15, R.id.checkbox_weigon)).isChecked());
		assertFalse(((CheckBox) view(15, R.id.checkbox_relay)).isChecked());

		// 65536 for pid and 40000 for hid are refused; 1234 and 12 pass.
		type(15, R.id.pidEdit, "65536");
		click(15, "Save");
		assertEquals("Please enter correct pid", toast());
		type(15, R.id.pidEdit, "1234");
		type(15, R.id.hidEdit, "40000");
		click(15, "Save");
		assertEquals("Please enter correct hid", toast());
		type(15, R.id.hidEdit, "12");
		((CheckBox) view(15, R.id.checkbox_relay)).setChecked(true);
		click(15, "Save");
		assertEquals("send success!", toast());
		assertEquals(1234, lock.pid);
		assertEquals(12, lock.hid);
		// With both boxes checked the app sends flags 0, neither Wiegand nor relay off.
		assertEquals(0, lock.flags);

		GridView keypad = view(15, R.id.gridview);
		// Keypad positions 10 and 11 send keys the lock records as mode 0 with multi 0 and 11; the
		// lock refuses keys while flag bit 0 (Wiegand off) is set, which it is not here.
		keypad.performItemClick(null, 10, 0);
		keypad.performItemClick(null, 11, 0);
		idle();
		assertEquals(2, lock.keys.size());
		assertTrue(Arrays.equals(new byte[] {0, 0}, lock.keys.get(0)));
		assertTrue(Arrays.equals(new byte[] {0, 11}, lock.keys.get(1)));
	}

	@Test
	public void pulseReadAndSaved() {
		startWithLock();
		bindDoor1AsManager();
		// Set before the page opens, so 4 on the page proves it was read from the lock and is not
		// the lock's starting value of 3.
		lock.pulse = 4;
		click(2, "Setting");
		click(6, "Pulse");
		assertEquals("4", text(18, R.id.pulseEdit));
		type(18, R.id.pulseEdit, "6");
		click(18, "Save");
		assertEquals("send success!", toast());
		assertEquals(6, lock.pulse);
		// Saving stores pulse1 as well as sending the value to the lock.
		assertEquals(6, sp.getInt("pulse1", 0));
	}

	@Test
	public void autoUnlockSavedFromTheLiveSignalOpensByApproach() {
		startWithLock();
		bindDoor1AsManager();
		click(2, "Setting");
		click(6, "Auto");
		// setRssi also updates the connected GATT, and the page reads the signal again each
		// second.
		assertEquals("-55", text(21, R.id.curRssi));
		lock.setRssi(-58);
		waitSeconds(1);
		assertEquals("the signal is read each second", "-58", text(21, R.id.curRssi));

		((CheckBox) view(21, R.id.checkbox_auto)).setChecked(true);
		click(21, "Save");
		assertEquals("Save Success!", toast());
		// Save takes the current -58 as the enter level; the leave level is 20 below it, -78.
		assertEquals(-58, sp.getInt("enter1", 0));
		assertEquals(-78, sp.getInt("leave1", 0));
		click(21, "Back");

		// After Back, the next second's reading of -58 meets the enter level and opens once.
		int before = openings();
		waitSeconds(1);
		assertEquals("near enough: opened once", before + 1, openings());
		// -70 is weaker than the enter level but not below the leave level, so the phone has not
		// left, and -50 does not open again.
		lock.setRssi(-70);
		waitSeconds(2);
		lock.setRssi(-50);
		idle();
		assertEquals("not again before leaving", before + 1, openings());
		// -80 is below -78 and counts as leaving, so the next -50 opens again.
		lock.setRssi(-80);
		idle();
		lock.setRssi(-50);
		idle();
		assertEquals("again after coming back", before + 2, openings());
	}

	@Test
	public void factoryReset() {
		startWithLock();
		bindDoor1AsManager();
		click(2, "Setting");
		click(6, "Reset");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		View form = shadowOf(dialog).getView();
		// The dialog shows a random code that must be typed back.
		String code = ((TextView) form.findViewById(R.id.random)).getText().toString();
		((TextView) form.findViewById(R.id.rename_edit)).setText(code.equals("0000") ? "0001" : "0000");
		// Typing 0001 when the code is 0000, and 0000 otherwise, guarantees a mismatch.
		confirm();
		assertEquals("Verification code error!", toast());

		click(6, "Reset");
		form = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getView();
		code = ((TextView) form.findViewById(R.id.random)).getText().toString();
		((TextView) form.findViewById(R.id.rename_edit)).setText(code);
		confirm();
		assertEquals("Restore facotry settings success!", toast());
		// The lock's reset clears the manager id, users and records and returns to pair mode.
		assertNull(lock.managerId);
		assertTrue(lock.pairMode);
		// Confirming the next dialog empties addr1; the default "x" tells an empty stored value
		// from a missing one.
		confirm();
		assertEquals("", sp.getString("addr1", "x"));
	}

	@Test
	public void aWrongIdIsRefused() {
		// Door 1 is stored as a user with an id the lock never issued, so the lock refuses the
		// login with code 1.
		sp.edit().putString("addr1", MAC).putString("id1", "00010000ZZZZ").putBoolean("ismanager1", false).commit();
		startWithLock();
		click(2, "Open");
		// showedToast finds the earlier login message among all shown; the open message is checked
		// after it.
		assertTrue(ShadowToast.showedToast("login fail!"));
		assertEquals("open fail!", toast());
		assertEquals(0, openings());
	}

	@Test
	public void aDoorOutOfRangeIsNotFoundAndSearchedFor() {
		sp.edit().putString("addr1", MAC).putString("id1", "000000000000").putBoolean("ismanager1", true).commit();
		// Built but not in range: it sends no advertisements and ignores connections.
		lock = new StandInLock(MAC, "Front");
		start();
		click(2, "Open");
		assertEquals("Can not find door!", toast());
		assertTrue(view(2, R.id.openBtn1).isEnabled());

		// Coming in range advertises at once, which is enough for the status icon to turn online.
		lock.comeInRange(-60);
		idle();
		assertEquals(R.drawable.online, drawable(view(2, R.id.status1)));
		lock.leaveRange();
		// leaveRange disconnects every session and stops advertising; 20 seconds without it turn
		// the icon offline.
		waitSeconds(20);
		assertEquals(R.drawable.offline, drawable(view(2, R.id.status1)));
	}

	@Test
	public void aPhoneWithoutBluetoothLeClosesTheApp() {
		// With the LE feature reported absent, HomeActivity finishes during start.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		start();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theServiceTurnsBluetoothOnAndFollowsTheUserAndTheScreen() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Started with the adapter off, the service turns it back on.
		adapter.disable();
		start();
		assertTrue(adapter.isEnabled());

		adapter.disable();
		// The STATE_OFF broadcast sets mTurnoffByUser; on resume the activity asks for
		// ACTION_REQUEST_ENABLE and clears the flag.
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
		idle();
		assertTrue(BluetoothRevThread.mTurnoffByUser);
		controller.pause().resume();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());
		assertFalse(BluetoothRevThread.mTurnoffByUser);

		// The screen broadcasts set and clear isScreenOff.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertTrue(BluetoothRevThread.isScreenOff);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle();
		assertFalse(BluetoothRevThread.isScreenOff);
	}
}
