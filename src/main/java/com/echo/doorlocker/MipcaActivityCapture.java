/*
 * Scans a QR code with the camera and hands its text back to the caller. onResume opens the camera
 * when the CAMERA permission is already held; otherwise it asks for it, and
 * onRequestPermissionsResult opens the camera. onPause releases it, so the camera is held only
 * while the page is visible. Every preview frame goes to onPreviewFrame, which decodes the frame's
 * luminance plane. The first success sets mDone, which stops further decoding and reopening, and
 * the page finishes with the text. surfaceCreated binds the surface to a camera that was opened
 * before the surface existed.
 */
package com.echo.doorlocker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * QR code scan page. Shows the camera preview and decodes each preview frame; the first code
 * found is returned to the caller as RESULT_OK with the text in the extra "result".
 */
public class MipcaActivityCapture extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
	private static final String TAG = "MipcaActivityCapture";
	/**
	 * Request code that onRequestPermissionsResult matches; a result for any other code is
	 * ignored.
	 */
	private static final int REQUEST_CAMERA = 1;

	// The open camera, or null while the page is not visible. Tests reach it by reflection.
	private Camera mCamera;
	/**
	 * Set in onCreate and given to the camera twice: once in openCamera and again in
	 * surfaceCreated.
	 */
	private SurfaceHolder mHolder;
	/**
	 * One reader serves every frame, and it is reset after each attempt.
	 */
	private QRCodeReader mReader = new QRCodeReader();
	/**
	 * Set once, after the first decode succeeds. From then on frames that are still queued are
	 * dropped and openCamera does nothing, so only one result is ever set.
	 */
	private boolean mDone = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		mHolder = surfaceView.getHolder();
		mHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, because the permission can be revoked while the page is paused.
		if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
		}
	}

	@Override
	protected void onPause() {
		// The camera is released before super.onPause so the device is free while this page is in
		// the background.
		releaseCamera();
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != REQUEST_CAMERA) {
			return;
		}
		// An empty grantResults array, which comes back when the request is interrupted, counts as
		// a refusal.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else {
			// Without the camera there is nothing to scan; asking again in onResume would loop.
			finish();
		}
	}

	private void openCamera() {
		// Guards against a second open when both onResume and the permission result get here, and
		// against reopening after a code was found.
		if (mCamera != null || mDone) {
			return;
		}
		try {
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			Log.e(TAG, "cannot open camera", e);
			mCamera = null;
		}
		if (mCamera == null) {
			return;
		}
		// A failure here is only logged. surfaceCreated sets the display again once the surface
		// exists.
		try {
			mCamera.setPreviewDisplay(mHolder);
		} catch (IOException e) {
			Log.e(TAG, "cannot set preview display", e);
		}
		mCamera.setPreviewCallback(this);
		mCamera.startPreview();
	}

	private void releaseCamera() {
		if (mCamera == null) {
			return;
		}
		// The callback is cleared first so that no frame reaches onPreviewFrame after the camera
		// is released.
		mCamera.setPreviewCallback(null);
		mCamera.stopPreview();
		mCamera.release();
		mCamera = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (mDone || data == null || camera == null) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Preview frames use NV21 by default, with the Y plane of width*height bytes first. Only
		// that plane is read, so a shorter buffer is skipped. At 640x480, for example, a frame
		// needs at least 307200 bytes.
		if (size == null || data.length < size.width * size.height) {
			return;
		}
		// The crop covers the whole frame, and false means the image is not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		Result result;
		try {
			// A frame with no code, a bad checksum or an unreadable format all surface as a
			// ReaderException.
			result = mReader.decode(bitmap);
		} catch (ReaderException e) {
			// no code in this frame; keep scanning
			return;
		} finally {
			// Runs on the success path and the failure path alike, so every frame starts from a
			// fresh reader.
			mReader.reset();
		}
		mDone = true;
		Intent intent = new Intent();
		intent.putExtra("result", result.getText());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The preview display must hold a surface; hand it over again once it exists.
		if (mCamera != null) {
			try {
				// The surface exists now, so the display can be bound and the preview started
				// again.
				mCamera.setPreviewDisplay(holder);
			} catch (IOException e) {
				Log.e(TAG, "cannot set preview display", e);
			}
			mCamera.startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
