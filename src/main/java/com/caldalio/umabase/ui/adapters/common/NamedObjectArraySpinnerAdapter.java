/*
 * Spinner adapter over named objects whose drop-down rows show the wrapped object's text. The
 * closed spinner uses the base getView, so it shows the NamedObject's own toString().
 */
package com.caldalio.umabase.ui.adapters.common;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.caldalio.umabase.ui.util.SceneUtils;
import com.caldalio.umabase.util.NamedObject;

public class NamedObjectArraySpinnerAdapter extends ArrayAdapter<NamedObject> implements SpinnerAdapter {

    public NamedObjectArraySpinnerAdapter(Context context, int resource, NamedObject[] namedObjects) {
        super(context, resource, namedObjects);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        boolean newView = convertView == null;
        // Built with getView rather than getDropDownView, so drop-down rows use the same layout as
        // the closed spinner, plus extra padding.
        TextView _v = (TextView) super.getView(position, convertView, parent);
        _v.setText(getItem(position).getObject().toString());
        // Padding of 8, 13, 4 and 13 dp, converted by SceneUtils.dp2px, is applied only to newly
        // made views; recycled views keep the padding they already have.
        if (newView) {
            Resources res = _v.getContext().getResources();
            _v.setPadding((int) SceneUtils.dp2px(res, 8), (int) SceneUtils.dp2px(res, 13),
                    (int) SceneUtils.dp2px(res, 4), (int) SceneUtils.dp2px(res, 13));
        }
        return _v;
    }
}
