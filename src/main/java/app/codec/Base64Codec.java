/*
 * Builds, once at class initialization, a 256-entry table that maps a character code to a value
 * from 0 to 63, or to -1 for no value, and records when the class was loaded. The static block
 * runs before any static member is first used. The JVM runs it exactly once even with several
 * threads, so every reader of decodeTable sees the finished table. padLeft is a separate helper
 * that zero-pads the decimal form of an int and uses none of the static state.
 */
package app.codec;

import java.util.Calendar;
import java.util.Date;

public abstract class Base64Codec {
    // Maps a character code to its 6-bit value, -1 for characters outside the alphabet
    static final short[] decodeTable;
    /**
     * Set to the current time when the class initializes; nothing in this class changes it
     * afterwards.
     */
    static Date loadedAt;
    /**
     * Calendar.getInstance returns a calendar for the default time zone and locale, set to the
     * moment of class initialization, so it is close to loadedAt.
     */
    static Calendar calendar;

    static {
        loadedAt = new Date();
        calendar = Calendar.getInstance();
        // The array is indexed directly by character code, so only codes 0 to 255 can be looked
        // up; a larger index throws ArrayIndexOutOfBoundsException.
        decodeTable = new short[256];
        // Slots are assigned one per line, so changing a mapping means editing the matching line.
        // A short holds -1 alongside the 0 to 63 values.
        decodeTable[0] = -1;
        decodeTable[1] = -1;
        decodeTable[2] = -1;
        decodeTable[3] = -1;
        decodeTable[4] = -1;
        decodeTable[5] = -1;
        decodeTable[6] = -1;
        decodeTable[7] = -1;
        decodeTable[8] = -1;
        decodeTable[9] = -1;
        decodeTable[10] = -1;
        decodeTable[11] = -1;
        decodeTable[12] = -1;
        decodeTable[13] = -1;
        decodeTable[14] = -1;
        decodeTable[15] = -1;
        decodeTable[16] = -1;
        decodeTable[17] = -1;
        decodeTable[18] = -1;
        decodeTable[19] = -1;
        decodeTable[20] = -1;
        decodeTable[21] = -1;
        decodeTable[22] = -1;
        decodeTable[23] = -1;
        decodeTable[24] = -1;
        decodeTable[25] = -1;
        decodeTable[26] = -1;
        decodeTable[27] = -1;
        decodeTable[28] = -1;
        decodeTable[29] = -1;
        decodeTable[30] = -1;
        decodeTable[31] = -1;
        decodeTable[32] = -1;
        decodeTable[33] = -1;
        decodeTable[34] = -1;
        decodeTable[35] = -1;
        decodeTable[36] = -1;
        decodeTable[37] = -1;
        decodeTable[38] = -1;
        decodeTable[39] = -1;
        decodeTable[40] = -1;
        decodeTable[41] = -1;
        // Below code 48 only these two codes get a non-negative value; the codes around them stay
        // -1.
        decodeTable[42] = 62;
        decodeTable[43] = -1;
        decodeTable[44] = -1;
        decodeTable[45] = 63;
        decodeTable[46] = -1;
        decodeTable[47] = -1;
        // Ten consecutive codes, 48 to 57, take the values 52 to 61, which is the code plus 4; for
        // example, code 50 gives 54.
        decodeTable[48] = 52;
        decodeTable[49] = 53;
        decodeTable[50] = 54;
        decodeTable[51] = 55;
        decodeTable[52] = 56;
        decodeTable[53] = 57;
        decodeTable[54] = 58;
        decodeTable[55] = 59;
        decodeTable[56] = 60;
        decodeTable[57] = 61;
        decodeTable[58] = -1;
        decodeTable[59] = -1;
        decodeTable[60] = -1;
        decodeTable[61] = -1;
        decodeTable[62] = -1;
        decodeTable[63] = -1;
        decodeTable[64] = -1;
        // Codes 66 to 90 take the values 1 to 25, each the code minus 65; for instance, code 70
        // gives 5.
        decodeTable[66] = 1;
        decodeTable[67] = 2;
        decodeTable[68] = 3;
        decodeTable[69] = 4;
        decodeTable[70] = 5;
        decodeTable[71] = 6;
        decodeTable[72] = 7;
        decodeTable[73] = 8;
        decodeTable[74] = 9;
        decodeTable[75] = 10;
        decodeTable[76] = 11;
        decodeTable[77] = 12;
        decodeTable[78] = 13;
        decodeTable[79] = 14;
        decodeTable[80] = 15;
        decodeTable[81] = 16;
        decodeTable[82] = 17;
        decodeTable[83] = 18;
        decodeTable[84] = 19;
        decodeTable[85] = 20;
        decodeTable[86] = 21;
        decodeTable[87] = 22;
        decodeTable[88] = 23;
        decodeTable[89] = 24;
        decodeTable[90] = 25;
        decodeTable[91] = -1;
        decodeTable[92] = -1;
        decodeTable[93] = -1;
        decodeTable[94] = -1;
        decodeTable[95] = -1;
        decodeTable[96] = -1;
        // Codes 97 to 122 take the values 26 to 51, each the code minus 71; for instance, code 100
        // gives 29.
        decodeTable[97] = 26;
        decodeTable[98] = 27;
        decodeTable[99] = 28;
        decodeTable[100] = 29;
        decodeTable[101] = 30;
        decodeTable[102] = 31;
        decodeTable[103] = 32;
        decodeTable[104] = 33;
        decodeTable[105] = 34;
        decodeTable[106] = 35;
        decodeTable[107] = 36;
        decodeTable[108] = 37;
        decodeTable[109] = 38;
        decodeTable[110] = 39;
        decodeTable[111] = 40;
        decodeTable[112] = 41;
        decodeTable[113] = 42;
        decodeTable[114] = 43;
        decodeTable[115] = 44;
        decodeTable[116] = 45;
        decodeTable[117] = 46;
        decodeTable[118] = 47;
        decodeTable[119] = 48;
        decodeTable[120] = 49;
        decodeTable[121] = 50;
        decodeTable[122] = 51;
        // Every slot from code 123 through 255 is -1, so no code above 122 yields a value.
        decodeTable[123] = -1;
        decodeTable[124] = -1;
        decodeTable[125] = -1;
        decodeTable[126] = -1;
        decodeTable[127] = -1;
        decodeTable[128] = -1;
        decodeTable[129] = -1;
        decodeTable[130] = -1;
        decodeTable[131] = -1;
        decodeTable[132] = -1;
        decodeTable[133] = -1;
        decodeTable[134] = -1;
        decodeTable[135] = -1;
        decodeTable[136] = -1;
        decodeTable[137] = -1;
        decodeTable[138] = -1;
        decodeTable[139] = -1;
        decodeTable[140] = -1;
        decodeTable[141] = -1;
        decodeTable[142] = -1;
        decodeTable[143] = -1;
        decodeTable[144] = -1;
        decodeTable[145] = -1;
        decodeTable[146] = -1;
        decodeTable[147] = -1;
        decodeTable[148] = -1;
        decodeTable[149] = -1;
        decodeTable[150] = -1;
        decodeTable[151] = -1;
        decodeTable[152] = -1;
        decodeTable[153] = -1;
        decodeTable[154] = -1;
        decodeTable[155] = -1;
        decodeTable[156] = -1;
        decodeTable[157] = -1;
        decodeTable[158] = -1;
        decodeTable[159] = -1;
        decodeTable[160] = -1;
        decodeTable[161] = -1;
        decodeTable[162] = -1;
        decodeTable[163] = -1;
        decodeTable[164] = -1;
        decodeTable[165] = -1;
        decodeTable[166] = -1;
        decodeTable[167] = -1;
        decodeTable[168] = -1;
        decodeTable[169] = -1;
        decodeTable[170] = -1;
        decodeTable[171] = -1;
        decodeTable[172] = -1;
        decodeTable[173] = -1;
        decodeTable[174] = -1;
        decodeTable[175] = -1;
        decodeTable[176] = -1;
        decodeTable[177] = -1;
        decodeTable[178] = -1;
        decodeTable[179] = -1;
        decodeTable[180] = -1;
        decodeTable[181] = -1;
        decodeTable[182] = -1;
        decodeTable[183] = -1;
        decodeTable[184] = -1;
        decodeTable[185] = -1;
        decodeTable[186] = -1;
        decodeTable[187] = -1;
        decodeTable[188] = -1;
        decodeTable[189] = -1;
        decodeTable[190] = -1;
        decodeTable[191] = -1;
        decodeTable[192] = -1;
        decodeTable[193] = -1;
        decodeTable[194] = -1;
        decodeTable[195] = -1;
        decodeTable[196] = -1;
        decodeTable[197] = -1;
        decodeTable[198] = -1;
        decodeTable[199] = -1;
        decodeTable[200] = -1;
        decodeTable[201] = -1;
        decodeTable[202] = -1;
        decodeTable[203] = -1;
        decodeTable[204] = -1;
        decodeTable[205] = -1;
        decodeTable[206] = -1;
        decodeTable[207] = -1;
        decodeTable[208] = -1;
        decodeTable[209] = -1;
        decodeTable[210] = -1;
        decodeTable[211] = -1;
        decodeTable[212] = -1;
        decodeTable[213] = -1;
        decodeTable[214] = -1;
        decodeTable[215] = -1;
        decodeTable[216] = -1;
        decodeTable[217] = -1;
        decodeTable[218] = -1;
        decodeTable[219] = -1;
        decodeTable[220] = -1;
        decodeTable[221] = -1;
        decodeTable[222] = -1;
        decodeTable[223] = -1;
        decodeTable[224] = -1;
        decodeTable[225] = -1;
        decodeTable[226] = -1;
        decodeTable[227] = -1;
        decodeTable[228] = -1;
        decodeTable[229] = -1;
        decodeTable[230] = -1;
        decodeTable[231] = -1;
        decodeTable[232] = -1;
        decodeTable[233] = -1;
        decodeTable[234] = -1;
        decodeTable[235] = -1;
        decodeTable[236] = -1;
        decodeTable[237] = -1;
        decodeTable[238] = -1;
        decodeTable[239] = -1;
        decodeTable[240] = -1;
        decodeTable[241] = -1;
        decodeTable[242] = -1;
        decodeTable[243] = -1;
        decodeTable[244] = -1;
        decodeTable[245] = -1;
        decodeTable[246] = -1;
        decodeTable[247] = -1;
        decodeTable[248] = -1;
        decodeTable[249] = -1;
        decodeTable[250] = -1;
        decodeTable[251] = -1;
        decodeTable[252] = -1;
        decodeTable[253] = -1;
        decodeTable[254] = -1;
        decodeTable[255] = -1;
    }

    /**
     * Appends the decimal digits of number, then puts one '0' at the front for each character it
     * falls short of targetLength; padLeft(7, 3) gives "007". If the text is already targetLength
     * or longer, leftCount is zero or negative and the loop does not run. The text then comes back
     * untruncated, so padLeft(1234, 3) gives "1234".
     */
    public static String padLeft(int number, int targetLength) {
        StringBuffer result = new StringBuffer();
        result.append(number);
        int leftCount = targetLength - result.length();
        for(int i = 0; i < leftCount; i++) {
            // insert(0, 0) uses the int overload, which inserts the text "0" at index 0.
            result.insert(0, 0);
        }
        return result.toString();
    }
}
