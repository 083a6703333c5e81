/*
 * Sends authenticated HTTP requests to a JSON API, turns the parsed response wrapper beans into an
 * error string or a typed result, and maps response beans onto app model objects. The
 * processAPICall methods call _processRequest. That method reads the auth token kept by the
 * controller's booking manager, or fetches one first through processAPIAuth. The five-argument
 * _processRequest opens the connection, sets the headers, checks the certificate pin and writes
 * the body. _processResponse then parses the reply by status code, and a 401 triggers one
 * re-authentication and retry, or a user logout. init must run before any request, because the
 * controller, app version and device id it sets are used on every call.
 */
package com.caldalio.umabase.apiclient.impl.t;

import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;

import com.caldalio.umabase.R;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.APIAuthResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ResponseMetaBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.SimpleResponseBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ValidateWalletPaymentResultBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.BBModifierBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.BBValueDependencyBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.BookingBreakBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.CarouselPageBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.MobilityActionConfirmationBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.MobilityServiceActionBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.MobilityServiceNotificationBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.UserProfileRequirementBean;
import com.caldalio.umabase.apiclient.impl.t.exceptions.InvalidAPITokenException;
import com.caldalio.umabase.apiclient.impl.t.processors.GetErrorResponseProcessor;
import com.caldalio.umabase.apiclient.impl.t.processors.GetObjectResponseProcessor;
import com.caldalio.umabase.apiclient.impl.t.responseparsers.DefaultResponseBeanParser;
import com.caldalio.umabase.apiclient.impl.t.responseparsers.ITResponseBeanParser;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.controller.callbacks.user.ValidateWalletPaymentCallback;
import com.caldalio.umabase.model.shared.MobilityServiceAction;
import com.caldalio.umabase.model.shared.MobilityServiceActionConfirmation;
import com.caldalio.umabase.model.shared.MobilityServiceNotification;
import com.caldalio.umabase.model.user.BBModifier;
import com.caldalio.umabase.model.user.BBValueDependency;
import com.caldalio.umabase.model.user.BookingBreak;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.model.user.UserProfileRequirement;
import com.caldalio.umabase.model.util.CarouselPage;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.NetUtils;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.net.GetObjectResult;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

public abstract class TBaseAPIClient {

	protected final static int APP_ENTRY_CHANNEL = 12;

	/**
	 * Set only by init; every request path dereferences it, so a request made before init fails
	 * with a NullPointerException.
	 */
	protected volatile AppController controller;

	/**
	 * Loaded lazily by getWhiteLabel from a string resource and then cached for the life of the
	 * instance.
	 */
	private volatile String whitelabel;
	private volatile String appVersion;
	private volatile String deviceId;
	/**
	 * Built once by _getAPIAuthURI and reused by every auth request.
	 */
	private String apiAuthURI;

	/**
	 * These header names and values are sent on every real network request, next to the
	 * Authorization, content-type and language headers.
	 */
	private static final String API_LEVEL = "8";
	private static final String VALUE_OS = "android";
	private static final String HEADER_OS = "device-os";
	private static final String HEADER_APP_VERSION = "app-version";
	private static final String HEADER_DEVICEID = "deviceId";
	private static final String HEADER_APILEVEL = "APILevel";

	/**
	 * Holds the elapsedRealtime of the last successful auth and is updated only on success;
	 * processAPIAuth skips any attempt within 800 ms of it.
	 */
	private volatile long lastApiAuthRequestTS = 0;
	/**
	 * Static, so auth requests are serialized across every client instance in the process, even
	 * though the throttle timestamp belongs to each instance.
	 */
	private static final Object apiAuthLock = new Object();

	// Certificate pinning
	private final static String WILDCARD_CALLCENTER_CAB = "D2:52:A4:E8:AE:A2:63:80:B9:99:C5:3F:B1:43:47:BE:28:41:1F:41:6C:3A:16:EC:C6:0A:09:08:86:F8:00:87";
	private final static String WILDCARD_SPARTAN_CAB = "66:9C:C2:3D:22:D6:AF:4D:BF:B5:A0:37:D8:6A:4A:13:88:F4:30:03:2A:68:5B:FD:50:7D:87:65:7A:27:06:06";
	private final static String WILDCARD_SPARTAN_CAB_DIC22 = "C0:DE:AC:6A:E2:40:97:B0:AC:64:41:4C:04:60:B2:E0:E2:77:86:FE:3F:08:25:74:07:90:5E:A9:93:DE:B7:0F";
	/**
	 * Certificate fingerprints accepted by NetUtils.validatePinning on HTTPS connections; filled
	 * once in the static block below.
	 */
	private final static Set<String> VALID_CERT_HASHES = new HashSet<>();
	static {
		VALID_CERT_HASHES.add(WILDCARD_CALLCENTER_CAB);
		VALID_CERT_HASHES.add(WILDCARD_SPARTAN_CAB);
		VALID_CERT_HASHES.add(WILDCARD_SPARTAN_CAB_DIC22);
	}

	/**
	 * When true, the pin check is skipped; it starts false and this class never assigns it, so
	 * each HTTPS request that does not bypass pinning is checked.
	 */
	private static volatile boolean certificatePinValidated = false;

	/**
	 * Must be called once before any request; the app version name and the ANDROID_ID read here
	 * are sent as headers on every connection.
	 */
	public void init(AppController controller) {
		this.controller = controller;
		appVersion = Debug.getAppVersionName(this.controller.getContext());
		deviceId = Settings.Secure.getString(this.controller.getContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * Treats 404 as an error and does not single out 204.
	 */
	protected boolean processMeta(ResponseMetaBean meta, HashMap<String, String> result) {
		return processMeta(meta, result, false);
	}

	/**
	 * Does not single out 204.
	 */
	protected boolean processMeta(ResponseMetaBean meta, HashMap<String, String> result, boolean ignore404) {
		return processMeta(meta, result, ignore404, false);
	}

	/**
	 * A null meta is treated as success and writes nothing to result. Otherwise the "Response"
	 * entry gets "[SUCCESS]", the server's errorDetail, or "[ERROR]-No detail". For example, code
	 * 404 with ignore404 logs a warning, returns true and leaves result untouched. Code 500 with
	 * an errorDetail stores that detail, reports it to usage analytics and returns false.
	 */
	protected boolean processMeta(ResponseMetaBean meta, HashMap<String, String> result, boolean ignore404,
			boolean ignore204) {
		boolean metaOk = true;
		if (meta != null) {
			// With ignore204 set, a 204 takes the error branch even though it is in the 2xx range.
			if (meta.code < 200 || meta.code >= 300 || (ignore204 && meta.code == 204)) {
				if (ignore404 && meta.code == 404) {
					Debug.w("Response code 404 (ignored as error)");
				} else {
					Debug.e("Response error:" + meta);
					if (meta.errorDetail != null) {
						result.put("Response", meta.errorDetail);

						// Track the Error Detail in usage analytics
						controller.trackUsageEvent("Alert_Meta", "Error", meta.errorDetail);
					} else {
						result.put("Response", "[ERROR]-No detail");
					}
					metaOk = false;
				}
			} else {
				result.put("Response", "[SUCCESS]");
			}
		}
		return metaOk;
	}

	/**
	 * The caller name at stack position 2 is the method that called this overload; it is used only
	 * to label log messages. No options are passed, so 404s count as errors.
	 */
	public <RES, WRAP extends SimpleResponseBean> GetObjectResult<RES> processAPICallWithObjectResult(Context context,
			TRequest request, GetObjectResponseProcessor<WRAP, RES> processor) throws Exception {

		return processAPICallWithObjectResult(context, request, _getCallerMethodName(2, false), processor, null);
	}

	/**
	 * Handles three outcomes. With no response object, the error becomes the "no response" string.
	 * When the meta check fails, the processor may claim the error by returning true; if it does
	 * not, the error becomes meta.errorMessage or the generic server error. On success the
	 * processor fills the result. Any exception is recorded and then rethrown, so the caller gets
	 * either a result carrying an error string or an exception.
	 */
	@SuppressWarnings("unchecked")
	public <RES, WRAP extends SimpleResponseBean> GetObjectResult<RES> processAPICallWithObjectResult(Context context,
			TRequest request, String callerMethodName, GetObjectResponseProcessor<WRAP, RES> processor,
			TRequestOptions options) throws Exception {

		String error = null;
		HashMap<String, String> logResult = new HashMap<>(1);
		GetObjectResult<RES> result = new GetObjectResult<>();
		// Position 2 from here is the caller of this method, since no wrapping overload sits in
		// between.
		if (callerMethodName == null) {
			callerMethodName = _getCallerMethodName(2, false);
		}
		Exception fatal = null;
		try {
			// EXECUTE THE REQUEST !!!
			Object obj = _processRequest(request, logResult);
			if (obj == null) {
				Debug.e(callerMethodName + ": No response");
				error = context.getString(R.string.tbooking_error_noResponseTryLater);
			} else {
				// The cast is unchecked and erased to SimpleResponseBean, so a parser that yields
				// another type fails here with a ClassCastException. The catch below records it
				// and rethrows it.
				WRAP wrapper = (WRAP) obj;
				if (!processMeta(wrapper.meta, logResult, options == null ? false : options.isIgnore404s())) {
					if (!processor.processResponseMetaCodeError(wrapper, result)) {
						Debug.e(callerMethodName + ": Response contains no data: " + wrapper);
						logResult.put("Response", "[Error]-JSON-No data");
						error = context.getString(R.string.tbooking_error_serverError);
						// A non-empty errorMessage from the server replaces the localized generic
						// message.
						if (wrapper != null && wrapper.meta != null && StringUtils.isNoEmpty(wrapper.meta.errorMessage)) {
							error = wrapper.meta.errorMessage;
						}
					}
				} else {
					processor.processResponseOk(wrapper, result);
				}
			}
		} catch (Exception e) {
			fatal = e;
			logResult.put("Response", "[Error]-Internal req error-" + e.getMessage());

			error = context.getString(R.string.tbooking_error_serverError);
		}

		// The error is set before the rethrow below, but after an exception the result object
		// never reaches the caller.
		result.setError(error);

		if (fatal != null) {
			throw fatal;
		}

		return result;
	}

	/**
	 * Frame 0 is this method and frame 1 its caller, so position 2 names the caller's caller, for
	 * example "SomeClient.getTrips". It returns "" when the stack is shorter than stackPosition +
	 * 1.
	 */
	private String _getCallerMethodName(int stackPosition, boolean fullClass) {
		String name = "";
		StackTraceElement[] stack = new Exception().getStackTrace();
		if (stack != null && stack.length > stackPosition) {
			StackTraceElement ste = new Exception().getStackTrace()[stackPosition];
			name = _formatClassName(ste.getClassName(), fullClass) + "." + ste.getMethodName();
		}
		return name;
	}

	/**
	 * Without fullClass, only the last dot-separated token is kept: "com.a.b.Client" becomes
	 * "Client". A class name with no tokens yields null.
	 */
	private static String _formatClassName(String className, boolean fullClass) {
		String name = className;
		if (!fullClass) {
			StringTokenizer tk = new StringTokenizer(className, ".", false);
			name = null;
			while (tk.hasMoreTokens()) {
				name = tk.nextToken();
			}
		}
		return name;
	}

	/**
	 * Variant for calls whose only outcome is an error message; it takes its caller name from the
	 * stack the same way as the object-result overload.
	 */
	@SuppressWarnings("unchecked")
	public <WRAP extends SimpleResponseBean> String processAPICallWithErrorResult(Context context, TRequest request,
			GetErrorResponseProcessor<WRAP> processor) throws Exception {

		return processAPICallWithErrorResult(context, request, _getCallerMethodName(2, false), processor, null);
	}

	/**
	 * Returns null on success unless the processor returns an error text. The processor may be
	 * null: success then returns null, and a meta error returns meta.errorMessage or the generic
	 * server error. Exceptions are rethrown as in the object-result variant.
	 */
	@SuppressWarnings("unchecked")
	public <WRAP extends SimpleResponseBean> String processAPICallWithErrorResult(Context context, TRequest request,
			String callerMethodName, GetErrorResponseProcessor<WRAP> processor, TRequestOptions options)
			throws Exception {
		String error = null;
		HashMap<String, String> logResult = new HashMap<>(1);
		Exception fatal = null;
		try {
			if (callerMethodName == null) {
				callerMethodName = _getCallerMethodName(2, false);
			}
			Object obj = _processRequest(request, logResult);
			if (obj == null) {
				Debug.e(callerMethodName + ": No response");
				error = context.getString(R.string.tbooking_error_noResponseTryLater);
			} else {
				WRAP wrapper = (WRAP) obj;
				// 404s are ignored only when options are given and ask for it.
				boolean noErrorCode = processMeta(wrapper.meta, logResult, options != null && options.isIgnore404s());
				if (noErrorCode) {
					if (processor != null) {
						error = processor.processResponse(wrapper);
					}
				} else {
					// The processor gets the first chance to handle a meta error; when it returns
					// true, error stays null and the call counts as handled.
					if ((processor == null || !processor.processResponseMetaCodeError(wrapper))) {
						Debug.e(callerMethodName + ": Response contains no data: " + wrapper);
						logResult.put("Response", "[Error]-JSON-No data");
						error = context.getString(R.string.tbooking_error_serverError);
						if (wrapper != null && wrapper.meta != null && StringUtils.isNoEmpty(wrapper.meta.errorMessage)) {
							error = wrapper.meta.errorMessage;
						}
					}
				}
			}
		} catch (Exception e) {
			fatal = e;
			logResult.put("Response", "[Error]-Internal req error-" + e.getMessage());

			error = context.getString(R.string.tbooking_error_serverError);
		}

		if (fatal != null) {
			throw fatal;
		}

		return error;
	}

	/**
	 * Synchronized lazy load; the first context passed in decides the cached value.
	 */
	protected synchronized String getWhiteLabel(Context context) {
		if (whitelabel == null) {
			whitelabel = context.getString(R.string.tBookingClient_whitelabel);
		}
		return whitelabel;
	}

	/**
	 * Refresh Auth token
	 * 
	 * @param user
	 * @param context
	 * @param username
	 *            user email address
	 * @param password
	 *            unencrypted password
	 * @return error message, or null if no error
	 */
	private String processAPIAuth(User user, Context context, String username, String password) {

		// The whole attempt runs under the shared static lock, so concurrent 401 handlers queue
		// here. A thread that enters within 800 ms of a success makes no request, returns null and
		// then reads the token the first thread stored.
		synchronized (apiAuthLock) {
			String error = null;
			long now = SystemClock.elapsedRealtime();
			// For example, after a success at 10,000 ms, a call at 10,500 ms is skipped and
			// returns null, and a call at 10,801 ms proceeds. Failed attempts leave the timestamp
			// unchanged, so they are never throttled.
			if (now > lastApiAuthRequestTS + 800) // Try login only every 800 ms
			{
				try {
					// HTTP Basic credentials: "user:password" is encoded as UTF-8 and then as
					// Base64 without line breaks.
					String tmpauth = username + ":" + password;
					String base64encoded = base64(tmpauth);
					if (base64encoded != null) {
						base64encoded = base64encoded.trim();
					}
					// A POST with no body to the cached auth URI, parsed as an auth response
					// wrapper.
					TRequest request = TRequest.newPostRequest(_getAPIAuthURI(context), null,
							new DefaultResponseBeanParser(APIAuthResponseWrapperBean.class));
					// Overridden headers are applied after the defaults, so this Basic header
					// replaces any Token Authorization header.
					request.overrideHeader("Authorization", "Basic " + base64encoded);
					// Passing a null token with retry false sends no Token header and prevents
					// recursion into auth. A 401 here therefore reaches the logout branch of
					// _processRequest.
					Object obj = _processRequest(request, new HashMap<String, String>(1), null, false);
					if (obj == null) {
						Debug.e("TBookingClient.processAPIAuth: No response");
						error = context.getString(R.string.tbooking_error_noResponseTryLater);
					} else if (obj instanceof APIAuthResponseWrapperBean) {
						APIAuthResponseWrapperBean wrapper = (APIAuthResponseWrapperBean) obj;
						boolean noErrorCode = processMeta(wrapper.meta, new HashMap<String, String>(1));
						// A failed meta, or a missing response or token, is reported as a bad
						// login.
						if (!noErrorCode || wrapper == null || wrapper.response == null || wrapper.response.token == null) {
							Debug.e("TBookingClient.processAPIAuth: Response contains no user data: " + wrapper);
							error = context.getString(R.string.tbooking_error_badLogin);
						} else {
							// Auth token found!
							controller.getCommonBookingManager().storeCurrentUserAPIAuthToken(wrapper.response.token);
							try {
								// wait releases apiAuthLock for up to 100 ms, so another thread
								// can enter the lock during this pause; it will see the timestamp
								// not yet updated.
								apiAuthLock.wait(100);
							} catch (Exception e) {
							} // Wait a little before the login finishes
							lastApiAuthRequestTS = SystemClock.elapsedRealtime();
						}
					} else {
						Debug.e("TBookingClient.processAPIAuth: Unexpected response structure: " + obj);
						error = context.getString(R.string.tbooking_error_serverError);
					}
				} catch (Exception e) {
					// An exception leaves error null, so the method then reports no error; the
					// callers in this class check the stored token rather than this return value.
					Debug.e("Error refreshing auth token", e);
				}
			}
			return error;
		}
	}

	/**
	 * Returns null only if UTF-8 is unsupported.
	 */
	private String base64(String string) {
		String base64encoded = null;
		try {
			base64encoded = Base64.encodeToString(string.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
		}
		return base64encoded;
	}

	/**
	 * The auth path resource is used as a format string: the white label is substituted into it
	 * after it is joined to the base URI. The result is cached, so later resource changes are not
	 * seen.
	 */
	private synchronized String _getAPIAuthURI(Context context) {
		if (apiAuthURI == null) {
			String baseURI = context.getString(R.string.tBookingClient_login_baseURI);
			apiAuthURI = baseURI + context.getString(R.string.tBookingClient_apiAuthPath);
			apiAuthURI = String.format(apiAuthURI, getWhiteLabel(context));
		}
		return apiAuthURI;
	}

	/**
	 * Authenticates with the given credentials only when no token is stored, and returns null
	 * without a request if there is still no token. The request runs with retry enabled, so a
	 * later 401 re-authenticates with the current user's stored credentials, not these.
	 */
	public Object _processRequest(TRequest request, HashMap<String, String> result, String username, String password) {
		String authToken = controller.getCommonBookingManager().getCurrentUserAPIAuthToken();
		if (authToken == null) {
			User user = controller.getCurrentUser();
			processAPIAuth(user, controller.getContext(), username, password);
			authToken = controller.getCommonBookingManager().getCurrentUserAPIAuthToken();
		}
		if (authToken == null) {
			return null;
		} else {
			return _processRequest(request, result, authToken, true);
		}
	}

	/**
	 * Authenticates with the current user's email and stored password when no token exists. With
	 * no user or no email, no auth is attempted and null is returned.
	 */
	public Object _processRequest(TRequest request, HashMap<String, String> result) {
		String authToken = controller.getCommonBookingManager().getCurrentUserAPIAuthToken();
		if (authToken == null) {
			User user = controller.getCurrentUser();
			if (user != null && user.getEmail() != null) {
				processAPIAuth(user, controller.getContext(), user.getEmail(),
						controller.getCommonBookingManager()._getCurrentUserPassword());
				authToken = controller.getCommonBookingManager().getCurrentUserAPIAuthToken();
			}
		}
		if (authToken == null) {
			return null;
		} else {
			return _processRequest(request, result, authToken, true);
		}
	}

	/**
	 * Uses the caller's token as is, with no re-auth on a 401, so a 401 here leads straight to
	 * logout.
	 */
	public Object _processRequest(TRequest request, HashMap<String, String> result, String token) {
		if (token == null) {
			return null;
		} else {
			return _processRequest(request, result, token, false);
		}
	}

	/**
	 * A valid token is one or more letters, digits or hyphens; anything else counts as corrupt.
	 */
	private static final Pattern TOKEN_PATTERN = Pattern.compile("^[0-9a-zA-Z-]+$");

	/**
	 * Network failures are reported to the controller by default.
	 */
	public Object _processRequest(TRequest request, HashMap<String, String> result, String token, boolean retry) {
		return _processRequest(request, result, token, retry, true);
	}

	/**
	 * Returns the parsed bean, or null on any failure. Exceptions are caught, logged and written
	 * to result["Response"], and the connection is always disconnected. When the request carries a
	 * debug response, no connection is made and that text is parsed directly, skipping headers and
	 * pinning.
	 */
	public Object _processRequest(TRequest request, HashMap<String, String> result, String token, boolean retry,
								  boolean connectionNetError) {
		Object obj = null;
		HttpURLConnection conn = null;
		try {
			// The payload is wrapped at 3600 characters and logged one line at a time.
			if (Debug.showCrashes()) {
				Debug.d("TBaseBookingClient._processRequest:"
						+ " METHOD="
						+ request.getMethod()
						+ " URL=[" + request.getURL() + "]");
				if (request.getRequestBody() != null) {
					String bodyStr = new String(request.getRequestBody(), "utf-8");
					bodyStr = StringUtils.wrapLinesHard(bodyStr, 3600);
					StringTokenizer st = new StringTokenizer(bodyStr, "\n", false);
					while (st.hasMoreTokens()) {
						Debug.d("TBaseBookingClient._processRequest: PAYLOAD=: " + st.nextToken());
					}
				}
			}
			boolean error = false;
			if (request.getDebugResponse() == null) {
				conn = (HttpURLConnection) new URL(request.getURL()).openConnection();
				conn.setRequestMethod(request.getMethod());

				// Check token
				if (_isCorruptToken(token)) {
					// Only the length is reported, never the token itself. The request then goes
					// out without an Authorization header, which typically draws a 401 and the
					// re-auth path below.
					controller.trackErrorEvent("bad token", "length=" + token.length());
					token = null;
				}

				if (token != null) {
					conn.setRequestProperty("Authorization", "Token " + token);
				}
				conn.setRequestProperty("Content-Type", "application/json");
				conn.setRequestProperty("Accept-Language", _getRequestLocaleName());
				conn.setRequestProperty(HEADER_APILEVEL, API_LEVEL);
				conn.setRequestProperty(HEADER_OS, VALUE_OS);
				conn.setRequestProperty(HEADER_APP_VERSION, appVersion);
				conn.setRequestProperty(HEADER_DEVICEID, deviceId);
				conn.setRequestProperty("Content-Encoding", "UTF-8");
				// Preparation happens on every connection, so a retry after a 401 sends the body and
				// overridden headers again. Overridden headers are applied after the defaults above,
				// so an override such as the Basic Authorization replaces the Token header.
				{
					request.setPrepared();
					HashMap<String, String> overridenHeaders = request.getOverridenHeaders();
					if (overridenHeaders != null && overridenHeaders.size() > 0) {
						for (Map.Entry<String, String> header : overridenHeaders.entrySet()) {
							conn.setRequestProperty(header.getKey(), header.getValue());
						}
					}
					if (request.getRequestBody() != null) {
						conn.setDoOutput(true);
						// A chunk length of 0 selects the default chunk size, so the body is
						// streamed without a Content-Length header.
						conn.setChunkedStreamingMode(0);
						conn.connect();
						// Pinning is checked after connect, once the server certificate is
						// available, and before the body is written.
						if (!request.isBypassCertPinningCheck()) {
							if (!certificatePinValidated && conn instanceof HttpsURLConnection) {
								NetUtils.validatePinning((HttpsURLConnection) conn, VALID_CERT_HASHES);
							}
						}
						BufferedOutputStream bos = new BufferedOutputStream(conn.getOutputStream());
						bos.write(request.getRequestBody());
						bos.flush();
					} else {
						conn.connect();
						if (!request.isBypassCertPinningCheck()) {
							if (!certificatePinValidated && conn instanceof HttpsURLConnection) {
								NetUtils.validatePinning((HttpsURLConnection) conn, VALID_CERT_HASHES);
							}
						}
					}
				}
			}

			// Read and process the response to a JSON bean
			try {
				// onNetworkOk is called even when parsing yields null, because the server did
				// answer.
				obj = _processResponse(conn, request.getBeanParser(), result, request.getDebugResponse());
				controller.onNetworkOk();
			} catch (InvalidAPITokenException iate) {
				controller.onNetworkOk();

				error = true;

				// Re-authenticates with the current user's credentials and retries only when a
				// different token comes back. The nested call has retry false, so there is at most
				// one retry. For example, if the auth attempt is throttled within 800 ms and the
				// stored token is unchanged, no retry happens and the user is logged out.
				if (retry) {
					// Invalid token: try to renew it before logging the user out
					User user = controller.getCurrentUser();
					if (user != null) {
						processAPIAuth(user, controller.getContext(), user.getEmail(),
								controller.getCommonBookingManager()._getCurrentUserPassword());

						String authToken = controller.getCommonBookingManager().getCurrentUserAPIAuthToken();
						if (authToken != null && !authToken.equals(token)) {
							obj = _processRequest(request, result, authToken, false);
							error = false;
						}
					}
				}
				// Reached when retry is off, when there is no current user, or when re-auth
				// produced no new token.
				if (error) {
					controller.processUserLogout();
				}
			}

		} catch (Exception e) {
			// Callers that pass false keep failures out of the controller's network state.
			if (connectionNetError) {
				controller.onNetworkError();
			}
			Debug.e("TBookingClient: Error executing request", e);
			result.put("Response", "[ERROR]-Error: " + e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return obj;
	}

	/**
	 * Null and empty tokens are not flagged; only a non-empty token with a character outside
	 * TOKEN_PATTERN is.
	 */
	private boolean _isCorruptToken(String token) {
		boolean corrupt = false;
		if (token != null && token.length() > 0) {
			corrupt = !TOKEN_PATTERN.matcher(token).matches();
		}
		return corrupt;
	}

	/**
	 * Sends only the language code, for example "es" for a Spanish locale, with "en" when no
	 * default locale is available.
	 */
	private String _getRequestLocaleName() {
		Locale locale = Locale.getDefault();
		if (locale == null) {
			return "en";
		} else {
			return locale.getLanguage();
		}
	}

	/**
	 * A failure to read the status code leaves rc at 0, which falls into the bad-code branch with
	 * the exception text. For example, a 500 records "[ERROR]-Bad response code: 500 Err: null". A
	 * 2xx body that fails to parse is logged, and null is returned. Only a 401 escapes, as
	 * InvalidAPITokenException.
	 */
	private Object _processResponse(HttpURLConnection conn, ITResponseBeanParser p,
			HashMap<String, String> result, String debugResponse) throws InvalidAPITokenException {
		Object obj = null;
		if (debugResponse != null) {
			try {
				obj = p.parseObject(debugResponse);
			} catch (Throwable t) {
				Debug.e("TBookingClient: Error parsing dummy debug response", t);
			}
		} else if (conn == null) {
			Debug.e("TBookingClient: No response");
		} else {
			int rc = 0;
			String ex = null;
			try {
				rc = conn.getResponseCode();
			} catch (Exception e) {
				ex = e.getClass().getName() + " - " + e.getMessage();
				Debug.e("TBookingClient: Error reading response code", e);
			}
			if (rc >= 200 && rc < 300) {
				// Success!
				try {
					obj = p.parseObject(new BufferedInputStream(conn.getInputStream()));
				} catch (Throwable t) {
					Debug.e("TBookingClient: Error parsing JSON response", t);
					result.put("Response", "[ERROR]-Error parsing response: " + t.getMessage());
				}
			} else if (rc == 401) {
				throw new InvalidAPITokenException();
			} else {
				Debug.e("TBookingClient: Bad response code: " + rc);
				result.put("Response", "[ERROR]-Bad response code: " + rc + " Err: " + ex);
			}
		}
		return obj;
	}

	/**
	 * A null or empty input gives null. Each element must be non-null. mandatory maps to true only
	 * when it equals 1.
	 */
	protected static BookingBreak[] _buildBookingBreaks(BookingBreakBean[] bbBeans) {
		if (bbBeans == null || bbBeans.length == 0) {
			return null;
		} else {
			BookingBreak[] bbs = new BookingBreak[bbBeans.length];
			for (int i = 0; i < bbBeans.length; i++) {
				BookingBreakBean bb = bbBeans[i];
				BookingBreak bookingBreak = new BookingBreak(bb.id, bb.title);
				bookingBreak.setMandatory(bb.mandatory == 1);
				bookingBreak.setOrder(bb.order);

				bookingBreak.setValuesList(bb.list);
				bookingBreak.setRegex(bb.regex);
				bookingBreak.setNotes(bb.note);
				bookingBreak.setDefaultValue(bb.defaultValue);
				bookingBreak.setSuggestions(bb.suggestions);
				bookingBreak.setFilter(bb.filter);
				bookingBreak.setValueDependencies(_buildBBValueDependencies(bb.valueDependencies));

				bookingBreak.setIdBookingBreakConfig(bb.idBookingBreakConfig);

				// Process type
				if ("URL".equals(bb.type)) {
					bookingBreak.setType(BookingBreak.TYPE_SEARCHURL);

				} else if ("LIST".equals(bb.type)) {
					bookingBreak.setType(BookingBreak.TYPE_LIST);

				} else if ("REGEX".equals(bb.type)) {
					bookingBreak.setType(BookingBreak.TYPE_REGEX);

				} else if ("REGEX_SUGGESTIONS_BY_URL".equals(bb.type)) {
					bookingBreak.setType(BookingBreak.TYPE_REGEX_AUTOCOMPLETE_BY_WS);
				}

				bbs[i] = bookingBreak;
			}
			return bbs;
		}
	}

	/**
	 * A null or empty input gives null. Entries can be null, because a bean without dependencies
	 * yields null.
	 */
	protected static BBValueDependency[] _buildBBValueDependencies(BBValueDependencyBean[] beans) {
		BBValueDependency[] result = null;
		if (beans != null && beans.length > 0) {
			result = new BBValueDependency[beans.length];
			for (int i = 0; i < beans.length; i++) {
				result[i] = _buildBBValueDependency(beans[i]);
			}
		}
		return result;
	}

	/**
	 * The bean must be non-null. It yields null when it lists no modifiers, even if it has a
	 * value.
	 */
	protected static BBValueDependency _buildBBValueDependency(BBValueDependencyBean bean) {
		BBValueDependency dep = null;
		if (bean.dependencies != null && bean.dependencies.length > 0) {
			BBModifier[] modifiers = new BBModifier[bean.dependencies.length];
			for (int i = 0; i < bean.dependencies.length; i++) {
				BBModifierBean mBean = bean.dependencies[i];
				modifiers[i] = new BBModifier(mBean.idBreak, mBean.mandatory, mBean.visible);
			}
			dep = new BBValueDependency(bean.value, modifiers);
		}
		return dep;
	}

	/**
	 * A null or empty input gives null; null beans become null entries.
	 */
	protected static UserProfileRequirement[] _buildUPRequirements(UserProfileRequirementBean[] beans) {
		UserProfileRequirement[] result = null;
		if (beans != null && beans.length > 0) {
			result = new UserProfileRequirement[beans.length];
			for (int i = 0; i < beans.length; i++) {
				result[i] = _buildUPRequirement(beans[i]);
			}
		}
		return result;
	}

	protected static UserProfileRequirement _buildUPRequirement(UserProfileRequirementBean bean) {
		UserProfileRequirement req = null;
		if (bean != null) {
			req = new UserProfileRequirement();
			req.setType(bean.type);
			req.setIdTerms(bean.idTerms);
			req.setUrlCallback(bean.urlCallback);
		}
		return req;
	}

	/**
	 * The bean must be non-null. Decimal amount options win when present, and a missing selected
	 * card becomes 0.
	 */
	protected ValidateWalletPaymentCallback.WalletPaymentValidationResult _buildValidateWalletPaymentResult(ValidateWalletPaymentResultBean bean) {
		ValidateWalletPaymentCallback.WalletPaymentValidationResult result = new ValidateWalletPaymentCallback.WalletPaymentValidationResult();
		if (bean.amountOptionsDecimal != null) {
			result.setAmountOptions(bean.amountOptionsDecimal);
		} else {
			result.setAmountOptions(bean.amountOptions);
		}
		result.setAmountToChargeCents(bean.amountToChargeCents);
		result.setFormattedAmountToCharge(bean.amountToCharge);
		result.setFormattedBalance(bean.balance);
		result.setBalanceAmount(bean.balanceAmount);
		result.setCurrency(bean.currency);
		result.setStatusText(bean.statusText);
		result.setValidated(bean.validated);
		result.setSelectedIdCard(bean.idCardSelected == null ? 0L : bean.idCardSelected.longValue());
		result.setPaymentDescription(bean.paymentDescription);
		return result;
	}

	/**
	 * A null or empty input gives null; null beans become null entries.
	 */
	protected static MobilityServiceAction[] _buildMobilityActions(MobilityServiceActionBean[] beans) {
		MobilityServiceAction[] result = null;
		if (beans != null && beans.length > 0) {
			result = new MobilityServiceAction[beans.length];
			for (int i = 0; i < beans.length; i++) {
				result[i] = _buildMobilityAction(beans[i]);
			}
		}
		return result;
	}

	/**
	 * The nested profile requirements and confirmation popup are built by the helpers below, and
	 * either may end up null.
	 */
	protected static MobilityServiceAction _buildMobilityAction(MobilityServiceActionBean bean) {
		MobilityServiceAction action = null;
		if (bean != null) {
			action = new MobilityServiceAction();
			action.setAskBookingBreaks(bean.askBookingBreaks);
			action.setDeepLink(bean.deepLink);
			action.setIconUrl(bean.iconUrl);
			action.setText(bean.text);
			action.setType(bean.type);
			action.setUUID(bean.uuid);
			action.setValidatePaymentAmount(bean.validatePaymentAmount);

			action.setUUID(bean.uuid);
			action.setValidatePaymentAmount(bean.validatePaymentAmount);
			action.setAvailable(bean.available);
			action.setTemplateUrl(bean.templateUrl);
			action.setPhoneNumber(bean.phoneNumber);
			action.setExtraInfo(bean.extraInfo);
			action.setDescription(bean.description);
			action.setUserProfileRequirements(_buildUPRequirements(bean.userProfileRequirements));
			action.setConfirmation(_buildMobilityActionConfirmation(bean.confirmationPopup));
		}
		return action;
	}

	/**
	 * A null bean gives null, meaning the action has no confirmation popup.
	 */
	private static MobilityServiceActionConfirmation _buildMobilityActionConfirmation(MobilityActionConfirmationBean b) {
		MobilityServiceActionConfirmation result = null;
		if (b != null) {
			result = new MobilityServiceActionConfirmation();
			result.setTitle(b.title);
			result.setQuestion(b.question);
			result.setContinueText(b.continueText);
			result.setCancelText(b.cancelText);
			result.setIconURL(b.iconUrl);
		}
		return result;
	}

	/**
	 * A null or empty input gives null; null beans become null entries.
	 */
	protected static MobilityServiceNotification[] _buildMobilityNotifications(MobilityServiceNotificationBean[] beans) {
		MobilityServiceNotification[] result = null;
		if (beans != null && beans.length > 0) {
			result = new MobilityServiceNotification[beans.length];
			for (int i = 0; i < beans.length; i++) {
				result[i] = _buildMobilityNotification(beans[i]);
			}
		}
		return result;
	}

	/**
	 * The fallback below applies only when longText is null; an empty but non-null longText is
	 * kept.
	 */
	protected static MobilityServiceNotification _buildMobilityNotification(MobilityServiceNotificationBean bean) {
		MobilityServiceNotification notification = null;
		if (bean != null) {
			notification = new MobilityServiceNotification();
			notification.setShortText(bean.shortText);
			notification.setLongText(bean.longText);

			// Fall back to the plain text when no long text is sent
			if (bean.longText == null && StringUtils.isNoEmpty(bean.text)) {
				notification.setLongText(bean.text);
			}

			notification.setColor(bean.color);
			notification.setIconURL(bean.urlIcon);
			notification.setHighlightedInfo(bean.highlightedInfo);
		}
		return notification;
	}

	/**
	 * Unlike the other array builders, an empty input gives an empty array rather than null; null
	 * items become null pages.
	 */
	protected static CarouselPage[] _buildCarousel(CarouselPageBean[] carouselPageBeans) {
		if (carouselPageBeans == null) {
			return null;
		} else {
			CarouselPage[] carousel = new CarouselPage[carouselPageBeans.length];
			for (int i = 0; i < carouselPageBeans.length; i++) {
				carousel[i] = _buildCarouselPage(carouselPageBeans[i]);
			}
			return carousel;
		}
	}

	protected static CarouselPage _buildCarouselPage(CarouselPageBean item) {
		CarouselPage cItem = null;
		if (item != null) {
			cItem = new CarouselPage();
			cItem.setTitle(item.title);
			cItem.setImageUrl(item.imageUrl);
		}
		return cItem;
	}

	/**
	 * Does nothing here; there is no connection or resource held between requests to release.
	 */
	public void close() {
	}
}
