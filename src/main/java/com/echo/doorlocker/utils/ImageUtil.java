/*
 * Turns text into a QR code bitmap: zxing builds a BitMatrix, each cell becomes one opaque black
 * or white pixel, and the pixel array is copied into a new bitmap in a single setPixels call.
 */
package com.echo.doorlocker.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Image helpers. Builds QR code bitmaps with zxing.
 */
public class ImageUtil {

	/**
	 * Encodes text as a QR code (UTF-8) and returns it as a width x height ARGB_8888 bitmap with
	 * black modules on white.
	 */
	public static Bitmap CreateTwoDCode(String text, int width, int height) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// Makes zxing encode non-ASCII text as UTF-8 rather than its default character set.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
		// The matrix can be larger than the size asked for when the code needs more modules, so
		// the bitmap takes its size from the matrix.
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Row-major index y*w+x, which matches the stride w passed to setPixels.
				pixels[y * w + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}
}
