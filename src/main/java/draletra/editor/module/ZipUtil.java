/*
 * Packs the files under a directory into a zip archive and unpacks an archive into a directory,
 * printing errors rather than throwing them. compress walks the tree through the recursive
 * compressFile, and all of them write into one shared ZipOutputStream that compress opens,
 * finishes and closes. decompress reads entries in archive order and copies each one out.
 */
package draletra.editor.module;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
	public File compress(String sourceDir, String outputZipFile) {
		File target = new File(outputZipFile);

		File srcDir = new File(sourceDir);

		// A path that is not a directory gives null before the output file is opened.
		if (!srcDir.isDirectory())
			return null;

		File[] fileList = srcDir.listFiles();
		ZipOutputStream out = null;

		try {
			out = new ZipOutputStream(new FileOutputStream(target));
			for (File file : fileList) {
				// The first top-level file that fails ends compress with null, but finally still
				// closes the stream, so a partial archive stays on disk.
				if (!compressFile(out, file, sourceDir))
					return null;
			}
			out.finish();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return target;
	}

	private boolean compressFile(ZipOutputStream out, File file, String rootDir) {

		if (!file.isDirectory()) {
			FileInputStream in = null;
			try {
				String inZipPath = file.getAbsolutePath();

				// Entry names are the absolute path with the rootDir text removed, so rootDir
				// /sdcard/src and file /sdcard/src/img/a.png give the entry /img/a.png.
				ZipEntry inZipEntry = new ZipEntry(inZipPath.replace(rootDir, ""));
				out.putNextEntry(inZipEntry);

				int len = 0;
				in = new FileInputStream(file);
				byte[] buf1 = new byte[1024];
				while ((len = in.read(buf1)) > 0) {
					out.write(buf1, 0, len);
				}

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				try {
					// closeEntry sits in finally so the entry is ended even when copying fails.
					out.closeEntry();
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else {
			// Directories add no entry of their own; only the files inside them are written,
			// recursively.
			File[] fileList = file.listFiles();
			for (File sfile : fileList) {
				compressFile(out, sfile, rootDir);
			}
		}

		return true;
	}

	/**
	 * Extracts each entry under targetDir, creating parent folders as needed and a folder for each
	 * folder entry. Exceptions are printed, not thrown, so extraction just stops at the first error.
	 */
	public void decompress(String compressedFile, String targetDir) {
		ZipInputStream in = null;
		try {
			in = new ZipInputStream(new FileInputStream(compressedFile));
			ZipEntry entry = null;
			while ((entry = in.getNextEntry()) != null) {
				File outFile = new File(targetDir + "/" + entry.getName());

				// skip entries that would be written outside the target directory
				if (!outFile.getCanonicalPath().startsWith(new File(targetDir).getCanonicalPath() + File.separator))
					continue;

				if (entry.isDirectory()) {
					outFile.mkdirs();
					continue;
				}

				File outPath = outFile.getParentFile();
				if(!outPath.exists())
		        	outPath.mkdirs();

				FileOutputStream out = new FileOutputStream(outFile);
				byte[] buf1 = new byte[1024];
				int len;
				while ((len = in.read(buf1)) > 0) {
					out.write(buf1, 0, len);
				}
				out.flush();
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
