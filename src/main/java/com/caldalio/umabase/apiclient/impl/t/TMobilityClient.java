package com.caldalio.umabase.apiclient.impl.t;

import android.content.Context;

import com.caldalio.umabase.R;
import com.caldalio.umabase.apiclient.IMobilityClient;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.SimpleResponseBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.BookingBreakBean;
import com.caldalio.umabase.apiclient.impl.t.beans.mobility.requests.CreateMobilityBookingRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.mobility.requests.GetMobiliteyVehicleListRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.mobility.requests.IDDocumentUploadRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.mobility.requests.StartTripRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.mobility.requests.UpdateExtraUserInfoRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.mobility.responses.ActiveMobilityBookingsResponseWrapper;
import com.caldalio.umabase.apiclient.impl.t.beans.mobility.responses.GetBookingBreaksResponseWrapper;
import com.caldalio.umabase.apiclient.impl.t.beans.mobility.responses.MobilityBookingResponseWrapper;
import com.caldalio.umabase.apiclient.impl.t.beans.mobility.responses.MobilityBookingUpdateStateResponseBean;
import com.caldalio.umabase.apiclient.impl.t.beans.mobility.responses.MobilityBookingUpdateStateResponseWrapper;
import com.caldalio.umabase.apiclient.impl.t.beans.mobility.responses.MobilityParkingZonesResponseWrapper;
import com.caldalio.umabase.apiclient.impl.t.beans.mobility.responses.MobilityParkingZonesV2ResponseBean;
import com.caldalio.umabase.apiclient.impl.t.beans.mobility.responses.MobilityParkingZonesV2ResponseWrapper;
import com.caldalio.umabase.apiclient.impl.t.beans.mobility.responses.MobilityVehicleBean;
import com.caldalio.umabase.apiclient.impl.t.beans.mobility.responses.MobilityVehicleDetailResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.mobility.responses.MobilityVehicleListResponseBean;
import com.caldalio.umabase.apiclient.impl.t.beans.mobility.responses.MobilityVehicleListResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.mobility.shared.MobilityBookingBean;
import com.caldalio.umabase.apiclient.impl.t.beans.mobility.shared.MobilityParkingZoneBean;
import com.caldalio.umabase.apiclient.impl.t.responseparsers.DefaultResponseBeanParser;
import com.caldalio.umabase.model.mobility.IDDocument;
import com.caldalio.umabase.model.mobility.MobilityBooking;
import com.caldalio.umabase.model.mobility.MobilityBookingRequest;
import com.caldalio.umabase.model.mobility.MobilityBookingStateUpdate;
import com.caldalio.umabase.model.mobility.MobilityParkingGeoAreasResponse;
import com.caldalio.umabase.model.mobility.MobilityParkingZone;
import com.caldalio.umabase.model.mobility.MobilityVehicle;
import com.caldalio.umabase.model.mobility.MobilityVehicleList;
import com.caldalio.umabase.model.user.BookingBreak;
import com.caldalio.umabase.model.user.ExtraUserInfo;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.JSONUtils;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.net.GetObjectResult;
import com.caldalio.umabase.util.net.NameValuePair;

import java.util.ArrayList;
import java.util.HashMap;

public class TMobilityClient extends TBaseAPIClient implements IMobilityClient {

    /**
     * Cached URI templates, each read and written only inside its own synchronized getter, which
     * builds it from string resources while it is still null. Most keep format placeholders that
     * are filled on every call, but the vehicle list and extra user info values already have the
     * white label formatted in when they are cached.
     */
    private volatile String        getVehicleListURI;
    private volatile String        getVehicleDetailURI;
    private volatile String        getBookingBreaksURI;
    private volatile String        createBookingURI;
    private volatile String        getBookingDetailURI;
    private volatile String        getActiveBookingsURI;
    private volatile String        startTripURI;
    private volatile String        finishTripURI;
    private volatile String        pauseTripURI;
    private volatile String        resumeTripURI;
    private volatile String  	   openTrunkURI;
    private volatile String        openSeatURI;
    private volatile String        cancelBookingURI;
    private volatile String        uploadDocumentURI;
    private volatile String        updateExtraUserInfoURI;
    private volatile String        parkingZonesURI;
    /**
     * These two are not volatile, but like the fields above they are only accessed inside their
     * synchronized getters.
     */
    private          String        parkingZonesV2URI;
    private          String        findBookingVehicleURI;



    /**
     * Sends the identity document as a JSON POST to the current user's upload URI. Returns null
     * when the server answers with a 2xx meta code, otherwise a displayable error message;
     * exceptions from serialization or sending are rethrown after being noted in debugInfo.
     */
    @Override
    public String uploadDocument(Context context, IDDocument document ) throws Exception {
        // Local debug details passed to _processRequest and processMeta; failure branches add a
        // Response entry to them.
        HashMap<String, String> debugInfo      = new HashMap<String, String>(1);
        String                  errorMsg       = null;
        Exception               error          = null;

        try {
            IDDocumentUploadRequestBean docBean = new IDDocumentUploadRequestBean();
            docBean.type = document.getType();
            docBean.subType = document.getSubType();
            docBean.number = document.getNumber();
            docBean.firstName = document.getFirstName();
            docBean.lastName = document.getLastName();

            // A day of zero or less means the issue date is unknown, so dateIssued stays unset;
            // month and year are not checked, only the day decides.
            if ( document.getIssuedDay() > 0 ) {
                docBean.dateIssued = _buildDocumentDateStr( document.getIssuedDay(),
                                                            document.getIssuedMonth(),
                                                            document.getIssuedYear() );
            }
            // Same rule for the expiration date: it is sent only when its day is positive.
            if ( document.getExpirationDay() > 0 ) {
                docBean.dateExpiration = _buildDocumentDateStr( document.getExpirationDay(),
                                                                document.getExpirationMonth(),
                                                                document.getExpirationYear() );
            }

            // The front image goes out for every document as base64 text together with its MIME
            // type.
            docBean.extensionFileFront = document.getFileFrontMimeType();
            docBean.fileFront = document.getFileFrontB64();
            // With subtype Passport the back fields stay unset and only the front is uploaded; any
            // other subtype, including null, also sends the back image and its type.
            if ( ! "Passport".equals( document.getSubType() ) ) { // Back depends on the document type
                docBean.extensionFileBack = document.getFileBackMimeType();
                docBean.fileBack = document.getFileBackB64();
            }

            // With no current user the id falls back to 0, and that 0 is still formatted into the
            // upload URI.
            User user = controller.getCurrentUser();
            long idUser = user != null ? user.getId() : 0;
            // The parser is asked for a SimpleResponseBean; any other object it returns ends in
            // the unexpected-structure branch below.
            Object obj = _processRequest( TRequest.newPostRequest( _getUploadDocumentURI(context, idUser),
                                                                    JSONUtils.writeBean( docBean ),
                                                                    new DefaultResponseBeanParser( SimpleResponseBean.class ) ),
                                          debugInfo );

            // A null result from _processRequest is reported as no response, with a try-later
            // message instead of a server error.
            if ( obj == null ) {
                Debug.e( "TMobilityClient.uploadDocument: No response" );
                errorMsg = context.getString( R.string.tbooking_error_noResponseTryLater );
            }
            else if ( obj instanceof SimpleResponseBean ) {
                SimpleResponseBean response = (SimpleResponseBean) obj;
                // The boolean from processMeta is ignored here; success is judged from the meta
                // code alone.
                processMeta( response.meta, debugInfo );
                if ( response.meta != null ) {
                    // Any code from 200 to 299 counts as success and leaves errorMsg null; for
                    // example 204 succeeds, while 409 takes the else branch.
                    if ( response.meta.code >= 200 && response.meta.code < 300 ) {
                        // OK
                    }
                    else {
                        Debug.e( "TMobilityClient.uploadDocument: Bad response code " + response.meta );
                        // A non-empty message from the server is preferred over the generic
                        // resource text.
                        errorMsg = StringUtils.isNoEmpty( response.meta.errorMessage )
                                        ? response.meta.errorMessage
                                        : context.getString( R.string.tbooking_error_genericError );
                    }
                }
                else {
                    // A parsed response with no meta is treated as a server error rather than as
                    // success.
                    Debug.e( "TMobilityClient.uploadDocument: Response contains no data: " + response );
                    errorMsg = context.getString( R.string.tbooking_error_serverError );
                }
            }
            else {
                Debug.e( "TMobilityClient.uploadDocument: Unexpected response structure: " + obj );
                errorMsg = context.getString( R.string.tbooking_error_serverError );
                debugInfo.put( "Response", "[Error]-Unexpected JSON structure" );
            }
        }
        catch ( Exception e ) {
            // The exception is kept instead of being thrown at once so the debug entry is written
            // first; it is rethrown just below, and any errorMsg is then lost.
            error = e;
            debugInfo.put( "Response", "[Error]-JSON serializer-" + error.getMessage() );
        }

        if ( error != null )
            throw error;

        // null tells the caller the document was accepted.
        return errorMsg;
    }



    /**
     * Sends address, birth date and identity card data as a JSON PUT. Like uploadDocument, it
     * returns null on a 2xx meta code or an error message otherwise, and rethrows exceptions.
     */
    @Override
    public String updateExtraUserInfo( Context context, ExtraUserInfo info ) throws Exception {
        HashMap<String, String> debugInfo = new HashMap<String, String>( 1 );
        String                  errorMsg  = null;
        Exception               error     = null;

        try {
            UpdateExtraUserInfoRequestBean updateBean = new UpdateExtraUserInfoRequestBean();
            updateBean.addressStreet = info.getAddressStreet();
            updateBean.addressHouseNumber = info.getAddressHouseNumber();
            updateBean.addressZipCode = info.getAddressZipCode();
            updateBean.addressCity = info.getAddressCity();

            // The birth date is included only when its day is positive, formatted year first by
            // _buildDocumentDateStr.
            if ( info.getBirthDateDay() > 0 ) {
                updateBean.birthDate = _buildDocumentDateStr( info.getBirthDateDay(),
                                                              info.getBirthDateMonth(),
                                                              info.getBirthDateYear() );
            }

            updateBean.identityCard = info.getIdentityCard();
            updateBean.identityCardType = info.getIdentityCardType();

            // Uses PUT rather than POST, and the URI carries only the white label, whereas the
            // upload URI also takes the user id.
            Object obj = _processRequest( TRequest.newPutRequest( _getUpdateExtraUserInfoURI( context ),
                                                           JSONUtils.writeBean( updateBean ),
                                                           new DefaultResponseBeanParser( SimpleResponseBean.class ) ),
                                          debugInfo );

            if ( obj == null ) {
                Debug.e( "TMobilityClient.updateExtraUserInfo: No response" );
                errorMsg = context.getString( R.string.tbooking_error_noResponseTryLater );
            }
            else if ( obj instanceof SimpleResponseBean ) {
                SimpleResponseBean response = (SimpleResponseBean) obj;
                // As in uploadDocument, the processMeta result is ignored and only the meta code
                // decides success.
                processMeta( response.meta, debugInfo );
                if ( response.meta != null ) {
                    if ( response.meta.code >= 200 && response.meta.code < 300 ) {
                        // OK
                    }
                    else {
                        Debug.e( "TMobilityClient.updateExtraUserInfo: Bad response code " + response.meta );
                        errorMsg = StringUtils.isNoEmpty( response.meta.errorMessage )
                                        ? response.meta.errorMessage
                                        : context.getString( R.string.tbooking_error_genericError );
                    }
                }
                else {
                    Debug.e( "TMobilityClient.updateExtraUserInfo: Response contains no data: " + response );
                    errorMsg = context.getString( R.string.tbooking_error_serverError );
                }
            }
            else {
                Debug.e( "TMobilityClient.updateExtraUserInfo: Unexpected response structure: " + obj );
                errorMsg = context.getString( R.string.tbooking_error_serverError );
                debugInfo.put( "Response", "[Error]-Unexpected JSON structure" );
            }
        }
        catch ( Exception e ) {
            error = e;
            debugInfo.put( "Response", "[Error]-JSON serializer-" + error.getMessage() );
        }

        if ( error != null )
            throw error;

        return errorMsg;
    }



	/**
	 * Posts the payment profile, the optional travel program and eight coordinates, and returns
	 * the built vehicle list in a GetObjectResult whose error is null on success.
	 */
	@Override
	public GetObjectResult<MobilityVehicleList> getVehicleList( Context context, long idUserPaymentProfile,
                                                                Long idTravelProgram,
			                                                    double lat, double lon, double lat1,
			                                                    double lon1, double lat2, double lon2 ) throws
                                                                                                           Exception {
		// The result is created up front so the error message can be attached whatever branch is
		// taken.
		GetObjectResult<MobilityVehicleList> result    = new GetObjectResult<MobilityVehicleList>();
		HashMap<String, String>              debugInfo = new HashMap<String, String>( 1 );
		String                               errorMsg  = null;
		Exception                            error     = null;

		try {
            GetMobiliteyVehicleListRequestBean requestBean = new GetMobiliteyVehicleListRequestBean();
            requestBean.idUserPaymentProfile = idUserPaymentProfile;
            // idTravelProgram is a boxed Long, so a null is copied into the bean as it is.
            requestBean.idTravelProgram = idTravelProgram;
            requestBean.lat = lat;
            requestBean.lon = lon;
            requestBean.lat1 = lat1;
            requestBean.lon1 = lon1;
            requestBean.lat2 = lat2;
            requestBean.lon2 = lon2;

			// The search goes out as a JSON POST body, not as GET query parameters like the detail
			// call.
			Object obj = _processRequest( TRequest.newPostRequest( _getVehicleListURI(context),
                                                                    JSONUtils.writeBean(requestBean),
					                                                new DefaultResponseBeanParser(
                                                                            MobilityVehicleListResponseWrapperBean.class ) ),
					                      debugInfo );
			if ( obj == null ) {
				Debug.e( "TMobilityClient.getVehicleList: No response" );
				errorMsg = context.getString( R.string.tbooking_error_noResponseTryLater );
			}
			else if ( obj instanceof MobilityVehicleListResponseWrapperBean ) {
				MobilityVehicleListResponseWrapperBean response = (MobilityVehicleListResponseWrapperBean) obj;
				processMeta( response.meta, debugInfo );
				if ( response.meta != null ) {
					// A 2xx code with a null body leaves both the requested object and the error
					// null, so callers must handle a null list even on success.
					if ( response.meta.code >= 200 && response.meta.code < 300 ) {
                        if ( response.response != null )
                            result.setRequestedObject( _buildMobilityVehicleList( response.response ) );
					}
					else {
						Debug.e( "TMobilityClient.getVehicleList: Bad response code " + response.meta );
						// The server text wins when present, otherwise the generic message is
						// used.
						errorMsg = StringUtils.isNoEmpty(response.meta.errorMessage) ?
											response.meta.errorMessage :
											context.getString(
                                                    R.string.tbooking_error_genericError);
					}
				}
				else {
					Debug.e( "TMobilityClient.getVehicleList: Response contains no data: " + response );
					errorMsg = context.getString( R.string.tbooking_error_serverError );
				}
			}
			else {
				Debug.e( "TMobilityClient.getVehicleList: Unexpected response structure: " + obj );
				errorMsg = context.getString( R.string.tbooking_error_serverError );
				debugInfo.put( "Response", "[Error]-Unexpected JSON structure" );
			}
		}
		catch ( Exception e ) {
			error = e;
			debugInfo.put( "Response", "[Error]-JSON serializer-" + error.getMessage() );
		}

		// The error is set before the rethrow, but when an exception was caught this result is not
		// returned.
		result.setError( errorMsg );
		if ( error != null )
			throw error;

		return result;
	}



	/**
	 * Fetches one vehicle by id with a GET whose query carries the payment profile and the user
	 * position, and wraps the built MobilityVehicle in the result.
	 */
	@Override
	public GetObjectResult<MobilityVehicle> getVehicleDetail( Context context,
			                                                  String vehicleId,
                                                              long idPaymentProfile,
			                                                  double userLat,
                                                              double userLon ) throws Exception {
		GetObjectResult<MobilityVehicle> result    = new GetObjectResult<MobilityVehicle>();
		HashMap<String, String>          debugInfo = new HashMap<String, String>( 1 );
		String                           errorMsg  = null;
		Exception                        error     = null;

		try {
			// All three parameters are always sent, including a 0,0 position, unlike
			// getBookingDetail, which drops a zero position.
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>( 3 );
			params.add( new NameValuePair( "idPaymentProfile", Long.toString( idPaymentProfile ) ) );
			params.add( new NameValuePair( "userLat", Double.toString( userLat ) ) );
			params.add( new NameValuePair( "userLon", Double.toString( userLon ) ) );


			// The vehicle id goes into the URI path, not into the query parameters.
			Object obj = _processRequest( TRequest.newGetRequest( _getVehicleDetailURI(context, vehicleId ),
                                                                    params,
					                                                new DefaultResponseBeanParser(
                                                                            MobilityVehicleDetailResponseWrapperBean.class ) ),
					                      debugInfo );
			if ( obj == null ) {
				Debug.e( "TMobilityClient.getVehicleDetail: No response" );
				errorMsg = context.getString( R.string.tbooking_error_noResponseTryLater );
			}
			else if ( obj instanceof MobilityVehicleDetailResponseWrapperBean ) {
				MobilityVehicleDetailResponseWrapperBean response = (MobilityVehicleDetailResponseWrapperBean) obj;
				processMeta( response.meta, debugInfo );
				if ( response.meta != null ) {
					if ( response.meta.code >= 200 && response.meta.code < 300 ) {
                        // Only the vehicle field of the body is mapped; a null vehicle yields a
                        // null requested object through _buildMobilityVehicle.
                        if ( response.response != null )
                            result.setRequestedObject( _buildMobilityVehicle( response.response.vehicle ) );
					}
					else {
						Debug.e( "TMobilityClient.getVehicleDetail: Bad response code " + response.meta );
						errorMsg = StringUtils.isNoEmpty(response.meta.errorMessage) ?
										response.meta.errorMessage :
										context.getString( R.string.tbooking_error_genericError );
					}
				}
				else {
					Debug.e( "TMobilityClient.getVehicleDetail: Response contains no data: " + response );
					errorMsg = context.getString( R.string.tbooking_error_serverError );
				}
			}
			else {
				Debug.e( "TMobilityClient.getVehicleDetail: Unexpected response structure: " + obj );
				errorMsg = context.getString( R.string.tbooking_error_serverError );
				debugInfo.put( "Response", "[Error]-Unexpected JSON structure" );
			}
		}
		catch ( Exception e ) {
			error = e;
			debugInfo.put( "Response", "[Error]-JSON serializer-" + error.getMessage() );
		}

		result.setError( errorMsg );
		if ( error != null )
			throw error;

		return result;
	}



	/**
	 * Fetches the booking breaks for a booking within a travel program; success depends on
	 * processMeta and a non-null body rather than on an explicit code check.
	 */
	@Override
	public GetObjectResult<BookingBreak[]> getBookingBreaks( Context context,
                                                             long idBooking,
                                                             long idTravelProgram ) throws Exception {
		HashMap<String,String>         debugInfo = new HashMap<String, String>( 1 );
		GetObjectResult<BookingBreak[]> result   = new GetObjectResult<BookingBreak[]>();
		Exception                      error     = null;
		String                         errorMsg  = null;

		try {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>( 1 );
			// The travel program is the only query parameter; the booking id is formatted into the
			// path.
			params.add( new NameValuePair( "idTravelProgram",
                                           Long.toString( idTravelProgram ) ) );

			Object obj = _processRequest( TRequest.newGetRequest( _getGetBookingBreaksURI(context, idBooking),
                                                                   params,
                                                                   new DefaultResponseBeanParser( GetBookingBreaksResponseWrapper.class ) ),
					                      debugInfo );
			if ( obj == null ) {
				Debug.e( "TMobilityClient.getBookingBreaks: No response" );
				errorMsg = context.getString( R.string.tbooking_error_noResponseTryLater );
			}
			else if ( obj instanceof GetBookingBreaksResponseWrapper ) {
				GetBookingBreaksResponseWrapper response = (GetBookingBreaksResponseWrapper) obj;
				// The boolean from processMeta gates success together with a non-null body, and
				// either one failing leads to the no-data branch.
				if ( processMeta( response.meta, debugInfo )
				        && response.response != null ) {

					BookingBreak[] bbs = _buildBookingBreaks( response.response.bookingBreaks );
					// A null from _buildBookingBreaks is replaced by an empty array, so a
					// successful call yields a non-null array.
					result.setRequestedObject( bbs != null ? bbs : new BookingBreak[0] );
				}
				else {
					Debug.e( "TMobilityClient.getBookingBreaks: Response contains no data: " + response );
					debugInfo.put( "Response", "[Error]-JSON-No data" );
					// meta may be null in this branch, so it is checked before its message is
					// read; with no usable message the generic text is used.
					errorMsg = response.meta != null && StringUtils.isNoEmpty( response.meta.errorMessage ) ?
                                    response.meta.errorMessage :
                                    context.getString( R.string.tbooking_error_genericError );
				}
			}
			else {
				Debug.e( "TMobilityClient.getBookingBreaks: Unexpected response structure: " + obj );
				debugInfo.put( "Response", "[Error]-Unexpected JSON structure" );
				errorMsg = context.getString( R.string.tbooking_error_serverError );
			}
		}
		catch ( Exception e ) {
			debugInfo.put( "Response", "[Error]-JSON serializer-" + e.getMessage() );
			error = e;
		}

		// The rethrow comes before setError, so an exception leaves no partially filled result
		// behind.
		if ( error != null )
			throw error;

		result.setError( errorMsg );
		return result;
	}



	/**
	 * Creates a booking for a vehicle and returns the resulting state update, holding the booking
	 * plus a title, subtitle and image URL, as built from the server answer.
	 */
	@Override
	public GetObjectResult<MobilityBookingStateUpdate> createBooking( Context context,
				                                                       MobilityBookingRequest request ) throws Exception {
		HashMap<String, String> debugInfo = new HashMap<String, String>( 1 );
		GetObjectResult<MobilityBookingStateUpdate> result = new GetObjectResult<MobilityBookingStateUpdate>();
		String errorMsg = null;
		Exception error = null;

		try {
			CreateMobilityBookingRequestBean reqBean = new CreateMobilityBookingRequestBean();
			reqBean.idUserPaymentProfile = request.getPaymentProfileId();
			reqBean.idTravelProgram = request.getIdTravelProgram();
			// Breaks are converted by _buildBookingBreakBeans, which drops null and invisible
			// entries; a null or empty input sends null.
			reqBean.bookingBreaks = _buildBookingBreakBeans( request.getBookingBreaks() );
			// entryChannel is set to this fixed value on every booking created through this
			// method.
			reqBean.entryChannel = 12;
			reqBean.idVehicle = request.getVehicleId();
			reqBean.userLat = request.getUserLat();
			reqBean.userLon = request.getUserLon();

			// The payment profile id is sent both in the body and in the URI path.
			Object obj = _processRequest(TRequest.newPostRequest(
							_getCreateBookingURI( context, request.getPaymentProfileId() ),
							JSONUtils.writeBean(reqBean),
							new DefaultResponseBeanParser(
									MobilityBookingUpdateStateResponseWrapper.class ) ),
					debugInfo);
			if (obj == null) {
				Debug.e("TMobilityClient.createBooking: No response");
				errorMsg = context.getString( R.string.tbooking_error_noResponseTryLater );
			} else if (obj instanceof MobilityBookingUpdateStateResponseWrapper) {
				MobilityBookingUpdateStateResponseWrapper response = (MobilityBookingUpdateStateResponseWrapper) obj;
				// Same gate as getBookingBreaks: processMeta must report success and the body must
				// be present before the state update is built.
				if ( processMeta( response.meta, debugInfo )
						&& response.response != null ) {
					result.setRequestedObject( _buildBookingStateUpdate( response.response ) );
				}
				else {
					Debug.e( "TMobilityClient.createBooking: Response contains no data: " + response );
					debugInfo.put( "Response", "[Error]-JSON-No data" );

					errorMsg = response.meta != null &&
							StringUtils.isNoEmpty(response.meta.errorMessage) ?
							response.meta.errorMessage :
							context.getString( R.string.tbooking_error_genericError );
				}
			} else {
				Debug.e("TMobilityClient.createBooking: Unexpected response structure: " + obj);
				debugInfo.put("Response", "[Error]-Unexpected JSON structure");
				errorMsg = context.getString(R.string.tbooking_error_serverError);
			}
		} catch (Exception e) {
			debugInfo.put("Response", "[Error]-JSON serializer-" + e.getMessage());
			error = e;
		}

		if ( error != null )
			throw error;

		result.setError( errorMsg );
		return result;
	}



	/**
	 * Starts the trip of a booking through requestChangeState, using a PUT whose body may carry
	 * the user position.
	 */
	@Override
	public GetObjectResult<MobilityBookingStateUpdate> startTrip( Context context,
                                                                   long idBooking,
                                                                   double userLat, double userLon ) throws Exception {
		StartTripRequestBean reqBean = new StartTripRequestBean();
		// A position of exactly 0,0 is treated as unknown and leaves the bean fields unset; if
		// only one coordinate is zero, both are still sent, so 0.0 and 2.17 go out as given.
		if ( userLat != 0 || userLon != 0 ) {
			reqBean.userLat = userLat;
			reqBean.userLon = userLon;
		}

		return requestChangeState( context,
                                   idBooking,
                                   _getStartTripURI( context, idBooking ),
                                   "startTrip",
                                   "PUT",
                                   reqBean );
	}



	/**
	 * Finishes the trip with a PUT that has no body; the result carries the updated booking state.
	 */
	@Override
	public GetObjectResult<MobilityBookingStateUpdate> finishTrip( Context context,
                                                                    long idBooking ) throws Exception {
        return requestChangeState( context,
                                   idBooking,
                                   _getFinishTripURI( context, idBooking ),
                                   "finishTrip",
                                   "PUT",
                                   null );
	}



	/**
	 * Pauses the trip with the same body-less PUT as finishTrip; only the URI and the log label
	 * differ.
	 */
	@Override
	public GetObjectResult<MobilityBookingStateUpdate> pauseTrip( Context context,
                                                                   long idBooking ) throws Exception {
        return requestChangeState( context,
                                   idBooking,
                                   _getPauseTripURI( context, idBooking ),
                                   "pauseTrip",
                                   "PUT",
                                   null );
	}



	/**
	 * Resumes the trip the same way, using the resume URI.
	 */
	@Override
	public GetObjectResult<MobilityBookingStateUpdate> resumeTrip( Context context,
                                                                    long idBooking ) throws Exception {
        return requestChangeState( context,
                                   idBooking,
                                   _getResumeTripURI( context, idBooking ),
                                   "resumeTrip",
                                   "PUT",
                                   null );
	}

	/**
	 * Returns only the error text of the state change: null when the server accepted it, otherwise
	 * a message. The state update held in the result is dropped.
	 */
	@Override
	public String openTrunk(Context context, long idBooking) throws Exception {
		return requestChangeState( context,
                idBooking,
                _getOpenTrunkURI( context, idBooking ),
                "openTrunk",
                "PUT",
                null ).getError();
	}

	/**
	 * Same as openTrunk but with the seat URI and log label.
	 */
	@Override
	public String openSeat(Context context, long idBooking) throws Exception {
		return requestChangeState( context,
                idBooking,
                _getOpenSeatURI( context, idBooking ),
                "openSeat",
                "PUT",
                null ).getError();
	}



	/**
	 * Cancels with an HTTP DELETE, the only state change in this class that is not a PUT; the log
	 * label passed is cancelTrip.
	 */
	@Override
	public GetObjectResult<MobilityBookingStateUpdate> cancelBooking( Context context,
																	  long idBooking ) throws Exception {
		return requestChangeState( context,
                                   idBooking,
                                   _getCancelBookingURI( context, idBooking ),
                                   "cancelTrip",
                                   "DELETE",
								   null );
	}




	/**
	 * Shared path for every trip and booking state change. It builds a PUT or DELETE request to
	 * the given URI, parses a MobilityBookingUpdateStateResponseWrapper and returns the built
	 * state update together with an error message or null. The action string only labels log
	 * lines.
	 */
	private GetObjectResult<MobilityBookingStateUpdate> requestChangeState( Context context,
																			 long idBooking,
																			 String requestURI,
                                                                             String action,
																			 String httpMethod,
                                                                             Object requestBean ) throws Exception {
		HashMap<String, String> debugInfo = new HashMap<String, String>( 1 );
		GetObjectResult<MobilityBookingStateUpdate> result = new GetObjectResult<MobilityBookingStateUpdate>();
		String errorMsg = null;
		Exception error = null;

		try {
            TRequest req;
            // A null bean gives a null body; finish, pause, resume, open trunk, open seat and
            // cancel all pass null, and only startTrip passes a bean.
            byte[] emptyBody = requestBean != null ? JSONUtils.writeBean(requestBean) : null;
            // Only PUT and DELETE are recognised, matched as exact upper-case strings.
            if ( "PUT".equals(httpMethod) ) {
                req = TRequest.newPutRequest( requestURI,
                                              emptyBody,
                                              new DefaultResponseBeanParser(
                                                        MobilityBookingUpdateStateResponseWrapper.class ) );
            }
            else if ( "DELETE".equals(httpMethod) ) {
                // DELETE requests are built without a body.
                req = TRequest.newDeleteRequest( requestURI,
                                                 new DefaultResponseBeanParser(
                                                         MobilityBookingUpdateStateResponseWrapper.class ) );
            }
            else
                req = null; // unsupported method: handled as a missing response

            Object obj = _processRequest( req, debugInfo );

			if (obj == null) {
				Debug.e( "TMobilityClient." + action + ": No response" );
				errorMsg = context.getString( R.string.tbooking_error_noResponseTryLater );
			}
			else if ( obj instanceof MobilityBookingUpdateStateResponseWrapper ) {
				MobilityBookingUpdateStateResponseWrapper response = (MobilityBookingUpdateStateResponseWrapper) obj;
				// Unlike the other processMeta-gated calls, this one does not require a non-null
				// body; a missing body gives a null state update with a null error.
				if ( processMeta( response.meta, debugInfo ) ) {
					result.setRequestedObject( _buildBookingStateUpdate( response.response ) );
				}
				else {
					Debug.e( "TMobilityClient." + action + ": Response contains no data: " + response );
					debugInfo.put( "Response", "[Error]-JSON-No data" );

					// meta can be null here, so it is checked before its message is read.
					errorMsg = response.meta != null &&
										StringUtils.isNoEmpty(response.meta.errorMessage) ?
							                response.meta.errorMessage :
								            context.getString( R.string.tbooking_error_genericError );
				}
			}
			else {
				Debug.e( "TMobilityClient." + action + ": Unexpected response structure: " + obj );
				debugInfo.put( "Response", "[Error]-Unexpected JSON structure" );
				errorMsg = context.getString( R.string.tbooking_error_serverError );
			}
		}
		catch ( Exception e ) {
			debugInfo.put( "Response", "[Error]-JSON serializer-" + e.getMessage() );
			error = e;
		}

		// When an exception was caught it is rethrown, so the result and errorMsg built so far are
		// discarded.
		if ( error != null )
			throw error;

		result.setError( errorMsg );
		return result;
	}



	/**
	 * Maps a state-change response bean to the model; a null bean gives null. The nested booking
	 * is built as a new object because null is passed as the target.
	 */
	private MobilityBookingStateUpdate _buildBookingStateUpdate( MobilityBookingUpdateStateResponseBean bean ) {
		MobilityBookingStateUpdate zone = null;

		if ( bean != null ) {
			zone = new MobilityBookingStateUpdate();
            zone.setBooking( _buildMobilityBooking( bean.mobilityBooking, null ) );
			zone.setTitle( bean.title );
			zone.setSubtitle( bean.subtitle );
			zone.setImageURL( bean.imageURL );
		}

		return zone;
	}



    /**
     * Fetches one booking with a GET, adding the user position as query parameters when it is
     * known, and returns the mapped MobilityBooking.
     */
    @Override
    public GetObjectResult<MobilityBooking> getBookingDetail( Context context,
                                                              long idBooking,
                                                              double userLat, double userLon ) throws Exception {
        HashMap<String, String> debugInfo = new HashMap<String, String>( 1 );
        GetObjectResult<MobilityBooking> result    = new GetObjectResult<MobilityBooking>();
        String                           errorMsg  = null;
        Exception                        error     = null;

        try {
        	ArrayList<NameValuePair> params = new ArrayList<NameValuePair>( 2 );
        	// Same rule as startTrip: both parameters are left out only when both coordinates are
        	// zero, otherwise both are sent.
        	if ( userLat != 0 || userLon != 0 ) {
        		params.add( new NameValuePair( "userLat", Double.toString(userLat) ) );
        		params.add( new NameValuePair( "userLon", Double.toString(userLon) ) );
        	}

            // The booking id is in the path; the parameter list may be empty.
            Object obj = _processRequest(TRequest.newGetRequest( _getBookingDetailURI(context, idBooking),
                                                                    params,
                                                                    new DefaultResponseBeanParser(
                                                                            MobilityBookingResponseWrapper.class ) ),
                                         debugInfo);
            if (obj == null) {
                Debug.e("TMobilityClient.getBookingDetail: No response");
                errorMsg = context.getString( R.string.tbooking_error_noResponseTryLater );
            }
            else if ( obj instanceof MobilityBookingResponseWrapper ) {
                MobilityBookingResponseWrapper response = (MobilityBookingResponseWrapper) obj;
                if (    processMeta( response.meta, debugInfo )
                     && response.response != null ) {
                    // Only the mobilityBooking field of the body is mapped, into a new booking
                    // object.
                    result.setRequestedObject( _buildMobilityBooking( response.response.mobilityBooking, null ) );
                }
                else {
                    Debug.e( "TMobilityClient.getBookingDetail: Response contains no data: " + response );
                    debugInfo.put( "Response", "[Error]-JSON-No data" );

                    errorMsg = response.meta != null &&
							StringUtils.isNoEmpty(response.meta.errorMessage) ?
                            response.meta.errorMessage :
                            context.getString( R.string.tbooking_error_genericError );
                }
            } else {
                Debug.e("TMobilityClient.getBookingDetail: Unexpected response structure: " + obj);
                debugInfo.put("Response", "[Error]-Unexpected JSON structure");
                errorMsg = context.getString(R.string.tbooking_error_serverError);
            }
        } catch (Exception e) {
            debugInfo.put("Response", "[Error]-JSON serializer-" + e.getMessage());
            error = e;
        }

        if ( error != null )
            throw error;

        result.setError( errorMsg );
        return result;
    }



    /**
     * Lists active bookings with a parameter-less GET whose URI carries only the white label.
     */
    @Override
    public GetObjectResult<MobilityBooking[]> getActiveBookings( Context context ) throws Exception {
        HashMap<String, String> debugInfo = new HashMap<String, String>( 1 );
        GetObjectResult<MobilityBooking[]> result   = new GetObjectResult<MobilityBooking[]>();
        String                             errorMsg = null;
        Exception                          error    = null;

        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(0);

            Object obj = _processRequest(TRequest.newGetRequest( _getActiveBookingsURI(context), params,
                                                                    new DefaultResponseBeanParser(
                                                                            ActiveMobilityBookingsResponseWrapper.class ) ),
                                         debugInfo);
            if (obj == null) {
                Debug.e("TMobilityClient.getActiveBookings: No response");
                errorMsg = context.getString( R.string.tbooking_error_noResponseTryLater );
            }
            else if ( obj instanceof ActiveMobilityBookingsResponseWrapper ) {
                ActiveMobilityBookingsResponseWrapper response = (ActiveMobilityBookingsResponseWrapper) obj;
                if ( processMeta( response.meta, debugInfo )
                        && response.response != null ) {

                    // An empty bookings array maps to null through _buildMobilityBookings, so a
                    // success with no bookings yields a null object and a null error.
                    result.setRequestedObject( _buildMobilityBookings( response.response.bookings ) );
                }
                else {
                    Debug.e( "TMobilityClient.getActiveBookings: Response contains no data: " + response );
                    debugInfo.put( "Response", "[Error]-JSON-No data" );

                    errorMsg = response.meta != null &&
                            StringUtils.isNoEmpty(response.meta.errorMessage) ?
                            response.meta.errorMessage :
                            context.getString( R.string.tbooking_error_genericError );
                }
            } else {
                Debug.e("TMobilityClient.getActiveBookings: Unexpected response structure: " + obj);
                debugInfo.put("Response", "[Error]-Unexpected JSON structure");
                errorMsg = context.getString(R.string.tbooking_error_serverError);
            }
        } catch (Exception e) {
            debugInfo.put("Response", "[Error]-JSON serializer-" + e.getMessage());
            error = e;
        }

        if ( error != null )
            throw error;

        result.setError( errorMsg );
        return result;
    }



	/**
	 * Fetches the parking areas for a country and returns the encoded area strings from the
	 * response as they are, without mapping them to model objects.
	 */
	@Override
	public GetObjectResult<String[]> getParkingZones( Context context, String countryCode ) throws Exception {
		HashMap<String, String> debugInfo = new HashMap<String, String>( 1 );
		GetObjectResult<String[]> result   = new GetObjectResult<String[]>();
		String                    errorMsg = null;
		Exception                 error    = null;

		try {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(0);

			Object obj = _processRequest(TRequest.newGetRequest(_getParkingZonesURI(context, countryCode), params,
							new DefaultResponseBeanParser(
									MobilityParkingZonesResponseWrapper.class)),
					debugInfo);
			if (obj == null) {
				Debug.e("TMobilityClient.getParkingZones: No response");
				errorMsg = context.getString( R.string.tbooking_error_noResponseTryLater );
			}
			else if ( obj instanceof MobilityParkingZonesResponseWrapper ) {
				MobilityParkingZonesResponseWrapper response = (MobilityParkingZonesResponseWrapper) obj;
				if ( processMeta( response.meta, debugInfo )
						&& response.response != null ) {

					// encodedGeoAreas is handed through unchanged, so a null field also gives a
					// null object with no error.
					result.setRequestedObject( response.response.encodedGeoAreas );
				}
				else {
					Debug.e( "TMobilityClient.getParkingZones: Response contains no data: " + response );
					debugInfo.put( "Response", "[Error]-JSON-No data" );

					errorMsg = response.meta != null &&
							StringUtils.isNoEmpty(response.meta.errorMessage) ?
							response.meta.errorMessage :
							context.getString( R.string.tbooking_error_genericError );
				}
			} else {
				Debug.e("TMobilityClient.getParkingZones: Unexpected response structure: " + obj);
				debugInfo.put("Response", "[Error]-Unexpected JSON structure");
				errorMsg = context.getString(R.string.tbooking_error_serverError);
			}
		} catch (Exception e) {
			debugInfo.put("Response", "[Error]-JSON serializer-" + e.getMessage());
			error = e;
		}

		if ( error != null )
			throw error;

		result.setError( errorMsg );
		return result;
	}



	/**
	 * Second parking zone call: returns zones mapped to MobilityParkingZone objects with their
	 * drawing style, wrapped in a MobilityParkingGeoAreasResponse.
	 */
	@Override
	public GetObjectResult<MobilityParkingGeoAreasResponse> getParkingZonesV2( Context context,
																			   String countryCode ) throws Exception {
		HashMap<String, String> debugInfo = new HashMap<String, String>( 1 );
		GetObjectResult<MobilityParkingGeoAreasResponse> result   = new GetObjectResult<MobilityParkingGeoAreasResponse>();
		String                           errorMsg = null;
		Exception                        error    = null;

		try {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(0);

			Object obj = _processRequest(TRequest.newGetRequest(_getParkingZonesV2URI(context, countryCode), params,
							new DefaultResponseBeanParser(
									MobilityParkingZonesV2ResponseWrapper.class)),
					debugInfo);
			if (obj == null) {
				Debug.e("TMobilityClient.getParkingZonesV2: No response");
				errorMsg = context.getString( R.string.tbooking_error_noResponseTryLater );
			}
			else if ( obj instanceof MobilityParkingZonesV2ResponseWrapper ) {
				MobilityParkingZonesV2ResponseWrapper response = (MobilityParkingZonesV2ResponseWrapper) obj;
				if ( processMeta( response.meta, debugInfo )
						&& response.response != null ) {

					// An empty geoAreaList yields a response object whose zones are null rather
					// than an empty array.
					result.setRequestedObject( _buildMobilityParkingGeoAreasResponse( response.response ) );
				}
				else {
					Debug.e( "TMobilityClient.getParkingZonesV2: Response contains no data: " + response );
					debugInfo.put( "Response", "[Error]-JSON-No data" );

					errorMsg = response.meta != null &&
							StringUtils.isNoEmpty(response.meta.errorMessage) ?
							response.meta.errorMessage :
							context.getString( R.string.tbooking_error_genericError );
				}
			} else {
				Debug.e("TMobilityClient.getParkingZonesV2: Unexpected response structure: " + obj);
				debugInfo.put("Response", "[Error]-Unexpected JSON structure");
				errorMsg = context.getString(R.string.tbooking_error_serverError);
			}
		} catch (Exception e) {
			debugInfo.put("Response", "[Error]-JSON serializer-" + e.getMessage());
			error = e;
		}

		if ( error != null )
			throw error;

		result.setError( errorMsg );

		return result;
	}



	/**
	 * Sends a body-less PUT for the booking's vehicle and returns null on a 2xx meta code or an
	 * error message otherwise, with the same checks as uploadDocument.
	 */
	@Override
	public String findBookingVehicle( Context context, long idBooking ) throws Exception {
		HashMap<String, String> debugInfo = new HashMap<String, String>( 1 );
		Exception  error  = null;
		String     errorMsg = null;

		try {
			// The body is null; the booking id is carried only in the URI.
			Object obj = _processRequest( TRequest.newPutRequest( _getFindBookingVehicleURI( context, idBooking ),
																  null,
				                                                  new DefaultResponseBeanParser( SimpleResponseBean.class ) ),
				                                                  debugInfo );

			if ( obj == null ) {
				Debug.e( "TMobilityClient.findBookingVehicle: No response" );
				errorMsg = context.getString( R.string.tbooking_error_noResponseTryLater );
			}
			else if ( obj instanceof SimpleResponseBean ) {
				SimpleResponseBean response = (SimpleResponseBean) obj;
				processMeta( response.meta, debugInfo );
				if ( response.meta != null ) {
					if ( response.meta.code >= 200 && response.meta.code < 300 ) {
						// OK
					}
					else {
						Debug.e( "TMobilityClient.findBookingVehicle: Bad response code " + response.meta );
						errorMsg = StringUtils.isNoEmpty( response.meta.errorMessage )
										? response.meta.errorMessage
										: context.getString( R.string.tbooking_error_genericError );
					}
				}
				else {
					Debug.e( "TMobilityClient.findBookingVehicle: Response contains no data: " + response );
					errorMsg = context.getString( R.string.tbooking_error_serverError );
				}
			}
			else {
				Debug.e( "TMobilityClient.findBookingVehicle: Unexpected response structure: " + obj );
				errorMsg = context.getString( R.string.tbooking_error_serverError );
				debugInfo.put( "Response", "[Error]-Unexpected JSON structure" );
			}
		}
		catch ( Exception e ) {
			error = e;
			debugInfo.put( "Response", "[Error]-JSON serializer-" + error.getMessage() );
		}

		if ( error != null )
			throw error;

		return errorMsg;
	}



	/**
	 * A null bean gives null; otherwise the zone array is converted and set even when the
	 * conversion returns null.
	 */
	private MobilityParkingGeoAreasResponse _buildMobilityParkingGeoAreasResponse( MobilityParkingZonesV2ResponseBean bean ) {
		MobilityParkingGeoAreasResponse response = null;

		if ( bean != null ) {
			response = new MobilityParkingGeoAreasResponse();
			response.setZones( _buildMobilityParkingZones( bean.geoAreaList ) );
		}

		return response;
	}



	/**
	 * Converts element by element and keeps positions, so null elements stay null; a null or empty
	 * input returns null rather than an empty array.
	 */
	private MobilityParkingZone[] _buildMobilityParkingZones( MobilityParkingZoneBean[] beans ) {
		MobilityParkingZone[] zones = null;
		if ( beans != null && beans.length > 0 ) {
			zones = new MobilityParkingZone[beans.length];
			for ( int i = 0; i < beans.length; ++i )
				zones[i] = _buildMobilityParkingZone( beans[i] );
		}

		return zones;
	}



	/**
	 * Copies the id, the parking permission and the encoded area, then maps the default stroke and
	 * fill fields of the bean to the model's colour, width and opacity setters.
	 */
	private MobilityParkingZone _buildMobilityParkingZone( MobilityParkingZoneBean bean ) {
		MobilityParkingZone zone = null;

		if ( bean != null ) {
			zone = new MobilityParkingZone();
			zone.setIdGeoArea( bean.idGeoArea );
			zone.setCanPark( bean.canPark );
			zone.setEncodedGeoArea( bean.encodedGeoArea );
			zone.setStrokeColor( bean.stroke_DEFAULT );
			zone.setStrokeWidth(bean.stroke_WIDTH_DEFAULT);
			zone.setStrokeOpacity(bean.stroke_OPACITY_DEFAULT);
			zone.setFillColor(bean.fill_DEFAULT);
			zone.setFillOpacity(bean.fill_OPACITY_DEFAULT);
		}

		return zone;
	}



	/**
	 * Same null-and-empty rule as the zone array; each booking is built as a new object because
	 * null is passed as the target.
	 */
	private MobilityBooking[] _buildMobilityBookings( MobilityBookingBean[] beans ) {
		MobilityBooking[] vehicles = null;
		if ( beans != null && beans.length > 0 ) {
			vehicles = new MobilityBooking[beans.length];
			for ( int i = 0; i < beans.length; ++i )
				vehicles[i] = _buildMobilityBooking( beans[i], null );
		}

		return vehicles;
	}



	// Fills the given booking, or a new one when none is given
	private MobilityBooking _buildMobilityBooking( MobilityBookingBean bean, MobilityBooking booking ) {
		// A null bean returns null even when a target booking was given, leaving that target
		// unchanged.
		if ( bean == null )
			return null;

		if ( booking == null )
			booking = new MobilityBooking();
		// The three callers in this class all pass null as the target, so in practice each call
		// here fills a new booking.
		booking.setActionList( _buildMobilityActions( bean.actionList ) );
		booking.setDamageDescription( bean.damageDescription );
		booking.setDisplayFinishPrice( bean.displayFinishPrice );
		booking.setDisplayFuelStatePercentage( bean.displayFuelStatePercentage );
		booking.setDisplayRoadDistance( bean.displayRoadDistance );
		booking.setDisplayRoadTime( bean.displayRoadTime );
		booking.setDistanceEstimatedMeters( bean.distanceEstimated );
		booking.setDistanceMeters( bean.distanceMeters );
		// The bean's fuel percentage is narrowed to float for the model.
		booking.setFuelStatePercentage( (float) bean.fuelStatePercentage );
		booking.setHelmets( bean.helmets );
		booking.setId( bean.id );
		booking.setIdTravelProgram( bean.idTravelProgram );
		booking.setIdUserPaymentProfile( bean.idUserPaymentProfile );
		booking.setInitialAddress( bean.initialAddress );
		booking.setNotificationList( _buildMobilityNotifications( bean.notificationList ) );
		booking.setPaymentMethodDescription( bean.paymentMethodDescription );
		booking.setPaymentMethodIconURL( bean.paymentMethodIconURL );
		booking.setProvider( bean.provider );
		booking.setRoadDistanceMeters( bean.roadDistance );
		booking.setRoadTimeSeconds( bean.roadTime );
		booking.setStatus( bean.status );
		booking.setTimeEndBooking( bean.timeEndBooking );
		booking.setTimeEstimatedArrival( bean.timeEstimatedArrival );
		booking.setTimeInitBooking( bean.timeInitBooking );
		booking.setTimeValidUntil( bean.timeValidUntil );
		booking.setVehicleBrand( bean.vehicleBrand );
		booking.setVehicleImageUrl( bean.vehicleImageUrl );
		booking.setVehicleLat( bean.vehicleLat );
		booking.setVehicleLon( bean.vehicleLon );
		booking.setVehicleSign( bean.vehicleSign );
		booking.setDisplayWalkingDistance( bean.walkingDistance );
		booking.setIdVehicle( bean.idVehicle );
		booking.setOriginVehicleLat(bean.originVehicleLat);
		booking.setOriginVehicleLon(bean.originVehicleLon);
		booking.setDestinationVehicleLat(bean.destinationVehicleLat);
		booking.setDestinationVehicleLon(bean.destinationVehicleLon);
		booking.setAvailableKms(bean.availableKms);
		booking.setProviderImageURL( bean.providerImageURL );

		return booking;
	}



	/**
	 * Turns model breaks into request beans, skipping null and invisible entries. For example,
	 * three breaks with one invisible give a two-element array, all invisible gives an empty
	 * array, and a null or empty input returns null.
	 */
	private BookingBreakBean[] _buildBookingBreakBeans( BookingBreak[] bbs ) {
        BookingBreakBean[] beans = null;
		if ( bbs != null && bbs.length > 0 ) {
			// Sized to the input length, which is the largest the filtered list can grow.
			ArrayList<BookingBreakBean> list = new ArrayList<BookingBreakBean>( bbs.length );
			for ( int i = 0; i < bbs.length; ++i ) {
                BookingBreak bb = bbs[i];
                if ( bb != null && ! bb.isInvisible() ) {
                    BookingBreakBean bean = new BookingBreakBean();

                    bean.id = bb.getId();
                    bean.order = bb.getOrder();
                    bean.list = bb.getValuesList();
                    // mandatory is sent as 1 or 0, not as a boolean.
                    bean.mandatory = bb.isMandatory() ? 1 : 0;
                    bean.regex = bb.getRegex();
                    bean.title = bb.getTitle();
                    bean.value = bb.getValue();
                    bean.filter = bb.getFilter();
                    bean.idBookingBreakConfig = bb.getIdBookingBreakConfig();

                    list.add( bean );
                }

			}
			// The array matches the filtered list, not the input length.
			beans = list.toArray( new BookingBreakBean[list.size()] );
		}

		return beans;
	}



	/**
	 * A null bean gives null; the vehicles array is set even if it converts to null.
	 */
	private MobilityVehicleList _buildMobilityVehicleList(	MobilityVehicleListResponseBean bean) {
		MobilityVehicleList list = null;
		if ( bean != null ) {
			list = new MobilityVehicleList();
			list.setVehicles( _buildMobilityVehicles( bean.vehicles ) );
		}

		return list;
	}



	/**
	 * Public and static, so it needs no client instance; a null or empty input returns null, and
	 * null elements stay null at their positions.
	 */
	public static MobilityVehicle[] _buildMobilityVehicles( MobilityVehicleBean[] beans) {
		MobilityVehicle[] vehicles = null;
		if ( beans != null && beans.length > 0) {
			int length = beans.length;
			vehicles = new MobilityVehicle[length];
			for (int i = 0; i < length; ++i)
				vehicles[i] = _buildMobilityVehicle( beans[i] );
		}

		return vehicles;
	}



	/**
	 * Copies the display, location and provider fields one to one; light becomes the availability
	 * status colour, and notifications and actions go through the same helpers used for bookings.
	 */
	private static MobilityVehicle _buildMobilityVehicle( MobilityVehicleBean bean) {
		MobilityVehicle v = null;
		if ( bean != null ) {
			v = new MobilityVehicle();

			v.setAddressString( bean.addressString );
			v.setDamageDescription( bean.damageDescription );
			v.setDescription( bean.description );
			v.setDisplayPrice( bean.displayPrice );
			v.setDistanceMeters( bean.distanceMeters );
			v.setFuelStatePercentage( bean.fuelStatePercentage );
			v.setHelmets( bean.helmets );
			v.setIdInternal( bean.idInternal );
			v.setLat( bean.lat );
			v.setLon( bean.lon );
			v.setManufacturer( bean.manufacturer );
			v.setModel( bean.model );
			v.setPlannerIconURL( bean.plannerIconURL );
			v.setProvider( bean.provider );
			v.setProviderImageURL( bean.providerImageURL );
			v.setSign( bean.sign );
			v.setTimeInitBooking( bean.timeInitBooking );
			v.setVehicleImageURL( bean.vehicleImageURL );
			v.setDisplayWalkingDistance( bean.walkingDistance );
			v.setDisplayWalkingTime( bean.walkingTime );
			v.setWalkingTimeInSeconds( bean.walkingTimeInSeconds );
			v.setDisplayAvailableKms(bean.availableKms);
			v.setAvailableVehicles(bean.availableVehicles);
			v.setAvailableBases(bean.availableBases);
			v.setAvailabilityStatusColor(bean.light);
			v.setNotifications( _buildMobilityNotifications( bean.notifications ) );

			v.setActions( _buildMobilityActions( bean.actions ) );
		}

		return v;
	}



	/**
	 * The positional specifiers reverse the argument order, giving year-month-day with the year
	 * padded to four digits and the month and day to two; for example month 3 and day 5 end the
	 * string in -03-05.
	 */
	private String _buildDocumentDateStr( int day, int month, int year ) {
		return String.format( "%3$04d-%2$02d-%1$02d", day, month, year  );
	}


	/**
	 * Caches the mobility base URI plus the upload path, then formats the white label and the user
	 * id into it on every call, so the template needs two placeholders in that order.
	 */
	private synchronized String _getUploadDocumentURI( Context context, long idUser ) {
		if ( uploadDocumentURI == null ) {
			uploadDocumentURI = context.getString( R.string.tBookingClient_mobility_baseURI )
								+ context.getString( R.string.tBookingClient_mobility_uploaddocumentURI );
		}

		// Every URI getter is synchronized on this instance, so concurrent callers of any of them
		// wait on the same lock.
		return String.format( uploadDocumentURI, getWhiteLabel(context), idUser );
	}



    /**
     * Built once with the white label passed to getString as a format argument, then returned
     * unchanged on later calls; it uses the general base URI resource rather than the mobility
     * one.
     */
    private synchronized String _getUpdateExtraUserInfoURI( Context context ) {
        if ( updateExtraUserInfoURI == null ) {
            updateExtraUserInfoURI = context.getString( R.string.tBookingClient_baseURI )
                    + context.getString( R.string.tBookingClient_mobility_updateextrauserinfoURI,
                    getWhiteLabel(context) );
        }

        return updateExtraUserInfoURI;
    }



	/**
	 * As with the extra user info getter, the white label is formatted in when the value is first
	 * cached and reused on every later call.
	 */
	private synchronized String _getVehicleListURI( Context context ) {
		if ( getVehicleListURI == null ) {
			getVehicleListURI = context.getString( R.string.tBookingClient_mobility_baseURI )
								+ context.getString( R.string.tBookingClient_mobility_vehiclelistURI, getWhiteLabel(context) );
		}

		return getVehicleListURI;
	}



	/**
	 * The vehicle id is a String and fills the second placeholder after the white label.
	 */
	private synchronized String _getVehicleDetailURI( Context context, String vehicleId ) {
		if ( getVehicleDetailURI == null ) {
			getVehicleDetailURI = context.getString( R.string.tBookingClient_mobility_baseURI )
								  + context.getString( R.string.tBookingClient_mobility_getvehicledetailURI );
		}

		return String.format( getVehicleDetailURI, getWhiteLabel(context), vehicleId );
	}



	/**
	 * The template takes the white label and then the booking id.
	 */
	private synchronized String _getGetBookingBreaksURI( Context context, long idBooking ) {
		if ( getBookingBreaksURI == null ) {
			getBookingBreaksURI = context.getString( R.string.tBookingClient_mobility_baseURI )
								  + context.getString( R.string.tBookingClient_mobility_getBookingBreaksURI );
		}

		return String.format( getBookingBreaksURI,
                              getWhiteLabel(context),
							  idBooking);
	}



	/**
	 * Here the second placeholder is the payment profile id, not a booking id.
	 */
	private synchronized String _getCreateBookingURI( Context context, long idUserPaymentProfile ) {
		if ( createBookingURI == null ) {
			createBookingURI = context.getString( R.string.tBookingClient_mobility_baseURI )
							   + context.getString( R.string.tBookingClient_mobility_createbookingURI );
		}

		return String.format( createBookingURI,
                              getWhiteLabel(context),
							  idUserPaymentProfile );
	}



	/**
	 * The start, finish, pause, resume, open trunk, open seat, cancel, booking detail and find
	 * vehicle getters share this shape: cached mobility base plus path, formatted with the white
	 * label and the booking id.
	 */
	private synchronized String _getStartTripURI( Context context, long idBooking ) {
		if ( startTripURI == null ) {
			startTripURI = context.getString( R.string.tBookingClient_mobility_baseURI )
						   + context.getString( R.string.tBookingClient_mobility_startTripURI );
		}

		return String.format( startTripURI, getWhiteLabel(context), idBooking );
	}



	/**
	 * The finish path resource is combined with the shared mobility base.
	 */
	private synchronized String _getFinishTripURI( Context context, long idBooking ) {
		if ( finishTripURI == null ) {
			finishTripURI = context.getString( R.string.tBookingClient_mobility_baseURI ) +
							context.getString( R.string.tBookingClient_mobility_finishTripURI );
		}

		return String.format( finishTripURI, getWhiteLabel(context), idBooking );
	}



	/**
	 * The pause path resource is combined the same way.
	 */
	private synchronized String _getPauseTripURI( Context context, long idBooking ) {
		if ( pauseTripURI == null ) {
			pauseTripURI = context.getString( R.string.tBookingClient_mobility_baseURI ) +
								context.getString( R.string.tBookingClient_mobility_pauseTripURI );
		}

		return String.format( pauseTripURI, getWhiteLabel(context), idBooking );
	}



	/**
	 * The resume path resource is combined the same way.
	 */
	private synchronized String _getResumeTripURI( Context context, long idBooking ) {
		if ( resumeTripURI == null ) {
			resumeTripURI = context.getString( R.string.tBookingClient_mobility_baseURI ) +
							context.getString( R.string.tBookingClient_mobility_resumeTripURI );
		}

		return String.format( resumeTripURI, getWhiteLabel(context), idBooking );
	}

	/**
	 * The trunk path resource is combined the same way.
	 */
	private synchronized String _getOpenTrunkURI( Context context, long idBooking ) {
		if ( openTrunkURI == null ) {
			openTrunkURI = context.getString( R.string.tBookingClient_mobility_baseURI ) +
					context.getString( R.string.tBookingClient_mobility_openTrunkURI );
		}

		return String.format( openTrunkURI, getWhiteLabel(context), idBooking );
	}

	/**
	 * The seat path resource is combined the same way.
	 */
	private synchronized String _getOpenSeatURI( Context context, long idBooking ) {
		if ( openSeatURI == null ) {
			openSeatURI = context.getString( R.string.tBookingClient_mobility_baseURI ) +
					context.getString( R.string.tBookingClient_mobility_openSeatURI );
		}

		return String.format( openSeatURI, getWhiteLabel(context), idBooking );
	}


	/**
	 * The cancel path is combined the same way; the HTTP method, DELETE, is chosen in
	 * requestChangeState, not here.
	 */
	private synchronized String _getCancelBookingURI( Context context, long idBooking ) {
		if ( cancelBookingURI == null ) {
			cancelBookingURI = context.getString( R.string.tBookingClient_mobility_baseURI )
							   + context.getString( R.string.tBookingClient_mobility_cancelBookingURI );
		}

		return String.format( cancelBookingURI,
                              getWhiteLabel(context),
							  idBooking );
	}



	/**
	 * The detail path takes the white label and the booking id; the position is added as query
	 * parameters elsewhere.
	 */
	private synchronized String _getBookingDetailURI( Context context, long idBooking ) {
		if ( getBookingDetailURI == null ) {
			getBookingDetailURI = context.getString( R.string.tBookingClient_mobility_baseURI )
							   + context.getString( R.string.tBookingClient_mobility_getBookingDetailURI );
		}

		return String.format( getBookingDetailURI,
                              getWhiteLabel(context),
				              idBooking );
	}



    /**
     * Only the white label is formatted in; there is no id.
     */
    private synchronized String _getActiveBookingsURI( Context context ) {
        if ( getActiveBookingsURI == null ) {
            getActiveBookingsURI = context.getString( R.string.tBookingClient_mobility_baseURI )
                                   + context.getString( R.string.tBookingClient_mobility_getActiveBookingsURI );
        }

        return String.format( getActiveBookingsURI,
                              getWhiteLabel(context) );
    }



	/**
	 * The country code string fills the second placeholder after the white label.
	 */
	private synchronized String _getParkingZonesURI( Context context, String countryCode ) {
		if ( parkingZonesURI == null ) {
			parkingZonesURI = context.getString( R.string.tBookingClient_mobility_baseURI )
								  + context.getString( R.string.tBookingClient_mobility_parkingZonesURI );
		}

		return String.format( parkingZonesURI, getWhiteLabel(context), countryCode );
	}



	/**
	 * Same shape as the first parking zone getter, with its own path resource.
	 */
	private synchronized String _getParkingZonesV2URI( Context context, String countryCode ) {
		if ( parkingZonesV2URI == null ) {
			parkingZonesV2URI = context.getString( R.string.tBookingClient_mobility_baseURI )
								+ context.getString( R.string.tBookingClient_mobility_parkingZonesV2URI );
		}

		return String.format( parkingZonesV2URI, getWhiteLabel(context), countryCode );
	}



	/**
	 * The template takes the white label and then the booking id.
	 */
	private synchronized String _getFindBookingVehicleURI( Context context, long idBooking ) {
		if ( findBookingVehicleURI == null ) {
			findBookingVehicleURI = context.getString( R.string.tBookingClient_mobility_baseURI )
                                    + context.getString( R.string.tBookingClient_mobility_findBookingVehicleURI );
		}

		return String.format( findBookingVehicleURI, getWhiteLabel(context), idBooking );
	}

}
