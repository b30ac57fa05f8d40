package com.telvanix.android.utils;

/**
 * Reads the EXIF orientation of JPEG bytes, so an image can be turned upright before it is shown.
 */
public class ExifUtils {

	/**
	 * Degrees to rotate the image clockwise: 90, 180 or 270, and 0 for bytes that are not a JPEG
	 * or carry no orientation.
	 */
	public static int getRotationDegrees(byte[] data) {
		switch (getOrientation(data)) {
		case 3:
			return 180;
		case 6:
			return 90;
		case 8:
			return 270;
		default:
			return 0;
		}
	}

	/**
	 * Walks the JPEG segments up to the image data, looking for the APP1 "Exif" segment, and reads
	 * tag 0x0112 of its first directory.
	 */
	private static int getOrientation(byte[] data) {
		if (data == null || data.length < 4 || (data[0] & 0xFF) != 0xFF || (data[1] & 0xFF) != 0xD8)
			return 0;
		int offset = 2;
		while (offset + 4 <= data.length && (data[offset] & 0xFF) == 0xFF) {
			int marker = data[offset + 1] & 0xFF;
			int length = read(data, offset + 2, 2, false);
			int end = offset + 2 + length;
			// Start of scan: the image data follows and no more segments are read.
			if (marker == 0xDA || length < 2 || end > data.length)
				return 0;
			// "Exif", two zero bytes, then the TIFF header
			if (marker == 0xE1 && length >= 16 && read(data, offset + 4, 4, false) == 0x45786966) {
				int tiff = offset + 10;
				boolean littleEndian = read(data, tiff, 2, false) == 0x4949;
				long ifd = tiff + (read(data, tiff + 4, 4, littleEndian) & 0xFFFFFFFFL);
				if (ifd + 2 > end)
					return 0;
				int count = read(data, (int) ifd, 2, littleEndian);
				for (int i = 0; i < count && ifd + 2 + (i + 1) * 12 <= end; i++) {
					int entry = (int) ifd + 2 + i * 12;
					if (read(data, entry, 2, littleEndian) == 0x0112)
						return read(data, entry + 8, 2, littleEndian);
				}
				return 0;
			}
			offset = end;
		}
		return 0;
	}

	private static int read(byte[] data, int offset, int length, boolean littleEndian) {
		int value = 0;
		for (int i = 0; i < length; i++) {
			int shift = littleEndian ? 8 * i : 8 * (length - 1 - i);
			value |= (data[offset + i] & 0xFF) << shift;
		}
		return value;
	}
}
