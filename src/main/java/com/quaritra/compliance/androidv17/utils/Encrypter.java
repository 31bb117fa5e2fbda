/*
 * Turns strings into Base64 AES ciphertext and back, using the UTF-8 bytes of the key string
 * directly as the key, in ECB mode with PKCS7 padding. decrypt reverses encrypt when given the
 * same key. On any caught failure, both log the exception with Timber and return null instead of
 * throwing.
 */
package com.quaritra.compliance.androidv17.utils;

import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import timber.log.Timber;

public class Encrypter {
    public static String encrypt(String input, String key) {
        String result = null;
        try {
            // The key must encode to 16, 24 or 32 bytes; any other length makes init throw
            // InvalidKeyException, which is caught, so the method returns null.
            SecretKeySpec skey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skey);
            byte[] encrypt = cipher.doFinal(input.getBytes("UTF-8"));
            result = Base64.encodeToString(encrypt, Base64.DEFAULT);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException | IOException e) {
            Timber.d("Error while encrypting: %s", e.toString());
        }
        return result;
    }

    public static String decrypt(String input, String key) {
        String result = null;
        try {
            SecretKeySpec skey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7PADDING");
            cipher.init(Cipher.DECRYPT_MODE, skey);
            // Expects Base64 text as produced by encrypt; the plaintext bytes are decoded with the
            // platform default charset.
            byte[] decrypted = cipher.doFinal(Base64.decode(input, Base64.DEFAULT));
            result = new String(decrypted);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException | IOException e) {
            Timber.d("Error while decrypting: %s", e.toString());
        }
        return result;
    }
}
