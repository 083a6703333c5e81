/*
 * Loads the booking breaks for a ppId/tpId pair off the UI thread and builds one editor row per
 * break, ordered by their order field. Values the user entered on an earlier visit, held in the
 * shared MobilityHomeState, are restored by id. Confirm validates every visible break, stores the
 * accepted list back into that state, and then either runs a payment validation or returns to the
 * mobility home scene with autoBooking set. An empty result skips the form and continues at once,
 * and a load error goes back to the previous state.
 */
package com.caldalio.umabase.ui.scenes.mobility;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.user.GetBookingBreaksCallback;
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
import com.caldalio.umabase.ui.scenes.mobility.util.MobilityHelper;
import com.caldalio.umabase.ui.scenes.mobility.util.MobilityHomeState;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.ValidationUtils;
import com.caldalio.umabase.util.comparators.ByOrderBookingBreakComparator;

import java.util.ArrayList;
import java.util.Arrays;

public class MobilityBBreaksScene extends Scene implements IBackCapableScene, View.OnClickListener, INavigateUpCapableScene, GetBookingBreaksCallback {
    /**
     * Passed unchanged to the booking-breaks request and to every return to the mobility home
     * scene.
     */
    private final long ppId, tpId;
    private LinearLayout container;
    private Button btnConfirm;
    private ProgressBar progressBar;

    /**
     * bbs is the loaded array in sorted order, and editors has one editor per entry at the same
     * index; _loadAndValidateValues relies on that pairing.
     */
    private BookingBreak[] bbs;
    private ArrayList<BookingBreakEditor> editors;
    private final double validatePaymentAmount; // 0 means no validation must be performed
    private final MobilityHomeState mobilityState;
    /**
     * Copied into mobilityState.autoBooking when booking continues, and also passed to the payment
     * validation.
     */
    private final boolean continueBookingIfOk;

    public MobilityBBreaksScene(final TakseeUIController controller, final long ppId, final long tpId, final double validatePaymentAmount, final MobilityHomeState mobilityState, final boolean continueBookingIfOk) {
        super(controller, R.layout.scn_mobilitybbreaks, R.string.mobilitybbreaks_title, 1);

        this.ppId = ppId;
        this.tpId = tpId;
        this.validatePaymentAmount = validatePaymentAmount;
        this.mobilityState = mobilityState;
        this.continueBookingIfOk = continueBookingIfOk;


        this.container = (LinearLayout) findViewById(R.id.mobilitybbreaks_container);
        this.btnConfirm = (Button) findViewById(R.id.mobilitybbreaks_btn_continue);
        btnConfirm.setOnClickListener(this);
        // Confirm stays disabled, with the progress bar showing, until onGetBookingBreaksOk has
        // built the rows.
        btnConfirm.setEnabled(false);
        this.progressBar = (ProgressBar) findViewById(R.id.mobilitybbreaks_progress);
        _showProgress(progressBar);

        final MobilityBBreaksScene callback = this;
        // The request runs off the UI thread, and its result comes back through this scene's
        // GetBookingBreaksCallback methods.
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                tuiController.getAppController().getMobilityManager().getBookingBreaks(getContext(), ppId, tpId, callback);
            }
        });

    }

    /**
     * Clears the container and rebuilds it: each break gets a title row, an editor chosen by type,
     * and a separator. A null or empty array shows a placeholder row instead.
     */
    protected void _initBBs(final LinearLayout container, final BookingBreak[] bbs) {
        container.removeAllViews();

        this.bbs = bbs;
        if (bbs != null && bbs.length > 0) {
            // Values kept from an earlier visit; they are matched to the new breaks by id, not by
            // position.
            final BookingBreak[] bookingBreaks = mobilityState.bookingBreaks;

            //Ordenamos las BB en función del campo order
            if (bbs.length > 1) Arrays.sort(bbs, new ByOrderBookingBreakComparator());


            editors = new ArrayList<>(bbs.length);
            final ArrayList<String> bookingBreaksLastValues = tuiController.getAppController().getBookingBreaksLastValues();

            // The monitor gets the editors list while it is still empty, and
            // checkInitialDependencies runs only after every editor has been added.
            final BookingBreakDependenciesMonitor dependMonitor = new BookingBreakDependenciesMonitor(bbs, editors, container);

            View bbItem, sep;
            TextView title;
            TextView tvmandatorymark;
            BookingBreakEditor editor;
            boolean unknownBBreakType = false;
            for (BookingBreak bb : bbs) {

                bbItem = tuiController.inflateView(R.layout.item_bbreaks_label2, container, true);

                title = (TextView) bbItem.findViewById(R.id.itembblabel_title);
                tvmandatorymark = (TextView) bbItem.findViewById(R.id.itembblabel_mandatorymark);

                if (!bb.isMandatory()) {
                    tvmandatorymark.setVisibility(View.GONE);
                }

                title.setText(_getTitle(bb));

                // The separator is inflated detached and added only after the editor is
                // constructed.
                sep = tuiController.inflateView(R.layout.item_bbreaks_sep2, container, false);


                // Search if the booking break has a cached value and set it in the model bb

                if (bookingBreaks != null) {
                    // The restored value is set on the model before the editor is built from bb.
                    String cachedVal = _findCachedValue(bookingBreaks, bb);
                    if (cachedVal != null) bb.setValue(cachedVal);
                }

                if (bb.isTypeValueList()) {
                    editor = new ValueListBookingBreakEditor2(tuiController, bb, container, dependMonitor, tvmandatorymark, bbItem, sep);
                } else if (bb.isTypeTextAutocompleteByWS()) {
                    editor = new WSAutoCompleteTextBookingBreakEditor(tuiController, bb, container, dependMonitor, tvmandatorymark, bbItem, sep);
                } else if (bb.isTypeURLFilter()) {
                    editor = new WSSearchBookingBreakEditor2(tuiController, bb, container, dependMonitor, tvmandatorymark, bbItem, sep);
                } else if (bb.isTypeRegex()) {
                    // Only regex-type breaks get the stored last text values; unknown types use a
                    // plain text editor with null and raise a single warning toast after the loop.
                    editor = new TextBookingBreakEditor2(tuiController, bb, container, bookingBreaksLastValues, dependMonitor, tvmandatorymark, bbItem, sep);
                } else {
                    // Unknown type, edit it as normal text
                    editor = new TextBookingBreakEditor2(tuiController, bb, container, null, dependMonitor, tvmandatorymark, bbItem, sep);
                    unknownBBreakType = true;
                }

                editors.add(editor);

                container.addView(sep);
            }

            dependMonitor.checkInitialDependencies();

            if (unknownBBreakType)
                tuiController.showToast(R.string.bbreaks_unkownBBreakTypes, true, TakseeUIController.MSGTYPE_WARNING);

        } else {
            View v = tuiController.inflateView(R.layout.item_bbreaks_nobbplaceholder, container, false);
            container.addView(v);
        }
    }

    /**
     * Returns the value of the first non-null saved break with the same id, or null. For saved ids
     * [3, 7] and bb id 7, index 0 mismatches and resets savedBB, index 1 matches, and the loop
     * stops there.
     */
    private String _findCachedValue(BookingBreak[] bookingBreaks, BookingBreak bb) {
        String cachedVal = null;
        if (bookingBreaks != null && bookingBreaks.length > 0) {
            BookingBreak savedBB = null;
            for (int i = 0; savedBB == null && i < bookingBreaks.length; i++) {
                savedBB = bookingBreaks[i];
                if (savedBB != null && savedBB.getId() == bb.getId()) {
                    cachedVal = savedBB.getValue();
                } else savedBB = null;
            }
        }
        return cachedVal;
    }


    /**
     * Returns the visible breaks with their accepted values set, or null on the first failure.
     * Each one is checked for mandatory emptiness first and then by its editor's validateValue,
     * where null means valid. For three breaks with the second invisible and the rest valid, the
     * result holds two entries.
     */
    protected BookingBreak[] _loadAndValidateValues() {
        ArrayList<BookingBreak> selectedBBs = new ArrayList<BookingBreak>(bbs.length);
        ArrayList<String> textValues = new ArrayList<>(6);

        // Setting selectedBBs to null on a failure ends the loop, so only the first error is
        // marked and shown.
        for (int i = 0; i < bbs.length && selectedBBs != null; i++) {

            BookingBreak bb = bbs[i];

            // An invisible break is neither validated nor returned; the editor index still matches
            // because every break, visible or not, got an editor.
            if (bb.isInvisible()) continue; // Skip to the next

            BookingBreakEditor bbe = editors.get(i);

            String selectedValue = bbe.getSelectedValue();

            String valError;
            boolean valid = true;
            if (bb.isMandatory() && ValidationUtils.isEmpty(selectedValue)) {
                valid = false;
                valError = getString(R.string.bbreaks_error_mandatoryBB, bb.getTitle());
            } else {
                valError = bbe.validateValue();

                valid = valError == null;
            }


            if (valid) {
                bb.setValue(selectedValue);
                selectedBBs.add(bb);

                // Regex-type values are collected so they can be stored as last values.
                if (bb.isTypeRegex()) textValues.add(selectedValue);

            } else {
                if (valError != null) {
                    tuiController.trackUsageValidationErrorEvent("BookingBreak - " + bb.getTitle());
                    bbe.setError(valError);
                    tuiController.showToast(valError, true, TakseeUIController.MSGTYPE_ERROR);
                }
                selectedBBs = null;
            }
        }

        // Last values are stored only when everything passed, off the UI thread.
        if (selectedBBs != null && textValues.size() > 0) {
            AsyncUtils.execute(new Runnable() {
                @Override
                public void run() {
                    tuiController.getAppController().addToBookingBreakLastValues(textValues);

                }
            });
        }

        return selectedBBs != null ? selectedBBs.toArray(new BookingBreak[selectedBBs.size()]) : null;
    }

    /**
     * A null title shows as empty text.
     */
    private CharSequence _getTitle(BookingBreak bb) {
        String value = bb.getTitle();
        if (value == null) value = "";
        return value;
    }

    /**
     * Closes every editor and hides the software keyboard.
     */
    @Override
    public void close() {
        if (editors != null && editors.size() > 0) {
            for (BookingBreakEditor editor : editors) {
                editor.close();
            }
        }

        tuiController.hideSWKeyboard();
    }

    protected void _showProgress(final ProgressBar progressBar) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
    }

    protected void _hideProgress(final ProgressBar progressBar) {
        progressBar.setIndeterminate(false);
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Back behaves like navigate-up; returning true marks the event as handled here.
     */
    @Override
    public boolean onBack() {
        onNavigateUp();
        return true;
    }

    @Override
    public void onNavigateUp() {
        // Returns home with the current state and then drops this scene's state from the
        // navigation stack.
        tuiController.getNavigationController().gotoMobilityHome(ppId, tpId, mobilityState);
        tuiController.removeStateFromNavStack(TakseeUIController.STATE_MOBILITY_BBREAKS);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mobilitybbreaks_btn_continue) {
            _validateAndConfirmBooking();
        }
    }

    private void _validateAndConfirmBooking() {
        // A wallet validation still running (its progress is shown) ignores further taps; a failed
        // one hides the progress, so the user can confirm again.
        if (progressBar.getVisibility() == View.VISIBLE) return;

        BookingBreak[] selectedBBS = _loadAndValidateValues();

        // Validation failed: stay on this scene so the user can fix the values
        if (selectedBBS == null) return;

        // The accepted list goes into the shared state before either branch, so the home scene
        // receives it.
        mobilityState.bookingBreaks = selectedBBS;

        // A positive amount hands off to MobilityHelper together with the progress bar; zero or a
        // negative amount continues straight to home.
        if (validatePaymentAmount > 0) {

            MobilityHelper.validateMobilityForBooking(tuiController, ppId, tpId, validatePaymentAmount, progressBar, mobilityState, continueBookingIfOk);
        } else {
            _continueMobilityVehicleBooking();

        }
    }

    private void _continueMobilityVehicleBooking() {
        mobilityState.autoBooking = continueBookingIfOk;
        tuiController.getNavigationController().gotoMobilityHome(ppId, tpId, mobilityState);
    }

    @Override
    public void onGetBookingBreaksOk(final BookingBreak[] bookingBreaks) {
        // The callback may arrive off the UI thread, so all view changes are posted to it.
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                _hideProgress(progressBar);
                _initBBs(container, bookingBreaks);
                btnConfirm.setEnabled(true);

                // With nothing to fill in, an empty array is stored and booking continues without
                // waiting for Confirm.
                if (bookingBreaks == null || bookingBreaks.length == 0) {
                    // No booking breaks to select, we continue booking
                    mobilityState.bookingBreaks = new BookingBreak[0];
                    _continueMobilityVehicleBooking();
                }
            }
        });
    }

    @Override
    public void onGetBookingBreaksError(final String error) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                _hideProgress(progressBar);
                // On a load error the scene leaves by going back before the error toast is shown.
                tuiController.backToPrevState();
                tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }
}
