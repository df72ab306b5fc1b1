/*
 * Checks through temporary files that each password cipher restores what it encrypted, and that
 * SplitMerger strips and restores a fixed 64-byte header. through writes the input to a file, runs
 * one step on a stream pair, and reads the output back once both streams are closed. Nesting two
 * through calls therefore encrypts and then decrypts from file to file.
 */
package com.MIRENOR;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class CipherTest {
	interface Step { void run(FileInputStream in, FileOutputStream out) throws Exception; }

	static byte[] through(byte[] data, Step step) throws Exception {
		File in = File.createTempFile("plain", ".bin"), out = File.createTempFile("cipher", ".bin");
		Files.write(in.toPath(), data);
		// try-with-resources closes both streams before the output is read, so everything the step
		// wrote is on disk.
		try (FileInputStream fin = new FileInputStream(in); FileOutputStream fout = new FileOutputStream(out)) {
			step.run(fin, fout);
		}
		return Files.readAllBytes(out.toPath());
	}

	/**
	 * The text is 74 bytes long, so a 64-byte read loop has to go past its first block.
	 */
	static final byte[] PLAIN = "a small font file, longer than one 64-byte block of the ciphers' read loop".getBytes();

	@Test
	public void eachPasswordCipherRoundTrips() throws Exception {
		// The same password encrypts and decrypts. Each cipher is checked by a full round trip,
		// never by its cipher text.
		String pw = "rfcmRFCM";
		byte[] aes = through(through(PLAIN, (i, o) -> new TTFEncDecrypt_AES(i, pw).FileEncryptor(o)), (i, o) -> new TTFEncDecrypt_AES(i, pw).FileDecryptor(o));
		byte[] des = through(through(PLAIN, (i, o) -> new TTFEncDecrypt_DES(i, pw).FileEncryptor(o)), (i, o) -> new TTFEncDecrypt_DES(i, pw).FileDecryptor(o));
		byte[] rc4 = through(through(PLAIN, (i, o) -> new TTFEncDecrypt_RC4(i, pw).FileEncryptor(o)), (i, o) -> new TTFEncDecrypt_RC4(i, pw).FileDecryptor(o));
		byte[] pbe = through(through(PLAIN, (i, o) -> new TTFEncDecrypt_PBEWithMD5AndDES(i, pw).FileEncryptor(o)), (i, o) -> new TTFEncDecrypt_PBEWithMD5AndDES(i, pw).FileDecryptor(o));
		assertArrayEquals(PLAIN, aes);
		assertArrayEquals(PLAIN, des);
		assertArrayEquals(PLAIN, rc4);
		assertArrayEquals(PLAIN, pbe);
	}

	@Test
	public void splitMergerRestoresItsFixedHeader() throws Exception {
		// Decrypting an empty file yields only the header that decryption adds. Its first 64 bytes
		// serve as the header, so it must be at least that long.
		byte[] header = through(new byte[0], (i, o) -> new TTFEncDecrypt_SplitMerger(i).FileDecryptor(o));
		byte[] ttf = new byte[64 + PLAIN.length];
		System.arraycopy(header, 0, ttf, 0, 64);
		System.arraycopy(PLAIN, 0, ttf, 64, PLAIN.length);
		// Encrypting drops the first 64 bytes, so only the body is left.
		byte[] enc = through(ttf, (i, o) -> new TTFEncDecrypt_SplitMerger(i).FileEncryptor(o));
		assertArrayEquals(PLAIN, enc);
		byte[] dec = through(enc, (i, o) -> new TTFEncDecrypt_SplitMerger(i).FileDecryptor(o));
		assertArrayEquals(ttf, dec);
		assertArrayEquals(new byte[] {0, 1, 0, 0}, Arrays.copyOf(dec, 4));

		// one instance per file: the first still reads its own file after the second is made
		byte[] first = through(enc, (i, o) -> {
			TTFEncDecrypt_SplitMerger mine = new TTFEncDecrypt_SplitMerger(i);
			through(new byte[0], (i2, o2) -> new TTFEncDecrypt_SplitMerger(i2));
			mine.FileDecryptor(o);
		});
		assertArrayEquals(ttf, first);
	}
}
