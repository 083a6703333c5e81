package com.caldalio.umabase.apiclient.impl.t;

import android.content.Context;

import com.caldalio.umabase.R;
import com.caldalio.umabase.apiclient.ICommonClient;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.POIBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.SuggestedAddressBean;
import com.caldalio.umabase.geo.geocoding.GeoCoderResultEntry;
import com.caldalio.umabase.model.geo.GeoPoint;
import com.caldalio.umabase.util.StringUtils;

import java.net.URLEncoder;

/**
 * Builds the endpoint URIs for the common API calls from string resources and caches them in
 * fields on first use. Some getters cache the final URI with the white label already filled in.
 * Others cache only the template and format it on every call, because the call also takes an id or
 * flag, and the white label is then read again each time. Fields that are not volatile are only
 * touched inside synchronized getters, so the lock makes them visible across threads.
 */
public class TCommonClient extends TBaseAPIClient implements ICommonClient {

    private volatile String checkConnectionURI;
	private volatile String userLoginURI;
    private volatile String userCreationURI;
    private volatile String userUpdateURI;
    private volatile String linkAuthorizationsURI;
    private volatile String addCardURI;
    private volatile String removeCardURI;
    private volatile String addFavAddressURI;
    private volatile String removeFavAddressURI;
    private volatile String requestEditPaymentProfileURI;
    private volatile String requestSendValidationCodeURI;
    private volatile String requestCheckValidationCodeURI;
    private volatile String userPassRecoveryURI;
    private volatile String userPassChangeURI;
    private volatile String poiSearchURI;
    private volatile String suggestedAddressSearchURI;
    private volatile String loadWalletURI;
    private volatile String payDebtURI;
    private volatile String validateWalletPaymentURI;
    private volatile String walletMovementsURI;
    private volatile String groupedHistoricBookingsURI;
    private volatile String updateAcceptAdsURI;
    private volatile String resendAuthCodeURI;
    private volatile String availableAppVersionsURI;
    private volatile String deletePushTokenURI;
    private volatile String paymentProfileDetailsURI;
    private volatile String getPlanningURI;
    private volatile String geocodingURI;
	private volatile String geocodingConfigURI;
	private volatile String TOSURI;
    private volatile String checkDeeplinkAuthCodeURI;
    /**
     * Not volatile; it is only read and written inside a synchronized getter.
     */
    private String geoRouteURI;
    private volatile String promosInfoURI;
    private volatile String redeemPromoCodeURI;
    private volatile String userDocumentsURI;
    private volatile String deleteUserAccountURI;
    private volatile String updateLastUsedPaymentProfileURI;
    private volatile String sendInitSessionEventURI;
    private String sendAnonPhoneValidationCodeURI;
    private String validateAnonPhoneCodeURI;
    private String serverMaintenanceMessagesURI;
    private String cardConditionsURI;

    /**
     * Builds a geocoder entry of type 3 from a POI. The address fills both the taxi description
     * and the subtitle, and the title comes from the English or the local name depending on the
     * flag.
     */
    private GeoCoderResultEntry _buildGeoCoderResultEntryFromPOI(POIBean poiBean, boolean poiNameIsEnglish) {
        GeoCoderResultEntry geoCoderResultEntry = new GeoCoderResultEntry();

        geoCoderResultEntry.setType(3);
        geoCoderResultEntry.setDescriptionForTaxi(poiBean.addressField);
        geoCoderResultEntry.setSubtitle(poiBean.addressField);

        geoCoderResultEntry.setIdPoi(poiBean.id);
        geoCoderResultEntry.setCoords(GeoPoint.buildFromDegrees(poiBean.lat, poiBean.lon));

        if (poiNameIsEnglish) {
            geoCoderResultEntry.setTitle(poiBean.nameEnglish);
        } else {
            geoCoderResultEntry.setTitle(poiBean.name);
        }

        // 1: airport, 2: train station
        switch (poiBean.type) {
            case 1:
                geoCoderResultEntry.setAirport(true);
                break;
            case 2:
                geoCoderResultEntry.setTrainStation(true);
                break;
        }

        return geoCoderResultEntry;
    }

	/**
	 * Unlike the POI builder, the caller chooses the entry type. The icon URL and the Google
	 * Places origin flag are copied over too.
	 */
	private GeoCoderResultEntry _buildGeoCoderResultEntryFromSuggestedAddress(SuggestedAddressBean suggestedAddressBean, int geoCoderResultEntryType) {
		GeoCoderResultEntry geoCoderResultEntry = new GeoCoderResultEntry();

		geoCoderResultEntry.setType(geoCoderResultEntryType);
		geoCoderResultEntry.setDescriptionForTaxi(suggestedAddressBean.addressField);
		geoCoderResultEntry.setSubtitle(suggestedAddressBean.addressField);

		if (suggestedAddressBean.idPoi != null) { //idPoi may be null
			// When idPoi is null, setIdPoi is not called and the entry keeps whatever POI id it
			// starts with.
			geoCoderResultEntry.setIdPoi(suggestedAddressBean.idPoi.intValue());
		}
		
		geoCoderResultEntry.setCoords(GeoPoint.buildFromDegrees(suggestedAddressBean.lat, suggestedAddressBean.lon));
		geoCoderResultEntry.setTitle(suggestedAddressBean.name);
		geoCoderResultEntry.setIconURL(suggestedAddressBean.iconURL);
		geoCoderResultEntry.setFromGooglePlacesAPI(suggestedAddressBean.resultFromGoogle);

		return geoCoderResultEntry;
	}

    private String _getCheckConnectionURI(Context context) {
        if (checkConnectionURI == null) {
            // The base URI and path are joined before any formatting. The whole joined string is
            // the format string, so a '%' in the base URI would be read as a format specifier.
            checkConnectionURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_checkConnectionPath);
        }
        return checkConnectionURI;
    }
    
    /**
     * The field is assigned twice, first the raw template and then the formatted URI. Every reader
     * goes through this synchronized getter, so no other thread sees the raw template in between.
     * The white label from the first call stays cached for the life of this object.
     */
    private synchronized String _getLoginURI(Context context) {
        if (userLoginURI == null) {
        	userLoginURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_userLoginPath);
        	userLoginURI = String.format(userLoginURI, getWhiteLabel(context));
        }
        return userLoginURI;
    }

    private synchronized String _getUserCreationURI(Context context) {
        if (userCreationURI == null) {
            userCreationURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_userCreationPath);
            userCreationURI = String.format(userCreationURI, getWhiteLabel(context));
        }
        return userCreationURI;
    }

    private synchronized String _getUserUpdateURI(Context context) {

        // Only the template is cached here, and the white label is filled in on every call. Unlike
        // the login getter, a later change of white label would show up in the result.
        if (userUpdateURI == null) {
            userUpdateURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_UserUpdatePath);
        }

        return String.format(userUpdateURI, getWhiteLabel(context));
    }

    private synchronized String _getLinkAuthorizationURI(Context context) {
        if (linkAuthorizationsURI == null) {
            linkAuthorizationsURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_LinkAuthorizationPath);
        }
        return String.format(linkAuthorizationsURI, getWhiteLabel(context));

    }

    private synchronized String _getAddCardURI(Context context) {
        if (addCardURI == null) {
            addCardURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_AddCardPath);
            addCardURI = String.format(addCardURI, getWhiteLabel(context));
        }
        return addCardURI;
    }

    private String _getRemoveCardURI(Context context, long cardId) {
        if (removeCardURI == null) {
            removeCardURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_RemoveCardPath);
        }
        // Arguments fill the template in order: white label first, then the card id. The path
        // resource must put its placeholders in that order.
        return String.format(removeCardURI, getWhiteLabel(context), cardId);
    }

    private String _getRemoveFavAddressURI(Context context, int favAddressId) {
        if (removeFavAddressURI == null) {
            removeFavAddressURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_RemoveFavAddressPath);
        }
        return String.format(removeFavAddressURI, getWhiteLabel(context), favAddressId);
    }

    private String _getAddFavAddressURI(Context context) {
        if (addFavAddressURI == null) {
            addFavAddressURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_AddFavAddressPath);
            addFavAddressURI = String.format(addFavAddressURI, getWhiteLabel(context));
        }
        return addFavAddressURI;
    }

    private synchronized String _getRequestSendValidationCodeURI(Context context, long paymentProfileId) {
        if (requestSendValidationCodeURI == null) {
            requestSendValidationCodeURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_requestSendValidationCode);
        }
        return String.format(requestSendValidationCodeURI, getWhiteLabel(context), paymentProfileId);
    }

    private synchronized String _getCheckValidationCodeURI(Context context, long paymentProfileId) {
        if (requestCheckValidationCodeURI == null) {
            requestCheckValidationCodeURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_requestCheckValidationCode);
        }
        return String.format(requestCheckValidationCodeURI, getWhiteLabel(context), paymentProfileId);
    }

    private String _getEditPaymentProfileURI(Context context, long adpUserId, long paymentProfileId) {
        if (requestEditPaymentProfileURI == null) {
            requestEditPaymentProfileURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_requestEditPaymentProfile);
        }
        // Only the white label and paymentProfileId reach the template; adpUserId is not passed to
        // format.
        return String.format(requestEditPaymentProfileURI, getWhiteLabel(context), paymentProfileId);
    }

    private synchronized String _getPasswordRecoveryURI(Context context) {
        if (userPassRecoveryURI == null) {
        	userPassRecoveryURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_userPassRecoveryPath);
        	userPassRecoveryURI = String.format(userPassRecoveryURI, getWhiteLabel(context));
        }
        return userPassRecoveryURI;     
    }

    private String _getChangePassURI(Context context){
        if (userPassChangeURI == null) {
            userPassChangeURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_userPassChangePath);
            userPassChangeURI = String.format(userPassChangeURI, getWhiteLabel(context));
        }
        return userPassChangeURI;
    }
  
    private synchronized String _getPOIsQueryURI(Context context) {
        if (poiSearchURI == null) {
            poiSearchURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_poiSearch);
            poiSearchURI = String.format(poiSearchURI, getWhiteLabel(context));
        }
        return poiSearchURI;
    }

    private synchronized String _getSuggestedAddressesQueryURI(Context context) {
        if (suggestedAddressSearchURI == null) {
            suggestedAddressSearchURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_suggestedAddressesSearch);
            suggestedAddressSearchURI = String.format(suggestedAddressSearchURI, getWhiteLabel(context));
        }
        return suggestedAddressSearchURI;
    }

    private synchronized String _getResendAuthCodeURI(Context context) {
        if (resendAuthCodeURI == null) {
            resendAuthCodeURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_resendAuthCodeURI);
            resendAuthCodeURI = String.format(resendAuthCodeURI, getWhiteLabel(context));
        }
        return resendAuthCodeURI;
    }

    private synchronized String _getAvailableAppVersionsURI(Context context) {
        if (availableAppVersionsURI == null) {
            // This one is a complete URI from a single resource, with no base URI in front. If the
            // resource is empty, formatting is skipped and the empty string is cached and
            // returned. Being non-null, it is not read again on later calls.
            availableAppVersionsURI = context.getString(R.string.tBookingClient_availableAppVersionsURI);
            if (!StringUtils.isEmpty(availableAppVersionsURI)) {
                availableAppVersionsURI = String.format(availableAppVersionsURI, getWhiteLabel(context));
            }
        }
        return availableAppVersionsURI;
    }

    private synchronized String _getDeletePushTokenURI(Context context) {
        if (deletePushTokenURI == null) {
            deletePushTokenURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_deletePushTokenURI);
            deletePushTokenURI = String.format(deletePushTokenURI, getWhiteLabel(context));
        }
        return deletePushTokenURI;
    }

    private synchronized String _getValidateWalletPaymentURI(Context context) {
        if (validateWalletPaymentURI == null) {
            validateWalletPaymentURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_validateWalletPaymentURI);
            validateWalletPaymentURI = String.format(validateWalletPaymentURI, getWhiteLabel(context));
        }
        return validateWalletPaymentURI;
    }

    private synchronized String _getLoadWalletPaymentURI(Context context, long appUserId) {
        if (loadWalletURI == null) {
            loadWalletURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_loadWalletURI);
        }
        return String.format(loadWalletURI, getWhiteLabel(context), appUserId);
    }

    private synchronized String _getPaymentProfileDetailsURI(Context context, long profileId) {
        if (paymentProfileDetailsURI == null) {
            paymentProfileDetailsURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_paymentProfileDetailsURI);
        }
        return String.format(paymentProfileDetailsURI, getWhiteLabel(context), profileId);
    }

    private synchronized String _getWalletMovementsURI(Context context, long appUserId) {
        if (walletMovementsURI == null) {
            walletMovementsURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_walletMovementsURI);
        }
        return String.format(walletMovementsURI, getWhiteLabel(context), appUserId);
    }

    private synchronized String _getPayDebtURI(Context context, long appUserId) {
        if (payDebtURI == null) {
            payDebtURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_payDebtURI);
        }
        return String.format(payDebtURI, getWhiteLabel(context), appUserId);
    }

    private synchronized String _getGroupedHistoricBookingsURI(Context context) {
        if (groupedHistoricBookingsURI == null) {
            groupedHistoricBookingsURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_groupedHistoricBookingsURI);
            groupedHistoricBookingsURI = String.format(groupedHistoricBookingsURI, getWhiteLabel(context));
        }
        return groupedHistoricBookingsURI;
    }

    private synchronized String _getUserUpdateAcceptAdsURI(Context context, boolean acceptAds) {
        if (updateAcceptAdsURI == null) {
            updateAcceptAdsURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_acceptAdsURI);
        }
        // The flag is passed as the text "true" or "false", so the template needs a %s placeholder
        // at that spot; %d or %b would not take a String argument the same way.
        return String.format(updateAcceptAdsURI, getWhiteLabel(context), String.valueOf(acceptAds));
    }

    private synchronized String _getPlannerRequestURI(Context context) {
        if (getPlanningURI == null) {
            // The planner uses its own base URI resource, not tBookingClient_baseURI.
            getPlanningURI = context.getString(R.string.tBookingClient_planner_baseURI) + context.getString(R.string.tBookingClient_planner_getPlanningURI);
            getPlanningURI = String.format(getPlanningURI, getWhiteLabel(context));
        }
        return getPlanningURI;
    }
    
    private synchronized String _getGeoCodingLookupURI(Context context) {
        if (geocodingURI == null) {
            geocodingURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_geocodingURI);
            geocodingURI = String.format(geocodingURI, getWhiteLabel(context));
        }
        return geocodingURI;
    }

	private synchronized String _getGeocodingWSConfigURI(Context context) {
		if (geocodingConfigURI == null) {
			// A complete URI taken from one resource. It is returned as is, with no base URI and
			// no white label.
			geocodingConfigURI = context.getString(R.string.tBookingClient_geocoding_config);
		}
		return geocodingConfigURI;
	}

    private synchronized String _getTOSURI(Context context, long paymentProfileId) {
        if (TOSURI == null) {
            TOSURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_acceptTOSURI);
        }
        // The id is passed already converted to decimal text, for example 42 becomes "42". The
        // second placeholder in the template must therefore be %s.
        return String.format(TOSURI, getWhiteLabel(context), Long.toString(paymentProfileId));
    }

	private synchronized String _getCheckDeeplinkAuthCodeURI(Context context) {
        if (checkDeeplinkAuthCodeURI == null) {
            checkDeeplinkAuthCodeURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_checkDeeplinkAuthCodeURI);
            checkDeeplinkAuthCodeURI = String.format(checkDeeplinkAuthCodeURI, getWhiteLabel(context));
        }
        return checkDeeplinkAuthCodeURI;
	}

    private synchronized String _getGetPromosInfoURI(Context context, long paymentProfileId) {
        if (promosInfoURI == null) {
            promosInfoURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_getPromosInfoURI);
        }
        return String.format(promosInfoURI, getWhiteLabel(context), paymentProfileId);
    }

    /**
     * throws Exception covers the checked encoding exception declared by URLEncoder.encode.
     */
    private synchronized String _getRedeemPromoCodeURI(Context context, String promoCode) throws Exception {
        if (redeemPromoCodeURI == null) {
            redeemPromoCodeURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_redeemPromoCodeURI);
        }
        // The promo code is form-encoded before it goes into the URI, so a space becomes '+' and
        // '&' becomes "%26". For example, "AB C&1" is sent as "AB+C&1" with the '&' written as
        // "%26", i.e. "AB+C%261". The encoding happens outside the format string, so a '%' in the
        // code cannot break String.format.
        return String.format(redeemPromoCodeURI, getWhiteLabel(context), URLEncoder.encode(promoCode, "UTF-8"));
    }

    private synchronized String _getUserDocumentsURI(Context context) {

        if (userDocumentsURI == null) {
            userDocumentsURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_userDocumentsURI);
            userDocumentsURI = String.format(userDocumentsURI, getWhiteLabel(context));
        }

        return userDocumentsURI;
    }

    private synchronized String _getDeleteUserAccounteURI(Context context) {

        if (deleteUserAccountURI == null) {
            deleteUserAccountURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_deleteUserAccountURI);
            deleteUserAccountURI = String.format(deleteUserAccountURI, getWhiteLabel(context));
        }

        return deleteUserAccountURI;
    }

    private synchronized String _getUpdateLastUsedPaymentProfileURI(Context context, long paymentProfileId) {
        if (updateLastUsedPaymentProfileURI == null) {
            updateLastUsedPaymentProfileURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_updateLastUsedPaymentProfileURI);
        }
        return String.format(updateLastUsedPaymentProfileURI, getWhiteLabel(context), paymentProfileId);
    }

	private synchronized String _getSendInitSessionEventURI(Context context) {

		if (sendInitSessionEventURI == null) {
			sendInitSessionEventURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_geoEventURI);
			sendInitSessionEventURI = String.format(sendInitSessionEventURI, getWhiteLabel(context));
		}

		return sendInitSessionEventURI;
	}

    private synchronized String _getSendAnonPhoneValidationCodeURI(Context context) {
        if (sendAnonPhoneValidationCodeURI == null) {
            sendAnonPhoneValidationCodeURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_sendAnonPhoneValidationCodeURI);
            sendAnonPhoneValidationCodeURI = String.format(sendAnonPhoneValidationCodeURI, getWhiteLabel(context));
        }
        return sendAnonPhoneValidationCodeURI;
    }

    private synchronized String _getValidateAnonPhoneCodeURI(Context context) {
        if (validateAnonPhoneCodeURI == null) {
            validateAnonPhoneCodeURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_validateAnonPhoneCodeURI);
            validateAnonPhoneCodeURI = String.format(validateAnonPhoneCodeURI, getWhiteLabel(context));
        }
        return validateAnonPhoneCodeURI;
    }

    private synchronized String _getServerMaintenanceMessagesURI(Context context) {
        if (serverMaintenanceMessagesURI == null) {
            // A complete URI from one resource, returned without the base URI or white label.
            serverMaintenanceMessagesURI = context.getString(R.string.tBookingClient_serverMaintenanceMessagesURI);
        }
        return serverMaintenanceMessagesURI;
    }

    private synchronized String _getGeoRouteURI(Context context, String routeId) {
        if (geoRouteURI == null) {
            geoRouteURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_geoRouteURI);
        }
        // The routeId is put into the template as given, after the white label.
        return String.format(geoRouteURI, getWhiteLabel(context), routeId);
    }

    private synchronized String _getCardConditionsURI(Context context) {
        if (cardConditionsURI == null) {
            cardConditionsURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_cardConditionsURI);
            cardConditionsURI = String.format(cardConditionsURI, getWhiteLabel(context));
        }
        return cardConditionsURI;
    }
}
