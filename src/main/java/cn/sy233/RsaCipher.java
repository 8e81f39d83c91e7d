/*
 * Static RSA helpers over the Java Cryptography Architecture. They encrypt or decrypt a byte array
 * with either half of a key pair, and generate a 2048-bit pair returned in a map. Keys travel as
 * encoded bytes: private keys in PKCS#8 form and public keys in X.509 form, which is what the two
 * byte getters return from the generated map. Each call rebuilds its key object and Cipher, so no
 * state is shared between calls.
 */
package cn.sy233;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public abstract class RsaCipher {
	/**
	 * 加密解密算法/加密模式/填充方式
	 * 可用的加密算法有：
	 * 			AES，DES，DESede，Blowfish，RSA
	 * 加密模式有： 
	 * 			电子密码本模式：Electronic Codebook Book (ECB)
	 *     密码分组链接模式：Cipher Block Chaining (CBC)
	 *     计数器模式：Counter (CTR)
	 *     密码反馈模式：Cipher FeedBack (CFB)
	 *     输出反馈模式：Output FeedBack (OFB) 等
	 *  填充方式有： 
	 *   NoPadding
	 *   PKCS5Padding
	 *   ISO10126Padding
	 * */
	public static final String	ALGORITHM		= "RSA";
	/**
	 * With a 2048-bit modulus and PKCS#1 v1.5 padding, one doFinal takes at most 256 − 11 = 245
	 * bytes of plaintext, and the ciphertext is 256 bytes.
	 */
	private static final int	KEY_SIZE		= 2048;

	/**
	 * Map keys under which generateKeyPairs stores the two halves and from which the byte getters
	 * read them back.
	 */
	private static final String KEY_PRIVATE = "RSAPrivateKey";
	private static final String KEY_PUBLIC = "RSAPublicKey";

	/**
	 * 使用私钥解密
	 * 
	 * @return byte[] 解密数据
	 * @throws Exception
	 */
	public static byte[] decryptWithPrivate(final byte[] data,
			final byte encodedKey[]) throws Exception {
		// Expects PKCS#8 DER bytes, such as those from getPrivateKeyBytes; other formats fail in
		// generatePrivate with InvalidKeySpecException.
		final PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(encodedKey);
		final KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
		final PrivateKey privateKey = keyFactory.generatePrivate(keySpec);

		// Reverses encryptWithPublic. Input is not split into blocks, so it must be one RSA block,
		// 256 bytes for a 2048-bit key.
		final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		return cipher.doFinal(data);
	}

	/**
	 * 使用公钥解密
	 * 
	 * @return byte[] 解密数据
	 * @throws Exception
	 */
	public static byte[] decryptWithPublic(final byte[] data,
			final byte encodedKey[]) throws Exception {
		// Expects X.509 SubjectPublicKeyInfo bytes, such as those from getPublicKeyBytes.
		final X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encodedKey);
		final KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
		final PublicKey publicKey = keyFactory.generatePublic(keySpec);

		// Reverses encryptWithPrivate: data encrypted with the private half is recovered with the
		// matching public key.
		final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, publicKey);
		return cipher.doFinal(data);
	}

	/**
	 * 使用公钥加密,返回的是二进制数组
	 * 
	 * @return byte[] encryptedData
	 * @throws Exception
	 */
	public static byte[] encryptWithPublic(final byte[] data,
			final byte[] encodedKey) throws Exception {
		final X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encodedKey);
		final KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
		final PublicKey publicKey = keyFactory.generatePublic(keySpec);
		// PKCS#1 v1.5 encryption padding is randomized, so encrypting the same data twice gives
		// different bytes; longer input than one block makes doFinal throw.
		final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		return cipher.doFinal(data);
	}

	/**
	 * 加密方法.使用私钥加密,抛出异常记得处理
	 * 
	 * @return byte []
	 * @throws Exception
	 */
	public static byte[] encryptWithPrivate(final byte[] data,
			final byte encodedKey[]) throws Exception {
		final PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(encodedKey);
		final KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
		final PrivateKey privateKey = keyFactory.generatePrivate(keySpec);

		final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, privateKey);
		return cipher.doFinal(data);
	}

	/**
	 * @return 私钥编码 byte[] encodedKey;
	 * @throws Exception
	 */
	public static byte[] getPrivateKeyBytes(Map<String, Object> keyMap)
			throws Exception {
		// A map not made by generateKeyPairs, or one missing this entry, makes key null, and
		// getEncoded then throws NullPointerException.
		Key key = (Key) keyMap.get(KEY_PRIVATE);
		return key.getEncoded();
	}

	/**
	 * @return 公钥编码 byte[] encodedKey
	 * @throws Exception
	 */
	public static byte[] getPublicKeyBytes(Map<String, Object> keyMap)
			throws Exception {
		Key key = (Key) keyMap.get(KEY_PUBLIC);
		return key.getEncoded();
	}

	/**
	 * @return Map<String, Object> keyMap;  KEY_PUBLIC & KEY_PRIVATE 可用，两个key都存在
	 * @throws Exception
	 */
	public static Map<String, Object> generateKeyPairs() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance(ALGORITHM);
		generator.initialize(KEY_SIZE);
		KeyPair pair = generator.generateKeyPair();
		RSAPublicKey publicKey = (RSAPublicKey) pair.getPublic();
		RSAPrivateKey privateKey = (RSAPrivateKey) pair.getPrivate();
		// Stores the typed key objects, not bytes; callers get the encoded forms through the two
		// getters.
		Map<String, Object> keyMap = new HashMap<String, Object>(2);
		keyMap.put(KEY_PUBLIC, publicKey);
		keyMap.put(KEY_PRIVATE, privateKey);
		return keyMap;
	}
}
