/*
 * Builds and reads a dynamic form of booking breaks for parking booking scenes. _initBBs sorts the
 * given breaks and fills in values cached under a UUID. For each break it inflates a label, picks
 * an editor class by break type, adds a separator, and registers every editor with one shared
 * dependencies monitor. editors and bbs are kept index-aligned so that _loadAndValidateValues can
 * pair each break with its editor, check it, and return the accepted breaks or null. close
 * releases the editors.
 */
package com.caldalio.umabase.ui.scenes.parkingbooking;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.user.BookingBreak;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.scenes.common.bookingbreaks.BookingBreakDependenciesMonitor;
import com.caldalio.umabase.ui.scenes.common.bookingbreaks.BookingBreakEditor;
import com.caldalio.umabase.ui.scenes.common.bookingbreaks.TextBookingBreakEditor2;
import com.caldalio.umabase.ui.scenes.common.bookingbreaks.ValueListBookingBreakEditor2;
import com.caldalio.umabase.ui.scenes.common.bookingbreaks.WSAutoCompleteTextBookingBreakEditor;
import com.caldalio.umabase.ui.scenes.common.bookingbreaks.WSSearchBookingBreakEditor2;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.ValidationUtils;
import com.caldalio.umabase.util.comparators.ByOrderBookingBreakComparator;

import java.util.ArrayList;
import java.util.Arrays;

public class AbstractParkingBookingBreaksScene extends Scene {
    /**
     * Editors in the same order as bbs after sorting, so element i belongs to bbs[i]. It is only
     * assigned when _initBBs receives at least one break.
     */
    protected ArrayList<BookingBreakEditor> editors;
    /**
     * Holds the same array object passed to _initBBs, which is sorted in place, so the caller's
     * array is reordered too.
     */
    protected BookingBreak[] bbs;

    public AbstractParkingBookingBreaksScene(TakseeUIController tuiController, int view, int title, int navigationIcon) {
        super(tuiController, view, title, navigationIcon);
    }

    /**
     * Rebuilds layoutBreaks from scratch. When bBreaksUUID is non-null, values cached under it are
     * written into the breaks before each break is handed to its editor. A null or empty bbs shows
     * a placeholder view instead of any editors.
     */
    protected void _initBBs(LinearLayout layoutBreaks, BookingBreak[] bbs, String bBreaksUUID) {
        layoutBreaks.removeAllViews();
        this.bbs = bbs;
        if (bbs != null && bbs.length > 0) {
            BookingBreak[] cachedBBs = (bBreaksUUID != null) ? tuiController.getAppController().getParkingBookingManager().getCachedBookingBreaksByUUID(bBreaksUUID) : null;
            // The sort happens before any editor is created, which fixes the order that
            // _loadAndValidateValues relies on to match editors.get(i) with bbs[i]. A single break
            // needs no sort.
            if (bbs.length > 1)
                Arrays.sort(bbs, new ByOrderBookingBreakComparator());
            editors = new ArrayList<BookingBreakEditor>(bbs.length);
            ArrayList<String> lastValues = tuiController.getAppController().getBookingBreaksLastValues();
            // The monitor receives the editors list while it is still empty and the loop below
            // fills it, so checkInitialDependencies can only run after the loop.
            BookingBreakDependenciesMonitor monitor = new BookingBreakDependenciesMonitor(bbs, editors, layoutBreaks);
            boolean unkownTypes = false;
            for (BookingBreak bb : bbs) {
                // The label is attached at once, but the separator is only inflated here and added
                // after the editor is built. Anything the editor's constructor adds to
                // layoutBreaks therefore lands between the two.
                View vName = tuiController.inflateView(R.layout.item_bbreaks_label2,
                        layoutBreaks, true);
                TextView txtName = (TextView) vName.findViewById(R.id.itembblabel_title);
                TextView txtMandatoryMark = (TextView) vName.findViewById(R.id.itembblabel_mandatorymark);
                if (!bb.isMandatory())
                    txtMandatoryMark.setVisibility(View.GONE);
                txtName.setText(_getTitle(bb));
                View separator = tuiController.inflateView(R.layout.item_bbreaks_sep2, layoutBreaks, false);
                if (cachedBBs != null) {
                    String value = _findCachedValue(cachedBBs, bb);
                    // A cached null value leaves the break's own value untouched.
                    if (value != null)
                        bb.setValue(value);
                }
                BookingBreakEditor editor;
                if (bb.isTypeValueList()) {
                    editor = new ValueListBookingBreakEditor2(tuiController, bb, layoutBreaks, monitor, txtMandatoryMark, vName, separator);
                } else if (bb.isTypeTextAutocompleteByWS()) {
                    editor = new WSAutoCompleteTextBookingBreakEditor(tuiController, bb, layoutBreaks, monitor, txtMandatoryMark, vName, separator);
                } else if (bb.isTypeURLFilter()) {
                    editor = new WSSearchBookingBreakEditor2(tuiController, bb, layoutBreaks, monitor, txtMandatoryMark, vName, separator);
                } else if (bb.isTypeRegex()) {
                    editor = new TextBookingBreakEditor2(tuiController, bb, layoutBreaks, lastValues, monitor, txtMandatoryMark, vName, separator);
                } else {
                    editor = new TextBookingBreakEditor2(tuiController, bb, layoutBreaks, null, monitor, txtMandatoryMark, vName, separator);
                    unkownTypes = true;
                }
                editors.add(editor);
                layoutBreaks.addView(separator);
            }
            monitor.checkInitialDependencies();
            if (unkownTypes)
                tuiController.showToast(R.string.bbreaks_unkownBBreakTypes, true, TakseeUIController.MSGTYPE_WARNING);
        } else {
            View vPlaceHolder = tuiController.inflateView(R.layout.item_bbreaks_nobbplaceholder,
                    layoutBreaks, false);
            layoutBreaks.addView(vPlaceHolder);
        }
    }

    /**
     * Returns the value of the first cached break whose id equals bb's, or null when none matches
     * or the array is null or empty. The loop ends as soon as cached stays non-null. For example,
     * with cached ids [3, 5] and bb id 5, index 0 mismatches and resets cached to null, then index
     * 1 matches and ends the loop. A matching entry with a null value also gives null.
     */
    private String _findCachedValue(BookingBreak[] cachedBBs, BookingBreak bb) {
        String res = null;
        if (cachedBBs != null && cachedBBs.length > 0) {
            BookingBreak cached = null;
            for (int i = 0; cached == null && i < cachedBBs.length; i++) {
                cached = cachedBBs[i];
                if (cached != null && cached.getId() == bb.getId())
                    res = cached.getValue();
                else
                    cached = null;
            }
        }
        return res;
    }

    /**
     * Reads each visible break's value from its editor, checks it, and returns the accepted
     * breaks, or null once one fails. It needs _initBBs to have run with a non-null array, since
     * it reads this.bbs.length and uses the same index for editors.get(i). Invisible breaks are
     * skipped and left out of the result.
     */
    protected BookingBreak[] _loadAndValidateValues() {
        ArrayList<BookingBreak> bbs = new ArrayList<BookingBreak>(this.bbs.length);
        ArrayList<String> bbBreaksLastValues = new ArrayList<String>(6);
        // The bbs != null test ends the loop after the first failed break, so only that break is
        // marked with an error.
        for (int i = 0; i < this.bbs.length && bbs != null; i++) {
            BookingBreak bb = this.bbs[i];
            if (!bb.isInvisible()) {
                BookingBreakEditor editor = editors.get(i);
                String selectedValue = editor.getSelectedValue();
                String verror = null;
                boolean validated;
                // An empty mandatory value fails without asking the editor. Otherwise the editor's
                // validateValue decides, and null means valid.
                if (bb.isMandatory() && ValidationUtils.isEmpty(selectedValue)) {
                    validated = false;
                    verror = getString(R.string.bbreaks_error_mandatoryBB, bb.getTitle());
                } else {
                    verror = editor.validateValue();
                    validated = verror == null;
                }
                if (validated) {
                    // Values are written back into the shared break objects as each one passes, so
                    // earlier breaks keep their new values even when a later one fails.
                    bb.setValue(selectedValue);
                    bbs.add(bb);
                    if (bb.isTypeRegex()) {
                        bbBreaksLastValues.add(selectedValue);
                    }
                } else {
                    bbs = null;
                    // A failure without a message still nulls the result, but shows no error,
                    // toast or tracking event.
                    if (verror != null) {
                        tuiController.trackUsageValidationErrorEvent("BookingBreak - " + bb.getTitle());
                        editor.setError(verror);
                        tuiController.showToast(verror, true, TakseeUIController.MSGTYPE_ERROR);
                    }
                }
            }
        }
        // Collected regex values are stored in the background, and only when every visible break
        // passed.
        if (bbs != null && bbBreaksLastValues.size() > 0) {
            AsyncUtils.execute(new Runnable() {
                @Override
                public void run() {
                    tuiController.getAppController().addToBookingBreakLastValues(bbBreaksLastValues);
                }
            });
        }
        return bbs == null ? null : bbs.toArray(new BookingBreak[bbs.size()]);
    }

    /**
     * A null title becomes an empty string for the label.
     */
    private CharSequence _getTitle(BookingBreak bb) {
        String title = bb.getTitle();
        if (title == null)
            title = "";
        return title;
    }

    @Override
    public void close() {
        // Each editor is closed before the keyboard is hidden. With no editors, only the keyboard
        // is hidden.
        if (editors != null && editors.size() > 0) {
            for (BookingBreakEditor editor : editors)
                editor.close();
        }
        tuiController.hideSWKeyboard();
    }

    /**
     * Shows progressWS as an indeterminate spinner. _hideProgress reverses this, turning
     * indeterminate off first and then making the bar INVISIBLE, so it keeps its space in the
     * layout.
     */
    protected void _showProgress(ProgressBar progressWS) {
        progressWS.setVisibility(View.VISIBLE);
        progressWS.setIndeterminate(true);
    }

    protected void _hideProgress(ProgressBar progressWS) {
        progressWS.setIndeterminate(false);
        progressWS.setVisibility(View.INVISIBLE);
    }
}
