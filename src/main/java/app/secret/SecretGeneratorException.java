/*
 * Checked exception that carries the failure to obtain the random generator as its cause.
 */
package app.secret;

public class SecretGeneratorException extends Exception {
    public SecretGeneratorException(Throwable cause) {
        super(cause);
    }
}
