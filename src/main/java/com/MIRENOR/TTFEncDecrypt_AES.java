/*
 * Encrypts or decrypts a whole stream with AES, using a key built from the first eight password
 * characters. The input stream is set at construction, and the output stream is passed to each
 * call. Both methods run the same steps: build the key, init the cipher, feed 64-byte chunks
 * through update, write what doFinal returns, then flush. Neither stream is closed here. Because
 * the input is read to its end, a second call on the same object finds nothing left to read.
 */
package com.MIRENOR;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class TTFEncDecrypt_AES {
	private FileInputStream  inFile;
	private String          password;

	TTFEncDecrypt_AES() throws FileNotFoundException {
		this.inFile   = new FileInputStream("./default.ttf");
		this.password = "rfcmRFCM";
	}

	TTFEncDecrypt_AES(FileInputStream inFile) {
		this.inFile   = inFile;
		this.password = "rfcmRFCM";
	}
	
	public TTFEncDecrypt_AES(FileInputStream inFile, String password) {
		this.inFile   = inFile;
		this.password = password;
	}
	
	public void FileDecryptor(FileOutputStream outfile) throws Exception {
		// The key is 16 bytes: characters 0 to 7 twice, each cast to byte so only its low 8 bits
		// count. A password shorter than eight characters throws StringIndexOutOfBoundsException,
		// and characters after the eighth have no effect.
		byte[] encodedKey = {(byte) password.charAt(0), (byte) password.charAt(1),(byte) password.charAt(2),(byte) password.charAt(3),(byte) password.charAt(4),(byte) password.charAt(5),(byte) password.charAt(6),(byte) password.charAt(7),(byte) password.charAt(0), (byte) password.charAt(1),(byte) password.charAt(2),(byte) password.charAt(3),(byte) password.charAt(4),(byte) password.charAt(5),(byte) password.charAt(6),(byte) password.charAt(7)};
		SecretKeySpec key = new SecretKeySpec(encodedKey,"AES");
		Cipher decipher = Cipher.getInstance("AES");
		decipher.init(Cipher.DECRYPT_MODE, key);
		
		byte[] input = new byte[64];
		while (true) {
			int bytesRead = inFile.read(input);
			if (bytesRead == -1) {
				break;
				}
			byte[] output = decipher.update(input,0,bytesRead);
			if (output != null) {
				outfile.write(output);
				}
			}
		
		byte[] output = decipher.doFinal();
		if (output != null) {
			outfile.write(output);
			}
		
		outfile.flush();
		}
	
	public void FileEncryptor(FileOutputStream outfile) throws Exception {
		byte[] encodedKey = {(byte) password.charAt(0), (byte) password.charAt(1),(byte) password.charAt(2),(byte) password.charAt(3),(byte) password.charAt(4),(byte) password.charAt(5),(byte) password.charAt(6),(byte) password.charAt(7),(byte) password.charAt(0), (byte) password.charAt(1),(byte) password.charAt(2),(byte) password.charAt(3),(byte) password.charAt(4),(byte) password.charAt(5),(byte) password.charAt(6),(byte) password.charAt(7)};
		SecretKeySpec key = new SecretKeySpec(encodedKey,"AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		
		byte[] input = new byte[64];
		while (true) {
			int bytesRead = inFile.read(input);
			if (bytesRead == -1) {
				break;
				}
			// update returns only whole 16-byte blocks, so a 100-byte input gives 64 bytes, then
			// 32, with 4 held for doFinal. When no block is complete it can return null or an
			// empty array.
			byte[] output = cipher.update(input,0,bytesRead);
			if (output != null) {
				outfile.write(output);
				}
			}
		
		byte[] output = cipher.doFinal();
		if (output != null) {
			outfile.write(output);
			}
		
		outfile.flush();
	}
}
