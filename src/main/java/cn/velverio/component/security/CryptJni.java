package cn.velverio.component.security;

import cn.velverio.component.base.IKeepOffConfuse;

/**
 * 对称加密
 */
public final class CryptJni implements IKeepOffConfuse {

	/**
	 * 对称加密
	 *
	 * @param srcBytes 原始明文
	 * @param keyBytes 密钥
	 * @return 密文
	 */
	public static native byte[] aesEncryptCbcMd5(byte[] srcBytes, byte[] keyBytes);

	/**
	 * 对称解密
	 *
	 * @param encryptBytes 密文
	 * @param keybytes     密钥
	 * @return 明文
	 */
	public static native byte[] aesDecryptCbcMd5(byte[] encryptBytes, byte[] keybytes);

	/**
	 * AES解密，先解密第一段密文，失败时再解密第二段密文
	 *
	 * @param firstEncryptBytes  第一段密文
	 * @param secondEncryptBytes 第二段密文
	 * @param keyBytes           密钥
	 * @return 明文
	 */
	public static byte[] aesDecryptCbcMd5ByTwo(byte[] firstEncryptBytes, byte[] secondEncryptBytes, byte[] keyBytes) {
		// A null result from the first decryption counts as failure; only then is the second
		// ciphertext tried with the same key, and its result, possibly null, is returned.
		byte[] bytes = aesDecryptCbcMd5(firstEncryptBytes, keyBytes);
		if (bytes == null) {
			return aesDecryptCbcMd5(secondEncryptBytes, keyBytes);
		}
		return bytes;
	}
}
