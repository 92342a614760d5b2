/*
 * Runs as one Robolectric test: the service is built from the intent the activity started, the
 * main looper idles two simulated seconds, then the decor view is drawn into a bitmap and the
 * static mLeMapList is read.
 */
package com.echo.doorlocker.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ViewFlipper;

import com.echo.doorlocker.HomeActivity;
import com.echo.doorlocker.R;
import com.echo.doorlocker.service.BluetoothRevThread;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs HomeActivity in Robolectric, its host here, as the phone would. It does
 * the host's part only: a phone with Bluetooth LE, a stand-in lock in range, the activity through
 * its lifecycle, the BluetoothRevThread service that the activity asks for (Robolectric records
 * startService but creates no service), the main looper run; then it saves target/start.png and
 * prints the page shown and the locks found.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		new StandInLock("C8:FD:19:00:00:01", "Front").comeInRange(-55);

		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Robolectric.buildService(BluetoothRevThread.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("page shown: " + ((ViewFlipper) activity.findViewById(R.id.view_flipper)).getDisplayedChild()
				+ " (door 1's page is 2), screen saved to target/start.png");
		for (HashMap<String, Object> lock : BluetoothRevThread.mLeMapList) {
			System.out.println("lock found: " + lock.get("addr") + " " + lock.get("name"));
		}
	}
}
