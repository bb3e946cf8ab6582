/*
 * Reads the serial number of a package's first signing certificate, and decrypts Base64 strings
 * with AES in CBC mode under a key derived from a user name. decryptString decodes both ciphertext
 * forms, decryptBytes builds the cipher and picks one form, and deriveAesKey picks the key
 * derivation. Both decryptBytes and deriveAesKey switch at SDK 28, so the ciphertext chosen and
 * the key that opens it change together. Sha1PrngProvider supplies the SHA1PRNG SecureRandom for
 * SDK 24 to 27.
 */
package com.elvator.inputmethod;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SignatureCrypto
{
	public static class Sha1PrngProvider extends Provider
	{
		public Sha1PrngProvider()
	{
		super("Crypto", 1.0, "HARMONY (SHA1 digest; SecureRandom; SHA1withDSA signature)");

		// The implementation is named only as a class-name string, so it is resolved when
		// SecureRandom.getInstance asks this provider for SHA1PRNG.
		put("SecureRandom.SHA1PRNG", "org.apache.harmony.security.provider.crypto.SHA1PRNG_SecureRandomImpl");
		put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
	}
	}

	public static String getCertSerial(Context ctx, String pkg)
	{
		try
		{
			// Only signs[0] is read. A package that is not installed throws NameNotFoundException,
			// which the catch below turns into the null return.
			Signature signs[] = ctx.getPackageManager().getPackageInfo(pkg,
					PackageManager.GET_SIGNATURES).signatures;
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			X509Certificate cert = null;
			if (signs.length > 0)
			{
				cert = (X509Certificate) certFactory.generateCertificate(
						new ByteArrayInputStream(signs[0].toByteArray()));
				// BigInteger.toString gives the serial as a decimal string.
				return cert.getSerialNumber().toString();
			}
		}
		catch (Exception e)
		{
		}

		// Reached on an empty signature array or on any exception above.
		return null;
	}

	public static String decryptString(String userName, String cipherTextBase64, String cipherTextBase64Compat)
	{
		// Null and empty input come back unchanged, so null stays null.
		if (TextUtils.isEmpty(cipherTextBase64))
			return cipherTextBase64;

		try
		{
			// decipher
			byte[] cipherText = Base64.decode(cipherTextBase64, Base64.DEFAULT);
			// The compat text is decoded on every SDK level, so a null here throws even where only
			// cipherText is used, and the method returns null.
			byte[] cipherTextCompat = Base64.decode(cipherTextBase64Compat, Base64.DEFAULT);
			byte[] textValue = decryptBytes(userName, cipherText, cipherTextCompat);

			// The bytes are read with the platform default charset.
			return new String(textValue);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	private static byte[] decryptBytes(String userName, byte[] cipherText, byte[] cipherTextCompat) throws InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException
	{
		// getBytes uses the platform default charset, so the same user name must encode to the
		// same bytes as when the text was encrypted.
		byte[] key = deriveAesKey(userName.getBytes());

		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

		// The IV is a fresh zero-filled array one cipher block long (16 bytes for AES), so only
		// the key has to match the encrypting side.
		IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[cipher.getBlockSize()]);
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);

		byte[] plainText;
		// The SDK 28 split matches the one in deriveAesKey: the compat ciphertext goes with the
		// KeyDerivator key.
		if (Build.VERSION.SDK_INT >= 28)
			plainText = cipher.doFinal(cipherTextCompat);
		else
			plainText = cipher.doFinal(cipherText);
		return plainText;
	}

	@SuppressLint("DeletedProvider")
    private static byte[] deriveAesKey(byte[] seed) throws NoSuchAlgorithmException, NoSuchProviderException
    {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom sr;
        if (Build.VERSION.SDK_INT >= 28)
        {
			// On SDK 28 and up the key comes from KeyDerivator.deriveKey with the seed and 32, and
			// kgen is left unused.
			return KeyDerivator.deriveKey(seed, 32);
        }
        else if (Build.VERSION.SDK_INT > 23)
		{
			// SDK 24 to 27 get SHA1PRNG from a Sha1PrngProvider instance passed directly, not
			// looked up by name.
			sr = SecureRandom.getInstance("SHA1PRNG", new Sha1PrngProvider());
		}
         else if (Build.VERSION.SDK_INT >= 17)
         {
 			// SDK 17 to 23 look the provider up by the name "Crypto".
 			sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
         }
		else
		{
			// Below SDK 17 the default provider's SHA1PRNG is taken.
			sr = SecureRandom.getInstance("SHA1PRNG");
		}
        // Seeding before any output makes a SHA1PRNG stream depend only on the seed, so the same
        // user name yields the same 128-bit key.
        sr.setSeed(seed);
        kgen.init(128, sr);
        SecretKey skey = kgen.generateKey();
        // The raw key is 16 bytes, matching kgen.init(128, ...).
        return skey.getEncoded();
    }
}
