// Part of the stand-in for Stripe Android (not served): the checks of card details that Stripe
// makes before it issues a token (number by length and Luhn sum, expiry date, security code).
package com.stripe.android;

import java.util.Calendar;

final class CardUtils {
    private CardUtils() {
    }

    static boolean isValidNumber(String number) {
        if (number == null) return false;
        String digits = number.replaceAll("[\\s-]", "");
        if (!digits.matches("\\d{12,19}")) return false;
        int sum = 0;
        boolean doubled = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (doubled) {
                d *= 2;
                if (d > 9) d -= 9;
            }
            sum += d;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    /** A two-digit year means 20YY; the card is good until the end of its month. */
    static boolean isValidExpiry(int month, int year) {
        if (month < 1 || month > 12) return false;
        if (year < 100) year += 2000;
        Calendar now = Calendar.getInstance();
        int y = now.get(Calendar.YEAR);
        return year > y || (year == y && month >= now.get(Calendar.MONTH) + 1);
    }

    static boolean isValidCvc(String cvc) {
        return cvc != null && cvc.trim().matches("\\d{3,4}");
    }
}
