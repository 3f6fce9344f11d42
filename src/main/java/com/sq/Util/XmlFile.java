package com.sq.Util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The game's resources: packaged as the app's own assets, run from a folder on the card.
 */
public class XmlFile {
	private static final String ASSETS = "assets/";
	private static String mSDCardPath;

	public static void setSDCardPath(String path) {
		mSDCardPath = path;
	}

	/** True when every packaged file is already in the card folder with the same length. */
	public static boolean hasResource(Context context) {
		try {
			return walk(context, false);
		} catch (IOException e) {
			return false;
		}
	}

	/** Copies every packaged file into the card folder; 0 only when all of them were written. */
	public static int copyResourceFile(Context context) {
		try {
			walk(context, true);
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return 1;
		}
	}

	/**
	 * Goes through the assets in the app's package (the asset manager would list the system's
	 * too): copies each into the card folder, or tells whether each is there already.
	 */
	private static boolean walk(Context context, boolean copy) throws IOException {
		ZipFile apk = new ZipFile(context.getPackageResourcePath());
		try {
			Enumeration<? extends ZipEntry> entries = apk.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (entry.isDirectory() || !entry.getName().startsWith(ASSETS)) {
					continue;
				}
				File target = new File(mSDCardPath, entry.getName().substring(ASSETS.length()));
				if (copy) {
					File folder = target.getParentFile();
					if (!folder.isDirectory() && !folder.mkdirs()) {
						throw new IOException("cannot create " + folder);
					}
					copy(apk.getInputStream(entry), new FileOutputStream(target));
				} else if (!target.isFile() || target.length() != entry.getSize()) {
					return false;
				}
			}
		} finally {
			apk.close();
		}
		return true;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		try {
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
