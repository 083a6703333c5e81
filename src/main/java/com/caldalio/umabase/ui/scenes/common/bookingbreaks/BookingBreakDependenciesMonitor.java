/*
 * Keeps booking breaks and their editors in line with value dependencies. When a break that has
 * dependencies changes, each break's mandatory override and visibility are reset, and every
 * editor's view, label and separator are shown again. Each editor's current value is then looked
 * up in its break's dependency table, and the matching modifiers are applied to the target breaks
 * and editors. The breaks array and editors list are held by reference from the caller. Modifiers
 * run in editor-list order, so when two editors target the same break the later one wins.
 */
package com.caldalio.umabase.ui.scenes.common.bookingbreaks;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.caldalio.umabase.model.user.BBModifier;
import com.caldalio.umabase.model.user.BBValueDependency;
import com.caldalio.umabase.model.user.BookingBreak;

import java.util.ArrayList;

public class BookingBreakDependenciesMonitor {

	private final BookingBreak[] breaks;
	private final ArrayList<BookingBreakEditor> editors;
	private final LinearLayout container;

	/**
	 * Clears any earlier mandatory override and invisibility on every break, so dependencies start
	 * from the breaks' own settings; with a null array no break is ever found.
	 */
	public BookingBreakDependenciesMonitor(BookingBreak[] breaks, ArrayList<BookingBreakEditor> editors, LinearLayout container) {
		super();
		this.breaks = breaks;
		if (breaks != null) {
			for (int n=0; n<breaks.length; n++) {
				BookingBreak bb = breaks[n];
				bb.overrideMandatory(null);
				bb.setInvisible(false);
			}
		}
		this.editors = editors;
		this.container = container;
	}

	public void onSetValue(BookingBreakEditor changedEditor, BookingBreak changedBB, String selectedValue) {
		// Only a change to a break that has value dependencies triggers a recomputation. The
		// changed editor and value are not read, because the pass reads every editor's current
		// value again.
		if (changedBB.getValueDependencies() != null && breaks != null) {
			//Re start dependencies 
			for (int n=0; n<breaks.length; n++) {
				BookingBreak bb = breaks[n];
				bb.overrideMandatory(null);
				bb.setInvisible(false);
				
				BookingBreakEditor editor = _findEditor(bb.getId());
				
				if (editor != null) {
					editor.setError(null);
					editor.updateMandatoryMark();
					editor.getView().setVisibility(View.VISIBLE);
					editor.getLabelPanel().setVisibility(View.VISIBLE);
					editor.getSeparator().setVisibility(View.VISIBLE);
				}
			}

			// All editors are re-evaluated, not just the changed one, so that dependencies from
			// unchanged breaks are applied again after the reset above.
			if (editors != null && editors.size() > 0) {
				for (int n=0; n < editors.size(); n++) {
					BookingBreakEditor editor = editors.get(n);
					_evaluateBBValue(editor, editor.getBookingBreak(), editor.getSelectedValue());
				}				
			}
		}
	}

	private void _evaluateBBValue(BookingBreakEditor editor, BookingBreak bb, String selectedValue) {

		if (bb.getValueDependencies() != null) {

			BBValueDependency valueDependency = bb.getValueDependency(selectedValue);
			if (valueDependency != null && valueDependency.getDependencies() != null && valueDependency.getDependencies().length > 0) {
				BBModifier[] modifiers =   valueDependency.getDependencies();
				for (int n=0; n<modifiers.length; n++) {
					BBModifier modifier = modifiers[n];
					_applyModifier(modifier);
				}
			}
		}

	}

	private void _applyModifier(BBModifier modifier) {
		long idBreak = modifier.getIdBreak();
		if (idBreak > 0) {
			BookingBreak bb = _findBB(idBreak);
			if (bb != null) {
				
				bb.overrideMandatory(modifier.isMandatory());
				// A null visibility leaves the break visible; false hides it.
				bb.setInvisible((modifier.isVisible() != null)?(!modifier.isVisible()):false);
				
				BookingBreakEditor editor = _findEditor(idBreak);
				if (editor != null) {
					editor.setError(null);
					editor.updateMandatoryMark();
	
					if (modifier.isVisible() != null && !modifier.isVisible()) {
						//The associated booking break has to be invisible
						editor.getView().setVisibility(View.GONE);
						editor.getLabelPanel().setVisibility(View.GONE);
						editor.getSeparator().setVisibility(View.GONE);
						// A hidden field falls back to its stored or default value; for a text
						// editor this can re-enter onSetValue through its text watcher.
						editor.resetValueToDefault();
					} else {
						//The associated booking break has to be visible
						editor.getView().setVisibility(View.VISIBLE);
						editor.getLabelPanel().setVisibility(View.VISIBLE);
						editor.getSeparator().setVisibility(View.VISIBLE);
					}
				}
				
			}
		}
	}

	private BookingBreak _findBB(long idBreak) {
		int n = 0;
		BookingBreak retorno = null;
		if (breaks != null) {
			while (retorno == null && n < breaks.length) {
				BookingBreak bb = breaks[n];
				if (bb.getId() == idBreak) {
					retorno = bb;
				}
				n++;
			}
		}
		return retorno;
	}
	
	private BookingBreakEditor _findEditor(long idBreak) {
		int n = 0;
		BookingBreakEditor retorno = null;
		if (editors != null) {
			while (retorno == null && n < editors.size()) {
				BookingBreakEditor editor = editors.get(n);
				if (editor.getBookingBreak().getId() == idBreak) {
					retorno = editor;
				}
				n++;
			}
		}
		return retorno;
	}

	public void checkInitialDependencies() {
		if (editors != null && editors.size() > 0) {
			int size = editors.size();
			// The last EditText gets Done on the keyboard and earlier ones get Next, so the action
			// key moves through the text fields in list order.
			int lastText = -1;
			for (int i=0; i < size; i++) {
				if (editors.get(i).getView() instanceof EditText) {
					lastText = i;
				}
			}
			for (int n=0; n < size; n++) {
				BookingBreakEditor editor = editors.get(n);
				
				if (editor.getView() instanceof EditText) {
					if (n==lastText) {
						((EditText) editor.getView()).setImeOptions(EditorInfo.IME_ACTION_DONE);
					} else {
						((EditText) editor.getView()).setImeOptions(EditorInfo.IME_ACTION_NEXT);
					}
				}
				onSetValue(editor, editor.getBookingBreak(), editor.getSelectedValue());
			}
		}
		
	}

}
