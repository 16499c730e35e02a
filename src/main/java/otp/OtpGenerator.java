package otp;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Time-based one-time codes (TOTP, RFC 6238): HMAC-SHA1 over 30-second steps of Unix time,
 * 6 digits.
 */
public final class OtpGenerator {
    private static final int PERIOD_SECONDS = 30;
    private static final int DIGITS = 6;

    private OtpGenerator() {
    }

    /**
     * @param key    the shared seed
     * @param timeMs the time the code is for, in milliseconds since the epoch
     * @param offset steps added to the time step, e.g. -1 for the previous code
     * @return the 6 digits, leading zeros kept, e.g. {0, 5, 5, 3, 4, 2}
     */
    public static int[] generate(byte[] key, long timeMs, int offset) {
        long step = timeMs / 1000L / PERIOD_SECONDS + offset;
        byte[] hash;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
        // Dynamic truncation (RFC 4226 5.3).
        int o = hash[hash.length - 1] & 0xf;
        int code = ((hash[o] & 0x7f) << 24 | (hash[o + 1] & 0xff) << 16 | (hash[o + 2] & 0xff) << 8 | (hash[o + 3] & 0xff)) % 1000000;
        int[] digits = new int[DIGITS];
        for (int i = DIGITS - 1; i >= 0; i--) {
            digits[i] = code % 10;
            code /= 10;
        }
        return digits;
    }
}
