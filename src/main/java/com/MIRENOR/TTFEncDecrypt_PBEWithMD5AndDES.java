/*
 * Encrypts or decrypts a stream with password-based PBEWithMD5AndDES, deriving the key from the
 * whole password plus an 8-byte salt over 100 iterations. Encryption draws a fresh salt and writes
 * it ahead of the ciphertext. Decryption reads those 8 bytes back before setting up its cipher, so
 * both methods agree on a layout of salt followed by ciphertext.
 */
package com.MIRENOR;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class TTFEncDecrypt_PBEWithMD5AndDES {
	private FileInputStream  inFile;
	private String          password;

	TTFEncDecrypt_PBEWithMD5AndDES() throws FileNotFoundException {
		this.inFile   = new FileInputStream("./default.ttf");
		this.password = "rfcmRFCM";
	}

	TTFEncDecrypt_PBEWithMD5AndDES(FileInputStream inFile) {
		this.inFile   = inFile;
		this.password = "rfcmRFCM";
	}
	
	public TTFEncDecrypt_PBEWithMD5AndDES(FileInputStream inFile, String password) {
		this.inFile   = inFile;
		this.password = password;
	}
	
	public void FileDecryptor(FileOutputStream outfile) throws Exception {
		PBEKeySpec keySpec   = new PBEKeySpec(password.toCharArray());
		SecretKeyFactory keyFactory  = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
		SecretKey key     = keyFactory.generateSecret(keySpec);
		byte[] salt       = new byte[8];
		// This read must come before the loop so the salt is never fed to the cipher;
		// FileEncryptor output starts with exactly these 8 bytes.
		inFile.read(salt); 
		// The count 100 has to match the one in FileEncryptor, or decryption derives a different
		// key.
		PBEParameterSpec paramSpec = new PBEParameterSpec(salt, 100);
		Cipher decipher = Cipher.getInstance("PBEWithMD5AndDES");
		decipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
		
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
		PBEKeySpec keySpec   = new PBEKeySpec(password.toCharArray());
		SecretKeyFactory keyFactory  = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
		SecretKey key     = keyFactory.generateSecret(keySpec);
		byte[] saltBytes  = new byte[8];
		Random rnd = new Random();
		rnd.nextBytes(saltBytes);
		PBEParameterSpec paramSpec = new PBEParameterSpec(saltBytes, 100);
		Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
		cipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
		// The salt is written before any ciphertext, so a 100-byte input yields 8 salt bytes
		// followed by the encrypted data. Because each call draws a new salt, the same file and
		// password encrypt to different bytes.
		outfile.write(saltBytes); 	// salt
		
		byte[] input = new byte[64];
		while (true) {
			int bytesRead = inFile.read(input);
			if (bytesRead == -1) {
				break;
				}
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
