/*
 * Login screen: builds an email and password form, prefilled with the deep link's email when one
 * is given, and reacts to taps on the password-visibility icon, the login button, the sign-up
 * button and the reset-password link. Login and password recovery both show a progress dialog kept
 * in a shared field and hand the request to the booking manager on a background thread through
 * AsyncUtils. The result comes back through the callback methods this class implements, and each
 * one moves to the UI thread before dismissing that dialog. The processingLogin flag and the
 * disabled login button block a second login until the error callback clears them; the success
 * path navigates home instead. Back and up both return to the previous state when the controller
 * reports that one exists.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.user.LoginProcessCallback;
import com.caldalio.umabase.controller.callbacks.user.RecoverPasswordProcessCallback;
import com.caldalio.umabase.model.user.DeeplinkData;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.util.DialogRunnable;
import com.caldalio.umabase.ui.util.DialogUtils;
import com.caldalio.umabase.ui.util.FormUtils;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;

public class StdLoginScene2 extends Scene implements View.OnClickListener, LoginProcessCallback, RecoverPasswordProcessCallback, INavigateUpCapableScene, IBackCapableScene {

	private final DeeplinkData deepLinkData;

	private ArrayAdapter<String> emailAutoCompleteAdapter;
	/**
	 * Kind of user identifier passed to processUserLogin; only 0 (email) is ever set here, and the
	 * reset-password dialog is prefilled only for that kind.
	 */
	private int userIdType;
	private AutoCompleteTextView etUserID;
	private EditText etPass;

	private Button btnLogin;

	/**
	 * Re-entry guard for processLogin; change it only through setProcessingLogin so the login
	 * button's enabled state stays in step with it.
	 */
	private boolean processingLogin = false;
	/**
	 * Progress dialog shared by the login and recovery requests; each callback dismisses it and
	 * sets it to null, so a later callback skips the dismiss.
	 */
	private ProgressDialog progressDialog;

	private boolean passVisible = false;
	private ImageView imgViewPass;

	// #####################################
	// ##### BUILDER
	// #####################################
	public StdLoginScene2(TakseeUIController tuiController, DeeplinkData deeplinkData) {
		super(tuiController, R.layout.scn_std_login2, R.string.login_title, -1, 0, false);
		deepLinkData = deeplinkData;
		// 0: the user id is an email address
		userIdType = 0;
		etUserID = (AutoCompleteTextView) findViewById(R.id.login_et_userid);
		emailAutoCompleteAdapter = FormUtils.buildEmailAutoCompleteAdapter(getContext());
		etUserID.setAdapter(emailAutoCompleteAdapter);
		// Prefill is skipped for a null deep link or one with an empty email, leaving the field
		// for the user to type.
		if (deeplinkData != null && StringUtils.isNoEmpty(deeplinkData.getEmailAddress())) {
			etUserID.setText(deeplinkData.getEmailAddress());
		}

		etPass = (EditText) findViewById(R.id.login_et_pass);

		btnLogin = (Button) findViewById(R.id.login_btn_login);
		btnLogin.setOnClickListener(this);

		findViewById(R.id.login_btn_signup).setOnClickListener(this);
		findViewById(R.id.login_txt_resetPass).setOnClickListener(this);

		TextView txtResetPass = (TextView) findViewById(R.id.login_txt_resetPass);
		// Adds the underline flag to the existing paint flags rather than replacing them, so the
		// link keeps its other text styling.
		txtResetPass.setPaintFlags(txtResetPass.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


		this.passVisible = false;
		imgViewPass = (ImageView)findViewById(R.id.login_img_viewpass);
		imgViewPass.setOnClickListener(this);

	}

	// #####################################
	// ##### SCENE EVENTS
	// #####################################
	@Override
	public void onClick(View v) {
		// Runs for every tap, so the keyboard is hidden before any dialog or navigation that
		// follows.
		tuiController.hideSWKeyboard();
		final int vid = v.getId();
		if (v.getId() == R.id.login_img_viewpass) {
			this.passVisible = !this.passVisible;
			imgViewPass.setImageResource((this.passVisible ? R.drawable.ic_view_fill : R.drawable.ic_view));
			// Switches between a visible-password and a masked-password input type; both keep
			// TYPE_CLASS_TEXT so the same keyboard is used.
			etPass.setInputType(this.passVisible ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			// Puts the caret back at the end of the typed text after the input type changes.
			etPass.setSelection(etPass.getText().length());
		}
		else if (vid == R.id.login_btn_login) {
			processLogin();
		}
		else if (vid == R.id.login_btn_signup) {
			tuiController.getNavigationController().goToSignUpStart(deepLinkData);
		}
		else if (vid == R.id.login_txt_resetPass) {
			askForEmailToResetPassword();
		}
	}


	// ####################################
	// ###### OTHER SCENE methods
	// ####################################

	private void askForEmailToResetPassword() {
		String userEmail = null;
		// Prefills only an address that passes validation, so typing "abc" in the id field opens
		// the dialog with an empty email box.
		if (userIdType == 0) {
			userEmail = etUserID.getText().toString();
			if (!ValidationUtils.validateEmail(userEmail)) {
				userEmail = null;
			}
		}
		View v = uiController.inflateView(R.layout.dlg_resetpass);
		final EditText etRecoveryEmail = (EditText)v.findViewById(R.id.resetpass_et_email);
		if (userEmail != null) {
			etRecoveryEmail.setText(userEmail);
		}
		// Dismisses the dialog and starts recovery only for a valid address; an invalid one just
		// shows a toast.
		DialogRunnable dr = new DialogRunnable() {
			@Override
			public void run(AlertDialog ad) {
				String emailRecEmail = etRecoveryEmail.getText().toString();
				if (ValidationUtils.validateEmail(emailRecEmail)) {
					ad.dismiss();
					processResetPassword(emailRecEmail);
				} else {
					tuiController.showToast(R.string.signup_error_badEmail, true, TakseeUIController.MSGTYPE_ERROR);
				}
			}
		};
		tuiController.askForConfirmation(R.string.resetpass_resetPassTitle, v, R.string.common_accept, R.string.common_cancel, dr);
	}


	private void processResetPassword(String email) {
		progressDialog = new ProgressDialog(getContext());
		progressDialog.setMessage(getString(R.string.common_sendingRequest));
		progressDialog.show();
		final String emailFinal = email;
		// Kept in a local because inside the anonymous Runnable "this" would refer to the Runnable
		// rather than the scene.
		final RecoverPasswordProcessCallback callback = this;
		AsyncUtils.execute(new Runnable() {
			public void run() {
				tuiController.getAppController().getCommonBookingManager().processUserPasswordRecovery(callback, getContext(), emailFinal);
			}
		});
	}


	private void processLogin() {

		// Ignores repeated taps while a request is in flight.
		if (processingLogin) return;

		// Set before validation, so a failed validation must clear it again in the else branch
		// below.
		setProcessingLogin(true);
		if (validateFields()) {
			progressDialog = new ProgressDialog(getContext());
			progressDialog.setMessage(getString(R.string.common_sendingRequest));
			progressDialog.show();
			final String userId = etUserID.getText().toString().trim();
			final String pass = etPass.getText().toString().trim();
			final LoginProcessCallback callback = this;
			AsyncUtils.execute(new Runnable() {
				public void run() {
					// With no current user yet, a User holding only the typed id as its email is
					// stored first; any error from that is ignored so the login request still goes
					// out.
					if (tuiController.getCurrentUser() == null) {
						User u = new User();
						u.setEmail(userId);
						try {
							tuiController.getAppController().updateCurrentUserData(u);
						} catch (Throwable th) {
						}
					}
					tuiController.getAppController().getCommonBookingManager().processUserLogin(callback, getContext(), userIdType, userId, pass, null, true);
				}
			});

		} else {
			setProcessingLogin(false);
		}
	}

	private void setProcessingLogin(boolean processingLogin) {
		this.processingLogin = processingLogin;
		btnLogin.setEnabled(!processingLogin);
	}

	/**
	 * Checks the id before the password and stops at the first empty one, so at most one field
	 * error and one toast appear per attempt.
	 */
	private boolean validateFields() {
		boolean ret = true;
		if (ValidationUtils.isEmpty(etUserID.getText().toString())) {
			ret = false;
			etUserID.setError(getString(R.string.signup_error_requiredField));
			tuiController.showToast(R.string.signup_error_requiredField, true, TakseeUIController.MSGTYPE_ERROR);
		}
		if (ret) {
			if (ValidationUtils.isEmpty(etPass.getText().toString())) {
				ret = false;
				etPass.setError(getString(R.string.signup_error_requiredField));
				tuiController.showToast(R.string.signup_error_requiredField, true, TakseeUIController.MSGTYPE_ERROR);
			}
		}
		return ret;
	}


	@Override
	public void onLoginOK(final User user) {
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				tuiController.getNavigationController().gotoHome();

				tuiController.getAppController().getCommonBookingManager().checkForPaymentDebt();
				boolean showLoginAlert = true;
				if (deepLinkData != null) {
					if (deepLinkData.isSignupAction()) {
						showLoginAlert = true;
						AsyncUtils.execute(new Runnable() {
							public void run() {
								tuiController.getAppController().getCommonBookingManager().onAfterDeeplinkLogin(getContext(), StdLoginScene2.this.deepLinkData);
							}
						});
					}

					else if (deepLinkData.isInviteAction()) {
						tuiController._processDLInviteAction(deepLinkData);
						showLoginAlert = false;
					}

				}
				if (showLoginAlert) {
					tuiController.showAlert(0, getString(R.string.login_ok, user.getName()), Toast.LENGTH_LONG,null);
				}
			}
		});
	}

	@Override
	public void onLoginError(final String errorMessage) {
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				setProcessingLogin(false);
				AlertDialog.Builder adb = DialogUtils.getAlertBuilder(tuiController.getActivity());
				adb.setIcon(R.drawable.ic_dialog_error);
				// An empty server message falls back to the generic bad-credentials text.
				if (StringUtils.isEmpty(errorMessage)) {
					adb.setMessage(R.string.login_error_badCredentials);
				} else {
					adb.setMessage(errorMessage);
				}
				adb.setPositiveButton(R.string.common_accept, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				adb.setNegativeButton(R.string.login_signupAction, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						tuiController.getNavigationController().goToSignUpStart(deepLinkData);
					}
				});
				adb.show();

			}
		});
	}

	// ####################################
	// ###### RECOVER PASSWORD PROCESS CALLBACK
	// ####################################
	@Override
	public void onRecoverPasswordOK() {
		// Posted to the UI thread because the booking manager calls back from the background
		// request.
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				tuiController.showAlert(R.string.login_title, getString(R.string.resetpass_passwordRecoverySentOK), Toast.LENGTH_LONG,null);
			}
		});
	}

	@Override
	public void onRecoverPasswordError(final String errorMessage) {
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				// The server message is shown as is, with no fallback text for an empty one.
				tuiController.showToast(errorMessage, true, TakseeUIController.MSGTYPE_ERROR);
			}
		});
	}

	// ####################################
	// ###### INavigateUpCapableScene / IBackCapableScene methods
	// ####################################

	@Override
	public boolean onBack() {
		// Returns false when there is no previous scene, leaving the back press for the caller to
		// handle.
		if (tuiController.isBackToPrevSceneAvailable()) {
			tuiController.backToPrevState();
			return true;
		}
		return false;
	}

	@Override
	public void onNavigateUp() {
		// Does nothing when there is no previous scene.
		if (tuiController.isBackToPrevSceneAvailable()) {
			tuiController.backToPrevState();
		}
	}

}
