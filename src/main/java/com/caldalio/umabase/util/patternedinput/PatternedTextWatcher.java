package com.caldalio.umabase.util.patternedinput;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Formats the text of a field after a pattern where "#" stands for a typed character and any
 * other character is put in by the watcher: with "#### ####", typing "123456" shows "1234 56".
 * Characters typed past the pattern are dropped.
 */
public class PatternedTextWatcher implements TextWatcher {

    private static final char SLOT = '#';

    private final String pattern;
    private boolean formatting;

    public PatternedTextWatcher(String pattern) {
        this.pattern = pattern;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public synchronized void afterTextChanged(Editable s) {
        // replace() below calls this watcher again; that nested call does nothing.
        if (formatting || s == null) {
            return;
        }
        StringBuilder typed = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == SLOT || pattern.indexOf(c) < 0) {
                typed.append(c);
            }
        }
        StringBuilder formatted = new StringBuilder(pattern.length());
        for (int i = 0, t = 0; i < pattern.length() && t < typed.length(); i++) {
            char p = pattern.charAt(i);
            formatted.append(p == SLOT ? typed.charAt(t++) : p);
        }
        if (!formatted.toString().equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
        }
    }
}
