package otp;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;

/**
 * The codes are RFC 6238 TOTP with HMAC-SHA1, 30 s steps from the epoch, the last 6 digits of its test vectors.
 */
public class OtpGeneratorTest {
    private static final byte[] KEY = "12345678901234567890".getBytes(StandardCharsets.US_ASCII);

    @Test
    public void rfc6238Sha1Vectors() {
        assertArrayEquals(new int[]{2, 8, 7, 0, 8, 2}, OtpGenerator.generate(KEY, 59_000L, 0));
        assertArrayEquals(new int[]{0, 8, 1, 8, 0, 4}, OtpGenerator.generate(KEY, 1111111109_000L, 0));
        assertArrayEquals(new int[]{0, 5, 0, 4, 7, 1}, OtpGenerator.generate(KEY, 1111111111_000L, 0));
        assertArrayEquals(new int[]{0, 0, 5, 9, 2, 4}, OtpGenerator.generate(KEY, 1234567890_000L, 0));
        assertArrayEquals(new int[]{2, 7, 9, 0, 3, 7}, OtpGenerator.generate(KEY, 2000000000_000L, 0));
        assertArrayEquals(new int[]{3, 5, 3, 1, 3, 0}, OtpGenerator.generate(KEY, 20000000000_000L, 0));
        // The offset counts whole steps: one step back from 1111111111 s is the step of 1111111080 s.
        assertArrayEquals(OtpGenerator.generate(KEY, 1111111080_000L, 0), OtpGenerator.generate(KEY, 1111111111_000L, -1));
    }
}
