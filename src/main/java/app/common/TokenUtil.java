/*
 * Gets a key of the given size from SecretGenerator; getToken asks for size 30, and a
 * SecretGeneratorException leaves the returned key as the empty string.
 */
package app.common;

import app.secret.SecretGenerator;
import app.secret.SecretGeneratorException;

public abstract class TokenUtil {
    public static String getToken() {
        return TokenUtil.generateToken(30);
    }

    public static String generateToken(int keySize) {
        SecretGenerator keyGen = new SecretGenerator(keySize);
        String key = "";
        try {
            key = keyGen.generate();
        }
        catch(SecretGeneratorException e) {
        }

        return key;
    }
}
