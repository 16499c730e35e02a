package app.decode;

/**
 * The text of one segment, the bit position where it stopped, and the symbol (a digit) that the
 * next segment starts with, when there is one.
 */
final class DecodedString {
    private final int position;
    private final String text;
    private final int symbol;
    private final boolean hasSymbol;

    DecodedString(int position, String text) {
        this.position = position;
        this.text = text;
        this.symbol = 0;
        this.hasSymbol = false;
    }

    DecodedString(int position, String text, int symbol) {
        this.position = position;
        this.text = text;
        this.symbol = symbol;
        this.hasSymbol = true;
    }

    int position() {
        return position;
    }

    String text() {
        return text;
    }

    boolean hasSymbol() {
        return hasSymbol;
    }

    int symbol() {
        return symbol;
    }
}
