/*
 * Instance helpers for copying a file or a whole directory tree, deleting recursively, creating a
 * single directory and loading a logo bitmap. copy and copyDirectory call each other: a directory
 * is recreated at the destination, and then each entry is copied by name, descending into
 * subdirectories.
 */
package com.quaritra.compliance.androidv17.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	public void copy(File src, File dst) throws IOException {
		if (src.isDirectory()) {
			copyDirectory(src, dst);
		} else {
			copyFile(src, dst);
		}
	}

	@SuppressWarnings("SameParameterValue")
	private void copyDirectory(File src, File dst) throws IOException {
		// mkdir makes only one level; for nested entries the parent was already created one step
		// higher in the recursion.
		if (!dst.exists())
			dst.mkdir();

		for (String file : src.list()) {
			File srcFile = new File(src, file);
			File dstFile = new File(dst, file);
			copy(srcFile, dstFile);
		}
	}
	
	private void copyFile(File src, File dst) throws IOException {
		try (InputStream in = new FileInputStream(src);
			 OutputStream out = new FileOutputStream(dst)) {

			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			// Copies in 1024-byte chunks until read returns -1 at end of file; an existing
			// destination is overwritten, and try-with-resources closes both streams even on
			// failure.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		}
	}

	/**
	 * Children are removed first because a directory must be empty before delete can remove it;
	 * delete results are not checked.
	 */
	public void deleteFile(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (File item : files)
				deleteFile(item);
		}
		file.delete();
	}

	public String createDirectory(String path) {
		File dir = new File(path);
		if (!dir.exists())
			dir.mkdir();
		return dir.getPath();
	}

	/**
	 * Returns null when the path is null or the file is missing, and BitmapFactory also returns
	 * null for an undecodable file.
	 */
	public Bitmap getLogo(String logoFilePath) {
		if (logoFilePath != null) {
			File logoFile = new File(logoFilePath);
			if (logoFile.exists())
				return BitmapFactory.decodeFile(logoFile.getAbsolutePath());
		}
		return null;
	}
}
