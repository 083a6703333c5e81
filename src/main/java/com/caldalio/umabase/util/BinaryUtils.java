package com.caldalio.umabase.util;

/**
 * Utilities to deal with Binary Data
 */
@SuppressWarnings("javadoc")
public class BinaryUtils {

    /**
     * Masks are bytes. In & and | they widen to int with sign extension (0x80 becomes 0xFFFFFF80).
     * That still tests or sets bit 7 of a byte operand, and the cast back to byte keeps it.
     */
    public static final byte MASK_10000000 = (byte) 0x80;
    public static final byte MASK_01111111 = (byte) 0x7F;

    /**
     * Int weights of each byte position in big-endian int conversions.
     */
    private static final int TWO_POWER8 = 0x100;
    public static final int TWO_POWER16 = 0x10000;
    private static final int TWO_POWER24 = 0x1000000;
    public static final int MAX_UNSIGNED_2BYTES_INT = 65535;

    /**
     * Long weights keep 8-byte arithmetic in long; int constants would overflow from 2^31 upwards.
     */
    private static final long TWO_POWER8L = 0x100;
    private static final long TWO_POWER16L = 0x10000;
    private static final long TWO_POWER24L = 0x1000000;
    private static final long TWO_POWER32L = 0x100000000L;
    private static final long TWO_POWER40L = 0x10000000000L;
    private static final long TWO_POWER48L = 0x1000000000000L;
    private static final long TWO_POWER56L = 0x100000000000000L;

    /**
     * Returns the int value for a number of up to four chars represented as ascii bytes.
     * Reading stops at the first non-digit byte
     * @param c1
     * @param c2
     * @param c3
     * @param c4
     * @return
     */
    public static int buildFromAscii(byte c1, byte c2, byte c3, byte c4) {
        // Digits are combined left to right only while they are consecutive, e.g. '4','2',' ','7'
        // gives 42. A non-digit first byte gives 0, which is indistinguishable from "0".
        int result = 0;
        int n1 = asciiDigit2Number( c1 );

        if (n1 > -1) {
            int n2 = asciiDigit2Number( c2 );

            if (n2 > -1) {
                int n3 = asciiDigit2Number( c3 );

                if (n3 > -1) {
                    int n4 = asciiDigit2Number( c4 );

                    if (n4 > -1) {
                        result = n1*1000+n2*100+n3*10+n4;
                    }else {
                        result = n1*100+n2*10+n3;
                    }
                } else {
                    result = n1*10+n2;
                }
            } else {
                result = n1;
            }
        }

        return result;
    }

    /**
     * Returns the integer value associated with the specified ascii digit between
     * '0' and '9'
     * @param digit
     *          an ascii digit between '0' and '9'
     * @return
     *          the number associated with the digit a '0' -> 0, '1' -> 1, ... '9' -> 9
     *          or -1 if the specifield digit is not a number
     */
    public static int asciiDigit2Number(byte digit) {
        // -1 marks a non-digit; buildFromAscii relies on it through its "> -1" checks.
        int result = -1;
        switch (digit) {
            case '0':
                result = 0;
                break;
            case '1':
                result = 1;
                break;
            case '2':
                result = 2;
                break;
            case '3':
                result = 3;
                break;
            case '4':
                result = 4;
                break;
            case '5':
                result = 5;
                break;
            case '6':
                result = 6;
                break;
            case '7':
                result = 7;
                break;
            case '8':
                result = 8;
                break;
            case '9':
                result = 9;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Convert a short value (signed) to a two-bytes array
     * @param value
     *          the value
     * @return the two-bytes array for the value
     */
    public static byte[] convertShortTo2Bytes(short value) {
        byte[] result = new byte[2];

        // High byte first, e.g. 300 gives {0x01, 0x2C}.
        result[0] = (byte) (value < 0 ? (MASK_10000000 | (-value / 256)) : (value / 256));
        result[1] = (byte) (Math.abs(value) % 256);

        return result;
    }

    /**
     * Convert a four bytes value (signed) to an int value
     * @param b1
     *          the first (most significative) byte
     * @param b2
     *          the second byte
     * @param b3
     *          the third byte
     * @param b4
     *          the fourth byte
     * @return the int value for the four specified bytes
     */
    public static int convert4bytesSignedIntToInt(byte b1, byte b2, byte b3, byte b4) {
        int result = 0;

        // Sign-magnitude, not two's complement: bit 7 of b1 is the sign and the other 31 bits are
        // the magnitude, matching convertSignedIntegerTo4Bytes. E.g. 80 00 00 01 gives -1, and 80
        // 00 00 00 gives 0.
        boolean negative = ((b1 & MASK_10000000) != 0);

        // Skipping zero bytes is only a shortcut; adding 0 would give the same result.
        if (b1!=0) {
            // The sign bit is cleared before weighting, so the magnitude stays at most 0x7FFFFFFF
            // and fits in int.
            result += getUnsignedValue(!negative?b1:((byte)(b1 & MASK_01111111))) * TWO_POWER24;
        }
        if (b2!=0) {
            result += getUnsignedValue(b2) * TWO_POWER16;
        }
        if (b3!=0) {
            result += getUnsignedValue(b3) * TWO_POWER8;
        }

        if (b4!=0) {
            result += getUnsignedValue(b4);
        }

        if (negative) {
            result = -result;
        }
        return result;
    }

    /**
     * Convert a two bytes value (signed) to an int value
     * @param b1
     *          the first (most significative) byte
     * @param b2
     *          the second byte
     * @return the int value for the two specified bytes
     */
    public static int convert2bytesSignedIntToInt(byte b1, byte b2) {
        int result = 0;

        // Same sign-magnitude layout on 16 bits, e.g. 81 02 gives -258.
        boolean negative = ((b1 & MASK_10000000) != 0);

        if (b1!=0) {
            result += getUnsignedValue(!negative?b1:((byte)(b1 & MASK_01111111))) * TWO_POWER8;
        }
        if (b2!=0) {
            result += getUnsignedValue(b2);
        }

        if (negative) {
            result = -result;
        }
        return result;
    }

    /**
     * Convert a four bytes value (unsigned) to an int value
     * @param b1
     *          the first (most significative) byte
     * @param b2
     *          the second byte
     * @param b3
     *          the third byte
     * @param b4
     *          the fourth byte
     * @return the int value for the four specified bytes
     */
    public static int convert4bytesUnsignedLongToInt(byte b1, byte b2, byte b3, byte b4) {
        // Int arithmetic wraps: when b1 >= 0x80 the result is negative with the same bit pattern,
        // e.g. FF FF FF FF gives -1.
        int result = 0;

        if (b1!=0) {
            result += getUnsignedValue(b1) * TWO_POWER24;
        }

        if (b2!=0) {
            result += getUnsignedValue(b2) * TWO_POWER16;
        }

        if(b3!=0) {
            result += getUnsignedValue(b3) * TWO_POWER8;
        }

        if (b4!=0) {
            result += getUnsignedValue(b4);
        }

        return result;
    }

    /**
     * Convert a two bytes value (unsigned) to an int value
     * @param b1
     *          the first (most significative) byte
     * @param b2
     *          the second byte
     * @return the int value for the two specified bytes
     */
    public static int convert2bytesUnsignedIntToInt(byte b1, byte b2) {
        // The maximum, FF FF, is 65535.
        return getUnsignedValue(b1) * TWO_POWER8 + getUnsignedValue(b2);
    }

    /**
     * Convert a three bytes value (unsigned) to an int value
     * @param b1
     *          the first (most significative) byte
     * @param b2
     *          the second byte
     * @param b3
     *          the third byte
     * @return the int value for the three specified bytes
     */
    public static int convert3bytesUnsignedIntToInt(byte b1, byte b2, byte b3) {
        // The maximum, FF FF FF, is 16777215 and fits in int without wrapping.
        int result = 0;

        if (b1!=0) {
            result += getUnsignedValue(b1) * TWO_POWER16;
        }

        if (b2!=0) {
            result += getUnsignedValue(b2) * TWO_POWER8;
        }

        if(b3!=0) {
            result += getUnsignedValue(b3);
        }

        return result;
    }

    /**
     * Convert an eight bytes value (signed) to a long value
     * @param buffer
     *          the buffer with the bytes
     * @param offset
     *          the first of the 8 bytes
     * @return the long value for the eight specified bytes
     */
    public static long convert8bytesSignedLongToLong(byte[] buffer, int offset) {
        // Reads buffer[offset] to buffer[offset+7]; a shorter buffer throws
        // ArrayIndexOutOfBoundsException. The layout is the sign-magnitude one written by
        // convertSignedLongTo8Bytes.
        long result = 0;

        boolean negative = ((buffer[offset] & MASK_10000000) != 0);

        if (buffer[offset+0]!=0) {
            // getUnsignedLongValue keeps the product in long; an int factor would overflow at
            // 2^56.
            result += getUnsignedLongValue(!negative?buffer[offset+0]:((byte)(buffer[offset+0] & MASK_01111111))) * TWO_POWER56L;
        }
        if (buffer[offset+1]!=0) {
            result += getUnsignedLongValue(buffer[offset+1]) * TWO_POWER48L;
        }
        if (buffer[offset+2]!=0) {
            result += getUnsignedLongValue(buffer[offset+2]) * TWO_POWER40L;
        }

        if (buffer[offset+3]!=0) {
            result += getUnsignedLongValue(buffer[offset+3]) * TWO_POWER32L;
        }

        if (buffer[offset+4]!=0) {
            result += getUnsignedLongValue(buffer[offset+4]) * TWO_POWER24L;
        }
        if (buffer[offset+5]!=0) {
            result += getUnsignedLongValue(buffer[offset+5]) * TWO_POWER16L;
        }
        if (buffer[offset+6]!=0) {
            result += getUnsignedLongValue(buffer[offset+6]) * TWO_POWER8L;
        }

        if (buffer[offset+7]!=0) {
            result += getUnsignedLongValue(buffer[offset+7]);
        }

        if (negative) {
            result = -result;
        }
        return result;
    }

    /**
     * Convert a long value (signed) to an eight-bytes array
     * @param value
     *          the value
     * @return the eight-bytes array for the value (in big-endian order)
     */
    public static byte[] convertSignedLongTo8Bytes(long value) {
        return convertSignedLongTo8Bytes(value, new byte[8], 0);
    }

    /**
     * Convert a long value (signed) to an eight-bytes array
     * @param value
     *          the value
     * @param destBuffer
     *          the buffer in which to store the result
     * @return destBuffer, the eight-bytes array for the value (in big-endian order)
     */
    public static byte[] convertSignedLongTo8Bytes(long value, byte[] destBuffer) {
        return convertSignedLongTo8Bytes(value, destBuffer, 0);
    }

    /**
     * Convert a long value (signed) to an eight-bytes array
     * @param value
     *          the value
     * @param destBuffer
     *          the buffer in which to store the result
     * @param offset
     *          the offset in the buffer
     * @return destBuffer, the eight-bytes array for the value (in big-endian order)
     */
    public static byte[] convertSignedLongTo8Bytes(long value, byte[] destBuffer, int offset) {

        // Writes the magnitude big-endian and sets bit 7 of the first byte for negatives, e.g.
        // -258 gives 80 00 00 00 00 00 01 02.
        boolean negative = (value<0);

        if (negative) {
            // Only the parameter copy changes; the caller's variable is unaffected.
            value = -value;
        }


        if (!negative) {
            destBuffer[offset+0] = (byte) (value / TWO_POWER56L);
        } else {
            // A magnitude's top byte is at most 0x7F, so OR-ing in the sign bit never overlaps it.
            destBuffer[offset+0] = (byte) (MASK_10000000 | (value / TWO_POWER56L));
        }

        // Each step takes one byte as the quotient by that position's weight and keeps the
        // remainder for the lower bytes.
        value = value % TWO_POWER56L;
        destBuffer[offset+1] = (byte) (value / TWO_POWER48L);
        value = value % TWO_POWER48L;
        destBuffer[offset+2] = (byte) (value / TWO_POWER40L);
        value = value % TWO_POWER40L;
        destBuffer[offset+3] = (byte) (value / TWO_POWER32L);
        value = value % TWO_POWER32L;
        destBuffer[offset+4] = (byte) (value / TWO_POWER24L);
        value = value % TWO_POWER24L;
        destBuffer[offset+5] = (byte) (value / TWO_POWER16L);
        value = value % TWO_POWER16L;
        destBuffer[offset+6] = (byte) (value / TWO_POWER8L);
        destBuffer[offset+7] = (byte) (value % TWO_POWER8L);

        return destBuffer;
    }

    /**
     * Convert a int value (signed) to a four-bytes array
     * that represents the signed value in big-endian order
     *
     * The highest bit is used for the sign
     *
     * @param value
     *          the value
     * @return the four-bytes array for the value
     */
    public static byte[] convertSignedIntegerTo4Bytes(int value) {
        return convertSignedIntegerTo4Bytes(value, new byte[4]);
    }

    /**
     * Convert a int value (signed) to a four-bytes array
     * that represents the signed value in big-endian order
     *
     * The highest bit is used for the sign
     *
     * @param value
     *          the value
     * @param destBuffer
     *          the buffer in which to store the result
     * @return destBuffer, the four-bytes array for the value
     */
    public static byte[] convertSignedIntegerTo4Bytes(int value, byte[] destBuffer) {
        // Same sign-magnitude layout as the long version, e.g. -1 gives 80 00 00 01 and 258 gives
        // 00 00 01 02.
        boolean negative = (value < 0);
        int valueToUse;

        if (negative) {
            valueToUse = -value;
        }else {
            valueToUse = value;
        }

        if (!negative) {
            destBuffer[0] = (byte) (valueToUse / TWO_POWER24);
        }else {
            destBuffer[0] = (byte) (MASK_10000000 | (valueToUse / TWO_POWER24));
        }
        valueToUse = valueToUse % TWO_POWER24;
        destBuffer[1] = (byte) (valueToUse / TWO_POWER16);
        valueToUse = valueToUse % TWO_POWER16;
        destBuffer[2] = (byte) (valueToUse / TWO_POWER8);
        destBuffer[3] = (byte) (valueToUse % TWO_POWER8);

        return destBuffer;
    }

    /**
     * Convert an unsigned int value to a two-bytes array that represents the
     * unsigned value in big-endian order
     * @param value
     *          the unsigned int value (it must be lower than 2^16 (65536))
     * @return the two-bytes array for the value
     */
    public static byte[] convertUnsignedIntegerTo2Bytes(int value) {
        byte[] result = new byte[2];

        // The sign is dropped, so -5 and 5 both give {0x00, 0x05}. Precondition: value < 65536.
        // Larger values lose their high bits, e.g. 65536 gives {0x00, 0x00}.
        if (value<0) {value=-value;}

        result[0] = (byte) (value / 256);
        result[1] = (byte) (value % 256);

        return result;
    }

    /**
     * Convert an unsigned int value to a three-bytes array that represents the
     * unsigned value in big-endian order
     * @param value
     *          the unsigned int (it must be lower than 2^24 (16 Millions))
     * @return the three-bytes array for the value in big-endian order
     */
    public static byte[] convertUnsignedIntegerTo3Bytes(int value) {
        byte[] result = new byte[3];

        if (value<0) {value=-value;}

        // E.g. 70000 gives {0x01, 0x11, 0x70}.
        result[0] = (byte) (value / 65536);
        value = value % 65536;
        result[1] = (byte) (value / 256);
        result[2] = (byte) (value % 256);

        return result;
    }

    /**
     * Convert an unsigned long value to a four-bytes array that represents the
     * unsigned value in big-endian order and store in the specified buffer
     * at the specified offset
     * It will be overwritten the bytes from the original buffer starting at the offset
     *
     * @param value
     *          the value (it must be lower than 2^32 (4.000 Millions))
     * @param buffer
     *          the buffer to modify with the four-bytes array
     * @param offset
     *          the starting point in the buffer in which to copy the 4 bytes
     */
    public static void convertUnsignedLongTo4Bytes(long value, byte [] buffer, int offset) {
        // Checked before any write, so a failing call leaves the buffer untouched. A negative
        // offset passes this check, but the first write then throws, also before any byte changes.
        if (buffer==null || (buffer.length-offset < 4)) {
            throw new IndexOutOfBoundsException("Buffer is null or has less than 4 bytes after the offset");
        }

        // The sign is dropped, as in the other unsigned encoders.
        if (value<0) {value=-value;}

        // E.g. 0x12345678 gives 12 34 56 78 from offset onwards.
        buffer[offset+0] = (byte) (value / TWO_POWER24L);
        value = value % TWO_POWER24L;
        buffer[offset+1] = (byte) (value / TWO_POWER16L);
        value = value % TWO_POWER16L;
        buffer[offset+2] = (byte) (value / TWO_POWER8L);
        buffer[offset+3] = (byte) (value % TWO_POWER8L);
    }

    /**
     * Encode a String as a ASCII string
     * An ASCII string, is an array of bytes in which every byte represents a character
     * with the ASCII code for the character
     * Characters different from "standard" ASCII are not controlled
     * @param s
     *          the String to encode
     * @param length
     *          the length of the ASCII string
     * @return an ASCII string with the bytes of the specified string in ASCII encoded form
     *          If the specified string is lower than "length", the rest of the result string
     *          is left with 0s
     */
    public static byte[] encodeAsAsciiString(String s, int length) {
        // Java zero-fills new arrays, so bytes past the string stay 0 even though addZeros is
        // false.
        byte[] buffer = new byte[length];

        addAsciiString(buffer, s, length, 0, false);

        return buffer;
    }

    /**
     * Adds a String to an ASCII buffer in binary form from the specified position
     * to the length of the String (if the parameter addZeros is set to 'false'
     * or to the exactFillLength parameter
     *
     * @param buffer
     *          the ASCII buffer
     * @param string
     *          the String to encode
     * @param exactFillLength
     *          the length until which the string field will be filled with
     *          0-padding (if applies)
     * @param offset
     *          the offset in the buffer
     * @param addZeros
     *          if the source length is lower than exactFillLength, it will be filled with 0s
     */
    public static void addAsciiString(byte[] buffer, String string,
            int exactFillLength, int offset, boolean addZeros) {
        // A null string counts as empty: with addZeros the whole field becomes zeros, otherwise
        // nothing is written.
        int sLength = (string==null?0:string.length());

        // Writes exactly exactFillLength bytes, truncating longer strings and zero-padding shorter
        // ones.
        if(addZeros) {
            for (int i=0;i<exactFillLength;i++) {
                if (i<sLength) {
                    // The cast keeps only the low 8 bits of each char, so non-ASCII characters do
                    // not survive.
                    buffer[i+offset]=(byte) string.charAt(i);
                }else {
                    buffer[i+offset]=(byte)0;
                }
            }
        }else {
            // Here exactFillLength is ignored and the whole string is written; the buffer must
            // have room for it from offset.
            for (int i = 0; i<sLength; i++) {
                buffer[i+offset]=(byte) string.charAt(i);
            }
        }
    }

    /**
     * Read a ASCII String from the buffer.
     *
     * An ASCII String is an array in which every byte represents a character encoded as ASCII.
     *
     * @param buffer
     *          the buffer with the ASCII String
     * @param offset
     *          the position in the buffer in which the ASCII String begins
     * @param length
     *          the length of the ASCII String
     *
     * @return
     *          the String
     */
    public static String readAsciiString(byte[] buffer, int offset, int length) {
        // Casting a byte to char sign-extends, so bytes 0x80 to 0xFF become U+FF80 to U+FFFF. Only
        // 0 to 127 round-trip with addAsciiString. Zero padding is kept as '\0' characters, not
        // trimmed.
        char[] chars = new char[length];

        for (int i=0; i<length; i++) {
            chars[i] = (char) buffer[offset+i];
        }

        return new String(chars);
    }

    /**
     * Returns a hex String that represents the bytes of the buffer
     * This method is used only for debugging purposes
     *
     * Pairs of hex chars are separated by a space
     * @param buffer
     *          the buffer with the bytes to dump
     * @return
     *          the Hex String
     */
    public static String buffer2debugHexString(byte[] buffer) {
        if (buffer==null) { return ""; }
        return buffer2debugHexString(buffer, 0, buffer.length);
    }

    /**
     * Returns a hex String that represents the bytes of the buffer starting from
     * a position
     * This method is used only for debuging purposes
     *
     * Pairs of hex chars are separated by a space
     * @param buffer
     *          the buffer with the bytes to dump
     * @param offset
     *          the offset in the buffer
     * @param length
     *          the length in the buffer
     * @return
     *          the Hex String
     */
    public static String buffer2debugHexString(byte[] buffer, int offset, int length) {
        // Three chars per byte: two hex digits and a separator. E.g. {0x0A, 0xFF} gives "0a ff" in
        // lower case; length <= 0 gives "".
        StringBuilder result = new StringBuilder( length > 0 ? 3*length : 0 );

        if (length > 0) {
            // Stops after index offset+length-1 or at the buffer's end, whichever comes first, so
            // an overlong length is clamped.
            for (int i=offset; i<buffer.length; i++) {
                byte currentByte = buffer[i];
                if (i>offset) {
                    result.append(' ');
                }

                String b = Integer.toHexString(getUnsignedValue(currentByte)); // Hexadecimal String
                if (b.length() == 1) {
                    result.append('0');	// If the length of the Hex representation is only one char "A", add the "0" for better reading
                }
                result.append( b );
                if (i >= offset + length -1) {
                    break;
                }
            }
        }

        return result.toString();
    }

    /**
     * Returns a Hex String of the buffer specified (beginning at the specified offset)
     * @param buffer
     *          the buffer
     * @param offset
     *          the offset in the buffer
     * @param length
     *          the length in the buffer
     * @return the Hex String
     */
    public static String buffer2HexString(byte[] buffer, int offset, int length) {
        // No separators, e.g. {0x0A, 0xFF} gives "0aff"; hexStringToBuffer parses this form back.
        StringBuilder result = new StringBuilder( length > 0 ? 2*length : 0 );

        if (length > 0) {
            for (int i=offset; i<buffer.length; i++) {
                byte currentByte = buffer[i];

                String b = Integer.toHexString(getUnsignedValue(currentByte)); // Hexadecimal String
                if (b.length() == 1) {
                    result.append('0');	// If the length of the Hex representation is only one char "A", add the "0" for better reading
                }
                result.append( b );
                if (i >= offset + length -1) {
                    break;
                }
            }
        }

        return result.toString();
    }

    /**
     * For debugging functionality returns a String that represents the bytes of the buffer
     * in its ASCII form
     *
     * @param buffer
     *          the buffer with the bytes to dump
     * @return
     *          the ASCII map String ("null" if the buffer is null)
     */
    public static String buffer2debugAsciiString(byte[] buffer) {
        String result;

        if (buffer==null) {
            result = "null";
        }else {
            StringBuilder resultBuffer = new StringBuilder(buffer.length*3);

            for (int i=0; i<buffer.length; i++) {
                // The same sign-extending cast as readAsciiString applies to bytes >= 0x80.
                resultBuffer.append( (char) buffer[i] );
            }

            result = resultBuffer.toString();
        }

        return result;
    }

    /**
     * For debugging functionality returns a String that represents the bytes of the buffer
     * in its ASCII form
     *
     * @param buffer
     *          the buffer with the bytes to dump
     * @param offset
     *          the offset in the buffer
     * @param length
     *          the length in the buffer
     * @return
     *          the ASCII map String
     */
    public static String buffer2debugAsciiString(byte[] buffer, int offset, int length) {
        StringBuilder resultBuffer = new StringBuilder(buffer.length*3);

        // Reads exactly length bytes from offset; running past the end throws
        // ArrayIndexOutOfBoundsException.
        for (int i=0; i<length; i++) {
            resultBuffer.append( (char) buffer[offset+i] );
        }

        return resultBuffer.toString();

    }

    /**
     * Convert the specified hex string to a buffer
     *
     * @param s
     *          the hex string
     *
     * @return
     *          the buffer or null if the string is null, empty or has an odd length
     */
    public static byte[] hexStringToBuffer(String s) {
        byte[] result = null;

        if (s != null &&  s.length()>0) {
            if (s.length() % 2 == 0) {
                result = new byte[s.length()/2];
                for (int i=0; i<s.length(); i++) {
                    // Consumes two chars per byte; i is advanced again below. Both cases are
                    // accepted, e.g. "0AfF" gives {0x0A, 0xFF}. Non-hex characters throw
                    // NumberFormatException.
                    result[i/2] = (byte) Integer.parseInt(s.substring(i, i+2),16);
                    i++;
                }
            }
        }
        return result;
    }

    /**
     * Convert the specified hex string to a buffer in reverse byte order
     *
     * @param s
     *          the hex string
     *
     * @return
     *          the buffer or null if the string is null, empty or has an odd length
     */
    public static byte[] hexStringToBufferReverse(String s) {
        byte[] result = null;

        if (s != null &&  s.length()>0) {
            if (s.length() % 2 == 0) {
                result = new byte[s.length()/2];
                for (int i=0; i<s.length(); i++) {
                    // Only the byte order is reversed, e.g. "0A1F" gives {0x1F, 0x0A}.
                    result[result.length-1-i/2] = (byte) Integer.parseInt(s.substring(i, i+2),16);
                    i++;
                }
            }
        }
        return result;
    }

    /**
     * Returns the number in the range 0..255 correspondient to the byte
     * @param byteValue
     *          the byte value
     * @return
     *          the 'unsigned' value of the byte
     */
    public static int getUnsignedValue(byte byteValue) {
        // E.g. -1 gives 255 and -128 gives 128.
        return (byteValue >= 0 ? byteValue : 256+byteValue);
    }

    /**
     * The long result keeps multiplications by 2^32 and above from overflowing.
     */
    public static long getUnsignedLongValue(byte byteValue) {
        return (byteValue >= 0 ? byteValue : 256+byteValue);
    }

}
