/*
 * Runs HomeActivity against StandInLocks for the cases with more than one door: doors 2 and 3 on a
 * lock each, a door bound only as a user, and the background picture chooser. Doors are changed by
 * calling onFling directly. Each door has its own door, settings, access and add pages (3, 7, 10
 * and 13 for door 2; 4, 8, 11 and 14 for door 3), while the user limit page 32 is shared. So the
 * tests check that a tap on any row leaves none of the previous row's values there.
 */
package com.echo.doorlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.echo.doorlocker.stubs.StandInLock;

import org.junit.Test;

/** The faults mended in HomeActivity, each run through the app as the start runs it. */
public class HomeActivityFixesTest extends AppCase {
	private static final String MAC1 = "C8:FD:19:00:00:01";
	private StandInLock lock2;
	private StandInLock lock3;

	/** Starts with two locks in range, listed by the scan, for doors 2 and 3. */
	private void startWithTwoLocks() {
		// Both locks are in range before start, so both advertise to the first scan.
		lock2 = new StandInLock("C8:FD:19:0A:00:02", "Rear");
		lock3 = new StandInLock("C8:FD:19:0A:00:03", "Garage");
		lock2.comeInRange(-50);
		lock3.comeInRange(-50);
		start();
		waitSeconds(1);
	}

	@Test
	public void doorTwosAccessSearchDoesNotBlockDoorThrees() {
		startWithTwoLocks();
		nextDoor();
		bindAsManager(3, lock2);
		nextDoor();
		bindAsManager(4, lock3);

		previousDoor();
		click(3, "Setting");
		// Without idle the lock's answer is still queued, so the progress bar can be seen while
		// the search runs.
		clickWithoutWaiting(7, R.id.access_layout);
		assertEquals(View.VISIBLE, view(10, R.id.progressbar).getVisibility());
		idle();
		assertEquals(View.GONE, view(10, R.id.progressbar).getVisibility());

		click(10, "Back");
		click(7, "Back");
		nextDoor();
		click(4, "Setting");
		// Door 3's access page must show its own progress bar and not be held back by door 2's
		// earlier search.
		clickWithoutWaiting(8, R.id.access_layout);
		assertEquals(11, page());
		assertEquals(View.VISIBLE, view(11, R.id.progressbar).getVisibility());
	}

	@Test
	public void aUsersSettingsShowTheUserIdRowThatSavesTwelveDigitIds() {
		// Door 1 is bound as a user with no lock present; only the settings pages are used.
		sp.edit().putString("addr1", MAC1).putBoolean("ismanager1", false).putString("id1", "000100001111").commit();
		start();
		click(2, "Setting");

		assertEquals(View.VISIBLE, view(6, R.id.userid_layout).getVisibility());
		// A user gets only the User ID row; every manager row is hidden.
		for (int row : new int[] {R.id.access_layout, R.id.recent_layout, R.id.welgon_layout, R.id.pulse_layout, R.id.reset_layout}) {
			assertEquals(View.GONE, view(6, row).getVisibility());
		}
		click(6, "User ID");
		assertEquals(28, page());

		type(28, R.id.userID, "000200002222");
		click(28, "Save");
		assertEquals("Save success!", toast());
		assertEquals("000200002222", sp.getString("id1", ""));

		// 11 digits are refused, and id1 keeps the last good value.
		type(28, R.id.userID, "00030000333");
		click(28, "Save");
		assertEquals("User id must be 12 bytes", toast());
		assertEquals("000200002222", sp.getString("id1", ""));

		click(28, "Back");
		assertEquals(6, page());
	}

	@Test
	public void doorTwoAndThreeListTapsResetTheLimitControls() {
		startWithTwoLocks();
		nextDoor();
		bindAsManager(3, lock2);
		click(3, "Setting");
		click(7, "Access");
		addUser(10, 13, "Ann");
		addUser(10, 13, "Bob");
		click(10, "Back");
		click(7, "Back");
		nextDoor();
		bindAsManager(4, lock3);
		click(4, "Setting");
		click(8, "Access");
		addUser(11, 14, "Cy");

		// door 2: a limit on Ann, then Bob's row with the lock gone, so no reading comes back
		previousDoor();
		click(3, "Setting");
		click(7, "Access");
		tapRow(R.id.access_listview2, 0);
		click(32, "Limit");
		type(32, R.id.limitEdit, "5");
		click(32, "Set");
		assertEquals("set success!", toast());
		assertEquals(5, lock2.users.get(0).limit);
		click(32, "Back");
		// Both locks leave so that the later door 3 tap gets no answer either.
		lock2.leaveRange();
		lock3.leaveRange();
		click(3, "Setting");
		click(7, "Access");
		tapRow(R.id.access_listview2, 1);
		assertLimitControlsReset();

		// door 3, after the controls were set by hand again
		click(32, "Limit");
		type(32, R.id.limitEdit, "5");
		click(32, "Back");
		nextDoor();
		click(4, "Setting");
		click(8, "Access");
		tapRow(R.id.access_listview3, 0);
		assertLimitControlsReset();
	}

	@Test
	public void aTappedBackgroundPictureIsShownMarkedAndKept() {
		start();
		click(2, "Info");
		click(24, "Background");
		assertEquals(31, page());

		GridView grid = view(31, R.id.background_gridview);
		// Picture index 2 is tapped, passing its own child view as a real tap would.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		idle();
		assertEquals(R.drawable.bg2, background());
		assertEquals(4, grid.getChildCount());
		for (int i = 0; i < 4; i++) {
			assertEquals("picture " + i, (i == 2) ? View.VISIBLE : View.GONE,
					grid.getChildAt(i).findViewById(R.id.checked_rl).getVisibility());
		}
		// The choice is stored under background, which is why a new start shows the same picture.
		assertEquals(2, sp.getInt("background", 0));

		start();
		assertEquals(R.drawable.bg2, background());
	}

	/** The picture behind every page: the main layout's background. */
	private int background() {
		Drawable picture = activity.findViewById(R.id.background).getBackground();
		// 0 when the layout has no background.
		return (picture == null) ? 0 : shadowOf(picture).getCreatedFromResId();
	}

	/** On door page doorPage: Bind, as manager, with the lock's name and MAC. */
	private void bindAsManager(int doorPage, StandInLock lock) {
		click(doorPage, "Bind");
		click(5, "Manager");
		// Typing the name and MAC directly skips the search; the factory names used fit the lock's
		// 12-byte bind limit.
		type(5, R.id.gateName, lock.factoryName);
		type(5, R.id.gateMac1, lock.mac);
		click(5, "Done");
		assertEquals("successfully paired!", toast());
		// A bind returns to the door page it started from.
		assertEquals(doorPage, page());
	}

	private void addUser(int accessPage, int addPage, String name) {
		click(accessPage, "Add");
		type(addPage, R.id.userName, name);
		click(addPage, "Done");
		assertEquals("add success!", toast());
		// Back leaves the add page so the next user can be added from the access page.
		click(addPage, "Back");
	}

	private void tapRow(int listId, int row) {
		// Reads whichever page is shown, so callers name only the list.
		ListView list = view(page(), listId);
		list.performItemClick(null, row, row);
		idle();
		assertEquals(32, page());
	}

	private void assertLimitControlsReset() {
		// An empty count, an empty limit and no limit selected: nothing is left from the previous
		// user.
		assertEquals("", text(32, R.id.limitEdit));
		assertTrue(((RadioButton) view(32, R.id.nolimitBtn)).isChecked());
		assertFalse(((RadioButton) view(32, R.id.limitBtn)).isChecked());
		assertEquals("", text(32, R.id.operateCount));
	}

	/** Clicks a row without letting the lock answer yet. */
	private void clickWithoutWaiting(int page, int id) {
		view(page, id).performClick();
	}

	private void nextDoor() {
		fling(300, 50);
	}

	private void previousDoor() {
		fling(50, 300);
	}

	private void fling(float fromX, float toX) {
		// Velocity is (toX - fromX) * 20: -5000 for nextDoor and +5000 for previousDoor; the two
		// events are 50 ms apart at y 20.
		activity.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 20, 0),
				MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, toX, 20, 0), (toX - fromX) * 20, 0);
		idle();
	}
}
