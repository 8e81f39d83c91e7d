/*
 * Standard-alphabet Base64 codec with '=' padding. encode takes the input three bytes at a time
 * and emits four characters per group, then pads a trailing one or two bytes. decode first
 * compacts spaces, tabs, CR and LF, then rejects lengths not divisible by four. It decodes all
 * full quartets and accepts padding only in the final one. Both methods return null for null
 * input; decode also returns null for characters outside the alphabet, misplaced padding or
 * nonzero spare bits.
 */
package cn.sy233;

public final class Base64 {

    // decode table size (ASCII)
    private static final int TABLE_SIZE = 128;
    // Base64 Length
    private static final int BASE64_LENGTH = 64;
    private static final int BITS_PER_GROUP = 24;
    private static final int BITS_PER_BYTE = 8;
    private static final int BITS_PER_HALF = 16;
    private static final int BITS_PER_NIBBLE = 4;
    /**
     * Equals 0x80 as a byte; the encoder uses it to spot negative bytes, whose right shift would
     * pull sign bits into the result.
     */
    private static final int SIGN_BIT_MASK = -128;

    private static final char PAD_CHAR = '=';
    private static final boolean URL_SAFE = false;

    private static final char[] ENCODE_TABLE;
    private static final byte[] DECODE_TABLE;

    static {
        DECODE_TABLE = new byte[TABLE_SIZE];
        for (int i = 0; i < TABLE_SIZE; ++i) {
            // -1 marks every code point outside the alphabet; '=' keeps this mark, so
            // isValidBase64Char never treats padding as data.
            DECODE_TABLE[i] = (byte) -1;
        }
        for (int i = 'Z'; i >= 'A'; --i) {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }
        for (int i = 'z'; i >= 'a'; --i) {
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }
        for (int i = '9'; i >= '0'; --i) {
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;
    }

    /**
     * whether the character belongs to the Base64 alphabet
     */
    private static boolean isValidBase64Char(char character) {
        // Chars at or above 128 would index past DECODE_TABLE, so they are rejected before the
        // lookup.
        if (character >= TABLE_SIZE)
            return false;
        return DECODE_TABLE[character] != -1;
    }

    public static String encode(byte[] input) {
        if (input == null) {
            return null;
        }
        char[] output;
        int bitLength = input.length * BITS_PER_BYTE;
        if (bitLength == 0) {
            return "";
        }
        // The remainder can only be 0, 8 or 16 bits, meaning 0, 1 or 2 leftover bytes, and a
        // nonzero remainder adds one padded group. Example: 4 bytes give 32 bits, quotient 1 and
        // remainder 8, so 2 groups and 8 characters.
        int bitRemainder = bitLength % BITS_PER_GROUP;
        int bitGroupQuotient = bitLength / BITS_PER_GROUP;
        int group = bitRemainder != 0 ? bitGroupQuotient + 1 : bitGroupQuotient;

        int resultArrSize = group * 4;
        output = new char[  resultArrSize];
        int inputIndex = 0;
        int outputIndex = 0;
        for (int i = 0; i < bitGroupQuotient; ++i) {
            byte b0 = input[inputIndex++];
            byte b1 = input[inputIndex++];
            byte b2 = input[inputIndex++];
            byte b3 = (byte) (b1 & 0xf);
            byte b4 = (byte) (b0 & 0x3);
            // Java shifts a byte as a sign-extended int, so for a negative byte the XOR clears the
            // copied sign bits and the index stays in 0..63. Example: 0xFF >> 2 is -1; XOR 0xC0
            // and the byte cast give 0x3F.
            b0 = (byte) ((b0 & SIGN_BIT_MASK) != 0 ? b0 >> 2 ^ 0xc0 : b0 >> 2);
            byte b5 = (byte) ((b1 & SIGN_BIT_MASK) != 0 ? b1 >> 4 ^ 0xf0 : b1 >> 4);
            byte b6 = (byte) ((b2 & SIGN_BIT_MASK) != 0 ? b2 >> 6 ^ 0xfc : b2 >> 6);

            output[outputIndex++] = ENCODE_TABLE[b0];
            // Bits 1-0 of the first byte join the high nibble of the second to form one 6-bit
            // index.
            output[outputIndex++] = ENCODE_TABLE[(b4 << 4) | b5];
            output[outputIndex++] = ENCODE_TABLE[(b3 << 2) | b6];
            // Masking with 0x3f alone keeps the low six bits, so this index needs no sign
            // handling.
            output[outputIndex++] = ENCODE_TABLE[b2 & 0x3f];
        }

        // With one leftover byte, its 8 bits fill two characters, the second having four zero low
        // bits, and two pads follow. Example: 'M' (77) gives indices 19 and 16, so "TQ==".
        if (bitRemainder == BITS_PER_BYTE) {
            byte b0 = input[inputIndex];
            byte b4 = (byte) (b0 & 0x3);
            byte b6 = (byte) ((b0 & SIGN_BIT_MASK) != 0 ? b0 >> 2 ^ 0xc0 : b0 >> 2);
            output[outputIndex++] = ENCODE_TABLE[b6];
            output[outputIndex++] = ENCODE_TABLE[b4 << 4];
            output[outputIndex++] = PAD_CHAR;
            output[outputIndex++] = PAD_CHAR;
        } else if (bitRemainder == BITS_PER_HALF) {
            byte b0 = input[inputIndex++];
            byte b1 = input[inputIndex];
            byte b3 = (byte) (b1 & 0xf);
            byte b4 = (byte) (b0 & 0x3);
            byte b5 = (byte) ((b1 & SIGN_BIT_MASK) != 0 ? b1 >> 4 ^ 0xf0 : b1 >> 4);
            b0 = (byte) ((b0 & SIGN_BIT_MASK) != 0 ? b0 >> 2 ^ 0xc0 : b0 >> 2);
            output[outputIndex++] = ENCODE_TABLE[b0];
            output[outputIndex++] = ENCODE_TABLE[(b4 << 4) | b5];
            output[outputIndex++] = ENCODE_TABLE[b3 << 2];
            output[outputIndex++] = PAD_CHAR;
        }
        return new String(output);
    }

    /**
     * decode
     */
    public static byte[] decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        char[] base64Data = encoded.toCharArray();
        // Compaction happens in the fresh array from toCharArray, so the string is untouched; only
        // the first len chars count afterwards.
        int len = removeWhitespace(base64Data);

        if (len % 4 != 0) {
            return null;// should be divisible by four
        }

        int byteQuotient = len / 4;
        // Empty or all-whitespace input decodes to an empty array rather than null.
        if (byteQuotient == 0) {
            return new byte[0];
        }
        byte decodedValid[] = new byte[byteQuotient * 3];
        int dataIndex = 0;
        int encodedIndex = 0;

        // Every quartet but the last is decoded here, where '=' fails validation; the last
        // quartet, the only place padding may appear, is handled below.
        for (int i = 0; i < byteQuotient - 1; i++) {
            if (!isValidBase64Char(base64Data[dataIndex])) {// 0
                return null;
            }
            if (!isValidBase64Char(base64Data[dataIndex + 1])) {// 1
                return null;
            }
            if (!isValidBase64Char(base64Data[dataIndex + 2])) {// 2
                return null;
            }
            if (!isValidBase64Char(base64Data[dataIndex + 3])) {// 3
                return null;
            }
            byte b0 = DECODE_TABLE[base64Data[dataIndex++]];
            byte b1 = DECODE_TABLE[base64Data[dataIndex++]];
            byte b2 = DECODE_TABLE[base64Data[dataIndex++]];
            byte b3 = DECODE_TABLE[base64Data[dataIndex++]];
            // Table values are 0..63, so four 6-bit values regroup into three bytes without sign
            // masking.
            decodedValid[encodedIndex++] = (byte) (b0 << 2 | b1 >> 4);
            decodedValid[encodedIndex++] = (byte) ((b1 & 0xf) << 4 | (b2 >> 2 & 0xf));
            decodedValid[encodedIndex++] = (byte) (b2 << 6 | b3);
        }

        byte b0 = 0;
        byte b1 = 0;
        byte b2 = 0;
        byte b3 = 0;

        char one = base64Data[dataIndex++];
        char two = base64Data[dataIndex++];
        if (!isValidBase64Char(one)) {
            return null;
        }
        if (!isValidBase64Char(two)) {
            return null;
        }
        b0 = DECODE_TABLE[one];
        b1 = DECODE_TABLE[two];

        one = base64Data[dataIndex++];
        two = base64Data[dataIndex++];
        // Without padding the final quartet decodes like the others and the full-size buffer is
        // returned.
        if (isValidBase64Char(one) && isValidBase64Char(two)) {
            b2 = DECODE_TABLE[one];
            b3 = DECODE_TABLE[two];
            decodedValid[encodedIndex++] = (byte) (b0 << 2 | b1 >> 4);
            decodedValid[encodedIndex++] = (byte) ((b1 & 0xf) << 4 | (b2 >> 2 & 0xf));
            decodedValid[encodedIndex++] = (byte) (b3 | (b2 << 6));
            return decodedValid;
        } else {
            if (isPadChar(one) && isPadChar(two)) {
                // "==" carries only 8 bits, so the low four bits of the second character must be
                // zero; for example "TR==" returns null.
                if ((b1 & 0xf) != 0) {
                    return null;
                }
                // encodedIndex is already a multiple of three here, so the length is encodedIndex
                // + 1.
                byte decoded[] = new byte[(encodedIndex / 3) * 3 + 1];
                System.arraycopy(decodedValid, 0, decoded, 0, encodedIndex);
                decoded[encodedIndex] = (byte) (b0 << 2 | (b1 >> 4));
                return decoded;
            } else if (isValidBase64Char(one) && isPadChar(two)) {
                b2 = DECODE_TABLE[one];
                // One pad carries 16 bits, so the two spare low bits of the third character must
                // be zero.
                if ((b2 & 3) != 0) {
                    return null;
                }
                byte decoded[] = new byte[(encodedIndex / 3) * 3 + 2];
                System.arraycopy(decodedValid, 0, decoded, 0, encodedIndex);
                decoded[encodedIndex] = (byte) (b0 << 2 | b1 >> 4);
                decoded[encodedIndex + 1] = (byte) ((b1 & 0xf) << 4 | (b2 >> 2 & 0xf));
                return decoded;
            }
        }
        // Reached when a pad is followed by a data character or either character is otherwise
        // invalid.
        return null;
    }

    /**
     * Shifts the kept chars left in place and returns their count; positions past that count keep
     * stale characters.
     */
    private static int removeWhitespace(char[] data) {
        if (data == null) {
            return 0;
        }
        int newSize = 0;
        int len = data.length;
        for (int i = 0; i < len; i++) {
            if (!isWhitespace(data[i])) {
                data[newSize++] = data[i];
            }
        }
        return newSize;
    }

    private static boolean isWhitespace(char character) {
        return character == ' ' || character == '\r' || character == '\n' || character == '\t';
    }

    private static boolean isPadChar(char character) {
        return character == PAD_CHAR;
    }

    static {
        // base64 table initialize
        ENCODE_TABLE = new char[BASE64_LENGTH];
        // The order A-Z, a-z, 0-9, '+', '/' matches the values DECODE_TABLE assigns, so decode
        // inverts encode.
        for (int i = 0; i <= 25; i++)
            ENCODE_TABLE[i] = (char) ('A' + i);
        for (int i = 0, j = 26; i <= 25; i++, j++)
            ENCODE_TABLE[j] = (char) ('a' + i);
        for (int i = 0, j = 52; i <= 9; i++, j++)
            ENCODE_TABLE[j] = (char) ('0' + i);

        {// padding
            ENCODE_TABLE[62] = '+';
            ENCODE_TABLE[63] = '/';
        }
    }
}
