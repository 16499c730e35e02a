/*
 * Joins the parts in order through one StringBuilder; a null part is appended as the text "null".
 */
package app.util2;

public abstract class StringUtils {
    /**
     * 依次拼接各段文字
     */
    public static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
