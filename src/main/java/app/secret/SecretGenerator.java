/*
 * Builds random strings of the given length from 62 letters and digits, using a new SHA1PRNG
 * SecureRandom for each call.
 */
package app.secret;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Random secrets of letters and digits.
 */
public class SecretGenerator {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private final int length;

    public SecretGenerator(int length) {
        this.length = length;
    }

    public String generate() throws SecretGeneratorException {
        SecureRandom random;
        try {
            // A missing algorithm surfaces as the checked SecretGeneratorException, not
            // NoSuchAlgorithmException.
            random = SecureRandom.getInstance("SHA1PRNG");
        } catch (NoSuchAlgorithmException e) {
            throw new SecretGeneratorException(e);
        }
        StringBuilder sb = new StringBuilder(length);
        // A length of 0 gives an empty string; a negative length makes the StringBuilder
        // constructor throw NegativeArraySizeException.
        for (int i = 0; i < length; i++) {
            sb.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        return sb.toString();
    }
}
