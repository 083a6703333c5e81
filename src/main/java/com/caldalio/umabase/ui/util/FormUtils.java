/*
 * Form helpers: an email autocomplete adapter, a two-line title span, and a rating bar adjustment.
 * The adjustment applies only on API 24. Each helper is independent and shares no state.
 */
package com.caldalio.umabase.ui.util;

import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.widget.AbsSeekBar;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;

import com.caldalio.umabase.R;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.StringUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;

public class FormUtils {

    public static ArrayAdapter<String> buildEmailAutoCompleteAdapter(Context context) {
        HashSet<String> emails = new HashSet<>(4);

        ArrayList<String> emailList = new ArrayList<>(emails);

        // The adapter uses the dark dropdown item layout and the list copied from the set.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.item_spinner_dark_dropdown, emailList);
        return adapter;
    }

    /**
     * An empty title gives an empty result, whatever the subtitle. A title with no subtitle is
     * returned unstyled. Otherwise the result is title, newline, subtitle, with the subtitle at
     * 70% size. For example, "Home" and "Work" give pos 5: span 0–5 at 1.0 and 5–9 at 0.7.
     */
    public static Spannable buildTitleAndSubtitle(String title, String subtitle) {
        SpannableString content;
        if (StringUtils.isEmpty(title)) {
            content = new SpannableString("");
        }
        else {
            if (StringUtils.isEmpty(subtitle)) {
                content = new SpannableString(title);
            } else {
                StringBuilder builder = new StringBuilder(128);
                builder.append(title);
                builder.append('\n');
                int pos = builder.length();
                builder.append(subtitle);
                content = new SpannableString(builder.toString());
                content.setSpan(new RelativeSizeSpan(1f), 0, pos, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                if (builder.length() > pos) {
                    content.setSpan(new RelativeSizeSpan(.7f), pos, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return content;
    }

    /**
     * Acts only on API 24, where it sets AbsSeekBar's private mTouchProgressOffset on this bar to
     * 0.6 through reflection. Any failure, such as a missing field or a denied access, is logged
     * through Debug.w and swallowed, leaving the bar unchanged.
     */
    public static void _applyAndroid7RatingBarBugWorkaround(RatingBar rb) {
        if (Build.VERSION.SDK_INT == 24 /* Build.VERSION_CODES.N */) {
            // Set the touch progress offset of the seek bar through reflection
            try {
                Field mTouchProgressOffset = AbsSeekBar.class.getDeclaredField("mTouchProgressOffset");
                mTouchProgressOffset.setAccessible(true);
                mTouchProgressOffset.set(rb, 0.6f);
            } catch (Throwable t) {
                Debug.w("Error applying ratingbar workaround for Nougat", t);
            }
        }
    }

}
