/*
 * Lets the user enter a bank card (number, holder, expiry month and year, CVC) and submits it to
 * the common booking manager on a background thread, with this scene passed as the callback. Text
 * watchers move focus from card to holder and from month to year to CVC once each field is full.
 * The add button runs validateFields, which checks the fields in order and stops at the first
 * failure. That failure marks its field with an error and shows a toast. Only when every field
 * passes does a progress dialog appear before the request is sent.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.app.ProgressDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialog;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.user.AddCardProcessCallback;
import com.caldalio.umabase.model.user.NewBankCardData;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.ParserUtils;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;
import com.caldalio.umabase.util.patternedinput.PatternedTextWatcher;

import java.util.Calendar;

public class StdAddCardScene extends
        AbstractAddCardScene
        implements INavigateUpCapableScene, View.OnClickListener,
        AddCardProcessCallback {

    /**
     * Created by _showProgress and set back to null by _hideProgress, so a second hide call does
     * nothing.
     */
    private ProgressDialog progressDialog;
    private EditText etCard;
    private EditText etHolder;
    private EditText etMonth;
    private EditText etYear;
    private EditText etCVC;

    public StdAddCardScene(
            TakseeUIController tuiController,
            PaymentProfile paymentProfile) {
        super(tuiController, paymentProfile, R.layout.scn_std_addcard);

        findViewById(R.id.addcard_btn_addCard).setOnClickListener(this);

        etCard = (EditText) findViewById(R.id.addcard_et_card);
        etHolder = (EditText) findViewById(R.id.addcard_et_holder);
        etMonth = (EditText) findViewById(R.id.addcard_et_month);
        etYear = (EditText) findViewById(R.id.addcard_et_year);
        etCVC = (EditText) findViewById(R.id.addcard_et_cvc);

        findViewById(R.id.addcard_img_cvchelp).setOnClickListener(this);

        // The card watcher formats digits into groups and moves focus when the formatted text is
        // full; month and year move on after two characters each.
        etCard.addTextChangedListener(new CardTransferFocusWatcher(etHolder));
        etMonth.addTextChangedListener(new TransferFocusWatcher(2, etYear));
        etYear.addTextChangedListener(new TransferFocusWatcher(2, etCVC));
    }

    @Override
    protected void _showProgress() {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.common_sendingRequest));
        progressDialog.show();
    }

    @Override
    protected void _hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden first for both buttons, so the toast or dialog that follows is
        // not covered.
        tuiController.hideSWKeyboard();
        final int id = view.getId();

        if (id == R.id.addcard_btn_addCard) {

            _processAddCard();

        } else if (id == R.id.addcard_img_cvchelp) {
            final AppCompatDialog dialog = new AppCompatDialog(getContext());
            dialog.setContentView(R.layout.dlg_cvchelp);
            dialog.setCancelable(true);
            dialog.setTitle(R.string.addcard_cvc);
            dialog.findViewById(R.id.dlgcvchelp_btn_close).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            dialog.show();

        }
    }

    /**
     * Every field is read on the UI thread before the Runnable starts, so the background task only
     * uses these final copies and never touches the views.
     */
    private void _processAddCard() {
        if (validateFields()) {
            _showProgress();
            final String card = _getCardNumber();
            final String holder = etHolder.getText().toString();
            // 0 is passed as the default; validateFields has already rejected any month outside
            // 1–12 before this point.
            final int month = ParserUtils.parseInt(
                    etMonth.getText().toString().trim(), 0);
            final int year = ParserUtils.parseInt(
                    etYear.getText().toString().trim(), 0);
            final String cvc = etCVC.getText().toString().trim();

            // Saved as a named reference because inside the anonymous Runnable "this" would mean
            // the Runnable, not the scene.
            final StdAddCardScene callback = this;

            AsyncUtils.execute(new Runnable() {

                @Override
                public void run() {
                    final NewBankCardData newBankCardData = new NewBankCardData(
                            card, holder, month, year, cvc);
                    tuiController.getAppController().getCommonBookingManager()
                            .processAddCard(callback, getContext(),
                            newBankCardData, getSetAsDefaultInProfile());
                }
            });
        }
    }

    /**
     * Each check runs only if every earlier one passed, so at most one field gets an error and a
     * toast per tap.
     */
    private boolean validateFields() {
        // card

        boolean ok = ValidationUtils.validateCardNumber(_getCardNumber());
        if (!ok) {
            _showTextFieldError(R.string.addcard_error_badCardNumber, etCard);
        }

        // holder
        if (ok) {
            ok = StringUtils.isNoEmpty(etHolder.getText().toString());
            if (!ok) {
                _showTextFieldError(R.string.addcard_error_noHolder, etHolder);
            }
        }

        // month
        if (ok) {
            ok = validateMonth(etMonth.getText().toString());
            if (!ok) {
                _showTextFieldError(R.string.addcard_error_badMonth, etMonth);
            }
        }

        // year
        if (ok) {
            ok = validateYear(etYear.getText().toString());
            if (!ok) {
                _showTextFieldError(R.string.addcard_error_badYear, etYear);
            }
        }

        // cvc
        if (ok) {
            ok = validateCVC(etCVC.getText().toString());
            if (!ok) {
                _showTextFieldError(R.string.addcard_error_badCVC, etCVC);
            }
        }

        return ok;
    }

    private String _getCardNumber() {
        // Removes the spaces that the "#### #### #### ####" pattern inserts. For example, "4111
        // 1111 1111 1111" becomes 16 digits.
        return etCard.getText().toString().trim().replaceAll(" ", "");
    }

    private void _showTextFieldError(int textId, EditText textView) {
        final String msg = getString(textId);
        textView.setError(msg);
        tuiController.showToast(msg, true, TakseeUIController.MSGTYPE_ERROR);
    }

    /**
     * Accepts one or two characters whose parsed value is 1–12. For example, "7" and "07" pass,
     * while "0", "13" and "123" fail.
     */
    private boolean validateMonth(String str) {
        int n;
        return str != null && str.length() > 0
                && (str = str.trim()).length() > 0 && str.length() < 3
                && (n = ParserUtils.parseInt(str, 0)) > 0 && n < 13;
    }

    /**
     * Takes a two-digit year and compares it with the last two digits of the current calendar
     * year. If those digits are 30, then "30" passes and "29" fails.
     */
    private boolean validateYear(String str) {
        return str != null && str.length() > 0
                && (str = str.trim()).length() > 0 && str.length() < 3
                && ParserUtils.parseInt(str, 0) >= (Calendar
                .getInstance().get(Calendar.YEAR) % 100);
    }

    /**
     * The length limit and the value limit both depend on the card type. On a non-AMEX card, "007"
     * parses to 7 and passes, "1234" fails the length check, and -1 is the default, which the >= 0
     * check rejects.
     */
    private boolean validateCVC(String str) {
        int n;
        return str != null && str.length() > 0
                && (str = str.trim()).length() > 0
                && (str.length() <= _getCVCLen())
                && ((n = ParserUtils.parseInt(str, -1)) >= 0)
                && (n < (_getCVCLen() < 4 ? 1000 : 10000));
    }

    private int _getCVCLen() {
        // AMEX cards take a 4-digit CVC and all other cards take 3.
        return (_isAMEX() ? 4 : 3);
    }

    private boolean _isAMEX() {
        return ValidationUtils.isAMEX(etCard.getText().toString());
    }

    private boolean _isDiners() {
        return ValidationUtils.isDinersClub(etCard.getText().toString());
    }

    private boolean _isDiscover() {
        return ValidationUtils.isDiscover(etCard.getText().toString());
    }

    private int _getFormattedCardLen() {
        // 19 is the length of the full pattern: 16 digits plus 3 spaces.
        return _isAMEX() ? 18 : (_isDiners() ? 19 : (_isDiscover() ? 19 : 19));
    }

    // watchers -------------------------------------------------------------

    private class CardTransferFocusWatcher extends PatternedTextWatcher {

        private final View next;

        public CardTransferFocusWatcher(View _next) {
            super("#### #### #### ####");
            this.next = _next;
        }

        @Override
        public synchronized void afterTextChanged(Editable s) {
            // The pattern formatting in the superclass runs first, so the length check below sees
            // the text with its spaces.
            super.afterTextChanged(s);
            if (s != null && s.length() >= _getFormattedCardLen()) {
                next.requestFocus();
            }
        }
    }

    /**
     * Moves focus to the next view once the field holds at least len characters; nothing is done
     * before or during a change.
     */
    private class TransferFocusWatcher implements TextWatcher {

        private final int len;
        private final View next;

        public TransferFocusWatcher(int _len, View _next) {
            this.len = _len;
            this.next = _next;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s != null && s.length() >= len) {
                next.requestFocus();
            }
        }

    }

}
