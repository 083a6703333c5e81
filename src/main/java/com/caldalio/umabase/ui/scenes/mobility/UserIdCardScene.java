/*
 * Captures an identity document (number, holder's first and last name, expiration date, type, and
 * front and back photos) and uploads it, either as a step of the user-profile requirements wizard
 * or as a standalone screen that can be prefilled from an existing document. Photo taps ask the UI
 * controller to pick an image; the picked file comes back in onPickImage, which shows a scaled
 * preview and encodes the image to Base64 on a background thread into fields read later when
 * sending. Permission results reopen the picker with gallery and camera options reduced to what
 * was granted. A tap on Next or Save validates the fields, uploads on a background thread and
 * handles the result on the UI thread in the upload callbacks. The back photo is shown and
 * required only for the DNI type.
 */
package com.caldalio.umabase.ui.scenes.mobility;

import android.app.DatePickerDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.mobility.ProcessUploadMobilityDocumentCallback;
import com.caldalio.umabase.model.mobility.IDDocument;
import com.caldalio.umabase.model.user.UserDocument;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.common.NamedObjectArraySpinnerAdapter;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.IPickImageScene;
import com.caldalio.umabase.ui.userrequirementswizard.UserProfileReqWizard;
import com.caldalio.umabase.ui.userrequirementswizard.UserProfileRequirementScene;
import com.caldalio.umabase.ui.util.DialogUtils;
import com.caldalio.umabase.ui.util.ImageUtils;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.NamedObject;
import com.caldalio.umabase.util.StringUtils;

import java.io.File;
import java.util.Calendar;

public class UserIdCardScene extends UserProfileRequirementScene implements View.OnClickListener,
        INavigateUpCapableScene, IBackCapableScene, IPickImageScene, ProcessUploadMobilityDocumentCallback,
        AdapterView.OnItemSelectedListener {

    /**
     * Records which side the pending image pick is for; set by the two selector openers and read
     * when the picked file returns and when a permission result reopens the picker.
     */
    private volatile boolean currentImageIsFront = true;
    /**
     * The expiration fields stay 0 until a date is chosen, and expDay > 0 is what marks a date as
     * set. expMonth is stored 1-based (January is 1).
     */
    private volatile int expDay;
    private volatile int expMonth;
    private volatile int expYear;

    private Button btnNext;
    private Button btnSave;

    private TextView txtExpDate;
    private TextView txtDocNumber;
    private TextView txtFirstName;
    private TextView txtLastName;
    private TextView lblBackPhoto;

    private ImageView iconBack;
    private ImageView iconFront;
    private ImageView imgPhotoBack;
    private ImageView imgPhotoFront;

    private ViewGroup panelBackPhoto;

    private ProgressBar progressBar;
    private Spinner spnDocType;
    private NamedObjectArraySpinnerAdapter adapter;

    /**
     * Base64 JPEG data written by the background task in onPickImage and read in _validateAndSend;
     * each stays null until its encoding has finished, so sending before then fails the photo
     * check.
     */
    private volatile String encodedFrontImage;
    private volatile String encodedBackImage;

    public UserIdCardScene(TakseeUIController tuiController, UserProfileReqWizard wizard, UserDocument userDocument) {
        super(tuiController, R.layout.scn_idcard, R.string.idcard_title, 1, wizard);

        btnNext = findViewById(R.id.idcard_btn_next);
        btnSave = findViewById(R.id.idcard_btn_save);

        View divider = findViewById(R.id.idcard_v_buttondivider);
        // Outside a wizard only Save is shown and wired; inside one only Next is. The divider is
        // hidden in both cases, so exactly one action button is visible.
        if (wizard == null) {
            btnSave.setOnClickListener(this);
            divider.setVisibility(View.GONE);
            btnNext.setVisibility(View.GONE);
        } else {
            btnNext.setOnClickListener(this);
            divider.setVisibility(View.GONE);
            btnSave.setVisibility(View.GONE);
        }

        progressBar = findViewById(R.id.idcard_progress);
        progressBar.setVisibility(View.INVISIBLE);

        ViewGroup expDatePanel = findViewById(R.id.idcard_panel_expdate);
        expDatePanel.setOnClickListener(this);

        ImageView expDateImg = findViewById(R.id.idcard_img_expdate);
        expDateImg.setOnClickListener(this);

        TextView expDateLbl = findViewById(R.id.idcard_lbl_expdate);
        expDateLbl.setOnClickListener(this);

        iconBack = findViewById(R.id.idcard_img_backicon);
        iconBack.setOnClickListener(this);

        iconFront = findViewById(R.id.idcard_img_fronticon);
        iconFront.setOnClickListener(this);

        imgPhotoBack = findViewById(R.id.idcard_img_backphoto);
        imgPhotoBack.setClipToOutline(true);
        imgPhotoBack.setOnClickListener(this);

        imgPhotoFront = findViewById(R.id.idcard_img_frontphoto);
        imgPhotoFront.setClipToOutline(true);
        imgPhotoFront.setOnClickListener(this);

        txtExpDate = findViewById(R.id.idcard_txt_expdate);
        txtExpDate.setOnClickListener(this);

        txtDocNumber = findViewById(R.id.idcard_txt_docnumber);
        txtFirstName = findViewById(R.id.idcard_txt_firstname);
        txtLastName = findViewById(R.id.idcard_txt_lastname);

        lblBackPhoto = findViewById(R.id.idcard_lbl_backphoto);
        panelBackPhoto = findViewById(R.id.idcard_panel_backphoto);

        spnDocType = findViewById(R.id.idcard_spn_doctype);
        NamedObject[] dataToAdapter = new NamedObject[]{new NamedObject(getString(R.string.idcard_subtype_dni), "DNI"),
                new NamedObject(getString(R.string.idcard_subtype_passport), "Passport")};

        adapter = new NamedObjectArraySpinnerAdapter(getContext(), R.layout.item_spinner_signup, dataToAdapter);
        adapter.setDropDownViewResource(R.layout.item_spinner_signup);
        spnDocType.setAdapter(adapter);
        spnDocType.setOnItemSelectedListener(this);

        // A non-null document prefills the form; the photos are not prefilled, so they must be
        // picked again before validation passes.
        if (userDocument != null) {
            txtDocNumber.setText(userDocument.getNumber());
            txtFirstName.setText(userDocument.getFirstName());
            txtLastName.setText(userDocument.getLastName());

            int indexDocType = _findDocSubType(userDocument.getSubType(), dataToAdapter);
            if (indexDocType >= 0) {
                spnDocType.setSelection(indexDocType);
                // Called directly so the back-photo panel matches the preloaded type at once
                // instead of depending on when the spinner reports the new selection.
                onItemSelected(spnDocType, spnDocType, indexDocType, 0);
            }

            // Calendar.MONTH is 0-based, which is what _setDate expects; it adds one itself.
            if (userDocument.getDateExpiration() != null)
                _setDate(userDocument.getDateExpiration().get(Calendar.DAY_OF_MONTH),
                        userDocument.getDateExpiration().get(Calendar.MONTH),
                        userDocument.getDateExpiration().get(Calendar.YEAR), true);
        }
    }

    /**
     * Returns the index of the first entry whose code equals subType, or -1 when the array is
     * null, empty or has no match (including a null subType). For "Passport" against the
     * DNI/Passport list the result is 1.
     */
    private int _findDocSubType(String subType, NamedObject[] docSubTypes) {
        int indexDocType = -1;

        if (docSubTypes != null && docSubTypes.length > 0) {
            // The indexDocType < 0 condition stops the loop at the first match, so a duplicated
            // code resolves to its earliest entry.
            for (int i = 0; indexDocType < 0 && i < docSubTypes.length; i++) {
                if (docSubTypes[i].getObject().equals(subType)) {
                    indexDocType = i;
                }
            }
        }

        return indexDocType;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.idcard_btn_next) {
            _validateAndSend();

        } else if (view.getId() == R.id.idcard_btn_save) {
            _validateAndSend();

        } else if (view.getId() == R.id.idcard_panel_expdate || view.getId() == R.id.idcard_txt_expdate ||
                  view.getId() == R.id.idcard_lbl_expdate || view.getId() == R.id.idcard_img_expdate) {
            _openExpDateSelector();

        } else if (view.getId() == R.id.idcard_img_fronticon || view.getId() == R.id.idcard_img_frontphoto) {
            _openFrontPhotoSelector(true, true);

        } else if (view.getId() == R.id.idcard_img_backicon || view.getId() == R.id.idcard_img_backphoto) {
            _openBackPhotoSelector(true, true);
        }
    }

    /**
     * The two flags choose which sources (gallery, camera) the picker may offer; the permission
     * handler calls this again with fewer options after a denial. Any failure while preparing the
     * pick is only logged.
     */
    private void _openFrontPhotoSelector(boolean byGallery, boolean byCamera) {
        currentImageIsFront = true;

        try {
            tuiController.pickImage(getString(R.string.idcard_photofront),
                    R.string.permissionRequests_readextstorage_documentphoto,
                    byGallery,
                    R.string.permissionRequests_camera_documentphoto,
                    byCamera);
        } catch (Exception ex) {
            Debug.e("Error preparing intent to get document image", ex);
        }
    }

    private void _openBackPhotoSelector(boolean byGallery, boolean byCamera) {
        currentImageIsFront = false;

        try {
            tuiController.pickImage(getString(R.string.idcard_photoback),
                    R.string.permissionRequests_readextstorage_documentphoto,
                    byGallery,
                    R.string.permissionRequests_camera_documentphoto,
                    byCamera);

        } catch (Exception ex) {
            Debug.e("Error preparing intent to get document image", ex);
        }
    }

    private void _openExpDateSelector() {
        // The picker opens on the stored date when one is set (converting expMonth back to the
        // 0-based month the picker uses) and otherwise on a fixed default date.
        DialogUtils.showDatePicker(
                tuiController.getActivity(), false, getString(R.string.driverlicense_expiration_date),
                expDay > 0 ? expDay : 14, expDay > 0 ? expMonth - 1 : 5, expDay > 0 ? expYear : 2026,
                new DatePickerDialog.OnDateSetListener() {
                  public void onDateSet(DatePicker view, int year, int month, int day) {
                      _setDate(day, month, year, true);
                  }
        });
    }

    private void _setDate(int day, int month, int year, boolean setValueToo) {
        // month is the 0-based picker month: day 5 and month 8 produce text starting "05/09/" and
        // store expMonth as 9.
        String dateFmt = String.format("%02d/%02d/%04d", day, month + 1, year);

        if (setValueToo) {
            expDay = day;
            expMonth = month + 1;
            expYear = year;
            txtExpDate.setText(dateFmt);
        }
    }

    private void _validateAndSend() {
        // Both buttons are disabled so a second tap cannot start a parallel upload; they are
        // re-enabled only on a validation failure or in the error callback.
        btnNext.setEnabled(false);
        btnSave.setEnabled(false);

        final IDDocument document = new IDDocument();
        document.setNumber(txtDocNumber.getText().toString().trim().toUpperCase());
        document.setFirstName(txtFirstName.getText().toString().trim());
        document.setLastName(txtLastName.getText().toString().trim());
        // The expiration parts are sent as stored, so an unset date goes out as zeros and is
        // rejected by the expDay check in _validateDocument.
        document.setExpirationDay(expDay);
        document.setExpirationMonth(expMonth);
        document.setExpirationYear(expYear);
        document.setFileFrontB64(encodedFrontImage);
        // Both images are labelled with the same fixed type, and the document type is always
        // "identityCard", with DNI or passport carried only as the subtype.
        document.setFileFrontMimeType("jpg");
        document.setFileBackB64(encodedBackImage);
        document.setFileBackMimeType("jpg");
        document.setType("identityCard");
        document.setSubType(_getSelectedDocType());

        String error = _validateDocument(document);

        if (error == null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);

            final ProcessUploadMobilityDocumentCallback callback = this;

            AsyncUtils.execute(new Runnable() {
                @Override
                public void run() {
                    tuiController.getAppController().getMobilityManager().uploadDocument(tuiController.getContext(), document, callback);
            }});

        } else {
            tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);

            btnNext.setEnabled(true);
            btnSave.setEnabled(true);
        }
    }

    private String _getSelectedDocType() {
        return ((NamedObject) spnDocType.getSelectedItem()).getObject().toString();
    }

    /**
     * Returns null when valid, else the localized message of the first failed check, in this
     * order: number, expiration date, first name, last name, front photo, back photo. Each check
     * throws and the catch turns the message into the return value.
     */
    private String _validateDocument(IDDocument document) {
        String error = null;

        try {
            if (StringUtils.isEmpty(document.getNumber()))
                throw new Exception(getString(R.string.idcard_error_no_doc_number));

            if (document.getExpirationDay() <= 0)
                throw new Exception(getString(R.string.driverlicense_error_no_expiration_date));

            if (StringUtils.isEmpty(document.getFirstName()))
                throw new Exception(getString(R.string.idcard_error_no_first_name));

            if (StringUtils.isEmpty(document.getLastName()))
                throw new Exception(getString(R.string.idcard_error_no_last_name));

            if (document.getFileFrontB64() == null || document.getFileFrontB64().length() == 0)
                throw new Exception(getString(R.string.idcard_error_no_front_photo));

            if (!"Passport".equals(document.getSubType())) {    // No obligatoria para pasaportes
                if (document.getFileBackB64() == null || document.getFileBackB64().length() == 0)
                    throw new Exception(getString(R.string.idcard_error_no_back_photo));
            }

        } catch (Exception ex) {
            error = ex.getMessage();
        }

        return error;
    }

    @Override
    public void close() {
        ImageUtils.deleteTempPhotoFile();
    }

    @Override
    public boolean onBack() {
        onNavigateUp();
        return true;
    }

    @Override
    public void onNavigateUp() {
        if (getUserReqWizard() != null) {
            getUserReqWizard().cancelWizard();
        } else {
            tuiController.backToPrevState();
        }
    }

    @Override
    public void onPickImage(File fileToProcess) {
        if (fileToProcess != null) {
            final File photoFile = fileToProcess;
            // The side is captured before the background task starts, so a later pick for the
            // other side cannot redirect where this encoding is stored.
            final boolean isFront = currentImageIsFront;

            // Compression and Base64 encoding run off the UI thread with the fixed arguments 1920
            // and 65; the result lands in the volatile field for that side.
            AsyncUtils.execute(new Runnable() {
                @Override
            public void run() {
                    if (isFront) {
                        encodedFrontImage = ImageUtils.compressAndB64Encode(getContext(), photoFile, 1920, 65);
                    } else {
                        encodedBackImage = ImageUtils.compressAndB64Encode(getContext(), photoFile, 1920, 65);
                    }
                }
            });

            // The front view's size is used as the target for both previews. When it has not been
            // laid out yet, getWidth and getHeight give 0 and the preview falls back to 150 by
            // 100.
            imgPhotoFront.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            int imgHeight = imgPhotoFront.getHeight();
            int imgWidth = imgPhotoFront.getWidth();

            if (imgWidth <= 0) {
                imgWidth = 150;
            }

            if (imgHeight <= 0) {
                imgHeight = 100;
            }

            Bitmap imgBitmap = ImageUtils.loadScaledBitmapToDisplay(photoFile.getAbsolutePath(), imgWidth, imgHeight);

            // The preview is placed only when the bitmap loads; on success the placeholder icon
            // for that side is hidden, and on failure the old preview and icon stay as they were.
            if (currentImageIsFront) {
                if (imgBitmap != null) {
                    imgPhotoFront.setImageBitmap(imgBitmap);
                    iconFront.setVisibility(View.INVISIBLE);
                }
            } else {
                if (imgBitmap != null) {
                    imgPhotoBack.setImageBitmap(imgBitmap);
                    iconBack.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        // 4: storage and camera permissions requested for the document photo
        if (requestCode == TakseeUIController.REQUEST_PERMISSION_READEXTSTORAGE_DOCUMENTPHOTO) {
            if (grantResults != null && grantResults.length > 0) {
                tuiController.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            if (currentImageIsFront) {
                                _openFrontPhotoSelector(true, true);
                            } else {
                                _openBackPhotoSelector(true, true);
                            }
                        } else {
                            if (currentImageIsFront) {
                                _openFrontPhotoSelector(false, true);
                            } else {
                                _openBackPhotoSelector(false, true);
                            }
                        }
                    }
                });
            }
        // 3: camera permission requested for the document photo
        } else if (requestCode == TakseeUIController.REQUEST_PERMISSION_CAMERA_QRSCAN) {
            if (grantResults != null && grantResults.length > 0) {
                tuiController.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            if (currentImageIsFront) {
                                _openFrontPhotoSelector(false, true);
                            } else {
                                _openBackPhotoSelector(false, true);
                            }
                        } else {
                            if (currentImageIsFront) {
                                _openFrontPhotoSelector(false, false);
                            } else {
                                _openBackPhotoSelector(false, false);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onUploadDocumentOk() {
        // On success the buttons stay disabled because the scene leaves: to the wizard's next
        // step, or through onBack, which returns to the previous state because no wizard is
        // present.
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.INVISIBLE);

                tuiController.showToast(R.string.idcard_uploadok, true, TakseeUIController.MSGTYPE_INFO_OK);

                if (getUserReqWizard() != null) {
                    getUserReqWizard().nextStep();
                } else {
                    UserIdCardScene.this.onBack();
                }
            }
        });
    }

    @Override
    public void onUploadDocumentError(final String error) {
        // On error the progress bar stops and both buttons come back so the user can fix the data
        // and try again.
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.INVISIBLE);

                btnNext.setEnabled(true);
                btnSave.setEnabled(true);

                tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        String docType = _getSelectedDocType();

        if ("DNI".equals(docType)) {
            lblBackPhoto.setVisibility(View.VISIBLE);
            panelBackPhoto.setVisibility(View.VISIBLE);

        } else if ("Passport".equals(docType)) {
            lblBackPhoto.setVisibility(View.GONE);
            panelBackPhoto.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
