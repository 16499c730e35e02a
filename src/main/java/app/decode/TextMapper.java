package app.decode;

import com.google.zxing.NotFoundException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Maps the digits and characters of decoded segments to GS1 element strings: each application
 * identifier (AI) is put in brackets before its data, e.g. "0112345678901231" + "10AB12" gives
 * "(01)12345678901231(10)AB12". A fixed-length field takes exactly its length; a variable-length
 * field takes the rest of the text, up to its maximum.
 */
final class TextMapper {
    /**
     * The AI as a pattern, and the length of its data; "v" marks a variable length up to that
     * maximum.
     */
    private static final String[][] FIELDS = {
            {"00", "18"}, {"0[12]", "14"}, {"10", "v20"}, {"1[1-35-7]", "6"}, {"20", "2"},
            {"21", "v20"}, {"22", "v29"}, {"3[07]", "v8"}, {"9[0-9]", "v30"},
            {"24[01]", "v30"}, {"242", "v6"}, {"25[01]", "v30"}, {"253", "v17"}, {"254", "v20"},
            {"40[013]", "v30"}, {"402", "17"}, {"41[0-4]", "13"}, {"420", "v20"}, {"421", "v12"},
            {"42[246]", "3"}, {"42[35]", "v15"},
            {"31[0-6][0-9]", "6"}, {"3(2[0-9]|3[0-7])[0-9]", "6"}, {"3(4[0-9]|5[0-7])[0-9]", "6"},
            {"36[0-9][0-9]", "6"}, {"39[02][0-9]", "v15"}, {"39[13][0-9]", "v18"}, {"703[0-9]", "v30"},
            {"7001", "13"}, {"7002", "v30"}, {"7003", "10"}, {"8001", "14"}, {"8002", "v20"},
            {"800[347]", "v30"}, {"8005", "6"}, {"80(06|18)", "18"}, {"8008", "v12"}, {"8020", "v25"},
            {"8100", "6"}, {"8101", "10"}, {"8102", "2"}, {"8(110|200)", "v70"},
    };

    /**
     * @return the element string, or null for empty text
     * @throws NotFoundException when the text starts with no known AI, or a fixed-length field is
     *                           cut short
     */
    static String map(String text) throws NotFoundException {
        if (text.isEmpty()) {
            return null;
        }
        for (String[] field : FIELDS) {
            Matcher ai = Pattern.compile(field[0]).matcher(text);
            if (!ai.lookingAt()) {
                continue;
            }
            boolean variable = field[1].startsWith("v");
            int end = ai.end() + Integer.parseInt(variable ? field[1].substring(1) : field[1]);
            if (variable) {
                end = Math.min(end, text.length());
            } else if (end > text.length()) {
                throw NotFoundException.getNotFoundInstance();
            }
            String mapped = "(" + text.substring(0, ai.end()) + ")" + text.substring(ai.end(), end);
            String rest = map(text.substring(end));
            return rest == null ? mapped : mapped + rest;
        }
        throw NotFoundException.getNotFoundInstance();
    }
}
