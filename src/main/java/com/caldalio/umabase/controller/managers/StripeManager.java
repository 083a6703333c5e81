/*
 * Wraps the Stripe Android SDK to turn card details into a card token. _init configures
 * PaymentConfiguration when the app's Stripe key string resource is non-empty, and isEnabled
 * reports that same check. createCardToken lazily gets one shared Stripe client, makes a blocking
 * token request and reports one outcome through the callback: success with the token and card ids,
 * or a numeric error code plus a message built by _getErrorMessage.
 */
package com.caldalio.umabase.controller.managers;

import android.content.Context;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.user.CreateStripeCardCallback;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.StringUtils;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.Stripe;
import com.stripe.android.exception.APIConnectionException;
import com.stripe.android.exception.APIException;
import com.stripe.android.exception.AuthenticationException;
import com.stripe.android.exception.CardException;
import com.stripe.android.exception.InvalidRequestException;
import com.stripe.android.exception.StripeException;
import com.stripe.android.model.CardParams;
import com.stripe.android.model.Token;

import java.util.HashMap;
import java.util.Map;

public class StripeManager {

    /**
     * Error codes passed to the error callback; each maps to a short tag in _getErrorMessage, e.g.
     * 6 gives " (ERROR: ACO)".
     */
    private static final int CREATECARD_ERR_NOCARD = 1;
    private static final int CREATECARD_ERR_NOTOKEN = 2;
    private static final int CREATECARD_ERR_NOCLIENT = 3;
    private static final int CREATECARD_ERR_AUTH = 4;
    private static final int CREATECARD_ERR_BADREQUEST = 5;
    private static final int CREATECARD_ERR_APICONNECTION = 6;
    private static final int CREATECARD_ERR_BADCARD = 7;
    private static final int CREATECARD_ERR_APIERROR = 8;
    private static final int CREATECARD_ERR_UNKNOWN = 9;


    /**
     * Built on first use by _getClient and reused afterwards.
     */
    private static Stripe _stripeClient;

    /**
     * Any failure, including a missing resource, is logged rather than thrown, and an empty key
     * leaves the SDK unconfigured.
     */
    public static void _init(Context context) {
        try {
            String k = context.getString(R.string.custom_stripe_apikey);
            if (StringUtils.isNoEmpty(k))
                PaymentConfiguration.init(context, k);
        } catch (Throwable ex) {
            Debug.e("Error starting stripe sdk", ex);
        }
    }

    public static boolean isEnabled(Context context) {
        String k = context.getString(R.string.custom_stripe_apikey);
        return StringUtils.isNoEmpty(k);
    }

    /**
     * Runs on the calling thread and returns only after Stripe answers or fails.
     */
    public static void createCardToken(Context context, CardParams card, final CreateStripeCardCallback callback) {
        Stripe client = _getClient(context);
        int errCode = 0;
        boolean callbackOk = false;
        StripeException stripeErrorException = null;
        // A null client skips to the NOCLIENT code; the trailing else belongs to this if, not to
        // the try.
        if (client != null) try {
            //Metadata flags sent along with the new card token
            Map<String, String> metadata = new HashMap<String, String>(2);
            metadata.put("enforceOnSessionValidation", "true");
            metadata.put("creatingNewCard", "true");
            card.setMetadata(metadata);
            Token token = null;
            // Blocking network call.
            token = client.createCardTokenSynchronous(card);
            if (token != null) {
                String cardToken = null;
                // A token without a card counts as a failure with the NOCARD code, even though a
                // token id exists.
                if (token.getCard() != null) {
                    cardToken = token.getId();
                    String cardId = token.getCard().getId();
                    //Once the success callback is reached no error callback is sent, even if it throws
                    callbackOk = true;
                    callback.onStripeCardCreatedOk(card, cardToken, cardId);
                } else {
                    errCode = CREATECARD_ERR_NOCARD;
                }
            } else errCode = CREATECARD_ERR_NOTOKEN;
        } catch (AuthenticationException ex) {
            errCode = CREATECARD_ERR_AUTH;
            // The Stripe exception is kept for the message, though only the BADCARD case reads it.
            stripeErrorException = ex;
        } catch (InvalidRequestException ex) {
            errCode = CREATECARD_ERR_BADREQUEST;
            stripeErrorException = ex;
        } catch (APIConnectionException ex) {
            errCode = CREATECARD_ERR_APICONNECTION;
            stripeErrorException = ex;
        } catch (CardException ex) {
            errCode = CREATECARD_ERR_BADCARD;
            stripeErrorException = ex;
        } catch (APIException ex) {
            errCode = CREATECARD_ERR_APIERROR;
            stripeErrorException = ex;
        } catch (Throwable ex) {
            // Any other failure lands here, including one thrown by the success callback; no
            // Stripe error is kept, so the message is the generic text with UNK.
            errCode = CREATECARD_ERR_UNKNOWN;
        } else errCode = CREATECARD_ERR_NOCLIENT;
        // When callbackOk is false, every path above has set a non-zero code.
        if (!callbackOk) callback.onStripeCardCreatedError(card, errCode, _getErrorMessage(context, errCode, stripeErrorException));
    }

    /**
     * Starts from the localized generic text and appends a three-letter tag, e.g. code 2 gives
     * that text plus " (ERROR: NTO)". A code with no case, such as 0, returns the text unchanged.
     */
    private static String _getErrorMessage(Context context, int errCode, StripeException stripeErrorException) {
        String msg = context.getString(R.string.stripe_err_errorcreatingcard);
        switch (errCode) {
            case CREATECARD_ERR_APICONNECTION:
                msg += " (ERROR: ACO)";
                break;
            case CREATECARD_ERR_APIERROR:
                msg += " (ERROR: APE)";
                break;
            case CREATECARD_ERR_AUTH:
                msg += " (ERROR: AUT)";
                break;
            case CREATECARD_ERR_BADCARD:
                msg += " (ERROR: BCA)";
                if (stripeErrorException != null && stripeErrorException.getStripeError() != null) {
                    // For a bad card, Stripe's own message replaces the whole text, tag included,
                    // when one is available.
                    msg = stripeErrorException.getStripeError().getMessage();
                }
                break;
            case CREATECARD_ERR_BADREQUEST:
                msg += " (ERROR: BRQ)";
                break;
            case CREATECARD_ERR_NOCARD:
                msg += " (ERROR: NCA)";
                break;
            case CREATECARD_ERR_NOCLIENT:
                msg += " (ERROR: NTC)";
                break;
            case CREATECARD_ERR_NOTOKEN:
                msg += " (ERROR: NTO)";
                break;
            case CREATECARD_ERR_UNKNOWN:
                msg += " (ERROR: UNK)";
                break;

        }

        return msg;
    }


    /**
     * Synchronized so concurrent first calls build only one client. Logging follows
     * Debug.showCrashes at creation time only, and the key comes from the same resource as _init.
     */
    private synchronized static Stripe _getClient(Context context) {
        if (_stripeClient == null) {
            boolean enableLogging = Debug.showCrashes();
            _stripeClient = new Stripe(context, context.getString(R.string.custom_stripe_apikey), null, enableLogging);
        }
        return _stripeClient;
    }
}
