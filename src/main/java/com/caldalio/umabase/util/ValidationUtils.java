/*
 * Input format checks: regular expressions for email and phone numbers, blank-string tests, card
 * numbers checked by prefix-dependent length and then the Luhn checksum, and password rules
 * requiring lowercase, uppercase, and a digit or symbol. All methods are static and share only the
 * precompiled patterns.
 */
package com.caldalio.umabase.util;

import java.util.regex.Pattern;

public class ValidationUtils
{
    public static final int PASS_MIN_LEN = 8;

    /**
     * Applied with matches(), so the whole string must fit, not just a part of it.
     */
    private static final Pattern EMAIL_PATTERN = Pattern.compile("^([0-9a-zA-Z]" +
            "([-_.+w]*[0-9a-zA-Z-_.])*@([0-9a-zA-Z-][-w]*[0-9a-zA-Z-][.])*([0-9a-zA-Z-]{2,30}[.])+[a-zA-Z]{2,9})$");

    /**
     * Optional '+' with one to three digits and at most one whitespace, then 8 to 11 digits; "+34
     * 612345678" and "612345678" both match. INT_PHONE_PATTERN requires that prefix, and
     * LOCAL_PHONE_PATTERN allows digits only.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^((\\+){1}[0-9]{1,3}(\\s){0,1}){0,1}[0-9]{8,11}$");
    private static final Pattern INT_PHONE_PATTERN = Pattern.compile("^((\\+){1}[0-9]{1,3}(\\s){0,1}){1}[0-9]{8,11}$");
    private static final Pattern LOCAL_PHONE_PATTERN = Pattern.compile("^[0-9]{8,11}$");

    public static boolean validateEmail(String email)
    {
        if (email == null)
            return false;

        return EMAIL_PATTERN.matcher(email).matches();
    }

    /**
     * Null or empty input returns false before any pattern is tried; international selects the
     * pattern that demands the '+' prefix.
     */
    public static boolean validatePhone(String phone, boolean international)
    {
        if (phone != null && phone.length() > 0)
            return international ? INT_PHONE_PATTERN.matcher(phone).matches() :
                PHONE_PATTERN.matcher(phone).matches();

        return false;
    }

    public static boolean validateLocalPhone(String phone)
    {
        if (phone != null && phone.length() > 0)
            return LOCAL_PHONE_PATTERN.matcher(phone).matches();

        return false;
    }

    /**
     * Whitespace-only strings count as empty.
     */
    public static boolean isEmpty(String s)
    {
        return (s == null || s.trim().length() == 0);
    }

    public static boolean isNoEmpty(CharSequence s)
    {
        return (s != null && s.length() > 0 && s.toString().trim().length() > 0);
    }

    /**
     * The length check runs first, so a number with the wrong length for its prefix fails without
     * the checksum.
     */
    public static boolean validateCardNumber(final String cardNumber)
    {
        boolean ok = false;

        if (cardNumber != null && _isCardLenValid(cardNumber))
        {
            // Luhn Algorithm for card number validation
            final int l = cardNumber.length();
            // Picks which index parity is doubled, so the rightmost digit is never doubled
            // whatever the length. Example: for "4111111111111111", the leading 4 and seven 1s are
            // doubled to 8 and 14, the eight undoubled 1s add 8, and the sum 30 ends in 0, so it
            // passes.
            final boolean doubleDigit = (l % 2 == 0);
            int sum = 0, digit;

            for (int ii = l - 1; ii >= 0; ii --)
            {
                digit = Character.digit(cardNumber.charAt(ii), 10);
                if (ii % 2 == (doubleDigit ? 1 : 0))
                    sum += digit;
                else
                {
                    sum += digit * 2;
                    // A doubled digit of 5 or more gives 10 to 18; subtracting 9 equals adding its
                    // two digits, e.g. 7*2=14 becomes 5.
                    if (digit >= 5)
                        sum -= 9;
                }
            }

            if (sum % 10 == 0)
                ok = true;
        }

        return ok;
    }

    public static boolean isAMEX(String crNo)
    {
        return (crNo != null && crNo.startsWith("3") && (crNo.startsWith("34") || crNo.startsWith("37")));
    }

    public static boolean isDinersClub(String crNo)
    {
        return (crNo != null && (crNo.startsWith("300") || crNo.startsWith("301") ||
                crNo.startsWith("302") || crNo.startsWith("303") || crNo.startsWith("304") ||
                crNo.startsWith("305") || crNo.startsWith("309") || crNo.startsWith("36") ||
                crNo.startsWith("38") || crNo.startsWith("39")));
    }

    public static boolean isDiscover(String crNo)
    {
        return (crNo != null && (crNo.startsWith("6011") || crNo.startsWith("64") ||
                crNo.startsWith("65")));
    }

    /**
     * Prefix tests run in order and the first match decides the allowed length; a number matching
     * none must be exactly 16 characters, e.g. one starting with 4.
     */
    private static boolean _isCardLenValid(String crNo)
    {
        boolean lenOk = true;

        if (isAMEX(crNo))
            lenOk = (crNo.length() == 15);
        else if (isDinersClub(crNo))
            lenOk = (crNo.length() >= 14 && crNo.length() <= 19);
        else if (isDiscover(crNo))
            lenOk = (crNo.length() >= 16 && crNo.length() <= 19);
        else
            lenOk = (crNo.length() == 16);

        return lenOk;
    }

    /**
     * pass must not be null. Any character that is neither a digit nor a letter, space included,
     * counts as a symbol, and length is not checked here. "Abcdefg1" passes; "abcdefg1" fails for
     * lack of uppercase.
     */
    public static boolean validatePassComposition(String pass)
    {
        final int l = pass.length();
        boolean lc = false, uc = false, ns = false, nn = false;

        char ch;
        for (int ii = 0; ii < l; ii ++)
        {
            ch = pass.charAt(ii);

            if (!lc && Character.isLowerCase(ch))
                lc = true;

            if (!uc && Character.isUpperCase(ch))
                uc = true;

            if (!nn && Character.isDigit(ch))
                nn = true;

            if (!ns && !Character.isDigit(ch) && !Character.isLetter(ch))
                ns = true;
        }

        return (lc && uc && (nn || ns));
    }

    public static boolean validatePass_upperCase(String pass)
    {
        final int l = pass.length();

        boolean uc = false;
        char ch;

        for (int ii = 0; ii < l; ii ++)
        {
            ch = pass.charAt(ii);

            if (!uc && Character.isUpperCase(ch))
                uc = true;

        }

        return uc;
    }

    public static boolean validatePass_lowerCase(String pass)
    {
        final int l = pass.length();

        boolean lc = false;
        char ch;

        for (int ii = 0; ii < l; ii ++)
        {
            ch = pass.charAt(ii);

            if (!lc && Character.isLowerCase(ch))
                lc = true;

        }

        return lc;
    }

    /**
     * Same digit-or-symbol test as in validatePassComposition, on its own.
     */
    public static boolean validatePass_numbersOrSymbols(String pass)
    {
        final int l = pass.length();
        boolean ns = false, nn = false;

        char ch;

        for (int ii = 0; ii < l; ii ++)
        {
            ch = pass.charAt(ii);

            if (!nn && Character.isDigit(ch))
                nn = true;

            if (!ns && !Character.isDigit(ch) && !Character.isLetter(ch))
                ns = true;
        }

        return (nn || ns);
    }
}
