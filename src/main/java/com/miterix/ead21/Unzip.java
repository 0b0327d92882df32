package com.miterix.ead21;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Unzip {
	// Unzips a ZIP file into a destination directory. Returns true for success.
	public static boolean unpackZipFile(File zipDir, File zipFile) {
		try (InputStream is = new FileInputStream(zipFile)) {
			// Any stream failure is printed and reported as false; files already written are left
			// in place. The archive is closed on every path.
			return unpackZipInputStream(zipDir, is);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	// Unzips a ZIP file asset into a destination directory.
	public static boolean unpackZipAsset(Context context, File zipDir,
			String assetFile) {
		try (InputStream is = context.getResources().getAssets()
					.open(assetFile)) {
			return unpackZipInputStream(zipDir, is);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	// Actually unzips an InputStream into a destination directory.
	public static boolean unpackZipInputStream(File zipDir, InputStream is) {
		// First create the new directory.
		try {
			zipDir.mkdirs();
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
			byte[] buffer = new byte[1024];
			ZipEntry ze;
			// For each of the files in the zip file...
			while ((ze = zis.getNextEntry()) != null) {
				// Check that the file is within the directory.
				File newFile = new File(zipDir, ze.getName());
				// Both paths are made canonical so "..", or links in an entry name, cannot place a
				// file outside zipDir.
				String destDirPath = zipDir.getCanonicalPath();
				String destFilePath = newFile.getCanonicalPath();
				// Checking the separator too stops a sibling directory whose name starts with
				// zipDir's name from passing.
				if (!destFilePath.equals(destDirPath)
						&& !destFilePath.startsWith(destDirPath + File.separator)) {
					// This unchecked exception is not caught below, so it leaves the method and
					// the callers' try blocks, which close the archive stream.
					throw new SecurityException("Path traversal vulnerability");
				}
				// Directory entries are only created, nothing to copy.
				if (ze.isDirectory()) {
					newFile.mkdirs();
					continue;
				}
				// Parent directories must already exist from earlier directory entries, or this
				// throws and the whole unpack returns false.
				try (FileOutputStream fos = new FileOutputStream(newFile)) {
					// Copy stream.
					int len;
					while ((len = zis.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
				}
				zis.closeEntry();
			}
			zis.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
}
