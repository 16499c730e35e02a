/*
 * Turns a BitArray into text by walking it in three modes (digit pairs, an alphanumeric set and a
 * wider punctuation set) that share one BitCursor for position and mode and one StringBuilder for
 * text. decode calls decodeSegment repeatedly, and each call clears the buffer, seeds it with the
 * previous segment's symbol and lets decodeSegments dispatch on the cursor's mode. Each mode
 * method reads characters while its can-read test passes, then checks fixed zero-bit patterns to
 * switch mode. Because all state lives in fields, overlapping calls on one instance would
 * interleave in the shared buffer and cursor.
 */
package app.decode;

import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitArray;

final class SegmentDecoder {

    /**
     * Only read here, and every multi-bit read is preceded by a size check against getSize.
     */
    private final BitArray source;
    /**
     * Shared text buffer: decodeSegment resets it for each segment and the mode methods append to
     * it.
     */
    private final StringBuilder result;
    /**
     * Holds both the bit position and the current mode; seek and skip move it, and the latch
     * methods change the mode.
     */
    private final BitCursor cursor;

    SegmentDecoder(BitArray bits) {
        this.cursor = new BitCursor();
        this.result = new StringBuilder();
        this.source = bits;
    }

    /**
     * Assembles bits most significant first, with no bounds check, so callers test the size
     * beforehand. Example: bits 1,0,1 give 1<<2 plus 1<<0, which is 5.
     */
    static int extractBits(BitArray bits, int position, int numBits) {
        int value = 0;
        for (int i = 0; i < numBits; i++) {
            if (bits.get(position + i)) {
                value |= 1 << (numBits - i - 1);
            }
        }
        return value;
    }

    /**
     * Reads one alphanumeric character starting at the given bit position.
     */
    private DecodedChar readAlphaChar(int position) {
        // The 5-bit tier comes first: 15 gives '$', and 5..14 map to chars 48..57, so code 7 gives
        // 50, which is '2'.
        int alphaChar = readBits(position, 5);
        if (alphaChar == 15) {
            return new DecodedChar(position + 5, '$');
        }
        if (alphaChar >= 5 && alphaChar < 15) {
            return new DecodedChar(position + 5, (char) (alphaChar + 43));
        }
        // Rereads the same start as 6 bits: 32..57 map to 65..90, so code 32 gives 'A'.
        alphaChar = readBits(position, 6);
        if (alphaChar >= 32 && alphaChar < 58) {
            return new DecodedChar(position + 6, (char) (alphaChar + 33));
        }
        char c = 0;
        switch (alphaChar) {
            case 58:
                c = 42;
                break;
            case 59:
                c = 44;
                break;
            case 60:
                c = 45;
                break;
            case 61:
                c = 46;
                break;
            case 62:
                c = 47;
                break;
            default:
                // Unchecked, unlike readPunctChar. canReadAlphaChar admits only codes handled above,
                // so decodeAlpha never reaches this.
                throw new IllegalStateException("Decoding invalid alphanumeric value: " + alphaChar);
        }
        return new DecodedChar(position + 6, c);
    }

    /**
     * Like readAlphaChar, with a 7-bit and an 8-bit tier. canReadPunctChar admits exactly the codes
     * handled here, so decodePunct never reaches the FormatException.
     */
    private DecodedChar readPunctChar(int position) throws FormatException {
        // Same 5-bit tier as readAlphaChar.
        int punctChar = readBits(position, 5);
        if (punctChar == 15) {
            return new DecodedChar(position + 5, '$');
        }
        if (punctChar >= 5 && punctChar < 15) {
            return new DecodedChar(position + 5, (char) (punctChar + 43));
        }
        // The 7-bit tier maps 64..89 to 65..90 and 90..115 to 97..122, so code 90 gives 'a'.
        punctChar = readBits(position, 7);
        if (punctChar >= 64 && punctChar < 90) {
            return new DecodedChar(position + 7, (char) (punctChar + 1));
        }
        if (punctChar >= 90 && punctChar < 116) {
            return new DecodedChar(position + 7, (char) (punctChar + 7));
        }
        char c = 0;
        // The 8-bit tier maps each of 232..252 to a single character code.
        switch (readBits(position, 8)) {
            case 232:
                c = 33;
                break;
            case 233:
                c = 34;
                break;
            case 234:
                c = 37;
                break;
            case 235:
                c = 38;
                break;
            case 236:
                c = 39;
                break;
            case 237:
                c = 40;
                break;
            case 238:
                c = 41;
                break;
            case 239:
                c = 42;
                break;
            case 240:
                c = 43;
                break;
            case 241:
                c = 44;
                break;
            case 242:
                c = 45;
                break;
            case 243:
                c = 46;
                break;
            case 244:
                c = 47;
                break;
            case 245:
                c = 58;
                break;
            case 246:
                c = 59;
                break;
            case 247:
                c = 60;
                break;
            case 248:
                c = 61;
                break;
            case 249:
                c = 62;
                break;
            case 250:
                c = 63;
                break;
            case 251:
                c = 95;
                break;
            case 252:
                c = 32;
                break;
            default:
                throw FormatException.getFormatInstance();
        }
        return new DecodedChar(position + 8, c);
    }

    private DecodedPair readNumericPair(int position) throws FormatException {
        // With fewer than 7 bits left, only a 4-bit group is read. hasDataAhead guarantees those
        // four bits, and the position jumps to the end.
        if (position + 7 > source.getSize()) {
            int lastDigit = readBits(position, 4);
            // A zero group yields 10 for both values. Otherwise the first value is the group minus
            // one and the second is 10, so 0101 (5) gives 4 and 10.
            if (lastDigit == 0) {
                return new DecodedPair(source.getSize(), 10, 10);
            }
            return new DecodedPair(source.getSize(), lastDigit - 1, 10);
        }
        // The 7-bit value minus 8 splits into two base-11 digits. Example: 64 gives 56, which
        // becomes 5 and 1. hasDataAhead demands a nonzero first four bits, so the value is at
        // least 8 and never negative.
        int value = readBits(position, 7) - 8;
        return new DecodedPair(position + 7, value / 11, value % 11);
    }

    /**
     * True only when at least three bits remain and the next three are zero; a shorter tail never
     * counts as the latch.
     */
    private boolean isPunctLatchAhead(int pos) {
        // Fewer than three bits left is never a latch.
        if (pos + 3 > source.getSize()) {
            return false;
        }
        // the next three bits must all be zero
        for (int i = pos; i < pos + 3; i++) {
            if (source.get(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Matches 0,0,1,0,0 but skips positions past the end, so a tail of just "0" or "001" also
     * matches. At least one bit must remain.
     */
    private boolean isLatchAhead(int pos) {
        if (pos + 1 > source.getSize()) {
            return false;
        }
        for (int i = 0; i < 5; i++) {
            if (i + pos >= source.getSize()) {
                break;
            }
            if (2 == i) {
                if (!source.get(pos + 2)) {
                    return false;
                }
                continue;
            }
            if (source.get(i + pos)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Up to four zero bits; a shorter all-zero tail such as "00" also counts.
     */
    private boolean isAlphaLatchAhead(int pos) {
        if (pos + 1 > source.getSize()) {
            return false;
        }
        for (int i = 0; i < 4; i++) {
            if (i + pos >= source.getSize()) {
                break;
            }
            if (source.get(i + pos)) {
                return false;
            }
        }
        return true;
    }

    private boolean canReadAlphaChar(int pos) {
        if (pos + 5 > source.getSize()) {
            return false;
        }
        // 5-bit codes 5..15 are readable. Codes 0..4 fall through to the 6-bit test.
        int code5 = readBits(pos, 5);
        if (code5 >= 5 && code5 < 16) {
            return true;
        }
        if (pos + 6 > source.getSize()) {
            return false;
        }
        // A 6-bit code 16..31 starts with a 5-bit code 8..15 that was already accepted, so only
        // 32..62 add anything. Starts 00000..00100 give 0..9 and are rejected, which leaves them
        // for the latch checks.
        int code6 = readBits(pos, 6);
        return code6 >= 16 && code6 < 63; // 63 not included
    }

    private boolean canReadPunctChar(int pos) {
        if (pos + 5 > source.getSize()) {
            return false;
        }
        // Same first tier as canReadAlphaChar. The 7-bit range 64..115 and the 8-bit range
        // 232..252 both start with a 5-bit code of 16 or more, so starts 0..4 are left for the
        // latches.
        int code5 = readBits(pos, 5);
        if (code5 >= 5 && code5 < 16) {
            return true;
        }
        if (pos + 7 > source.getSize()) {
            return false;
        }
        int code7 = readBits(pos, 7);
        if (code7 >= 64 && code7 < 116) {
            return true;
        }
        if (pos + 8 > source.getSize()) {
            return false;
        }
        int code8 = readBits(pos, 8);
        return code8 >= 232 && code8 < 253; // 253 not included
    }

    /**
     * With seven or more bits left, data follows unless the next four bits are all zero, the
     * pattern isAlphaLatchAhead looks for. With fewer, only a 4-bit group fits, so four remaining bits
     * are enough.
     */
    private boolean hasDataAhead(int pos) {
        if (pos + 7 > source.getSize()) {
            return pos + 4 <= source.getSize();
        }
        for (int i = pos; i < pos + 3; i++) {
            if (source.get(i)) {
                return true;
            }
        }
        return source.get(pos + 3);
    }

    private DecodeState decodeAlpha() {
        // Each accepted character moves the cursor to the position readAlphaChar reports.
        while (canReadAlphaChar(cursor.position())) {
            DecodedChar c = readAlphaChar(cursor.position());
            cursor.seek(c.newPosition());
            // An end marker finishes the segment with the text so far and no symbol.
            if (c.isEnd()) {
                DecodedString res = new DecodedString(cursor.position(), result.toString());
                return new DecodeState(res, true);
            } else {
                result.append(c.value());
            }
        }
        // Latches are tested only once no character can be read; 000 is tried before 00100.
        if (isPunctLatchAhead(cursor.position())) {
            cursor.skip(3);
            cursor.latchPunct();
        } else if (isLatchAhead(cursor.position())) {
            // When five or fewer bits remain, the cursor seeks to the end so a truncated latch
            // consumes the rest without passing it.
            if (cursor.position() + 5 < source.getSize()) {
                cursor.skip(5);
            } else {
                cursor.seek(source.getSize());
            }
            cursor.latchNumeric();
        }
        // If nothing was read and no latch matched, the position is unchanged and decodeSegments
        // stops.
        return new DecodeState(false);
    }

    private DecodedString decodeSegments() throws FormatException {
        DecodeState state;
        boolean done;
        do {
            int curPos = cursor.position();
            if (cursor.isAlphaMode()) {
                state = decodeAlpha();
                done = state.isDone();
            } else if (cursor.isPunctMode()) {
                state = decodePunct();
                done = state.isDone();
            } else {
                state = decodeNumeric();
                done = state.isDone();
            }
            // Continues only when the mode moved the cursor and is not finished, so a mode that
            // neither reads nor latches ends the loop instead of spinning.
            if (curPos != cursor.position() && !done) {
                continue;
            }
            break;
        } while (true);
        // After a no-progress stop this is whatever DecodeState(false) carries; decodeSegment
        // checks for null.
        return state.getString();
    }

    private DecodeState decodePunct() throws FormatException {
        while (canReadPunctChar(cursor.position())) {
            DecodedChar c = readPunctChar(cursor.position());
            cursor.seek(c.newPosition());
            if (c.isEnd()) {
                DecodedString res = new DecodedString(cursor.position(), result.toString());
                return new DecodeState(res, true);
            } else {
                result.append(c.value());
            }
        }
        // In this mode 000 latches punctuation again and 00100 switches to alphanumeric.
        if (isPunctLatchAhead(cursor.position())) {
            cursor.skip(3);
            cursor.latchPunct();
        } else if (isLatchAhead(cursor.position())) {
            if (cursor.position() + 5 < source.getSize()) {
                cursor.skip(5);
            } else {
                cursor.seek(source.getSize());
            }
            cursor.latchAlpha();
        }
        return new DecodeState(false);
    }

    private DecodeState decodeNumeric() throws FormatException {
        while (hasDataAhead(cursor.position())) {
            DecodedPair pair = readNumericPair(cursor.position());
            cursor.seek(pair.newPosition());
            // A terminal pair ends the segment. If it is not single, its second value is passed as
            // the third DecodedString argument, the same form decodeSegment builds from
            // seg.symbol().
            if (pair.isTerminal()) {
                DecodedString res;
                if (pair.isSingle()) {
                    res = new DecodedString(cursor.position(), result.toString());
                } else {
                    res = new DecodedString(cursor.position(), result.toString(), pair.secondValue());
                }
                return new DecodeState(res, true);
            } else {
                // Appending an int writes its decimal digits.
                result.append(pair.firstValue());
            }
            // A single pair ends the segment after its first digit.
            if (pair.isSingle()) {
                DecodedString res = new DecodedString(cursor.position(), result.toString());
                return new DecodeState(res, true);
            } else {
                result.append(pair.secondValue());
            }
        }
        // Four zero bits, or a shorter all-zero tail, switch to alphanumeric once no pair can be
        // read.
        if (isAlphaLatchAhead(cursor.position())) {
            cursor.latchAlpha();
            cursor.skip(4);
        }
        return new DecodeState(false);
    }

    int readBits(int position, int numBits) {
        return extractBits(source, position, numBits);
    }

    /**
     * Decodes segments one after another from bit position initialPosition, appending each mapped
     * text to buffer. Returns all of buffer, including what it held before. A segment's
     * symbol becomes the next segment's prefix. Stops after a segment that ends where it began;
     * that segment's text is still appended.
     */
    String decode(StringBuilder buffer, int initialPosition) throws FormatException, NotFoundException {
        int position = initialPosition;
        String prefix = null;
        while (true) {
            DecodedString decoded = decodeSegment(position, prefix);
            // TextMapper may return null, and that segment then adds nothing.
            String segmentStr = TextMapper.map(decoded.text());
            if (segmentStr != null) {
                buffer.append(segmentStr);
            }
            // Reset each round, so a symbol carries over to the next segment only.
            prefix = null;
            if (decoded.hasSymbol()) {
                prefix = String.valueOf(decoded.symbol());
            }
            int segmentPos = decoded.position();
            // Stops when a segment leaves the position where it began, which also ends the loop at
            // the end of the bits.
            if (position != segmentPos) {
                position = segmentPos;
            } else {
                return buffer.toString();
            }
        }
    }

    DecodedString decodeSegment(int start, String prefixString) throws FormatException {
        // The buffer is shared across segments, so earlier text must go first.
        result.setLength(0); // clear string before reuse
        if (null != prefixString) {
            result.append(prefixString);
        }
        cursor.seek(start);
        DecodedString seg = decodeSegments();
        // The returned position is the cursor's current one, where decoding stopped.
        if (seg != null && seg.hasSymbol()) {
            return new DecodedString(cursor.position(), result.toString(), seg.symbol());
        }
        return new DecodedString(cursor.position(), result.toString());
    }

}
