// Stand-in for the old Facebook SDK sample's Utility: fetches a profile picture from its URL.
package com.facebook.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class Utility {

	private static final String TAG = "Utility";

	/**
	 * @return the picture at the URL, or null when it cannot be read.
	 */
	public static Bitmap getBitmap(String url) {
		InputStream in = null;
		try {
			in = new URL(url).openStream();
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Log.e(TAG, "Picture not read: " + url, e);
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Saves the picture at the URL as "social.<extension>" in the app's folder on external
	 * storage.
	 * 
	 * @return whether the file was written.
	 */
	public static boolean downloadImage(String url, String extension) {
		File folder = new File(Environment.getExternalStorageDirectory(), "Geowinks");
		folder.mkdirs();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new URL(url).openStream();
			out = new FileOutputStream(new File(folder, "social." + extension));
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1)
				out.write(buffer, 0, count);
			return true;
		} catch (IOException e) {
			Log.e(TAG, "Picture not saved: " + url, e);
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	private static void close(java.io.Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				// the picture is already read or written; nothing is lost
			}
		}
	}
}
