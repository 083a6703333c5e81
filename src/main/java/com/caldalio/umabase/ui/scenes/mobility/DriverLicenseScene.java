/*
 * Collects a driver's license number, issue and expiration dates and front and back photos, checks
 * them and uploads them as an IDDocument of type drivingLicense. Taps on the screen's views all
 * pass through onClick, which opens a date picker, starts an image pick for one side, or validates
 * and sends. A picked photo comes back through onPickImage, which encodes it to Base64 on a
 * background thread and shows a scaled preview; permission results reopen the picker with fewer
 * sources. The upload runs off the UI thread and reports back through onUploadDocumentOk or
 * onUploadDocumentError, which post their UI work back to the UI thread. The scene works either as
 * a wizard step (Next button, cancel on back) or standalone (Save button, go back to the previous
 * state).
 */
package com.caldalio.umabase.ui.scenes.mobility;

import android.app.DatePickerDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.mobility.ProcessUploadMobilityDocumentCallback;
import com.caldalio.umabase.model.mobility.IDDocument;
import com.caldalio.umabase.model.user.UserDocument;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.IPickImageScene;
import com.caldalio.umabase.ui.userrequirementswizard.UserProfileReqWizard;
import com.caldalio.umabase.ui.userrequirementswizard.UserProfileRequirementScene;
import com.caldalio.umabase.ui.util.DialogUtils;
import com.caldalio.umabase.ui.util.ImageUtils;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.StringUtils;

import java.io.File;
import java.util.Calendar;

public class DriverLicenseScene extends UserProfileRequirementScene implements View.OnClickListener, INavigateUpCapableScene, IBackCapableScene,
        IPickImageScene, ProcessUploadMobilityDocumentCallback {

    /**
     * Base64 text of each side's photo, written by the background task in onPickImage and read on
     * the UI thread by _validateAndSend; it stays null until encoding for that side has finished,
     * and validation then reports that photo as missing.
     */
    private volatile String encodedBackImage;
    private volatile String encodedFrontImage;
    private final UserDocument baseDoc;
    private ImageView imgPhotoBack;
    private ImageView iconBack;
    private ImageView imgPhotoFront;
    private ImageView iconFront;
    private Button btnNext;
    private Button btnSave;
    private TextView txtDocDate;
    private TextView txtExpirationDate;
    private TextView txtLicNumber;
    private ProgressBar progressBar;
    /**
     * Records which side the next picked image belongs to. It is set before the picker opens and
     * read again in onPickImage and onRequestPermissionsResult. It is volatile because it may be
     * read from more than one thread.
     */
    private volatile boolean currentImageIsFront;

    /**
     * Issue date with a 1-based month; a day of 0 (the field default) means no date has been
     * chosen, which is what _validateDocument checks for.
     */
    private volatile int issuedDay;
    private volatile int issuedMonth;
    private volatile int issuedYear;

    /**
     * Expiration date, stored the same way as the issue date; _openExpirationDateSelector uses a
     * day above 0 to reopen the picker at the stored date.
     */
    private volatile int expirationDay;
    private volatile int expirationMonth;
    private volatile int expirationYear;

    /**
     * Builds the view bindings, picks the button set from whether a wizard is given, and prefills
     * number and dates from baseDoc when it is not null.
     */
    public DriverLicenseScene(TakseeUIController controller, UserProfileReqWizard userReqWizard,  UserDocument baseDoc) {
        super(controller, R.layout.scn_driverlicense, R.string.driverlicense_title, 1, userReqWizard);

        this.currentImageIsFront=true;
        this.baseDoc=baseDoc;

        btnNext=(Button) findViewById(R.id.driverlicense_btn_next);
        btnSave=(Button) findViewById(R.id.driverlicense_btn_save);
        View buttonDivider=findViewById(R.id.driverlicense_v_buttondivider);
        // Without a wizard only Save is shown and listened to, with a wizard only Next; both end
        // in _validateAndSend.
        if (userReqWizard==null) {
            btnSave.setOnClickListener(this);
            buttonDivider.setVisibility(View.GONE);
            btnNext.setVisibility(View.GONE);
        } else {
            btnNext.setOnClickListener(this);
            buttonDivider.setVisibility(View.GONE);
            btnSave.setVisibility(View.GONE);
        }

        progressBar=(ProgressBar) findViewById(R.id.driverlicense_progress);
        progressBar.setVisibility(View.INVISIBLE);

        ViewGroup panel;
        // The panel, icon, label and text of each date row all get this listener so a tap anywhere
        // on the row opens that row's picker.
        panel=(ViewGroup)findViewById(R.id.driverlicense_panel_docdate);
        panel.setOnClickListener(this);
        panel=(ViewGroup)findViewById(R.id.driverlicense_panel_expdate);
        panel.setOnClickListener(this);

        ImageView icon;
        icon=(ImageView) findViewById(R.id.driverlicense_img_expdate);
        icon.setOnClickListener(this);
        icon=(ImageView) findViewById(R.id.driverlicense_img_docdate);
        icon.setOnClickListener(this);

        TextView label;
        label=(TextView) findViewById(R.id.driverlicense_lbl_expdate);
        label.setOnClickListener(this);
        label=(TextView) findViewById(R.id.driverlicense_lbl_docdate);
        label.setOnClickListener(this);

        iconBack=(ImageView) findViewById(R.id.driverlicense_img_backicon);
        iconBack.setOnClickListener(this);

        iconFront=(ImageView) findViewById(R.id.driverlicense_img_fronticon);
        iconFront.setOnClickListener(this);

        imgPhotoBack=(ImageView)findViewById(R.id.driverlicense_img_backphoto);
        // Clipping to the outline lets the photo take the shape of the view's background.
        imgPhotoBack.setClipToOutline(true);
        imgPhotoBack.setOnClickListener(this);

        imgPhotoFront=(ImageView)findViewById(R.id.driverlicense_img_frontphoto);
        imgPhotoFront.setClipToOutline(true);
        imgPhotoFront.setOnClickListener(this);

        txtDocDate=(TextView)findViewById(R.id.driverlicense_txt_docdate);
        txtDocDate.setOnClickListener(this);
        txtExpirationDate=(TextView)findViewById(R.id.driverlicense_txt_expdate);
        txtExpirationDate.setOnClickListener(this);

        txtLicNumber=(TextView)findViewById(R.id.driverlicense_txt_licensenumber);

        if (baseDoc!=null) {
            txtLicNumber.setText(baseDoc.getNumber());
            // Calendar months are zero-based, the same as DatePicker's, so they go to _setDate
            // unchanged and it adds 1 when storing.
            if (baseDoc.getDateIssued()!=null) {
                this._setDate(baseDoc.getDateIssued().get(Calendar.DAY_OF_MONTH),baseDoc.getDateIssued().get(Calendar.MONTH),baseDoc.getDateIssued().get(Calendar.YEAR),true);
            }
            if (baseDoc.getDateExpiration()!=null) {
                this._setDate(baseDoc.getDateExpiration().get(Calendar.DAY_OF_MONTH),baseDoc.getDateExpiration().get(Calendar.MONTH),baseDoc.getDateExpiration().get(Calendar.YEAR),false);
            }
        }
    };

    @Override
    public void onClick(final View view) {
        // Next and Save lead to the same submit path; only one of them is visible in a given mode.
        if (view.getId()==R.id.driverlicense_btn_next) {
            this._validateAndSend();
        } else if (view.getId()==R.id.driverlicense_btn_save){
            this._validateAndSend();
        } else if (view.getId()==R.id.driverlicense_panel_docdate
                || view.getId()==R.id.driverlicense_txt_docdate
                || view.getId()==R.id.driverlicense_lbl_docdate
                || view.getId()==R.id.driverlicense_img_docdate) {
            this._openDocDateSelector();
        } else if (view.getId()==R.id.driverlicense_panel_expdate
                || view.getId()==R.id.driverlicense_txt_expdate
                || view.getId()==R.id.driverlicense_lbl_expdate
                || view.getId()==R.id.driverlicense_img_expdate) {
            this._openExpirationDateSelector();
        } else if (view.getId()==R.id.driverlicense_img_fronticon
                || view.getId()==R.id.driverlicense_img_frontphoto) {
            this._openFrontPhotoSelector(true, true);
        } else if (view.getId()==R.id.driverlicense_img_backicon
                || view.getId()==R.id.driverlicense_img_backphoto) {
            this._openBackPhotoSelector(true, true);
        }
    }

    /**
     * Marks the front as the side the next picked image belongs to, then asks the controller to
     * offer the gallery and/or camera. The flag must be set before pickImage, because onPickImage
     * and onRequestPermissionsResult read it to route the result. A failure is only logged, so the
     * user sees no picker.
     */
    private void _openFrontPhotoSelector(boolean tryPickFromGalery, boolean tryTakeNewFromCamera) {
        this.currentImageIsFront=true;
        try {
            this.tuiController.pickImage(this.getString(R.string.driverlicense_photofront),
                    R.string.permissionRequests_readextstorage_documentphoto,tryPickFromGalery,
                    R.string.permissionRequests_camera_documentphoto, tryTakeNewFromCamera);
        } catch (Exception ex) {
            Debug.e("Error preparing intent to get document image",ex);
        }
    }

    /**
     * Same as _openFrontPhotoSelector but for the back side; the flag is cleared so results land
     * on the back photo.
     */
    private void _openBackPhotoSelector(boolean tryPickFromGalery, boolean tryTakeNewFromCamera) {
        this.currentImageIsFront=false;
        try {
            this.tuiController.pickImage(this.getString(R.string.driverlicense_photoback),
                    R.string.permissionRequests_readextstorage_documentphoto,tryPickFromGalery,
                    R.string.permissionRequests_camera_documentphoto, tryTakeNewFromCamera);
        } catch (Exception ex) {
            Debug.e("Error preparing intent to get document image",ex);
        }
    }

    /**
     * Reopens at the stored expiration date once one is set, turning the stored 1-based month back
     * into the picker's zero-based one (stored month 7 becomes 6); otherwise it opens at a fixed
     * default date.
     */
    private void _openExpirationDateSelector() {
        DialogUtils.showDatePicker(this.tuiController.getActivity(), false, this.getString(R.string.driverlicense_expiration_date),
                expirationDay > 0 ? expirationDay : 14, expirationDay > 0 ? expirationMonth - 1 : 5, expirationDay > 0 ? expirationYear : 2026, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                DriverLicenseScene.this._setDate(day,month,year,false);
            }
        });
    }

    /**
     * Always opens at a fixed default date, even after an issue date has been chosen.
     */
    private void _openDocDateSelector() {
        DialogUtils.showDatePicker(this.tuiController.getActivity(), false, this.getString(R.string.driverlicense_doc_date), 14, 5, 2010, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                DriverLicenseScene.this._setDate(day,month,year,true);
            }
        });
    }

    // month is zero-based, as delivered by Calendar and DatePicker
    private void _setDate(int day, int month, int year, boolean isDocDate) {
        // Pads to two digits for day and month and four for the year, and shifts the zero-based
        // month, so day 3 with month index 0 is shown as 03/01 followed by the year.
        String newDate= String.format("%02d/%02d/%04d",day,month+1,year);

        if (isDocDate) {
            this.issuedDay=day;
            this.issuedMonth=month+1;
            this.issuedYear=year;
            this.txtDocDate.setText(newDate);
        } else {
            this.expirationDay=day;
            this.expirationMonth=month+1;
            this.expirationYear=year;
            this.txtExpirationDate.setText(newDate);
        }
    }

    /**
     * Disables both buttons first so a second tap cannot send twice while validation or the upload
     * is running. They are enabled again on a validation error or in onUploadDocumentError, but
     * not on success, where the scene moves on.
     */
    private void _validateAndSend() {
        this.btnNext.setEnabled(false);
        this.btnSave.setEnabled(false);

        IDDocument doc=new IDDocument();
        // The license number is trimmed and uppercased before it is stored and checked, so a
        // number of only spaces counts as empty.
        doc.setNumber(this.txtLicNumber.getText().toString().trim().toUpperCase());
        doc.setExpirationDay(this.expirationDay);
        doc.setExpirationMonth(this.expirationMonth);
        doc.setExpirationYear(this.expirationYear);
        doc.setIssuedDay(this.issuedDay);
        doc.setIssuedMonth(this.issuedMonth);
        doc.setIssuedYear(this.issuedYear);
        doc.setFileFrontB64(this.encodedFrontImage);
        doc.setFileFrontMimeType("jpg");
        doc.setFileBackB64(this.encodedBackImage);
        doc.setFileBackMimeType("jpg");
        doc.setType("drivingLicense");

        //validations
        String error=this._validateDocument(doc);

        if (error==null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
            // The scene itself is the upload callback, so the result comes back through
            // onUploadDocumentOk or onUploadDocumentError.
            final ProcessUploadMobilityDocumentCallback callback=this;
            final IDDocument currentDoc=doc;
            // The upload runs on a background thread; currentDoc is the final copy the runnable
            // can capture.
            AsyncUtils.execute(new Runnable() {
                @Override
                public void run() {
                    tuiController.getAppController().getMobilityManager().uploadDocument(tuiController.getContext(),currentDoc, callback);
                }
            });
        } else {
            this.tuiController.showToast(error,true, TakseeUIController.MSGTYPE_ERROR);
            this.btnNext.setEnabled(true);
            this.btnSave.setEnabled(true);
        }
    }

    /**
     * Returns null when the document is complete, otherwise the message of the first failed check,
     * in this order: number, issue date, expiration date, front photo, back photo. Each check
     * throws an Exception carrying the localized message and the catch turns it into the return
     * value. Only the day of each date is checked, since _setDate writes day, month and year
     * together.
     */
    private String _validateDocument(IDDocument doc) {
        try {
            if (StringUtils.isEmpty(doc.getNumber())) {
                throw new Exception(this.getString(R.string.driverlicense_error_no_doc_number));
            }
            if (doc.getIssuedDay()<=0) {
                throw new Exception(this.getString(R.string.driverlicense_error_no_issued_date));
            }
            if (doc.getExpirationDay()<=0) {
                throw new Exception(this.getString(R.string.driverlicense_error_no_expiration_date));
            }
            if (doc.getFileFrontB64()==null || doc.getFileFrontB64().length()==0) {
                throw new Exception(this.getString(R.string.driverlicense_error_no_front_photo));
            }
            if (doc.getFileBackB64()==null || doc.getFileBackB64().length()==0) {
                throw new Exception(this.getString(R.string.driverlicense_error_no_back_photo));
            }
            return null;
        } catch (Exception ex) {
            return ex.getMessage();
        }
    }

    @Override
    public boolean onBack() {
        this.onNavigateUp();
        return true;
    }

    @Override
    public void onNavigateUp() {
        // In a wizard, going up cancels the whole wizard; standalone, it returns to the previous
        // UI state.
        if (this.getUserReqWizard()!=null) {
            this.getUserReqWizard().cancelWizard();
        } else {
            this.tuiController.backToPrevState();
        }
    }

    @Override
    public void close() {
        // Removes the temporary photo file that ImageUtils keeps for picked or captured images.
        ImageUtils.deleteTempPhotoFile();
    }


    /**
     * A null file leaves the scene unchanged. Otherwise the side flag is copied into a final local
     * so the background encoding writes to the side that was current when the image arrived, while
     * the preview is drawn on the calling thread right away. The preview is built from the file
     * itself, so it can appear before the Base64 field is filled.
     */
    @Override
    public void onPickImage(final File photoFile) {
        if (photoFile!=null) {
            final boolean imageIsFront=this.currentImageIsFront;
            AsyncUtils.execute(new Runnable() {
                @Override
                public void run() {
                    if (imageIsFront) {
                        encodedFrontImage= ImageUtils.compressAndB64Encode(getContext(),photoFile, 1920,65);
                    } else {
                        encodedBackImage= ImageUtils.compressAndB64Encode(getContext(),photoFile,1920,65);
                    }

                }
            });

            imgPhotoFront.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            // Both sides use the front photo view's size to scale the preview; before layout the
            // size can be 0, so a 150 by 100 fallback is used.
            int viewWidth=imgPhotoFront.getWidth();
            int viewHeight=imgPhotoFront.getHeight();
            if (viewWidth<=0) {viewWidth=150;}
            if (viewHeight<=0) {viewHeight=100;}

            Bitmap imgBitmap= ImageUtils.loadScaledBitmapToDisplay(photoFile.getAbsolutePath(),viewWidth,viewHeight);

            // Only a successfully decoded bitmap replaces the placeholder; the icon is hidden so
            // the photo is seen instead.
            if (this.currentImageIsFront) {
                if (imgBitmap!=null) {
                    imgPhotoFront.setImageBitmap(imgBitmap);
                    iconFront.setVisibility(View.INVISIBLE);
                }
            } else {
                if (imgBitmap!=null) {
                    imgPhotoBack.setImageBitmap(imgBitmap);
                    iconBack.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String permissions[], final int[] grantResults) {
        // Storage result: if granted, the picker is reopened with both gallery and camera; if
        // denied, with the camera only. An empty result array leaves the scene unchanged.
        if (requestCode==TakseeUIController.REQUEST_PERMISSION_READEXTSTORAGE_DOCUMENTPHOTO) {
            if (grantResults!=null && grantResults.length>0) {
                this.tuiController.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The side comes from currentImageIsFront, which is still the value set
                        // when the picker was first opened.
                        if (grantResults[0]==PackageManager.PERMISSION_GRANTED) {
                            if (currentImageIsFront) {
                                _openFrontPhotoSelector(true,true);
                            } else {
                                _openBackPhotoSelector(true,true);
                            }
                        } else {
                            if (currentImageIsFront) {
                                _openFrontPhotoSelector(false,true);
                            } else {
                                _openBackPhotoSelector(false,true);
                            }
                        }
                    };
                });
            }
        } else if (requestCode==TakseeUIController.REQUEST_PERMISSION_CAMERA_QRSCAN) {
            if (grantResults!=null && grantResults.length>0) {
                this.tuiController.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            if (currentImageIsFront) {
                                _openFrontPhotoSelector(false,true);
                            } else {
                                _openBackPhotoSelector(false,true);
                            }
                        } else {
                            if (currentImageIsFront) {
                                _openFrontPhotoSelector(false,false);
                            } else {
                                _openBackPhotoSelector(false,false);
                            }
                        }
                    };
                });
            }
        }

    }

    @Override
    public void onUploadDocumentOk() {
        this.tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.INVISIBLE);
                tuiController.showToast(R.string.driverlicense_uploadok,true,TakseeUIController.MSGTYPE_INFO_OK);
                if (getUserReqWizard()!=null) {
                    getUserReqWizard().nextStep();
                } else {
                    onBack();
                }
            }
        });
    }

    @Override
    public void onUploadDocumentError(final String errorDesc) {

        this.tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.INVISIBLE);
                btnNext.setEnabled(true);
                btnSave.setEnabled(true);
                tuiController.showToast(errorDesc, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });

    }
}
