/*
 * Builds paths under the app's internal files directory for editions and blurred cover
 * backgrounds, and does recursive deletes and one-time PNG saves.
 */
package com.zaltafen.pmx_client.utils.io;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.zaltafen.pmx_client.PMXApplication;
import com.zaltafen.pmx_client.exceptions.FileNameExtractionException;
import com.zaltafen.pmx_client.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileHelper {

	private static final String LOG_TAG = FileHelper.class.getSimpleName();

	public static String getPathToEdition(long editionId) {
		return getPathInFiles("editions/" + editionId);
	}

	public static String getPathToBlurredCoverBackground(String imageUrl) throws FileNameExtractionException {
		// The file name is the URL's last path segment, so a URL ending in /img/a.jpg gives
		// files/blurred/a.jpg, and URLs sharing that segment share one file.
		String fileName = imageUrl == null ? null : Uri.parse(imageUrl).getLastPathSegment();
		if (TextUtils.isEmpty(fileName)) {
			throw new FileNameExtractionException("No file name in " + imageUrl);
		}
		return getPathInFiles("blurred/" + fileName);
	}

	private static String getPathInFiles(String relativePath) {
		return new File(PMXApplication.getInstance().getFilesDir(), relativePath).getPath();
	}

	public static boolean isFile(String path) {
		return new File(path).isFile();
	}

	public static boolean isDirectory(String path) {
		return new File(path).isDirectory();
	}

	public static void deleteFile(String path) {
		// listFiles is null for a plain file or a missing path, so the recursion stops there; the
		// results of delete are ignored.
		File[] children = new File(path).listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child.getPath());
			}
		}
		new File(path).delete();
	}

	public static void saveBitmapOnDiskIfNotExistAsync(final Bitmap bitmap, final String path) {
		Utils.executeBackgroundTask(new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				trySaveBitmapIfNotExist(bitmap, new File(path));
				return null;
			}
		});
	}

	private static void trySaveBitmapIfNotExist(Bitmap bitmap, File file) {
		// An existing file is kept as it is, so a bitmap is written at most once per path.
		if (file.exists()) {
			return;
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			// A failure is only logged; the caller is not told.
			Log.e(LOG_TAG, ":: trySaveBitmapIfNotExist ::", e);
		}
	}
}
