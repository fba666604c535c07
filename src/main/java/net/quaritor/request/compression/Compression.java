/*
 * Compresses a byte range with zlib deflate and inflates a whole stream back, both through
 * in-memory byte arrays. Each method returns null instead of throwing when an IOException occurs.
 */
package net.quaritor.request.compression;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import net.quaritor.mobicontrol.util.StreamHelper;

public final class Compression {

	private static final int BUFFER_SIZE = 1024 * 16;

	private Compression() {
	}

	public static byte[] compress(byte[] data, int offset, int length) {
		ByteArrayOutputStream outstream = new ByteArrayOutputStream();
		DeflaterOutputStream zipstream = new DeflaterOutputStream(outstream);
		try {
			zipstream.write(data, offset, length);
			// Closing finishes the deflater and writes its final block, so reading outstream
			// before the close would return incomplete data.
			zipstream.close();
		} catch (IOException e) {
			Log.e("soti", "compressData failed", e);
			return null;
		}

		return outstream.toByteArray();
	}

	public static byte[] decompress(InputStream instream) {

		InflaterInputStream inflaterStream = new InflaterInputStream(instream);
		ByteArrayOutputStream outstream = new ByteArrayOutputStream();

		try {
			byte[] buffer;
			buffer = new byte[BUFFER_SIZE];

			int read = inflaterStream.read(buffer, 0, BUFFER_SIZE);
			// read returns -1 at the end of the stream, which ends the loop, and output is copied
			// in chunks of up to 16384 bytes.
			while (read > 0) {
				outstream.write(buffer, 0, read);
				read = inflaterStream.read(buffer, 0, BUFFER_SIZE);
			}
		} catch (IOException e) {
			Log.e("soti", "data decompression failed", e);
			return null;
		} finally {
			// Closing the inflater stream also closes the caller's instream.
			StreamHelper.closeQuietly(inflaterStream);
		}
		return outstream.toByteArray();
	}
}
