/*
 * Static text helpers: a reversible encoding of string arrays, nulls included, into one string;
 * reading a whole stream into text; emptiness checks; shortening with an ellipsis; soft and hard
 * line wrapping; finding where two strings differ; and zero-padding numbers. encodeArray and
 * decodeArray share the three marker characters below and must change together, or strings already
 * encoded stop decoding correctly.
 */
package com.caldalio.umabase.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;

public class StringUtils
{
    public static final String EMPTY = "";
    public static final int INDEX_NOT_FOUND = -1;
    /**
     * Separator, escape and null markers; any of these inside a value is written with ESCAPE
     * before it, so an unescaped marker is never data.
     */
    private static final char SEPARATOR = '|';
    private static final char ESCAPE = '$';
    private static final char NULL = '_';

    /**
     * Example: {"a", null, "b|c"} becomes "a|_|b$|c". A null array returns null and an empty array
     * returns the empty string.
     */
    public static String encodeArray(String [] strings)
    {
        if (strings == null)
            return null;

        StringBuilder sb = new StringBuilder(64);

        for (int ii = 0; ii < strings.length; ii ++)
        {
            if (ii > 0)
                sb.append(SEPARATOR);

            _escape(strings[ii], sb);
        }

        return sb.toString();
    }

    private static void _escape(String s, StringBuilder sb)
    {
        if (s == null)
            sb.append(NULL);
        else
        {
            char c;

            for (int ii = 0, n = s.length(); ii < n; ii ++)
            {
                c = s.charAt(ii);

                if (c == NULL || c == SEPARATOR || c == ESCAPE)
                    sb.append(ESCAPE);

                sb.append(c);
            }
        }
    }

    /**
     * Walks the characters once: an escaped character always goes into the current value,
     * SEPARATOR closes the value, and NULL adds a null element at once. Tracing "a|_|b$|c": 'a' is
     * buffered, '|' emits "a", '_' emits null, the next '|' emits nothing because nextNull is set,
     * then "b|c" is buffered and emitted at the end, giving {"a", null, "b|c"}.
     */
    public static String [] decodeArray(String s)
    {
        String [] strings = null;

        if (s != null)
        {
            LinkedList<String> list = new LinkedList<String>();

            char c;
            boolean nextSeparator = false, nextEscaped = false, nextNull = false;
            StringBuilder sb = new StringBuilder(64);

            for (int ii = 0, n = s.length(); ii < n; ii ++)
            {
                c = s.charAt(ii);

                if (nextEscaped)
                {
                    sb.append(c);
                    nextEscaped = false;
                    nextSeparator = false;
                    nextNull = false;
                }
                else if (c == SEPARATOR)
                {
                    if (nextNull)
                        nextNull = false;
                    else
                    {
                        list.add(sb.toString());
                        sb.setLength(0);
                    }

                    nextSeparator = true;
                    nextEscaped = false;
                }
                else if (c == NULL)
                {
                    list.add(null);
                    nextNull = true;
                    nextSeparator = false;
                    nextEscaped = false;
                }
                else if (c == ESCAPE)
                {
                    nextEscaped = true;
                    nextSeparator = false;
                    nextNull = false;
                }
                else
                {
                    sb.append(c);
                    nextSeparator = false;
                    nextEscaped = false;
                    nextNull = false;
                }
            }

            // nextSeparator keeps a trailing empty value: "a|" decodes to {"a", ""}, while the
            // empty string decodes to an empty array.
            if (sb.length() > 0 || nextSeparator)
                list.add(sb.toString());

            strings = list.toArray(new String[list.size()]);
        }

        return strings;
    }

    /**
     * Reads until read reports no more characters. Any exception, including an unsupported charset
     * name, is logged via Debug.e and the text read so far is returned; closing the reader also
     * closes is.
     */
    public static String readString(InputStream is, int bufferLen, int sbInitialCapacity, String charset)
    {
        StringBuilder sb = new StringBuilder(sbInitialCapacity);
        char [] ca = new char[bufferLen];

        InputStreamReader isr = null;
        int len;

        try
        {
            isr = new InputStreamReader(is, charset);

            do
            {
                len = isr.read(ca);

                if (len > 0)
                    sb.append(ca, 0, len);
            }
            while (len > 0);
        }
        catch (Exception e)
        {
            Debug.e("Error reading string from stream", e);
        }
        finally
        {
            if (isr != null)
            {
                try
                {
                    isr.close();
                }
                catch (IOException e) {}
            }
        }

        return sb.toString();
    }

    /**
     * Whitespace-only strings count as empty; isNoEmpty is its exact negation.
     */
    public static boolean isEmpty(String s)
    {
        return (s == null || s.length() == 0 || s.trim().length() == 0);
    }

    public static boolean isNoEmpty(String s)
    {
        return (s != null && s.length() > 0 && s.trim().length() > 0);
    }

    public static boolean isEmpty(CharSequence s)
    {
        return (s == null || s.length() == 0 || isEmpty(s.toString()));
    }

    public static String noNull(CharSequence s)
    {
        if (s == null)
            return "";

        return s.toString();
    }

    /**
     * The three-character suffix "[…]" replaces the cut text so the result is maxLen long; a
     * 15-character string with maxLen 10 keeps its first 7 characters.
     */
    public static String trim(String s, int maxLen)
    {
        if (s != null && s.length() > maxLen)
        {
            s = s.substring(0, maxLen - 3) + "[\u2026]";
        }

        return s;
    }

    /**
     * Word-wraps at spaces: start is the space that opened the current line and idxP the last
     * space that still fits, and when the next space would reach maxLen from start, the text
     * between them becomes a line. Example: "aaa bbb ccc ddd" with maxLen 8 and maxLines 4 gives
     * "aaa bbb\nccc\nddd". Strings no longer than maxLen come back unchanged.
     */
    public static String wrapLines(String s, int maxLen, int maxLines)
    {
        if (s != null && s.length() > maxLen)
        {
            StringBuilder sb = new StringBuilder(s.length() + 6);

            int idxE = 1, idxP = 0;
            int num = 1, start = 0;

            while (idxE > 0 && idxE < s.length() && num < maxLines)
            {
                idxE = s.indexOf(" ", idxP + 1);

                if (idxE > 0)
                {
                    if (idxE > idxP && (idxE - start) < maxLen)
                    {
                        idxP = idxE;
                    }
                    else
                    {
                        if (sb.length() > 0)
                        {
                            sb.append("\n");
                            num ++;
                        }

                        // A single word longer than maxLen is emitted whole on its own line, not
                        // split.
                        if (idxP == start)
                            idxP = idxE;

                        sb.append(s.substring(start > 0 ? start + 1 : 0, idxP));

                        // Once the line count reaches maxLines, the loop stops and an ellipsis
                        // marks the last line; any remaining text is dropped.
                        if (num == maxLines)
                            sb.append("\u2026");

                        start = idxP;
                    }
                }
                else if (idxP > start && (s.length() - start) >= maxLen)
                {
                    if (sb.length() > 0)
                    {
                        sb.append("\n");
                        num ++;
                    }

                    sb.append(s.substring(start > 0 ? start + 1 : 0, idxP));

                    if (num == maxLines)
                        sb.append("\u2026");

                    start = idxP;
                    idxE = idxP;
                }
                else
                {
                    if (sb.length() > 0)
                    {
                        sb.append("\n");
                        num ++;
                    }

                    sb.append(s.substring(start > 0 ? start + 1 : 0, s.length()));

                    if (num == maxLines)
                        sb.append("\u2026");
                }
            }

            s = sb.toString();
        }

        return s;
    }

    /**
     * Cuts every len characters regardless of words, e.g. "abcdefg" with len 3 gives
     * "abc\ndef\ng".
     */
    public static String wrapLinesHard(String s, int len)
    {
        if (s != null && s.length() > len)
        {
            StringBuilder sb = new StringBuilder(s.length() + 6);
            int n = s.length();
            int start = 0, l;

            while (start < n)
            {
                l = (start + len > n ? (n - start) : len);

                if (start > 0)
                    sb.append('\n');

                sb.append(s, start, start + l);
                start += l;
            }

            s = sb.toString();
        }

        return s;
    }

    /**
     * Returns the tail of str2 from the first differing index, e.g. ("abc", "abxy") gives "xy";
     * equal strings give "", and a null side returns the other.
     */
    public static String difference(String str1, String str2)
    {
        if (str1 == null)
            return str2;

        if (str2 == null)
            return str1;

        int at = indexOfDifference(str1, str2);

        if (at == -1)
            return "";

        return str2.substring(at);
    }

    /**
     * Returns -1 for equal content or the same reference, both null included, and 0 when only one
     * is null; otherwise the first differing index or the shorter length, e.g. ("ab", "abc") gives
     * 2.
     */
    public static int indexOfDifference(CharSequence s1, CharSequence s2)
    {
        if (s1 == s2)
            return -1;
        if (s1 == null || s2 == null)
            return 0;

        int ii = 0;

        while (ii < s1.length() && ii < s2.length() && s1.charAt(ii) == s2.charAt(ii))
            ii ++;

        if (ii < s2.length() || ii < s1.length())
            return ii;

        return -1;
    }

    /**
     * Left-pads with zeros up to len, e.g. (7, 3) gives "007"; a number already len characters or
     * longer returns unchanged.
     */
    public static String formatFixedLenNumber(int number, int len)
    {
        String s = Integer.toString(number, 10);

        if (s.length() < len)
        {
            int n = len - s.length();
            StringBuilder sb = new StringBuilder(len);

            for (int i = 0; i < n; i ++)
                sb.append('0');

            sb.append(s);
            s = sb.toString();
        }

        return s;
    }
}
