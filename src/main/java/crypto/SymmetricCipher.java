package crypto;

import cn.velverio.component.log.FtLog;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with PKCS#5 padding and a zero IV, so the same key and data always give the same bytes.
 * A 16-byte key gives AES-128.
 */
public final class SymmetricCipher {
    private static final SymmetricCipher instance = new SymmetricCipher();

    private SymmetricCipher() {
    }

    public static SymmetricCipher getInstance() {
        return instance;
    }

    /**
     * @return the cipher text, or null on any failure
     */
    public byte[] encrypt(byte[] key, byte[] data) {
        return run(Cipher.ENCRYPT_MODE, key, data);
    }

    /**
     * @return the plain text, or null on any failure, such as bad padding
     */
    public byte[] decrypt(byte[] key, byte[] data) {
        return run(Cipher.DECRYPT_MODE, key, data);
    }

    private static byte[] run(int mode, byte[] key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
            return cipher.doFinal(data);
        } catch (Exception e) {
            FtLog.e("SymmetricCipher", "run(" + mode + "), " + e);
            return null;
        }
    }
}
