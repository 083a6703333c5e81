// Stand-in for com.stripe.android.view.CardInputWidget of Stripe Android (not served): a row of
// plain fields for the card number, expiry (MM/YY), security code and, when enabled, postal code.
package com.stripe.android.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.CardParams;

public class CardInputWidget extends LinearLayout {
    private EditText number;
    private EditText expiry;
    private EditText cvc;
    private EditText postalCode;

    public CardInputWidget(Context context) {
        super(context);
        _init();
    }

    public CardInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    private void _init() {
        setOrientation(HORIZONTAL);
        number = _field("1234 1234 1234 1234", 4f);
        expiry = _field("MM/YY", 2f);
        cvc = _field("CVC", 1.5f);
        postalCode = _field("ZIP", 1.5f);
    }

    private EditText _field(String hint, float weight) {
        EditText e = new EditText(getContext());
        e.setHint(hint);
        e.setSingleLine(true);
        e.setInputType(hint.equals("ZIP") ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        if (hint.equals("MM/YY")) {
            e.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
        }
        addView(e, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return e;
    }

    public void setPostalCodeEnabled(boolean enabled) {
        postalCode.setVisibility(enabled ? VISIBLE : GONE);
    }

    /**
     * The entered card, or null (with the faulty field marked) when a field is empty or malformed.
     * Whether the card itself is good is for the billing service to say.
     */
    public CardParams getCardParams() {
        String n = number.getText().toString().replaceAll("[\\s-]", "");
        if (!n.matches("\\d{12,19}")) {
            number.setError("Invalid card number");
            return null;
        }
        String[] mmyy = expiry.getText().toString().trim().split("\\s*/\\s*");
        int month;
        int year;
        try {
            month = Integer.parseInt(mmyy[0]);
            year = Integer.parseInt(mmyy[1]);
        } catch (RuntimeException e) {
            expiry.setError("Invalid expiry date");
            return null;
        }
        if (month < 1 || month > 12) {
            expiry.setError("Invalid expiry date");
            return null;
        }
        String c = cvc.getText().toString().trim();
        if (!c.matches("\\d{3,4}")) {
            cvc.setError("Invalid CVC");
            return null;
        }
        return new CardParams(n, month, year < 100 ? 2000 + year : year, c, null);
    }
}
