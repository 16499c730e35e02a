/*
 * Two separate tools. The static encrypt and decrypt turn the app seed into a key through Md5Utils
 * and use it with SymmetricCipher, keeping ciphertext as hex. The instance methods generate a
 * 2048-bit RSA key pair into public fields and decrypt Base64 input with the private key using
 * PKCS#1 v1.5 padding. generateKeyPair must run first, because privateKey starts null.
 */
package app.utils;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import app.core.AppContextHolder;

import crypto.SymmetricCipher;

import app.util2.HexUtils;
import app.util2.Md5Utils;

/**
 * rsa算法的帮助工具
 */
public class RsaCipher {

    public RSAPublicKey publicKey;
    public RSAPrivateKey privateKey;

    public static byte[] decodeBase64(String base64String) {
        return Base64.decode(base64String, Base64.DEFAULT);
    }

    /**
     * encrypt and decrypt both derive the key from the hex MD5 of the app seed, so they pair up
     * only while the seed is unchanged. encrypt returns hex and decrypt reads hex, so the two
     * round-trip through a hex string.
     */
    public static String encrypt(byte[] rawData) {
        // The seed digest is read back from hex into bytes and used directly as the symmetric key.
        String rawKey = Md5Utils.md5Hex(AppContextHolder.getSeed());
        SymmetricCipher cipher = SymmetricCipher.getInstance();
        //使用密钥加密
        return HexUtils.toHex(cipher.encrypt(HexUtils.fromHex(rawKey), rawData));
    }

    public static byte[] decrypt(String encryptedData) {
        // Must derive exactly the same key as encrypt, or the hex input will not decrypt.
        String rawKey = Md5Utils.md5Hex(AppContextHolder.getSeed());
        SymmetricCipher cipher = SymmetricCipher.getInstance();
        //使用密钥解密
        return cipher.decrypt(HexUtils.fromHex(rawKey), HexUtils.fromHex(encryptedData));
    }

    /**
     * 使用秘匙解密
     */
    public byte[] decryptWithPrivateKey(String encryptedData) {
        // Every failure, including any other Throwable, is swallowed and yields null, so callers
        // must check the result.
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            return cipher.doFinal(decodeBase64(encryptedData));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }

        return null;
    }

    /**
     * 生成秘匙对
     */
    public void generateKeyPair() {
        KeyPairGenerator generator;

        try {
            generator = KeyPairGenerator.getInstance("RSA");
            // A 2048-bit modulus makes each ciphertext block 256 bytes.
            generator.initialize(2048);

            final KeyPair keyPair = generator.generateKeyPair();

            // The casts hold for keys from the "RSA" generator. On NoSuchAlgorithmException both
            // fields keep their previous values.
            publicKey = (RSAPublicKey) keyPair.getPublic();
            privateKey = (RSAPrivateKey) keyPair.getPrivate();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

}
