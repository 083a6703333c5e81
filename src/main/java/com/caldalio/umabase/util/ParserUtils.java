package com.caldalio.umabase.util;

import android.graphics.Color;

import java.text.DecimalFormatSymbols;

/**
 * Parsing of texts that may be null or malformed: each parse gives the default instead of
 * failing.
 */
public class ParserUtils {

    public static int parseInt(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static long parseLong(String s, long def) {
        try {
            return s == null ? def : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * A colour as "#RRGGBB", "#AARRGGBB" or a colour name; the "#" may be left out of a hex
     * colour. Anything else gives def.
     */
    public static int parseColor(String s, int def) {
        if (s == null || s.trim().length() == 0) {
            return def;
        }
        String c = s.trim();
        try {
            return Color.parseColor(c);
        } catch (IllegalArgumentException e) {
            try {
                return c.startsWith("#") ? def : Color.parseColor("#" + c);
            } catch (IllegalArgumentException e2) {
                return def;
            }
        }
    }

    /**
     * A decimal number typed with the locale's decimal separator (or a point); def when it is
     * empty or not a number.
     */
    public static double parseLocaleFormattedDouble(String s, double def, DecimalFormatSymbols symbols) {
        if (s == null || s.trim().length() == 0) {
            return def;
        }
        try {
            return Double.parseDouble(s.trim().replace(symbols.getDecimalSeparator(), '.'));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Cleans a typed decimal number: keeps the digits, turns the first "." or "," into the
     * locale's decimal separator and drops every other character (e.g. "1.2,3a" gives "1,23"
     * where the separator is ",").
     */
    public static StringBuilder ensureLocaleFormatDouble(String s, DecimalFormatSymbols symbols) {
        char sep = symbols.getDecimalSeparator();
        StringBuilder sb = new StringBuilder(s == null ? 0 : s.length());
        boolean hasSeparator = false;
        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c >= '0' && c <= '9') {
                    sb.append(c);
                } else if ((c == '.' || c == ',' || c == sep) && !hasSeparator) {
                    sb.append(sep);
                    hasSeparator = true;
                }
            }
        }
        return sb;
    }
}
