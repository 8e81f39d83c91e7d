/*
 * Symmetric Triple DES helpers. generateKey returns raw key bytes. encrypt and decrypt rebuild a
 * SecretKey from those bytes on each call and run it in ECB mode with PKCS5 padding, so equal
 * 8-byte plaintext blocks under one key give equal ciphertext blocks.
 */
package cn.sy233;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public abstract class TripleDesCipher {
    public static final String ALGORITHM = "DESede";
    public static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";

    private static Key toSecretKey(final byte encodedKey[]) throws Exception {
        // DESedeKeySpec reads the first 24 bytes; fewer bytes throw InvalidKeyException, and any
        // bytes past 24 are ignored.
        final DESedeKeySpec keySpec = new DESedeKeySpec(encodedKey);
        final SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(ALGORITHM);
        final Key key = secretKeyFactory.generateSecret(keySpec);
        return key;
    }

    public static byte[] decrypt(final byte[] data, final byte encodedKey[]) throws Exception {
        final Key key = toSecretKey(encodedKey);
        final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key);
        // Input must be a multiple of 8 bytes with valid padding, otherwise doFinal throws.
        return cipher.doFinal(data);
    }

    public static byte[] encrypt(final byte[] data, final byte encodedKey[]) throws Exception {
        final Key key = toSecretKey(encodedKey);
        final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // Padding always adds 1 to 8 bytes. Example: 10 bytes of input give 16 bytes of
        // ciphertext, and 8 bytes also give 16.
        return cipher.doFinal(data);
    }

    /**
     * 生成密钥
     *
     * @return byte [] 二进制密钥
     */
    public static byte[] generateKey() throws Exception {
        final KeyGenerator keyGenerator = KeyGenerator.getInstance(ALGORITHM);
        // The key size is the generator's default, and the returned encoding is the 24-byte form
        // that toSecretKey accepts.
        final Key key = keyGenerator.generateKey();
        return key.getEncoded();
    }

}
