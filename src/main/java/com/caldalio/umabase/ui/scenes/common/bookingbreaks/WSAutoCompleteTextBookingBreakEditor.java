/*
 * Provides an uppercase autocomplete text editor for one booking break. The field starts with the
 * saved or default value and is recolored against the break's optional regex as the user types.
 * Each text change writes the latest query into a one-slot array and wakes a background resolver
 * thread, which starts an async search through the booking manager. Results are posted on the UI
 * thread into the dropdown adapter and into a locked suggestion list that validation consults. The
 * resolver thread keeps looping until close() stops it.
 */
package com.caldalio.umabase.ui.scenes.common.bookingbreaks;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.user.BookingBreak;
import com.caldalio.umabase.model.util.BookingBreakSearchableValue;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.ComparationUtils;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Pattern;

public class WSAutoCompleteTextBookingBreakEditor extends BookingBreakEditor implements TextWatcher{

    private final String regex;
    private int normalTextColor;
    private int errorTextColor;
    private Pattern pattern;
    private boolean enableSearch;
    private QueryResolverTask queryResolverTask;
    private ArrayAdapter<BookingBreakSearchableValue> adapter;
    private BookingBreakDependenciesMonitor dependenciesMonitor;
    /**
     * Stays null until the first non-empty server result arrives; the whole list is then replaced
     * under suggestionsLock, and validateValue reads it under the same lock.
     */
    private ArrayList<String> suggestions = null;
    private final Object suggestionsLock = new Object();
    private Thread queryResolverThread;
    /**
     * Single-slot mailbox shared with the resolver thread and also used as its monitor; a newer
     * query overwrites an unprocessed older one instead of queuing behind it.
     */
    private final String[] queriesToProcess = new String[1];
    private final TakseeUIController tuiController;

    public WSAutoCompleteTextBookingBreakEditor(TakseeUIController tuiController, BookingBreak bb, ViewGroup parent, BookingBreakDependenciesMonitor dependenciesMonitor, TextView txtTitle, View leftArrowFilter, View rightArrowFilter) {
        // The view has to exist before the superclass constructor runs, so it is built in a static
        // helper.
        super(_createAutoCompleteEditText(bb, tuiController, parent), bb, txtTitle, leftArrowFilter, rightArrowFilter);
        this.dependenciesMonitor = dependenciesMonitor;
        BookingBreakSearchableValue[] bookingBreakIDS = {};
        // The adapter starts empty and is filled only by _fetchServerResults.
        adapter = new ArrayAdapter<>(tuiController.getContext(), R.layout.item_spinner_dark_dropdown, bookingBreakIDS);
        AutoCompleteTextView txt = (AutoCompleteTextView) getView();
        txt.setAdapter(adapter);
        this.tuiController = tuiController;

        regex = bb.getRegex();
        // Pattern compiling is a weight operation. We will avoid it if it is not necessary
        if (regex != null && regex.length() > 0) {
            // The colors are captured only when a regex exists, because _checkRegex is only called
            // in that case.
            normalTextColor = txt.getCurrentTextColor();
            errorTextColor = tuiController.getColor(R.color.booking_red);
            try {
                // If compiling fails, pattern stays null: _checkRegex then skips coloring, and the
                // matcher call in validateValue throws inside its try, so validation is skipped.
                pattern = Pattern.compile(_normalizeRegex(regex));
            } catch (Exception ex) {
                Debug.e("Error compiling regex [" + _normalizeRegex(regex) + "] for booking break id=[" + bb.getId() + "]", ex);
            }
        }
        // The listener is added after the helper has set the initial text, so that text queues no
        // search; the monitor is instead told about it explicitly below.
        txt.addTextChangedListener(this);

        queryResolverTask = new QueryResolverTask(queriesToProcess);
        queryResolverThread = new Thread(queryResolverTask, "BBreak value resolver");
        queryResolverThread.start();
        enableSearch = true;
        dependenciesMonitor.onSetValue(this, this.bb, getSelectedValue());
    }

    @Override
    public BookingBreak getBookingBreak() {
        return bb;
    }

    private static View _createAutoCompleteEditText(BookingBreak bb, TakseeUIController tuiController, ViewGroup parent) {
        AutoCompleteTextView txt = (AutoCompleteTextView) tuiController.inflateView(R.layout.item_bbreaks_textautocomplete2, parent, true);
        // A threshold of 1 lets the dropdown appear after a single typed character.
        txt.setThreshold(1);
        if (StringUtils.isNoEmpty(bb.getNotes())) {
            txt.setHint(bb.getNotes());
        }
        // A saved value takes precedence over the default value.
        String value = (bb.getValue() == null ? bb.getDefaultValue() : bb.getValue());
        if (StringUtils.isNoEmpty(value)) {
            txt.setText(value);
        }
        // AllCaps uppercases typed input; getSelectedValue uppercases again with the default
        // locale, and suggestions are compared in the same form.
        txt.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        return txt;
    }

    @Override
    public String getSelectedValue() {
        return ((EditText)getView()).getText().toString().toUpperCase(Locale.getDefault());
    }

    @Override
    public String validateValue() {
        String value = getSelectedValue();
        boolean suggested = false;
        if (ValidationUtils.isNoEmpty(value)) {
            synchronized (suggestionsLock) {
                // A value exactly equal to one of the latest suggestions skips the regex check;
                // for example, with suggestions ["AB12"], the value "AB12" returns null.
                suggested = (suggestions != null && suggestions.size() > 0) ? suggestions.contains(value) : false;
            }
        }

        String error = null;
        if (!suggested) {
            // An empty value never reaches the regex, so it always yields no error here.
            if (regex != null && regex.length() > 0 && !ValidationUtils.isEmpty(value)) {
                try {
                    if (!pattern.matcher(value).matches()) {
                        // The message is built from the title, and the notes are appended after ":
                        // " when they exist.
                        error = StringUtils.isEmpty(bb.getNotes()) ?
                                tuiController.getString(R.string.bbreaks_error_regex, bb.getTitle()) :
                                tuiController.getString(R.string.bbreaks_error_regex, bb.getTitle()) + ": " + bb.getNotes();
                    }
                } catch (Exception ex) {
                    Debug.e("Error compiling regex [" + _normalizeRegex(regex) + "]. Ignoring validation for booking break id=[" + bb.getId() + "]", ex);
                }
            }
        }
        return error;
    }

    @Override
    public void setError(String message) {
        EditText edittext = (EditText)getView();
        edittext.setError(message);
    }

    private String _normalizeRegex(String pattern) {
        // Slash-delimited patterns are turned into anchored ones, e.g. "/[A-Z]{3}/" becomes
        // "^[A-Z]{3}$"; a bare "//" fails the length check and is returned unchanged.
        if (pattern != null && pattern.length() > 2 && pattern.startsWith("/") && pattern.endsWith("/"))
            return "^" + pattern.substring(1, pattern.length() - 1) + "$";
        return pattern;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Called on every edit, including setText from resetValueToDefault, so the color and the
        // dependency monitor always follow the current text.
        if (regex != null && regex.length() > 0) {
            _checkRegex();
        }
        dependenciesMonitor.onSetValue(this, bb, getSelectedValue());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (enableSearch) {
            // Clearing the field empties the dropdown and queues no search.
            if (s.length() > 0) {
                _addQueryToQueue(s.toString());
            } else {
                adapter.clear();
            }
        }
    }

    private void _addQueryToQueue(String s) {
        synchronized (queriesToProcess) {
            queriesToProcess[0] = s;
            // Wakes the resolver thread if it is blocked in queue.wait().
            queriesToProcess.notifyAll();
        }
    }

    private void _checkRegex() {
        EditText txt = (EditText) getView();
        String value = txt.getText().toString();
        boolean isError = false;
        // Empty text, or a missing pattern, counts as valid and restores the normal color.
        if (value != null && value.length() > 0 && pattern != null) {
            isError = !pattern.matcher(value).matches();
        }
        if (isError) {
            _updateTextColor(txt, errorTextColor);
        } else {
            _updateTextColor(txt, normalTextColor);
        }
    }

    private void _updateTextColor(EditText txtView, int color) {
        // Skips setTextColor when the color already matches.
        if (txtView.getCurrentTextColor() != color) txtView.setTextColor(color);
    }

    private void _stopQueryResolver() {
        if (queryResolverTask != null) {
            queryResolverTask.stop();
            try {
                // The interrupt breaks the resolver out of its wait or sleep so it rechecks the
                // stop flag promptly.
                queryResolverThread.interrupt();
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void close() {
        _stopQueryResolver();
    }

    private void _fetchServerResults(String text) {
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                BookingBreakSearchableValue[] result = null;
                try {
                    // Runs off the UI thread; a failure is logged and handled like an empty
                    // result.
                    result = tuiController.getAppController().getCommonBookingManager().searchBookingBreakValues(bb, text, false);
                } catch (Exception ex) {
                    Debug.e("Error getting booking break server values", ex);
                }
                // A null or empty result leaves both the adapter and the previous suggestions
                // unchanged.
                if (result != null && result.length > 0) {
                    final BookingBreakSearchableValue[] finalResult = result;
                    tuiController.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter is only touched here, on the UI thread.
                            adapter.clear();
                            adapter.addAll(Arrays.asList(finalResult));
                            ArrayList<String> newSuggestions = new ArrayList<>();
                            for (BookingBreakSearchableValue v : finalResult) {
                                // Suggestions are stored uppercased so they compare equal to
                                // getSelectedValue.
                                newSuggestions.add(String.valueOf(v).toUpperCase(Locale.getDefault()));
                            }
                            synchronized (suggestionsLock) {
                                suggestions = newSuggestions;
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void resetValueToDefault() {
        EditText editText = (EditText) getView();
        String value = bb.getValue() == null ? bb.getDefaultValue() : bb.getValue();
        // Text is set only when it differs, which avoids a needless text-change cycle of
        // recoloring, monitor notification and a new search.
        if (!ComparationUtils.equivalentStrings(editText.getText().toString(), value)) {
            editText.setText(value);
        }
    }

    public class QueryResolverTask implements Runnable {

        private final String[] queue;
        private volatile boolean stop = false;

        public QueryResolverTask(String[] queue) {
            this.queue = queue;
        }

        public void stop() {
            stop = true;
        }

        @Override
        public void run() {
            while (!stop) {
                String textToSearch = null;
                synchronized (queue) {
                    // The query is taken and the slot cleared inside one lock, so a query written
                    // concurrently is either taken now or left for the next pass.
                    textToSearch = queue[0];
                    if (textToSearch != null) {
                        queue[0] = null;
                    }
                }

                if (textToSearch != null) {
                    _doSearch(textToSearch);
                    try {
                        // Throttles searches to at most one start every 1400 ms; the queries typed
                        // meanwhile collapse into the latest one. The search is async, so the
                        // sleep does not wait for its result.
                        Thread.sleep(1400);
                    } catch (InterruptedException e) {
                    }
                } else if (!stop) {
                    try {
                        synchronized (queue) {
                            // The slot and flag are checked again under the lock, so a query or
                            // stop arriving after the unlocked check is not missed before waiting.
                            if (queue[0] == null && !stop) {
                                queue.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                    }
                }
            }
        }

        private void _doSearch(String s) {
            _fetchServerResults(s);
        }
    }
}
