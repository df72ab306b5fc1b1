/*
 * Converts between a headerless body and a file that starts with a fixed 64-byte header, without
 * using any key. FileEncryptor strips the first 64 input bytes, and FileDecryptor puts the fixed
 * header back in front. A 1000-byte input becomes 936 bytes, and those 936 become 1000 again. The
 * result matches the original only if the original's first 64 bytes equal the header.
 */
package com.MIRENOR;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class TTFEncDecrypt_SplitMerger {
	private FileInputStream inFile;

	public TTFEncDecrypt_SplitMerger() throws FileNotFoundException {
		this.inFile = new FileInputStream("./default.ttf");
	}

	public TTFEncDecrypt_SplitMerger(FileInputStream inputFileStream) {
		this.inFile = inputFileStream;
	}

	// merger of files: writes a fixed 64-byte font header, then copies the input
	public void FileDecryptor(FileOutputStream outfile) throws Exception {
		byte[] byteBuffer = new byte[1024];

		short[] header = {0x00, 0x01, 0x00, 0x00, 0x00, 0x0b, 0x00, 0x80, 0x00, 0x03, 0x00, 0x30, 0x4f, 0X53, 0X2F, 0X32, 0x00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0Xbc, 0X00, 0X00, 0X00, 0X58, 0X63, 0X6d, 0X61, 0X70, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X01, 0X14, 0X00, 0X00, 0X00, 0X64, 0X67, 0X61, 0X73, 0X70, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X01, 0X78, 0X00, 0X00, 0X00, 0X08, 0X67, 0X6c, 0X79, 0X66};
		for (int i = 0; i < 64; i++) {
			// header holds shorts, and write(int) keeps the low 8 bits of each, so exactly 64
			// bytes are written.
			outfile.write(header[i]);
		}

		while (true) {
			int bytesRead = this.inFile.read(byteBuffer, 0, 1024);
			if (bytesRead <= 0) break;
			else outfile.write(byteBuffer, 0, bytesRead);
		}

		outfile.flush();
	}
	
	// drops the first 64 bytes of the input and copies the rest
	public void FileEncryptor(FileOutputStream outfile) throws Exception {
		byte[] byteBuffer = new byte[1024];
		this.inFile.read(byteBuffer, 0, 64);
		while (true) {
			int bytesRead = this.inFile.read(byteBuffer, 0, 1024);
			if (bytesRead <= 0) break;
			else outfile.write(byteBuffer, 0, bytesRead);
		}

		outfile.flush();
	}
}
