/*
 * Builds a form with one editor per booking break, sorted by order, and validates the entered
 * values when the continue button is pressed. The constructor picks an editor class for each break
 * type and wires every editor to one shared dependency monitor. Subclasses implement the confirm
 * step, and the load-and-validate method gives them the checked values. Closing releases every
 * editor and hides the soft keyboard.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldalio.umabase.R;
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
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.ValidationUtils;
import com.caldalio.umabase.util.comparators.ByOrderBookingBreakComparator;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Solicitar información adicional acerca de la solicitud nueva
 */
public abstract class AbstractBBreaksScene extends Scene implements INavigateUpCapableScene, View.OnClickListener, IBackCapableScene {

    /**
     * The constructor sorts this array in place, so the caller's array is reordered; index i here
     * matches editor i in editors.
     */
    private final BookingBreak[] bbs;
    private final ProgressBar progressBar;
    /**
     * Stays null when no booking breaks were given.
     */
    private ArrayList<BookingBreakEditor> editors;

    public AbstractBBreaksScene(TakseeUIController tuiController, BookingBreak[] bbs) {
        super(tuiController, R.layout.scn_generic_bbreaks, R.string.routetracking_bbreaks_title, PARENT_OVERRIDE);
        LinearLayout bbContainer = findViewById(R.id.genericbbreaks_container);
        this.bbs=bbs;
        progressBar = findViewById(R.id.genericbbreaks_progress);

        progressBar.setVisibility(View.INVISIBLE);
        ((Button)findViewById(R.id.genericbbreaks_btn_continue)).setOnClickListener(this);

        if(bbs!=null && bbs.length>0){
            if(bbs.length>1) {
                // Sorting happens before the editors are built, so list positions follow the break
                // order.
                Arrays.sort(bbs, new ByOrderBookingBreakComparator());
            }

            editors = new ArrayList<BookingBreakEditor>(bbs.length);
            boolean isMissingSupport=false;
            // Previously used values; only regex text editors receive them.
            ArrayList<String> wsContext=tuiController.getAppController().getBookingBreaksLastValues();
            // The monitor receives the breaks, the editors list while it is still being filled and
            // the container, so it must exist before any editor is created.
            BookingBreakDependenciesMonitor bookingBreakDependenciesMonitor = new BookingBreakDependenciesMonitor(bbs, editors, bbContainer);

            for(BookingBreak bb: bbs) {

                // The label row is attached to the container at once. The separator below is
                // inflated detached and added only after its editor is created, so it comes after
                // anything that editor adds.
                View bookingBreakEditorItem = tuiController.inflateView(R.layout.item_bbreaks_label2, bbContainer, true);
                TextView bbTitle = bookingBreakEditorItem.findViewById(R.id.itembblabel_title);
                TextView mandatoryMark = bookingBreakEditorItem.findViewById(R.id.itembblabel_mandatorymark);

                if(!bb.isMandatory()) {

                    mandatoryMark.setVisibility(View.GONE);
                }

                bbTitle.setText(_getTitle(bb));
                View sep = tuiController.inflateView(R.layout.item_bbreaks_sep2, bbContainer, false);
                BookingBreakEditor editor;
                if(bb.isTypeValueList()){

                    editor = new ValueListBookingBreakEditor2(tuiController, bb, bbContainer, bookingBreakDependenciesMonitor, mandatoryMark, bookingBreakEditorItem, sep);

                }
                else if(bb.isTypeTextAutocompleteByWS()) {

                    editor = new WSAutoCompleteTextBookingBreakEditor(tuiController, bb, bbContainer, bookingBreakDependenciesMonitor, mandatoryMark, bookingBreakEditorItem,sep);

                }
                else if(bb.isTypeURLFilter()) {

                    editor = new WSSearchBookingBreakEditor2(tuiController, bb, bbContainer, bookingBreakDependenciesMonitor, mandatoryMark, bookingBreakEditorItem,sep);
                }
                else if(bb.isTypeRegex()){

                    //Solo los textos con regex reciben los últimos valores usados
                    editor = new TextBookingBreakEditor2(tuiController, bb, bbContainer,wsContext,bookingBreakDependenciesMonitor,mandatoryMark,bookingBreakEditorItem,sep);
                }
                else{

                    // Unknown types fall back to a plain text editor without previous values and
                    // cause a single warning after the loop.
                    editor = new TextBookingBreakEditor2(tuiController, bb, bbContainer, null, bookingBreakDependenciesMonitor, mandatoryMark, bookingBreakEditorItem,sep);
                    isMissingSupport=true;
                }

                editors.add(editor);
                bbContainer.addView(sep);
            }

            // Runs after all editors exist, so dependencies between any two breaks can be checked.
            bookingBreakDependenciesMonitor.checkInitialDependencies();

            if(isMissingSupport){

                tuiController.showToast(R.string.bbreaks_unkownBBreakTypes, true, TakseeUIController.MSGTYPE_WARNING);
            }

        }

    }


    private CharSequence _getTitle(BookingBreak bb) {

        String title=bb.getTitle();
        return title==null?"":title;
    }

    public boolean onBack(){

        onNavigateUp();
        return true;
    }

    @Override
    public void onClick(View view) {

        if(view.getId() == R.id.genericbbreaks_btn_continue){

            _validateAndConfirm();
        }
    }

    protected void _showProgress(){
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
    }

    protected void _hideProgress(){
        progressBar.setIndeterminate(false);
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns the breaks with their values set, or null on the first failed check. Invisible
     * breaks are skipped and leave null slots: with breaks A, hidden B and C, all valid, the
     * result is [A, null, C]. If A is mandatory and empty, the loop stops at once, A's editor
     * shows the error and null is returned. An empty array gives an empty result.
     */
    protected BookingBreak[] _loadAndValidateValues() {

        BookingBreak[] values = new BookingBreak[bbs.length];
        final ArrayList<String> textValues = new ArrayList<String>(6);

        for(int i=0; i < bbs.length && values != null; i++){
            final BookingBreak bb = bbs[i];

            boolean ok =true;
            String error=null;

            if(!bb.isInvisible()) {
                BookingBreakEditor editor = editors.get(i);
                // Mandatory emptiness is checked first. Only a value that is non-empty, or that
                // belongs to an optional break, goes on to the editor's type validation, which
                // returns an error message or null.
                final String selectedValue = editor.getSelectedValue();

                //Primero el mandatory
                if(bb.isMandatory() && ValidationUtils.isEmpty(selectedValue)){

                    ok=false;
                    error=getString(R.string.bbreaks_error_mandatoryBB, bb.getTitle());
                }
                //Luego la validación respecto al tipo
                else if(!ok || (error =editor.validateValue())!= null) {

                    ok=false;
                }

                if(ok){
                    // Writes the value into the shared break object, so entries in bbs change even
                    // if a later break fails.
                    bb.setValue(selectedValue);
                    values[i]=bb;

                    if(bb.isTypeRegex()){
                        //Tiene previsto autocomplete
                        textValues.add(selectedValue);
                    }
                }
                else{

                    // Setting values to null also ends the loop, so later breaks are not
                    // validated.
                    values=null;

                    if(error!=null){

                        tuiController.trackUsageValidationErrorEvent("BookingBreak - " + bb.getTitle());
                        editor.setError(error);
                        tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
                    }
                }
            }
        }

        // Last values are saved off the UI thread, and only when every visible break passed.
        if(values != null && textValues.size() > 0) {

            AsyncUtils.execute(new Runnable() {
                @Override
                public void run() {

                    tuiController.getAppController().addToBookingBreakLastValues(textValues);
                }
            });
        }
        return values;
    }

    protected abstract void _validateAndConfirm();


    @Override
    public void close() {

        // editors is null when no breaks were given, hence the check.
        if(editors!=null && editors.size()>0){

            for(BookingBreakEditor editor: editors) {

                editor.close();
            }
        }

        tuiController.hideSWKeyboard();
    }
}
