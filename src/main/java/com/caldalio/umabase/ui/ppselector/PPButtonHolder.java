/*
 * Binds one inflated payment profile button to a PaymentProfile, or to null for the prompt to add
 * one, and forwards its clicks to the owning PPSelector. bind sets title, subtitle and subtitle
 * colour at once, while the icon loads later through the remote files cache. When the icon
 * arrives, the holder sets it on the UI thread and calls the selector's onHolderUpdated, which
 * re-selects this holder if it is the selected one.
 */
package com.caldalio.umabase.ui.ppselector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.ui.util.SceneUtils;
import com.caldalio.umabase.util.RemoteFilesCache;
import com.caldalio.umabase.util.StringUtils;

public class PPButtonHolder {


    // PROPERTIES ----
    private final PPSelector ppSelector;

    private final ViewGroup buttonRoot;

    private PaymentProfile pp;

    private ImageView imgIcon;
    private TextView txtTitle;
    private TextView txtSubtitle;


    public PPButtonHolder(PPSelector ppSelector, ViewGroup buttonRoot) {
        this.ppSelector =ppSelector;
        this.buttonRoot = buttonRoot;

        imgIcon=buttonRoot.findViewById(R.id.ppbtn_img_icon);
        // Clips the icon's drawing to the view's outline.
        imgIcon.setClipToOutline(true);
        txtTitle=buttonRoot.findViewById(R.id.ppbtn_txt_title);
        txtSubtitle=buttonRoot.findViewById(R.id.ppbtn_txt_subtitle);


        buttonRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _onClick();
            }
        });
    }


    /**
     * Reacciona al click del botó.
     */
    private void _onClick() {
        // The selector decides whether to open or close the list or to select this profile.
        ppSelector.onButtonClick(this);
    }


    public void bind(PaymentProfile pp) {
        this.pp=pp;

        final int _errorColor=R.color.text_ppselector_error;

        // A null profile shows the warning icon and a prompt to add a payment method, with the
        // subtitle in the error colour.
        if(pp==null) {
            imgIcon.setImageResource(R.drawable.ic_dialog_warn);
            txtTitle.setText(getContext().getString(R.string.home_mustAddPM));
            txtSubtitle.setText(getContext().getString(R.string.home_noPMsubtitle));
            txtSubtitle.setTextColor(getContext().getResources().getColor(R.color.text_ppselector_error));
        } else {
            txtTitle.setText(pp.getName());
            txtSubtitle.setText(pp.getSubtitle());
            txtSubtitle.setTextColor(getContext().getResources()
                    .getColor(pp.isComplete() ? R.color.text_ppselector_subtitle : _errorColor));

            final PPButtonHolder thisHolder=this;
            final String url=pp.getIconURL();
            if(StringUtils.isNoEmpty(url)) {
                final RemoteFilesCache cache= RemoteFilesCache.getInstance(getContext());

                SceneUtils.setIconFromURL(ppSelector.getTUIController(), cache, imgIcon, url, null,-1, new SceneUtils.OnImageReadyListenter() {
                    @Override
                    public void onImageReady(boolean success, boolean fromCache) {
                        if(success) {
                            // Imatge desada correctament: l'actualitzam
                            ppSelector.getTUIController().runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The listener gets only success flags, so the bitmap is read
                                    // back from the cache; if it is missing, the icon and selector
                                    // stay as they were.
                                    Bitmap bmp=cache.getCachedBitmap(url, PPButtonHolder.this.getContext(), false);
                                    if(bmp!=null) {
                                        BitmapDrawable bd=new BitmapDrawable(PPButtonHolder.this.getContext().getResources(), bmp);
                                        imgIcon.setImageDrawable(bd);

                                        // Al selector li demanam que, si aquest holder es el seleccionat, actualitzi la vista
                                        ppSelector.onHolderUpdated(thisHolder);
                                    }
                                }
                            });
                        }
                    }
                });
            }
            else {
                // Without an icon URL the image is cleared, so no earlier icon stays.
                imgIcon.setImageDrawable(null);
            }
        }
    }




    private Context getContext() {
        return buttonRoot.getContext();
    }


    public View getView() {
        return buttonRoot;
    }



    /**
     * El id del payment profile o 0 si no es correspon a cap.
     */
    public long getProfileId() {
        // 0 means no profile, which is also what PPSelector.getSelectedPPId returns when nothing
        // is selected.
        return pp==null? 0: pp.getId();
    }


    public PaymentProfile getProfile() {
        return pp;
    }

}
