package com.base.common.tools.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 3DES密码方式（java扩展库）
 */
public class TripleDesCipher {

	private static volatile TripleDesCipher instance = null;

	private SecretKeyFactory keyfactory;
	private Cipher cipher;
	private String key;

	/**
	 * 单例模式
	 *
	 * @return TripleDesCipher
	 */
	public static TripleDesCipher getInstance() {
		// Double-checked locking; volatile makes the published instance visible to every thread.
		if (instance == null) {
			synchronized (TripleDesCipher.class) {
				if (instance == null) {
					instance = new TripleDesCipher();
				}
			}
		}
		return instance;
	}

	/**
	 * 设置密钥
	 *
	 * @param key the new key
	 */
	public void setKey(String key) {
		// Must be called before encrypt or decrypt; until then keyfactory and cipher are null. An
		// exception from either lookup is swallowed.
		this.key = key;

		try {
			keyfactory = SecretKeyFactory.getInstance("desede");
			cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
		} catch (Exception e) { }
	}

	/**
	 * 加密
	 *
	 * @param input the input
	 * @return string
	 * @throws InvalidAlgorithmParameterException
	 *             the invalid algorithm parameter exception
	 * @throws InvalidKeyException the invalid key exception
	 * @throws InvalidKeySpecException             the invalid key spec exception
	 * @throws BadPaddingException the bad padding exception
	 * @throws IllegalBlockSizeException             the illegal block size exception
	 */
	public synchronized String encrypt(String input)
			throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {

		// Synchronized because the one shared cipher is re-initialized on every call. The key
		// needs at least 24 bytes in the default charset for DESedeKeySpec.
		DESedeKeySpec keyspec = new DESedeKeySpec(key.getBytes());
		SecretKey desKey = keyfactory.generateSecret(keyspec);
		// encrypt and decrypt derive the same IV from the first 8 key characters, so both sides
		// need only the key.
		IvParameterSpec spec = new IvParameterSpec(key.substring(0, 8).getBytes());
		cipher.init(Cipher.ENCRYPT_MODE, desKey, spec);

		// Lower-case hex of the padded ciphertext, e.g. 5 input bytes pad to 8, giving 16 hex
		// characters.
		return HexUtils.toHex(cipher.doFinal(input.getBytes()));
	}

	/**
	 * 解密
	 *
	 * @param input the input
	 * @return string
	 * @throws InvalidAlgorithmParameterException
	 *             the invalid algorithm parameter exception
	 * @throws InvalidKeyException the invalid key exception
	 * @throws InvalidKeySpecException             the invalid key spec exception
	 * @throws BadPaddingException the bad padding exception
	 * @throws IllegalBlockSizeException             the illegal block size exception
	 */
	public synchronized String decrypt(String input)
			throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {

		DESedeKeySpec keyspec = new DESedeKeySpec(key.getBytes());
		SecretKey desKey = keyfactory.generateSecret(keyspec);
		IvParameterSpec spec = new IvParameterSpec(key.substring(0, 8).getBytes());
		cipher.init(Cipher.DECRYPT_MODE, desKey, spec);
		// Input must be even-length hex. For an odd length fromHex returns null and doFinal
		// throws.
		byte[] textdecrypted = cipher.doFinal(HexUtils.fromHex(input));

		return new String(textdecrypted);
	}

}
