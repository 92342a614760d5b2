/*
 * Checks HomeActivity with no lock in range: the door shown from stored keys, swiping between
 * doors, the page each button leads to, the QR scan, the Wiegand label, the Info intents, the exit
 * dialog and NumericWheelAdapter. page() indexes the flipper's children. Each door d (0 to 2) uses
 * pages at fixed offsets, door 2 + d, settings 6 + d, access 9 + d and so on, while the search
 * (1), bind (5), info (24) and background (31) pages are shared. The QR test feeds raw preview
 * frames to MipcaActivityCapture through Robolectric's camera shadow and hands its result back to
 * HomeActivity.
 */
package com.echo.doorlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.echo.doorlocker.adapter.NumericWheelAdapter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** One test per job of HomeActivity, run as the start runs it. */
public class HomeActivityTest extends AppCase {
	private static final String MAC = "C8:FD:19:00:00:01";

	@Test
	public void opensOnDoorOneWithTheStoredNamesAndState() {
		// Door 1 is bound (addr1 set) with its names and Wiegand numbers; door 2 has nothing
		// stored.
		sp.edit().putString("addr1", MAC).putString("gatename1", "Front").putString("name1", "Home")
				.putInt("hid1", 12).putInt("pid1", 3456).commit();
		start();

		assertEquals(2, page());
		assertEquals("Front", text(2, R.id.gateName));
		assertEquals("Home", text(6, R.id.gateName));
		// Door 1's open button uses the normal picture, and door 2, with no address, the disabled
		// one.
		assertEquals(R.drawable.open_btn, shadowOf(view(2, R.id.openBtn1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.open_btn_d, shadowOf(view(3, R.id.openBtn2).getBackground()).getCreatedFromResId());
		// The card label joins hid1 and pid1 with a space.
		assertEquals("Input card num:12 3456", text(15, R.id.input_text));
	}

	@Test
	public void swipingMovesBetweenTheDoorPages() {
		start();

		// A 220-pixel swipe from right to left moves to the next door; on door 3, page 4, it stays
		// put.
		swipe(260, 40);
		assertEquals(3, page());
		swipe(260, 40);
		assertEquals(4, page());
		swipe(260, 40);
		assertEquals(4, page());
		swipe(40, 260);
		assertEquals(3, page());
	}

	@Test
	public void eachButtonShowsThePageItsCodeNames() {
		for (int n = 1; n <= 3; n++) {
			// Manager on all three doors, so the settings pages show every row the walk clicks.
			sp.edit().putBoolean("ismanager" + n, true).commit();
		}
		start();

		for (int d = 0; d < 3; d++) {
			if (d > 0) {
				swipe(260, 40);
			}
			// The page offsets for door d; the bind, search, info and background pages are the
			// same for every door.
			int door = 2 + d, setting = 6 + d, access = 9 + d, add = 12 + d, wiegand = 15 + d, pulse = 18 + d,
					auto = 21 + d, name = 25 + d, recent = 33 + d;
			// page shown, word clicked there, page expected
			Object[][] walk = {
				{door, "Setting", setting},
				{setting, "Access", access}, {access, "Add", add}, {add, "Back", access}, {access, "Back", setting},
				{setting, "Recent", recent}, {recent, "Back", setting},
				{setting, "Wiegand", wiegand}, {wiegand, "Back", setting},
				{setting, "Pulse", pulse}, {pulse, "Back", setting},
				{setting, "Auto", auto}, {auto, "Back", setting},
				{setting, "Name", name}, {name, "Back", setting},
				{setting, "Back", door}, {door, "Setting", setting}, {setting, "OK", door},
				{door, "Bind", 5}, {5, "Manager", 5}, {5, "Search", 1}, {1, "Back", 5}, {5, "Back", door},
				{door, "Info", 24}, {24, "Background", 31}, {31, "Back", 24}, {24, "Back", door},
			};
			// Each step checks the page before its click, so a wrong turn is reported at the step
			// that caused it.
			for (Object[] step : walk) {
				assertEquals("door " + (d + 1) + " before " + step[1], step[0], page());
				click((Integer) step[0], (String) step[1]);
				assertEquals("door " + (d + 1) + ": " + step[1] + " on page " + step[0], step[2], page());
			}
		}
		// The access page started a search for its list; with no lock in range that is all.
		assertEquals("Can not find door!", toast());
	}

	@Test
	public void aScannedQrCodeFillsTheRegisterId() throws Exception {
		// The form the bind page expects: MAC, dash, 12-character id.
		String registerId = MAC + "-00010000ABCD";
		start();
		click(2, "Bind");
		click(5, "User");
		click(5, "Scan");

		ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
		// Request code 1 marks the scan result when it comes back.
		assertEquals(1, scan.requestCode);
		assertEquals(MipcaActivityCapture.class.getName(), scan.intent.getComponent().getClassName());
		// Camera permission is granted before the capture activity opens its camera; mCamera is
		// read from it by reflection.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan.intent).setup().get();
		Camera camera = ReflectionHelpers.getField(capture, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();

		// width * height * 3 / 2 bytes is a YUV 4:2:0 frame such as NV21, a luma plane followed by
		// half as much chroma; 640 by 480 gives 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// An even grey frame holds no code, so capture keeps running.
		Arrays.fill(frame, (byte) 128);
		shadowOf(camera).invokePreviewCallback(frame);
		assertFalse(capture.isFinishing());

		// The code is drawn into the luma plane only, black modules as 0 and white as 255; the
		// chroma stays at 128.
		BitMatrix code = new QRCodeWriter().encode(registerId, BarcodeFormat.QR_CODE, size.width, size.height);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		Intent result = shadowOf(capture).getResultIntent();
		assertEquals(registerId, result.getStringExtra("result"));

		// The capture's result is handed back to HomeActivity under the scan's intent, which fills
		// the register id field.
		shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, result);
		assertEquals(registerId, text(5, R.id.gateId));
	}

	@Test
	public void typingHidOrPidUpdatesTheCardLabel() {
		sp.edit().putBoolean("ismanager1", true).commit();
		start();
		click(2, "Setting");
		click(6, "Wiegand");

		type(15, R.id.hidEdit, "12");
		// An empty pid shows as 0 in the label.
		assertEquals("Input card num:12 0", text(15, R.id.input_text));
		type(15, R.id.pidEdit, "3456");
		assertEquals("Input card num:12 3456", text(15, R.id.input_text));
	}

	@Test
	public void buyAndEmailHandOnTheirIntents() {
		start();
		click(2, "Info");

		click(24, "Buy");
		Intent buy = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, buy.getAction());
		// Buy opens a web address with ACTION_VIEW; only its scheme is checked.
		assertTrue(buy.getData().toString().startsWith("http"));

		click(24, "Email");
		// Email goes through a chooser wrapping an ACTION_SEND with one recipient.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals(1, email.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
	}

	@Test
	public void theBackKeyAsksBeforeExiting() {
		start();

		// Back returns false from onKeyDown and shows the exit dialog instead of closing.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Are you sure to exit?", shadowOf(dialog).getMessage().toString());

		// The negative answer closes the dialog and leaves the activity running.
		answerDialog(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void numericWheelAdapterGivesItsItemTexts() {
		// The range 1 to 12 gives 12 items; index 12 is past the end and gives null.
		NumericWheelAdapter months = new NumericWheelAdapter(app, 1, 12, "%02d");
		assertEquals(12, months.getItemsCount());
		assertEquals("01", months.getItemText(0));
		assertEquals("12", months.getItemText(11));
		assertNull(months.getItemText(12));

		// Step 5 from 5 to 55 gives (55 - 5) / 5 + 1 = 11 items; index 2 is 5 + 2 * 5 = 15.
		NumericWheelAdapter fives = new NumericWheelAdapter(app, 5, 55, "%02d", 5);
		assertEquals(11, fives.getItemsCount());
		assertEquals("15", fives.getItemText(2));
		assertEquals("55", fives.getItemText(10));
		assertNull(fives.getItemText(11));
	}


	/** A fast horizontal swipe across the page shown, as a finger gives it. */
	private void swipe(float fromX, float toX) {
		// Down, two moves and up within 30 ms, all at y 20, so the movement is horizontal and
		// fast.
		View shown = flipper.getChildAt(page());
		long down = SystemClock.uptimeMillis();
		float y = 20;
		shown.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
		shown.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		shown.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, toX, y, 0));
		shown.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, toX, y, 0));
		idle();
	}
}
