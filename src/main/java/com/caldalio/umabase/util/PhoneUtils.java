package com.caldalio.umabase.util;

/**
 * Phone prefixes: the app keeps them as "+34", the backend takes the number alone ("34").
 */
public class PhoneUtils {

    /**
     * "+34" (or " +34 ") gives "34"; null gives null.
     */
    public static String getPhonePrefixAsNumber(String prefix) {
        if (prefix == null) {
            return null;
        }
        String p = prefix.trim();
        return p.startsWith("+") ? p.substring(1).trim() : p;
    }

    /**
     * Reads an entry of the phone prefix list (e.g. "Spain (+34)"): the result is named by the
     * prefix ("+34", the first "+" and digits of the entry, or its first digits with a "+"
     * added) and holds the whole entry as the text to show.
     */
    public static NamedObject parsePhoneIntPrefix(String entry) {
        String prefix = entry;
        if (entry != null) {
            int start = entry.indexOf('+');
            if (start < 0 || start + 1 >= entry.length() || !Character.isDigit(entry.charAt(start + 1))) {
                start = -1;
                for (int i = 0; i < entry.length() && start < 0; i++) {
                    if (Character.isDigit(entry.charAt(i))) {
                        start = i;
                    }
                }
            } else {
                start++;
            }
            if (start >= 0) {
                int end = start;
                while (end < entry.length() && Character.isDigit(entry.charAt(end))) {
                    end++;
                }
                prefix = "+" + entry.substring(start, end);
            }
        }
        return new NamedObject(prefix, entry);
    }
}
