/*
 * Copies a file into a directory, creating the directory first.
 */
package com.obdarel.usercard.app;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for the feedback reports.
 */
public class FileUtils {

	/**
	 * Copies src into destDir under the same name, creating destDir if needed; the copy keeps the
	 * source's modification time.
	 */
	public static void copyFileToDirectory(File src, File destDir) throws IOException {
		// A missing directory that cannot be created stops the copy with an IOException; an
		// existing file of the same name in destDir is overwritten.
		if (!destDir.exists() && !destDir.mkdirs()) {
			throw new IOException("Cannot create " + destDir);
		}
		File dest = new File(destDir, src.getName());
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dest);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
		// Set only after both streams are closed, since writing would otherwise update the time
		// again.
		dest.setLastModified(src.lastModified());
	}
}
