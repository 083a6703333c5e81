/*
 * Runs the phone-verification step of onboarding. The user types a four-digit code into four
 * one-character boxes, or a code parsed from an SMS fills the boxes and submits them. If the user
 * is already validated, the constructor only sets a flag, and onSceneLoadCompleted then forwards
 * to login or email. Otherwise it requests a new code, unless the stored last-request timestamp is
 * under 90 s old, in which case it only restarts the countdown. A SceneRefresher thread, created
 * with a 1000 ms period, drives refresh to show the seconds left; _stopCountdown ends that thread
 * and shows the request-new-code link. Network calls run through AsyncUtils, and their callbacks
 * post UI work back with runOnUIThread.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.user.RequestSendAnonValidationCodeCallback;
import com.caldalio.umabase.controller.callbacks.user.ValidateAnonPhoneCodeCallback;
import com.caldalio.umabase.model.user.AnonPhoneValidationResult;
import com.caldalio.umabase.model.user.DeeplinkData;
import com.caldalio.umabase.model.user.RequestAnonPhoneCodeResult;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.IVerificationSMSScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.util.SceneRefresher;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.StringUtils;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.StringTokenizer;

public class ImbOnboardingValidatePhoneScene extends Scene implements IBackCapableScene, View.OnClickListener,
		RequestSendAnonValidationCodeCallback, IVerificationSMSScene, ValidateAnonPhoneCodeCallback {

	// ATTRS
	private static final long COUNTDOWN_TO_CALL_MS = 90000L;

	// INTERNAL ATTRS
	private volatile long lastCodeRequestTS;
	/**
	 * Set by _stopCountdown and cleared by _startCountdown, so "request new code" works only once a
	 * countdown has ended or been stopped.
	 */
	private volatile boolean canRequestNewCode;
	/**
	 * Non-null only between _startCountdown and _stopCountdown; the null check on refresherThread
	 * in _startCountdown stops a second call from spawning another thread.
	 */
	private SceneRefresher refresher;
	private Thread refresherThread;
	/**
	 * Set by pauseScene when a countdown was running, so that resumeScene knows a countdown may
	 * need restarting.
	 */
	private volatile boolean pausedRefresher = false;
	/**
	 * Set by close; it stops pauseScene and resumeScene from restarting the countdown and makes
	 * refresh stop it.
	 */
	private volatile boolean closing = false;

	// WIDGETS
	private final TextView txtCodeHint;
	private final ProgressBar progressBar;
	private final Button btnNext;

	/**
	 * Each box holds one digit, and _buildValCode joins them in order 1 to 4.
	 */
	private final EditText etCode1, etCode2, etCode3, etCode4;
	
	// TO RECEIVE DEEPLINK DATA FROM NAV
	private final DeeplinkData deeplinkData;


	// GOTOs
	private boolean onSceneLoadCompletedGotoLogin;
	/**
	 * Decided in the constructor but acted on only in onSceneLoadCompleted; when both are false
	 * the scene stays for code entry.
	 */
	private boolean onSceneLoadCompletedGotoEmail;

	public ImbOnboardingValidatePhoneScene(TakseeUIController tuiController, DeeplinkData deeplinkData) {
		super(tuiController, R.layout.scn_imbonboard_validatephone, 0, -1, 0, false, 16);
		
		this.deeplinkData = deeplinkData;
		
		progressBar = (ProgressBar) findViewById(R.id.imbonboard_valphone_progress);

		btnNext = (Button) findViewById(R.id.imbonboard_valphone_btn_next);
		btnNext.setOnClickListener(this);
		btnNext.setEnabled(false);

		findViewById(R.id.imbonboard_valphone_img_back).setOnClickListener(this);
		findViewById(R.id.imbonboard_valphone_txt_help).setOnClickListener(this);

		final User currentUser = tuiController.getCurrentUser();
		// Subtitle text is prefix, a space, then the number; it is empty when there is no current
		// user.
		final String prefixAndPhoneString = currentUser != null ? currentUser.getPhonePrefix() + " " + currentUser.getPhone() : "";
		((TextView) findViewById(R.id.imbonboard_valphone_txt_subtitle)).setText(getString(R.string.imb_onboard_valphone_subtitle, prefixAndPhoneString));

		txtCodeHint = (TextView) findViewById(R.id.imbonboard_valphone_txt_codehint);
		txtCodeHint.setOnClickListener(this);
		// INVISIBLE rather than GONE keeps the hint's space in the layout, so showing countdown
		// text later does not move the other views.
		txtCodeHint.setVisibility(View.INVISIBLE);

		// DIGITS
		etCode1 = (EditText) findViewById(R.id.imbonboard_valphone_txt_digit1);
		etCode2 = (EditText) findViewById(R.id.imbonboard_valphone_txt_digit2);
		etCode3 = (EditText) findViewById(R.id.imbonboard_valphone_txt_digit3);
		etCode4 = (EditText) findViewById(R.id.imbonboard_valphone_txt_digit4);

		etCode1.setText("");
		etCode2.setText("");
		etCode3.setText("");
		etCode4.setText("");

		// Each box moves focus to the next once it has text; the last gets null so it keeps focus,
		// and every watcher also re-checks whether Next can be enabled.
		etCode1.addTextChangedListener(new TransferFocusWatcher(etCode2));
		etCode2.addTextChangedListener(new TransferFocusWatcher(etCode3));
		etCode3.addTextChangedListener(new TransferFocusWatcher(etCode4));
		etCode4.addTextChangedListener(new TransferFocusWatcher(null));

		onSceneLoadCompletedGotoEmail = false;
		if (currentUser != null && currentUser.isValidated()) {
			if (currentUser.isTempIsLogin()) onSceneLoadCompletedGotoLogin = true;
			else onSceneLoadCompletedGotoEmail = true;
		} else {
			lastCodeRequestTS = tuiController.getUiConfigManager().getLastValidationCodeRequestTS();
			// Example: if the last request was 100 s ago, now exceeds ts + 90000, so a new code is
			// sent; if it was 30 s ago, only the countdown restarts, with about 60 s left.
			if (System.currentTimeMillis() > lastCodeRequestTS + COUNTDOWN_TO_CALL_MS)
				_processRequestSendValidationCode();
			else _startCountdown();
		}

	}

	@Override
	public void onSceneLoadCompleted() {
		if (onSceneLoadCompletedGotoLogin) {
			tuiController.getNavigationController()._gotoImbOnboardingLogin(deeplinkData);
			// Dropping this state from the nav stack means back from the next scene skips the
			// validation screen.
			tuiController.removeStateFromNavStack(TakseeUIController.STATE_IMB_ONBOARD_VALPHONE);
		} else if (onSceneLoadCompletedGotoEmail) {
			tuiController.getNavigationController()._gotoImbOnboardingEmail(deeplinkData);
			tuiController.removeStateFromNavStack(TakseeUIController.STATE_IMB_ONBOARD_VALPHONE);
		}
		else {
			// Open keyboard
			etCode1.requestFocus();
			tuiController.showSWKeyboard(etCode1, true);
		}
	}

	/**
	 * Shows progress and starts the SMS Retriever before sending. On a background thread it then
	 * records the request time both persistently and in lastCodeRequestTS, asks the booking
	 * manager to send the code, and finally starts the countdown on the UI thread. The result
	 * arrives through onSendAnonValidationCodeOk or onSendAnonValidationCodeError. Without a user,
	 * phone or prefix, no request is made.
	 */
	private void _processRequestSendValidationCode() {
		_showProgress();

		final User user = tuiController.getCurrentUser();

		// Start SMS Retriever
		_startSMSRetriever();

		if (user != null && user.getPhone() != null && user.getPhonePrefix() != null) {
			final ImbOnboardingValidatePhoneScene callback = this;
			AsyncUtils.execute(new Runnable() {
				@Override
				public void run() {
					// The timestamp is stored before the send call, so the 90 s window counts from
					// the request and not from its completion.
					tuiController.getUiConfigManager().setLastValidationCodeRequestTS();
					lastCodeRequestTS = System.currentTimeMillis();
					tuiController.getAppController().getCommonBookingManager()
							.processSendAnonPhoneValidationCode(getContext(), user.getPhonePrefix(), user.getPhone(), callback);

					tuiController.runOnUIThread(new Runnable() {
						@Override
						public void run() {
							// Runs after processSendAnonPhoneValidationCode returns, whether it
							// succeeded or not; an error sets lastCodeRequestTS to 0, and the next
							// refresh then stops this countdown.
							_startCountdown();
						}
					});
				}
			});
		}
	}

	private void _showProgress() {
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setIndeterminate(true);
	}

	private void _hideProgress() {
		progressBar.setIndeterminate(false);
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onClick(final View v) {
		// The keyboard is hidden on every click, whichever view was clicked.
		tuiController.hideSWKeyboard();

		if (v.getId() == R.id.imbonboard_valphone_btn_next) {
			_trackEvent("Onboarding_button_code_clic");
			_checkCode();
		}
		else if (v.getId() == R.id.imbonboard_valphone_img_back) onBack();
		else if (v.getId() == R.id.imbonboard_valphone_txt_codehint) {
			// Ignored while a countdown runs, because canRequestNewCode is false until
			// _stopCountdown.
			if (canRequestNewCode) _processRequestSendValidationCode();
		}
		else if (v.getId() == R.id.imbonboard_valphone_txt_help) {
			final String defaultSubject = getString(R.string.app_name);
			tuiController.openExtApp_ComposeSupportEmail(
					getString(R.string.imb_onboard_email_supportemailsubject, defaultSubject),
					getString(R.string.imb_onboard_email_supportemailbody));
		}
	}

	@Override
	public boolean onBack() {
		tuiController.hideSWKeyboard();
		tuiController.backToPrevState();
		// Returning true tells the caller that back was handled here.
		return true;
	}

	/**
	 * Disables Next and shows progress so the same code cannot be submitted twice while validation
	 * runs; the outcome comes through onAnonValidationCodeOk or onAnonValidationCodeError. The
	 * code length is not checked here, because Next is only enabled once the joined code is longer
	 * than 3 characters.
	 */
	private void _checkCode() {
		final String code = _buildValCode();
		final User user = tuiController.getCurrentUser();

		if (user != null && user.getPhone() != null && user.getPhonePrefix() != null) {
			btnNext.setEnabled(false);
			_showProgress();

			final String inputCode = code;
			final ValidateAnonPhoneCodeCallback callback = this;
			AsyncUtils.execute(new Runnable() {
				@Override
				public void run() {
					tuiController.getAppController().getCommonBookingManager()
							.processValidateAnonPhoneCode(getContext(), user.getPhonePrefix(), user.getPhone(), inputCode, callback);
				}
			});

		}
	}

	/**
	 * Both listeners ignore the outcome, so if the retriever fails to start, typing the code is
	 * the remaining way in.
	 */
	private void _startSMSRetriever() {
		// Get an instance of SmsRetrieverClient, used to start listening for a matching SMS message
		SmsRetrieverClient client = SmsRetriever.getClient(getContext());

		// Starts SmsRetriever, which waits for one matching SMS message
		Task<Void> task = client.startSmsRetriever();

		task.addOnSuccessListener(new OnSuccessListener<Void>() {
			@Override
			public void onSuccess(Void aVoid) {
				// Do nothing
			}
		});

		task.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				// Do nothing
			}
		});
	}

	private class TransferFocusWatcher implements TextWatcher {

		private View next;

		public TransferFocusWatcher(View next) {
			this.next = next;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Focus moves only when the box has text, so clearing a box leaves focus in it.
			if (s != null) {
				if (s.length() > 0) {
					if (this.next != null) this.next.requestFocus();
				}
			}

			_chechContinueStatus();
		}
	}

	/**
	 * Clears canRequestNewCode even when a thread already exists, so the link stays inactive for
	 * the whole countdown.
	 */
	private void _startCountdown() {
		canRequestNewCode = false;
		if (refresherThread == null) {
			refresher = new SceneRefresher(this, 1000L);
			refresherThread = new Thread(refresher, "Validate code scene refresher");
			refresherThread.start();
		}
	}

	/**
	 * Touches txtCodeHint, so it must run on the UI thread; refresh posts it with runOnUIThread.
	 * It can be called with no countdown running, and it still shows the link and allows a new
	 * request.
	 */
	private void _stopCountdown() {
		if (refresherThread != null) {
			refresher.stop();
			try {
				refresherThread.interrupt();
			} catch (Exception e) {
			}
			refresher = null;
			refresherThread = null;
		}

		// Show "request new code" button
		txtCodeHint.setVisibility(View.VISIBLE);
		txtCodeHint.setText(R.string.imb_onboard_valphone_requestnewcode);

		canRequestNewCode = true;
	}

	@Override
	public void close() {
		super.close();
		closing = true;
		_stopCountdown();
	}

	@Override
	public void pauseScene() {
		tuiController.hideSWKeyboard();
		// The pause is recorded before the countdown is stopped, since _stopCountdown clears
		// refresherThread.
		if (refresherThread != null && !closing) pausedRefresher = true;
		_stopCountdown();
	}

	@Override
	public void resumeScene()
	{
		if (pausedRefresher && !closing) {
			lastCodeRequestTS = tuiController.getUiConfigManager().getLastValidationCodeRequestTS();
			// Restarts only while the stored request is positive and still within 90 s; otherwise
			// the request-new-code link shown by pauseScene stays.
			if (lastCodeRequestTS > 0 && (lastCodeRequestTS + COUNTDOWN_TO_CALL_MS > System.currentTimeMillis())) {
				_startCountdown();
			}
		}
	}

	@Override
	public void refresh() {
		// Runs on the refresher thread, so every widget change is posted to the UI thread.
		final long nowTs = System.currentTimeMillis();
		if (closing || lastCodeRequestTS <= 0 || (lastCodeRequestTS + COUNTDOWN_TO_CALL_MS <= nowTs)) {
			tuiController.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					_stopCountdown();
				}
			});
		}
		else {
			// Example: 45500 ms after the request, (90000 - 45500) / 1000 = 44, because integer
			// division truncates toward zero.
			final long totalSecondsLeft = (lastCodeRequestTS + COUNTDOWN_TO_CALL_MS - nowTs) / 1000;

			// Under one second left counts as expired.
			if (totalSecondsLeft < 1) {
				tuiController.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						_stopCountdown();
					}
				});
			}
			else {
				// The hint string is formatted on the refresher thread; only the widget update is
				// posted.
				final String hint = getString(R.string.imb_onboard_valphone_hint, totalSecondsLeft);
				tuiController.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						txtCodeHint.setVisibility(View.VISIBLE);
						txtCodeHint.setText(hint);
					}
				});
			}
		}
	}

	@Override
	public void onSendAnonValidationCodeOk(final RequestAnonPhoneCodeResult validationResult) {
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				_hideProgress();
				if (validationResult != null) {
					if (Debug.DEBUG && Debug.showCrashes() && validationResult.getValidationCode() != null)
						tuiController.showToast("is PRE! Code: " + validationResult.getValidationCode(), true, TakseeUIController.MSGTYPE_INFO_NEUTRAL);
					else tuiController.showToast(R.string.signup_msg_validationCodeSentOK, true, TakseeUIController.MSGTYPE_INFO_OK);
				}
			}
		});
	}

	@Override
	public void onSendAnonValidationCodeError(final String errorMsg, final String codeConnectionRefused, final String idError) {
		AsyncUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Resetting the stored timestamp lets the next scene creation send a new code
					// right away; errors here are swallowed.
					tuiController.getUiConfigManager().resetLastValidationCodeRequestTS();
				}
				catch (Throwable t) {
				}
			}
		});

		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				_hideProgress();
				// Zero makes the next refresh stop the countdown and offer a new request at once.
				lastCodeRequestTS = 0;
				tuiController.showToast(errorMsg, true, TakseeUIController.MSGTYPE_ERROR);
			}
		});
	}

	@Override
	public void onAnonValidationCodeOk(final AnonPhoneValidationResult validationResult) {
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				_hideProgress();

				// Save current user as verified

				// Set flag as validated
				final User user = tuiController.getCurrentUser();
				// With no current user, only the progress bar is hidden: nothing is saved and
				// there is no navigation.
				if (user != null) {
					user.setValidated(true);

					// If an email is linked to the phone, continue as login
					user.setTempIsLogin(validationResult != null && StringUtils.isNoEmpty(validationResult.getUserEmail()));
					// The email is copied only when the validation result carried one, which is
					// also what routes the user to login.
					if (user.isTempIsLogin()) user.setEmail(validationResult.getUserEmail());
					AsyncUtils.execute(new Runnable() {
						@Override
						public void run() {
							// Update current user data
							try {
								// Saved on a background thread with errors swallowed, so
								// navigation goes ahead even if saving fails.
								tuiController.getAppController().updateCurrentUserData(user);
							}
							catch (Throwable th) {}
						}
					});

					// GOTO next scene
					if (validationResult != null && StringUtils.isNoEmpty(validationResult.getUserEmail())) {
						tuiController.getNavigationController()._gotoImbOnboardingLogin(deeplinkData);
					}
					else {
						tuiController.getNavigationController()._gotoImbOnboardingEmail(deeplinkData);
					}

					// Remove from stack (dont need to back from intermediate scenes)
					tuiController.removeStateFromNavStack(TakseeUIController.STATE_IMB_ONBOARD_VALPHONE);
				}
			}
		});
	}

	@Override
	public void onAnonValidationCodeError(final String errorMessage, final String idError, final String id1, final String id2) {
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				_hideProgress();
				// Re-enables Next from the current box contents, since _checkCode disabled it
				// before the request.
				_chechContinueStatus();
				tuiController.showToast(errorMessage, true, TakseeUIController.MSGTYPE_ERROR);
			}
		});
	}

	private void _chechContinueStatus() {
		String code = _buildValCode();
		// Enabled once the joined code has more than 3 characters, for example all four boxes
		// holding one digit each.
		btnNext.setEnabled(code.length() > 3);
		if (btnNext.isEnabled()) tuiController.hideSWKeyboard();
	}

	private String _buildValCode() {
		return etCode1.getText().toString() + etCode2.getText().toString() + etCode3.getText().toString() + etCode4.getText().toString();
	}

	@Override
	public void onVerificationSMSReceived(String smsStringContent) {
		if (smsStringContent != null) {
			String code = parseCodeInSMS(smsStringContent);
			// parseCodeInSMS only returns four-digit tokens, so the four substrings are in range.
			// Setting each box fires its watcher, which enables Next, and performClick then
			// submits through _checkCode.
			if (code != null) {
				// Assign code to boxes
				etCode1.setText(code.substring(0,1));
				etCode2.setText(code.substring(1,2));
				etCode3.setText(code.substring(2,3));
				etCode4.setText(code.substring(3,4));

				// Do check and continue
				btnNext.performClick();
			}
		}
	}

	/**
	 * Splits on spaces, tabs and line breaks and returns the first token that is exactly four
	 * digits, or null if there is none. Example: "Code 1234 valid" gives "1234", but "1234." is
	 * five characters long and is skipped.
	 */
	private static String parseCodeInSMS(String smsStringContent) {
		StringTokenizer st = new StringTokenizer(smsStringContent, " \n\r\t", false);

		String code = null;
		while (code == null && st.hasMoreTokens()) {
			String token = st.nextToken();
			if (token.length() == 4 && isAllNumeric(token)) code = token;
		}

		return code;
	}

	/**
	 * Stops at the first non-digit character. An empty string returns true, and Character.isDigit
	 * also accepts non-ASCII Unicode digits.
	 */
	private static boolean isAllNumeric(String string) {
		int sz = string.length();
		boolean result = true;
		for (int i = 0; result && i < sz; i++) {
			result = Character.isDigit(string.charAt(i));
		}
		return result;
	}
}
