/*
 * Base class for Robolectric tests that drive the app through its UI. The @Before method prepares
 * a phone with Bluetooth LE and resets static service flags that would otherwise carry over from
 * one test to the next. A test then calls start, which runs HomeActivity and the service it
 * started; after that, pages of the ViewFlipper are addressed by index and controls by their
 * visible text. The main looper stays paused, so the helpers idle it to run posted work.
 */
package com.echo.doorlocker;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.echo.doorlocker.service.BluetoothRevThread;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs HomeActivity as the start does: a phone with Bluetooth LE, the activity through its
 * lifecycle and the BluetoothRevThread service it asks for. Pages are reached by the words on their
 * buttons.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	protected Application app;
	protected SharedPreferences sp;
	protected ActivityController<HomeActivity> controller;
	protected HomeActivity activity;
	protected ViewFlipper flipper;

	@Before
	public void phone() {
		app = RuntimeEnvironment.getApplication();
		// The same preferences file the service reads door credentials from.
		sp = app.getSharedPreferences("cookie", 0);
		// Without this feature, BluetoothRevThread.onCreate reports OP_NO_BLE and never starts.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		// Static fields survive between tests in one JVM, so they are reset here.
		BluetoothRevThread.showRssi1 = BluetoothRevThread.showRssi2 = BluetoothRevThread.showRssi3 = false;
		BluetoothRevThread.mCurrentCommand = 0;
		BluetoothRevThread.mTurnoffByUser = BluetoothRevThread.isScreenOff = false;
	}

	protected void start() {
		// setup takes the activity through create, start and resume, and makes it visible.
		controller = Robolectric.buildActivity(HomeActivity.class).setup();
		activity = controller.get();
		// Robolectric records started services without running them. This builds the one
		// HomeActivity asked for and passes it flags 0 and start id 1.
		Robolectric.buildService(BluetoothRevThread.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		flipper = activity.findViewById(R.id.view_flipper);
		// Runs only the work due now. The service's first range check is 10 s away and needs
		// waitSeconds.
		idle();
	}

	protected void idle() {
		// Runs the tasks already due without moving the clock. Delayed tasks need waitSeconds.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void waitSeconds(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	protected int page() {
		return flipper.getDisplayedChild();
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T view(int page, int id) {
		// The lookup is limited to one page, so ids that repeat on other pages cannot collide.
		return (T) flipper.getChildAt(page).findViewById(id);
	}

	protected String text(int page, int id) {
		return ((TextView) view(page, id)).getText().toString();
	}

	protected void type(int page, int id, String text) {
		((TextView) view(page, id)).setText(text);
	}

	/** Clicks the control on page that shows word (a button, or the row that holds the label). */
	protected void click(int page, String word) {
		View v = find(flipper.getChildAt(page), word);
		assertNotNull("no " + word + " on page " + page, v);
		// A matching label inside a row climbs to the nearest clickable ancestor, the row.
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
		idle();
	}

	private static View find(View v, String word) {
		// An exact text match found depth-first; the first match wins. contentEquals also accepts
		// styled text.
		if (v instanceof TextView && word.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), word);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected String toast() {
		// Returns null when no toast has been shown.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Presses a button (DialogInterface.BUTTON_POSITIVE or _NEGATIVE) of the dialog shown last. */
	protected AlertDialog answerDialog(int which) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(which).performClick();
		idle();
		return dialog;
	}

	protected AlertDialog confirm() {
		return answerDialog(DialogInterface.BUTTON_POSITIVE);
	}
}
