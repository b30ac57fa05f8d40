/*
 * Returns the clockwise turn an image needs, read from the EXIF orientation tag of its bytes.
 */
package com.telvanix.android.utils;

import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Reads the EXIF orientation of image bytes, so an image can be turned upright before it is shown.
 */
public class ExifUtils {

	/**
	 * Degrees to rotate the image clockwise: 90, 180 or 270, and 0 for bytes that carry no
	 * orientation or can't be read. As in UserActivity, only the three pure rotations count.
	 */
	public static int getRotationDegrees(byte[] data) {
		try {
			// A missing tag reads as ORIENTATION_NORMAL; flipped and transposed orientations also
			// fall to the default, so they give 0.
			switch (new ExifInterface(new ByteArrayInputStream(data)).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}
}
