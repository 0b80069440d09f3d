package me.ExceptionCode.secureauth;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class Encryption {

	// Hashes a password with PBKDF2 and a random salt, as salt:hash, so that only the hash is stored
	public static String encode(String password) {
		// Each call draws 16 fresh random bytes, so two accounts with the same password still
		// store different values.
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		// Base64 turns the 16-byte salt into 24 characters and the 32-byte hash into 44, so a
		// stored value is 24 + 1 + 44 = 69 characters.
		return Base64.getEncoder().encodeToString(salt) + ":" + pbkdf2(password, salt);
	}

	// Whether the password is the one that gave the stored hash; a hash without a salt is the SHA-256 of an older account
	public static boolean matches(String password, String stored) {
		int colon = stored.indexOf(':');
		// Without a colon, colon is -1, so the substring below takes the whole stored value and
		// compares it with the 64-digit hex digest.
		String hash = colon < 0 ? sha256(password) : pbkdf2(password, Base64.getDecoder().decode(stored.substring(0, colon)));
		// isEqual takes the same time wherever the bytes first differ.
		return MessageDigest.isEqual(hash.getBytes(StandardCharsets.UTF_8), stored.substring(colon + 1).getBytes(StandardCharsets.UTF_8));
	}

	private static String pbkdf2(String password, byte[] salt) {
		try {
			// Changing the 210000 iterations or the 256-bit length makes every stored salted hash
			// stop matching.
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(password.toCharArray(), salt, 210000, 256)).getEncoded();
			return Base64.getEncoder().encodeToString(hash);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String sha256(String password) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
			// %064x keeps leading zeros, so the hex is always 64 characters long.
			return String.format("%064x", new BigInteger(1, hash));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
