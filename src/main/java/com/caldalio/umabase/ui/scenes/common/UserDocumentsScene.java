/*
 * Lists the signed-in user's documents as tappable rows. The constructor clears the container and
 * requests the documents on a background thread. onUserDocumentsOk then rebuilds the list on the
 * UI thread with one row per non-null document, each showing a status icon, a title and a status
 * text. Tapping a driver-licence or ID-card row opens that document's screen. Back and navigate-up
 * both return to the previous state.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.user.GetUserDocumentsCallback;
import com.caldalio.umabase.model.user.UserDocument;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.util.AsyncUtils;

public class UserDocumentsScene extends Scene implements IBackCapableScene, INavigateUpCapableScene, GetUserDocumentsCallback {
    private ProgressBar progress;
    private ViewGroup docsContainer;

    public UserDocumentsScene(TakseeUIController tuiController) {
        super(tuiController, R.layout.scn_userdocs, R.string.userdocs_title, 1);

        progress = (ProgressBar) findViewById(R.id.userdocs_progress);
        docsContainer = (ViewGroup) findViewById(R.id.userdocs_content);

        // Clears anything the layout inflated into the container before results arrive.
        docsContainer.removeAllViews();

        // _requestUserDocs shows the progress bar again straight after this, so the scene opens
        // with the bar visible.
        _hideProgress();
        _requestUserDocs();
    }

    private void _requestUserDocs() {
        _showProgress();

        final UserDocumentsScene callback = this;

        // The request runs off the UI thread. Its result returns through onUserDocumentsOk or
        // onUserDocumentsError.
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                tuiController.getAppController().getCommonBookingManager().getUserDocs(getContext(), callback);
            }
        });
    }

    /**
     * The list is rebuilt from scratch each time, so repeated results never duplicate rows. A null
     * or empty array leaves the container empty, and null entries are skipped.
     */
    private void _showDocs(UserDocument[] docs) {
        docsContainer.removeAllViews();
        if (docs != null && docs.length > 0) {
            for (int i = 0; i < docs.length; i++) {
                final UserDocument doc = docs[i];
                if (doc != null) {
                    _addDoc(this.tuiController, docsContainer, doc);
                }
            }
        }
    }

    private void _addDoc(TakseeUIController tuiController, ViewGroup parentView, final UserDocument doc) {
        View v = tuiController.inflateView(R.layout.item_userdoc, parentView, false);
        parentView.addView(v);

        ImageView imgStatus = (ImageView) v.findViewById(R.id.itemuserdoc_img_status);
        TextView lblTitle = (TextView) v.findViewById(R.id.itemuserdoc_txt_title);
        TextView lblStatus = (TextView) v.findViewById(R.id.itemuserdoc_txt_subtitle);

        // Only a valid status gets the valid icon. Every other status shares one icon.
        imgStatus.setImageResource(doc.isStatusValid() ? R.drawable.ic_docstatus_valid : R.drawable.ic_docstatus_other);
        lblTitle.setText(doc.getTypeDescription());
        lblStatus.setText(doc.getStatusDescription());

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _onDocClick(doc);
            }
        });
    }

    /**
     * Documents of any other type ignore the click. A document without an id is passed as null, so
     * the target screen receives no existing document.
     */
    private void _onDocClick(UserDocument doc) {
        if (doc.isTypeDriverLicense()) {
            tuiController.getNavigationController().gotoDriverLicense(null, !doc.hasId() ? null : doc);
        } else if (doc.isTypeIDCard()) {
            tuiController.getNavigationController().gotoUserIdCard(null, !doc.hasId() ? null : doc);
        }
    }

    private void _showProgress() {
        progress.setVisibility(View.VISIBLE);
        progress.setIndeterminate(true);
    }

    private void _hideProgress() {
        progress.setIndeterminate(false);
        progress.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onBack() {
        onNavigateUp();
        return true;
    }

    @Override
    public void onNavigateUp() {
        tuiController.backToPrevState();
    }

    @Override
    public void onUserDocumentsOk(final UserDocument[] docs) {
        // Runs on the UI thread because the callback may arrive on a worker thread.
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                _hideProgress();
                _showDocs(docs);
            }
        });
    }

    @Override
    public void onUserDocumentsError(final String error) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // On error, the container keeps whatever rows it already had, which on the first
                // load is none.
                _hideProgress();
                tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }
}
