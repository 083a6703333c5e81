/*
 * Builds an input form for the current booking's breaks, validates what the user enters and
 * submits the booking. The constructor sorts the breaks by order and creates one editor per break,
 * picking the editor class from the break's type. All editors share one dependencies monitor, and
 * a confirm button is added below them. On confirm, each visible editor's value is copied onto a
 * cloned break, stopping at the first error; the results replace the booking's breaks, and the
 * booking goes either to the wallet summary or to a background booking call. Its callbacks return
 * on the UI thread, close the progress dialog, then report success or re-enable the button.
 */
package com.caldalio.umabase.ui.scenes.transferbooking;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.carbookings.BookingProcessCallback;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.booking.ProductType;
import com.caldalio.umabase.model.user.BookingBreak;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.scenes.common.bookingbreaks.BookingBreakDependenciesMonitor;
import com.caldalio.umabase.ui.scenes.common.bookingbreaks.BookingBreakEditor;
import com.caldalio.umabase.ui.scenes.common.bookingbreaks.TextBookingBreakEditor2;
import com.caldalio.umabase.ui.scenes.common.bookingbreaks.ValueListBookingBreakEditor2;
import com.caldalio.umabase.ui.scenes.common.bookingbreaks.WSAutoCompleteTextBookingBreakEditor;
import com.caldalio.umabase.ui.scenes.common.bookingbreaks.WSSearchBookingBreakEditor2;
import com.caldalio.umabase.ui.scenes.transferbooking.util.BookingStateHelper;
import com.caldalio.umabase.ui.util.FormUtils;
import com.caldalio.umabase.ui.util.IndeterminateProgressIndicator;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;
import com.caldalio.umabase.util.comparators.ByOrderBookingBreakComparator;

import java.util.ArrayList;
import java.util.Arrays;

public class BookingBreaksScene2 extends Scene implements IBackCapableScene, INavigateUpCapableScene, View.OnClickListener, BookingProcessCallback {

    private static final String TAG_BTN_CONFIRM = "BBS.confirm";

    private Booking booking;

    /**
     * One editor per entry of bbs, added in the same sorted order, so editors.get(i) always
     * belongs to bbs[i], invisible breaks included; stays null when the booking has no breaks.
     */
    private ArrayList<BookingBreakEditor> editors;

    /**
     * The array returned by getBookingBreaks, sorted in place by the constructor; validation walks
     * it by index in step with editors.
     */
    private BookingBreak[] bbs;

    private Button btnConfirm;

    private ProgressDialog progressDialog;

    /**
     * Blocks a second submission while one is running; setProcessingBooking keeps this flag and
     * the confirm button's enabled state in step.
     */
    private boolean processingBooking = false;

    public BookingBreaksScene2(TakseeUIController tuiController) {
        super(tuiController, R.layout.scn_std_bookingbreaks2, R.string.bbreaks_title, 1, 0, true);

        LinearLayout bbreaksContainer = (LinearLayout) findViewById(R.id.bbreaks_container);

        booking = tuiController.getCurrentBooking();
        if (Debug.DEBUG) {
            Debug.d("BookingBreaksScene2.BookingBreaksScene2: Booking=" + booking);
        }
        // A null booking or an empty break array skips the whole form build, so no editors and no
        // confirm button are created.
        bbs = (booking == null ? null : booking.getBookingBreaks());
        if (bbs != null && bbs.length > 0) {
            boolean unknownBBreakTypes = false;

            if (bbs.length > 1) {
                Arrays.sort(bbs, new ByOrderBookingBreakComparator());
            }

            editors = new ArrayList<BookingBreakEditor>(bbs.length);
            // Previously entered values; only regex-type editors receive them, the fallback text
            // editor gets null instead.
            ArrayList<String> textBookingBreakLastValues = tuiController.getAppController().getBookingBreaksLastValues();

            // The monitor is given the editors list while it is still empty; it is filled by the
            // loop below, and the initial dependency check runs only after every editor exists.
            BookingBreakDependenciesMonitor bookingBreakDependenciesMonitor = new BookingBreakDependenciesMonitor(bbs, editors, bbreaksContainer);

            for (BookingBreak bb : bbs) {
                View bbLabelView = tuiController.inflateView(R.layout.item_bbreaks_label2, bbreaksContainer, true);
                TextView bblabelTitle = (TextView) bbLabelView.findViewById(R.id.itembblabel_title);
                TextView bblabelMandatoryMark = (TextView) bbLabelView.findViewById(R.id.itembblabel_mandatorymark);
                if (!bb.isMandatory()) {
                    bblabelMandatoryMark.setVisibility(View.GONE);
                }
                bblabelTitle.setText(_getTitle(bb));

                // The separator is inflated detached and only added to the container at the end of
                // the iteration, after the editor for this break has been built.
                View separatorView = tuiController.inflateView(R.layout.item_bbreaks_sep2, bbreaksContainer, false);

                BookingBreakEditor editor;
                // The first matching type test picks the editor; any type not matched falls back
                // to a plain text editor with no suggestions and flags a single warning toast
                // shown after the loop.
                if (bb.isTypeValueList()) {
                    editor = new ValueListBookingBreakEditor2(tuiController, bb, bbreaksContainer, bookingBreakDependenciesMonitor, bblabelMandatoryMark, bbLabelView, separatorView);
                }
                else if (bb.isTypeTextAutocompleteByWS()) {
                    editor = new WSAutoCompleteTextBookingBreakEditor(tuiController, bb, bbreaksContainer,  bookingBreakDependenciesMonitor, bblabelMandatoryMark, bbLabelView, separatorView);
                }
                else if (bb.isTypeURLFilter()) {
                    editor = new WSSearchBookingBreakEditor2(tuiController, bb, bbreaksContainer, bookingBreakDependenciesMonitor, bblabelMandatoryMark, bbLabelView, separatorView);
                }
                else if (bb.isTypeRegex()) {
                    editor = new TextBookingBreakEditor2(tuiController, bb, bbreaksContainer, textBookingBreakLastValues, bookingBreakDependenciesMonitor, bblabelMandatoryMark, bbLabelView, separatorView);
                }
                else {
                    //para todas las demás
                    editor = new TextBookingBreakEditor2(tuiController, bb, bbreaksContainer, null, bookingBreakDependenciesMonitor, bblabelMandatoryMark, bbLabelView, separatorView);
                    unknownBBreakTypes = true;
                }
                editors.add(editor);

                bbreaksContainer.addView(separatorView);
            }
            // Runs once all editors are built, so every dependency can see its target editor.
            bookingBreakDependenciesMonitor.checkInitialDependencies();

            btnConfirm = (Button) tuiController.inflateView(R.layout.item_bbreaks_button2, bbreaksContainer, true);
            btnConfirm.setTag(TAG_BTN_CONFIRM);
            btnConfirm.setOnClickListener(this);

            // The button keeps its layout text unless a positive selected product type id is set
            // and that id is found among the booking's product types.
            if (booking != null && booking.getProductTypes() != null && booking.getSelectedProductTypeId() > 0) {
                int selectedPTypePos = _getSelectedPTypePos(booking.getProductTypes(), booking.getSelectedProductTypeId());
                if (selectedPTypePos >= 0) {
                    ProductType pt = booking.getProductTypes()[selectedPTypePos];
                    // A product type with its own external label title uses that title and
                    // subtitle instead of the generated text.
                    if (StringUtils.isNoEmpty(pt.getExternalBookingLabelTitle())) {
                        btnConfirm.setText(FormUtils.buildTitleAndSubtitle(pt.getExternalBookingLabelTitle(), pt.getExternalBookingLabelSubtitle()));
                    }
                    else {
                        // A pickup timestamp of 0 selects the immediate-request string, any other
                        // value the scheduled one; the product type name is appended after a
                        // space, and the pickup date becomes the subtitle.
                        String subtitle = "" + getString(booking.getPickupTS() == 0 ? R.string.bookingconfirm_request_asap : R.string.bookingconfirm_request_prog) + " " + pt.getName();
                        btnConfirm.setText(FormUtils.buildTitleAndSubtitle( subtitle, BookingStateHelper.getPickpDateSubtitle(booking, getContext())));
                    }
                }
            }

            if (unknownBBreakTypes) {
                tuiController.showToast(R.string.bbreaks_unkownBBreakTypes, true, TakseeUIController.MSGTYPE_WARNING);
            }
        }

    }

    /**
     * Linear search that stops at the first match; for ids [3, 7, 9] and selected 7 it returns 1,
     * and an id that is not present returns -1.
     */
    private int _getSelectedPTypePos(ProductType[] productTypes, long selectedProductId) {
        int retorno = -1;
        for (int i=0; retorno < 0 && i < productTypes.length; i++) {
            if (selectedProductId == productTypes[i].getId()) {
                retorno = i;
            }
        }
        return retorno;
    }

    /**
     * A null title becomes an empty string so the label never receives null.
     */
    private CharSequence _getTitle(BookingBreak bb) {
        String title = bb.getTitle();
        if (title == null) {
            title = "";
        }
        return title;
    }

    @Override
    public void onNavigateUp() {
       tuiController.backToPrevState();
    }

    @Override
    public boolean onBack() {
        // Always consumes the back press by returning true, after going back the same way as
        // navigate up.
        onNavigateUp();
        return true;
    }

    @Override
    public void onClick(View v) {
        // The button is recognised by its tag, set in the constructor, rather than by view id.
        if (TAG_BTN_CONFIRM.equals(v.getTag())) {
            _validateAndConfirmBooking();
        }
    }

    private void _validateAndConfirmBooking() {
        // A null result means validation failed and an error was already shown, so nothing is
        // submitted.
        BookingBreak[] lastBBreaksInput = _loadAndValidateValues();
        if (lastBBreaksInput != null) {
            _processBooking(lastBBreaksInput);
        }
    }

    /**
     * Returns the visible breaks with their entered values as clones in sorted order, or null on
     * the first invalid field; invisible breaks are left out of the result.
     */
    private BookingBreak[] _loadAndValidateValues() {
        final ArrayList<String> textValues = new ArrayList<String>(6);
        ArrayList<BookingBreak> _bbs = new ArrayList<BookingBreak>(bbs.length);
        // Setting _bbs to null on an error also ends the loop, so only the first failing field is
        // marked and toasted.
        for (int i=0; i<bbs.length && _bbs != null; i++) {
            BookingBreak bb = bbs[i];
            if (!bb.isInvisible()) {
                BookingBreakEditor editor = editors.get(i);

                String value = editor.getSelectedValue();
                String errorMessage = null;
                boolean valid = false;

                // The mandatory-and-empty check comes first; an optional empty value still goes
                // through the editor's own validateValue.
                if (bb.isMandatory() && ValidationUtils.isEmpty(value)) {
                    errorMessage = getString(R.string.bbreaks_error_mandatoryBB, bb.getTitle());
                }
                else {
                    errorMessage = editor.validateValue();
                    valid = errorMessage == null;
                }

                if (valid) {
                    // The value is set on a clone, so the entries of bbs keep their state and a
                    // failed or repeated attempt starts from them again.
                    BookingBreak aux = (BookingBreak) bb.clone();
                    aux.setValue(value);
                    _bbs.add(aux);

                    // Only regex-type values are collected for the suggestion history that regex
                    // editors receive.
                    if (aux.isTypeRegex()) {
                        textValues.add(value);
                    }
                }
                else {
                    if (errorMessage != null) {
                        tuiController.trackUsageValidationErrorEvent("BookingBreak - "+bb.getTitle());
                        editor.setError(errorMessage);
                        tuiController.showToast(errorMessage, true, TakseeUIController.MSGTYPE_ERROR);
                    }
                    _bbs = null;
                }
            }
        }

        // History is saved on a background task and only when the whole form passed; textValues is
        // final so the Runnable can capture it.
        if (_bbs != null && textValues.size() > 0) {
            AsyncUtils.execute(new Runnable() {
                @Override
                public void run() {
                    tuiController.getAppController().addToBookingBreakLastValues(textValues);
                }
            });
        }

        BookingBreak[] retorno = null;
        if (_bbs != null) {
            retorno = _bbs.toArray(new BookingBreak[_bbs.size()]);
        }
        return retorno;
    }

    private void _processBooking(BookingBreak[] bookingBreaks) {
        if (!processingBooking) {
            setProcessingBooking(true);

            // The booking's breaks are replaced by the validated list before either submission
            // path runs.
            booking.setBookingBreaks(bookingBreaks);

            final BookingProcessCallback callback = this;

            new IndeterminateProgressIndicator() {

                @Override
                public void showProgress() {

                    progressDialog = new ProgressDialog(getContext());
                    progressDialog.setMessage(getString(R.string.common_sendingRequest));
                    progressDialog.show();

                }

                @Override
                public void hideProgress() {

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                }

            };

            // The wallet path only navigates to the summary scene; it shows no progress dialog and
            // makes no booking call from here.
            if (BookingStateHelper.needsValidateWalletBookingPayment(booking)) {
                tuiController.getNavigationController().gotoTransferBookingWalletSummary();
            }
            else {
                // The dialog is stored in the field before the background call starts, so any
                // callback can find and dismiss it.
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage(getString(R.string.common_sendingRequest));
                progressDialog.show();

                AsyncUtils.execute(new Runnable() {

                    @Override
                    public void run() {
                        // The booking is processed off the UI thread; its outcome arrives through
                        // this scene's onBookingOK, onBookingError or
                        // onBookingPaymentValidationRequired.
                        tuiController.getAppController().getTransferBookingManager().processBooking(callback, getContext());
                    }

                });
            }
        }
    }

    private void setProcessingBooking(boolean processingBooking) {
        this.processingBooking = processingBooking;
        // Requires btnConfirm, which exists only when the form was built with at least one break.
        btnConfirm.setEnabled(!processingBooking);
    }

    @Override
    public void onBookingOK() {
        // The callback can arrive from the background booking thread, so the dialog and UI work
        // are moved to the UI thread.
        tuiController.runOnUIThread(new Runnable() {

            @Override
            public void run() {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                tuiController.onNewBookingConfirmedOK(booking);

            }

        });
    }

    @Override
    public void onBookingError(final String error, final boolean isPaymentDebtError, final boolean isProfileIncompleteError, final boolean isLowBalanceWalletError, final long userLastProfileUpdateTS) {
        tuiController.runOnUIThread(new Runnable() {

            @Override
            public void run() {

                // Dismissed and cleared so a later attempt starts without a stale dialog.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // Clears the processing flag and re-enables confirm so the user can correct and
                // resubmit.
                setProcessingBooking(false);

                // The flags are checked in order and only the first true one is handled; with none
                // set, the raw error text is shown as an error toast.
                if (isPaymentDebtError) {
                    tuiController.showPaymentDebtError(error);
                }
                else if (isProfileIncompleteError) {
                    BookingStateHelper.processBookingIsProfileIncompleteError(tuiController, error, userLastProfileUpdateTS);
                }
                else if (isLowBalanceWalletError) {
                    BookingStateHelper.processBookingIsLowBalanceWalletError(tuiController, error, userLastProfileUpdateTS);
                }
                else {
                    tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
                }

            }

        });
    }

    @Override
    public void onBookingPaymentValidationRequired(final String validationURL, final long pendingBookingId) {
        tuiController.runOnUIThread(new Runnable() {

            @Override
            public void run() {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // The confirm button is re-enabled before handing over to the payment validation
                // flow.
                setProcessingBooking(false);

                BookingStateHelper.processOnBookingPaymentValidationRequired(tuiController, validationURL, pendingBookingId);

            }

        });
    }

    @Override
    public void close() {
        // Each editor is closed before the software keyboard is hidden; when the form was never
        // built, editors is null and only the keyboard is hidden.
        if (editors != null && editors.size() > 0) {
            for (BookingBreakEditor editor : editors) {
                editor.close();
            }
        }
        tuiController.hideSWKeyboard();
    }

}
