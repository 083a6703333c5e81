package com.caldalio.umabase.apiclient.impl.t;

import android.content.Context;

import com.caldalio.umabase.R;
import com.caldalio.umabase.apiclient.ICommonClient;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.GeocodingConfigBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.GetTOSResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.MobilityPlannerSection;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ParkingPlannerSummaryBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.PlannerCarHailingSectionBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.PlannerMobilitySectionBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.PlannerNotificationBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.PlannerOptionsBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.PlannerParkingBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.PlannerTransitSectionBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.PlannerVehicleBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.PlannerVehicleSectionBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.PlannerVehicleSummaryBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.SimpleResponseBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.TOSInfoBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transfer.shared.ProductTypeBean;
import com.caldalio.umabase.apiclient.impl.t.responseparsers.DefaultResponseBeanParser;
import com.caldalio.umabase.apiclient.impl.t.responseparsers.DownloadFileBeanParser;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.booking.ProductType;
import com.caldalio.umabase.model.planner.MobilityVehiclePlannerItem;
import com.caldalio.umabase.model.planner.MobilityVehiclesPlannerSection;
import com.caldalio.umabase.model.planner.ParkingPlannerSection;
import com.caldalio.umabase.model.planner.ParkingPlannerSummary;
import com.caldalio.umabase.model.planner.PlannerItemsByType;
import com.caldalio.umabase.model.planner.PlannerMobilityVehicle;
import com.caldalio.umabase.model.planner.PlannerNotification;
import com.caldalio.umabase.model.planner.PlannerVehicleSummary;
import com.caldalio.umabase.model.planner.TransferPlannerSection;
import com.caldalio.umabase.model.planner.TransferProductTypePlannerItem;
import com.caldalio.umabase.model.planner.TransitPlannerSection;
import com.caldalio.umabase.model.user.TOSInfo;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.NetUtils;
import com.caldalio.umabase.util.Obfuscator;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.net.GetObjectResult;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Common endpoints shared by the booking flows: geocoding config, TOS, file downloads, and mapping
 * planner beans to model objects.
 */
public class TCommonClient extends TBaseAPIClient implements ICommonClient {
    // -------------------    Variables     -------------------
    private          volatile String                      google_maps_ws_apikey      = null;
    /**
     * Both keys start null and are filled lazily by _decodeAPIKeys under the getters' lock. Null
     * means "not decoded yet", so a key that fails to decode is retried on later calls.
     */
    private          volatile String                      google_places_ws_apikey    = null;

    // -------------------   Geocoding WS   -------------------
    @Override
    public boolean isGeocodingWSEnabled(Context context) throws Exception {
        boolean result = false;
        String uri =_getGeocodingWSConfigURI(context);
        if (!StringUtils.isEmpty(uri)) {
            HashMap<String, String> headerMap = new HashMap<String, String>(0);
            Object response = _processRequest(TRequest.newGetRequest(uri, new ArrayList<>(0),
                    new DefaultResponseBeanParser(GeocodingConfigBean.class)), headerMap, null, false, false);
            if (response == null)
                Debug.e("TBookingClient.isGeocodingWSEnabled: No response");
            else if (response instanceof GeocodingConfigBean)
            {
                result = ((GeocodingConfigBean) response).placesActive;
            }
            else
                Debug.e("TBookingClient.isGeocodingWSEnabled: Unexpected response structure: " + response);
        }
        return result;
    }

    // -------------------   API Keys   -------------------
    private synchronized String getGoogleMapsWSAPIKey() {
        if (google_maps_ws_apikey == null) {
            _decodeAPIKeys();
        }
        return google_maps_ws_apikey;
    }

    private synchronized String getPlacesWSAPIKey() {
        // Keys are decoded together, so only decode when nothing was decoded yet
        if (google_places_ws_apikey == null && google_maps_ws_apikey == null) {
            _decodeAPIKeys();
        }
        return google_places_ws_apikey;
    }

    /**
     * Writes both key fields, so callers must hold the instance lock; both getters are
     * synchronized for this. The places key is decoded only when a maps key resource is present.
     * If the places step throws, the maps key stays set and the error is only logged.
     */
    private void _decodeAPIKeys() {
        String encodedMapsKey = controller.getString(R.string.custom_googlemapsWS_encoded_apikey);
        if (encodedMapsKey != null && encodedMapsKey.length() > 0) {
            try {
                Obfuscator obfuscator = Obfuscator.createtAPIKeyObfuscator(controller.getApplication().getPackageName());
                google_maps_ws_apikey = obfuscator.unobfuscateApiKey(encodedMapsKey);
                String encodedPlacesKey = controller.getString(R.string.custom_googleplaces_encoded_apikey);
                if (StringUtils.isNoEmpty(encodedPlacesKey)) {
                    google_places_ws_apikey = obfuscator.unobfuscateApiKey(encodedPlacesKey);
                }
            } catch (Exception e) {
                Debug.e("Error decoding APIKey", e);
            }
        }
    }

    // -------------------   TOS or Privacy Policy   -------------------
    @Override
    public String processAcceptTOS(Context context, long idTos, String uriTos) throws Exception{
        String result = null;
        HashMap<String, String> headerMap = new HashMap<String, String>(1);
        try {
            // An explicit TOS link wins; the id is used to build the URI only when the link is
            // null or empty.
            String uri = StringUtils.isEmpty(uriTos) ? _getTOSURI(context, idTos) : uriTos;
            Object response = _processRequest(TRequest.newPostRequest(uri, null,
                    new DefaultResponseBeanParser(SimpleResponseBean.class)), headerMap);
                if (response == null) {
                    Debug.e("TBookingClient.processAcceptTOS: No response");
                    result = context.getString(R.string.tbooking_error_noResponseTryLater);
                } else
                if (response instanceof SimpleResponseBean) {
                    SimpleResponseBean serverResult = (SimpleResponseBean)response;
                    processMeta(serverResult.meta, headerMap);

                    if (serverResult.meta != null) {
                        // Only code 200 counts as success here. Any other code, including other
                        // 2xx values, gives an error message, and the server's own text is
                        // preferred when it has one.
                        if (serverResult.meta.code!=200){
                            Debug.e("TBookingClient.processAcceptTOS: Bad response code " +serverResult.meta);
                            result = StringUtils.isNoEmpty(serverResult.meta.errorMessage) ? serverResult.meta.errorMessage : context.getString(R.string.tbooking_error_genericError);
                        }
                    } else {
                        Debug.e("TBookingClient.processAcceptTOS: Response contains no data: " +serverResult);
                        result = context.getString(R.string.tbooking_error_serverError);
                    }
                } else {
                    Debug.e("TBookingClient.processAcceptTOS: Unexpected response structure: " +response);
                    result = context.getString(R.string.tbooking_error_serverError);
                    headerMap.put("Response", "[Error]-Unexpected JSON structure");
                }
        } catch(Exception e){
            headerMap.put("Response", "[Error]-JSON serializer-"+e.getMessage());
            result = context.getString(R.string.tbooking_error_serverError);
        }

        return result;
    }

    @Override
    public GetObjectResult<TOSInfo> getTOSInfo(Context context, long idTos) throws Exception {
        GetObjectResult<TOSInfo> result = new GetObjectResult<>();
        HashMap<String, String> headerMap = new HashMap<String, String>(1);

        Exception osStreamingException = null;
        String errorMsg = null;
        try {
            Object response = _processRequest(TRequest.newGetRequest(_getTOSURI(context, idTos), null,
                    new DefaultResponseBeanParser(GetTOSResponseWrapperBean.class)), headerMap);
            if (response == null) {
                Debug.e("TCommonBookingClient.getTOSInfo: No response");
                errorMsg = context.getString(R.string.tbooking_error_noResponseTryLater);
            } else
            if (response instanceof GetTOSResponseWrapperBean) {
                GetTOSResponseWrapperBean serverResult = (GetTOSResponseWrapperBean)response;
                processMeta(serverResult.meta, headerMap);

                if (serverResult.meta != null) {
                    // Any 2xx counts as success. A success with no response or no terms leaves the
                    // object unset and sets no error.
                    if (serverResult.meta.code >=200 && serverResult.meta.code <300){
                        if (serverResult.response != null) {
                            if (serverResult.response.terms != null) {
                                result.setRequestedObject(_buildTOS(serverResult.response.terms));
                            }
                        }
                    } else {
                        Debug.e("TCommonBookingClient.getTOSInfo: Bad response code " +serverResult.meta);
                        errorMsg = StringUtils.isNoEmpty(serverResult.meta.errorMessage) ? serverResult.meta.errorMessage : context.getString(R.string.tbooking_error_genericError);
                    }
                } else {
                    Debug.e("TCommonBookingClient.getTOSInfo: Response contains no data: " +serverResult);
                    errorMsg = context.getString(R.string.tbooking_error_serverError);
                }
            } else {
                Debug.e("TCommonBookingClient.getTOSInfo: Unexpected response structure: " +response);
                errorMsg = context.getString(R.string.tbooking_error_serverError);
                headerMap.put("Response", "[Error]-Unexpected JSON structure");
            }

        } catch(Exception e){
            headerMap.put("Response", "[Error]-JSON serializer-"+e.getMessage());
            osStreamingException = e;
        }

        result.setError(errorMsg);

        // Rethrown only after the "Response" header entry is recorded in headerMap.
        if (osStreamingException!=null)
            throw osStreamingException;

        return result;
    }

    @Override
    public GetObjectResult<String> downloadProtectedFile(Context context, String uri) throws Exception {
        return _downloadFile(context, uri, false);
    }

    @Override
    public GetObjectResult<String> downloadPublicFile(Context context, String uri) throws Exception {
        return _downloadFile(context, uri, true);
    }

    /**
     * With no connection this returns an empty result with no error and makes no request. Public
     * files use the same extended request call as the geocoding check, and protected ones use the
     * plain call.
     */
    private GetObjectResult<String> _downloadFile(Context context, String uri, boolean isPublicService) throws Exception {
        GetObjectResult<String> result = new GetObjectResult<String>();

        if (NetUtils.IsThereInternetConnection(controller.getContext())) {
            TRequest request = TRequest.newGetRequest(uri, null,
                    new DownloadFileBeanParser(context));
            HashMap<String, String> headerMap = new HashMap<String, String>(1);
            Object response;
            if (isPublicService) {
                response = _processRequest(request, headerMap, null, false, false);
            } else {
                response = _processRequest(request, headerMap);
            }
            if (response != null) {
                // Relies on DownloadFileBeanParser producing a String; any other type raises
                // ClassCastException to the caller.
                String fileContent = (String)response;
                // Empty content is treated like no response, and the requested object stays unset.
                if (StringUtils.isNoEmpty(fileContent)) {
                    result.setRequestedObject(fileContent);
                }
            }
        }

        return result;
    }

    // -------------------    Process Methods      -------------------
    private TOSInfo _buildTOS(TOSInfoBean inputInfo){
        TOSInfo result = new TOSInfo();
        result.setId(inputInfo.id);
        result.setNeedAccept(inputInfo.needAccept);
        result.setPrivacyURL(inputInfo.privacyPolicyLink);
        result.setHeaderURL(inputInfo.templateURL);
        result.setTermsURL(inputInfo.termsLink);
        result.setSupplierTermsURL(inputInfo.supplierTermsLink);
        return result;
    }

    /**
     * A null server result gives an empty PlannerItemsByType, never null. Each part is set only
     * when its server field is present.
     */
    private PlannerItemsByType _buildPlannerResult(PlannerOptionsBean resultFromServer, Booking business){
        PlannerItemsByType result = new PlannerItemsByType();
        if (resultFromServer != null){
            if (resultFromServer.carHailing != null){
                ArrayList<TransferPlannerSection> transferPlannerSections = null;
                if (resultFromServer.carHailing.carHailingSections != null && resultFromServer.carHailing.carHailingSections.length>0){
                    transferPlannerSections = new ArrayList<TransferPlannerSection>(resultFromServer.carHailing.carHailingSections.length);
                    for (int i=0; i<resultFromServer.carHailing.carHailingSections.length; i++){
                        transferPlannerSections.add(_buildPlannerCarHailingSection(resultFromServer.carHailing.carHailingSections[i]));
                    }
                }
                // Set even when null, so a car hailing block with no sections clears the transfer
                // sections.
                result.setTransferSections(transferPlannerSections);
                if (resultFromServer.carHailing.service != null){
                    // _buildBooking fills the caller's Booking in place, and that same object is
                    // then stored. The caller's instance is changed, not a copy.
                    TTransferBookingClient._buildBooking(resultFromServer.carHailing.service, controller.getCurrentUser(), business);
                    result.setTransferBooking(business);
                }
            }

            // Mobility sections and vehicle sections are exclusive. Vehicle sections are used only
            // when mobilitySections is null or empty, even if both came from the server.
            if (resultFromServer.mobilitySections != null && resultFromServer.mobilitySections.length>0){
                result.setMobilitySections(_buildMobilityPlannerSections(resultFromServer.mobilitySections));
            }
            else if (resultFromServer.vehicleSections!=null){
                result.setMobilityVehicleSections(_buildMobilityVehiclesPlannerSections(resultFromServer.vehicleSections));
            }

            // A non-null parkingSections always yields a list, which is empty when the section
            // carries no title, notification or parkings. The caller gets an empty list here,
            // never null.
            if (resultFromServer.parkingSections != null){
                ArrayList<ParkingPlannerSection> parkings = new ArrayList<ParkingPlannerSection>(1);
                ParkingPlannerSection parking = _buildParkingPlannerSection(resultFromServer.parkingSections );
                if (parking!=null){
                    parkings.add(parking);
                }
                result.setParkingSections(parkings);
            }

            if (resultFromServer.publicTransportSection != null){
                result.setTransitSection( _buildPlannerTransitSection(resultFromServer.publicTransportSection));
            }
        }
        return result;
    }

    /**
     * Null or empty input gives null, not an empty list. Null section beans are dropped, so the
     * result may be shorter than the input.
     */
    private ArrayList<MobilityPlannerSection> _buildMobilityPlannerSections(PlannerMobilitySectionBean[] sectionsFromServer){
        ArrayList<MobilityPlannerSection> result = null;
        if (sectionsFromServer != null && sectionsFromServer.length>0){
            result = new ArrayList<MobilityPlannerSection>(sectionsFromServer.length);
            for (PlannerMobilitySectionBean mobilitySection : sectionsFromServer) {
                MobilityPlannerSection section = _buildMobilityPlannerSection(mobilitySection);
                if (section!=null){
                    result.add(section);
                }
            }
        }
        return result;
    }

    private MobilityPlannerSection _buildMobilityPlannerSection(PlannerMobilitySectionBean resultFromServer){
        MobilityPlannerSection result = null;
        if (resultFromServer != null){
            result = new MobilityPlannerSection();
            result.setTitle(resultFromServer.title);
            // The notification bean is passed through unconverted here, unlike the transit,
            // parking and car hailing sections.
            result.setNotification(resultFromServer.notification);
            result.setVehicleSummaryList(_buildPlannerVehicleSummaryList(resultFromServer.vehicleSummaryList));
        }
        return result;
    }

    /**
     * Same rule as the other list builders: null or empty input gives null, and null entries are
     * dropped.
     */
    private ArrayList<PlannerVehicleSummary> _buildPlannerVehicleSummaryList(PlannerVehicleSummaryBean[] sectionsFromServer){
        ArrayList<PlannerVehicleSummary> result = null;
        if (sectionsFromServer != null && sectionsFromServer.length>0){
            result = new ArrayList<PlannerVehicleSummary>(sectionsFromServer.length);
            for (PlannerVehicleSummaryBean planVehicleSummary : sectionsFromServer) {
                PlannerVehicleSummary section = _buildPlannerVehicleSummary(planVehicleSummary);
                if (section!=null){
                    result.add(section);
                }
            }
        }
        return result;
    }

    private PlannerVehicleSummary _buildPlannerVehicleSummary(PlannerVehicleSummaryBean resultFromServer){
        PlannerVehicleSummary result = null;
        if (resultFromServer != null){
            result = new PlannerVehicleSummary();
            result.setTitle(resultFromServer.title);
            result.setIconURL(resultFromServer.iconURL);
            result.setSubtitle(resultFromServer.subtitle);
            result.setFare(resultFromServer.fare);
            result.setDescription(resultFromServer.description);
            result.setPriceDescription(resultFromServer.priceDescription);
            result.setIdTravelProgram(resultFromServer.idTravelProgram);
        }
        return result;
    }

    /**
     * Null or empty input gives null; sections that build to null are left out.
     */
    private ArrayList<MobilityVehiclesPlannerSection> _buildMobilityVehiclesPlannerSections(PlannerVehicleSectionBean[] sectionsFromServer){
        ArrayList<MobilityVehiclesPlannerSection> result = null;
        if (sectionsFromServer != null && sectionsFromServer.length>0){
            result = new ArrayList<MobilityVehiclesPlannerSection>(sectionsFromServer.length);
            for (PlannerVehicleSectionBean mobilityVehicleSection : sectionsFromServer) {
                MobilityVehiclesPlannerSection section = _buildMobilityVehiclesPlannerSection(mobilityVehicleSection);
                if (section!=null){
                    result.add(section);
                }
            }
        }
        return result;
    }

    private MobilityVehiclesPlannerSection _buildMobilityVehiclesPlannerSection(PlannerVehicleSectionBean resultFromServer){
        MobilityVehiclesPlannerSection result = null;
        if (resultFromServer != null){
            result = new MobilityVehiclesPlannerSection();
            result.setTitle(resultFromServer.title);
            // The notification is passed through as received, the same as in mobility sections.
            result.setNotification(resultFromServer.notification);
            result.setVehicles(_buildPlannerMobilityVehicles((resultFromServer.vehicles)));
        }
        return result;
    }

    /**
     * Null or empty input gives null. Only vehicles that convert to a non-null item are kept.
     */
    private ArrayList<MobilityVehiclePlannerItem> _buildPlannerMobilityVehicles(PlannerVehicleBean[] pvb){
        ArrayList<MobilityVehiclePlannerItem> result = null;
        if (pvb != null && pvb.length>0){
            result = new ArrayList<MobilityVehiclePlannerItem>(pvb.length);
            for (PlannerVehicleBean aPvb : pvb) {
                MobilityVehiclePlannerItem vehicle = _buildMobilityVehiclePlannerItem(aPvb);
                if (vehicle!=null){
                    result.add(vehicle);
                }
            }
        }
        return result;
    }

    /**
     * Wraps the converted vehicle. Null input gives null.
     */
    private MobilityVehiclePlannerItem _buildMobilityVehiclePlannerItem(PlannerVehicleBean pvb){
        MobilityVehiclePlannerItem mvpi = null;
        if (pvb != null){
            PlannerMobilityVehicle pmv = _buildPlannerMobilityVehicle(pvb);
            if (pmv!=null){
                mvpi = new MobilityVehiclePlannerItem(pmv);
            }
        }
        return mvpi;
    }

    private PlannerMobilityVehicle _buildPlannerMobilityVehicle(PlannerVehicleBean pvb){
        PlannerMobilityVehicle result = null;
        if (pvb != null){
            result = new PlannerMobilityVehicle();
            result.setAddress(pvb.addressString);
            result.setDisplayPrice(pvb.displayPrice);
            result.setFuelStatePercentage(pvb.fuelStatePercentage);
            result.setId(pvb.idInternal);
            result.setTravelProgramId(pvb.idTravelProgram);
            result.setLat(pvb.lat);
            result.setLon(pvb.lon);
            result.setProviderName(pvb.provider);
            result.setProviderImageURL(pvb.providerImageURL);
            result.setSign(pvb.sign);
            result.setVehicleImageURL(pvb.vehicleImageURL);
            result.setDisplayWalkingDistance(pvb.walkingDistance);
            result.setDisplayWalkingTime(pvb.walkingTime);
            result.setWalkingTimeSeconds(pvb.walkingTimeInSeconds);
        }
        return result;
    }

    private TransitPlannerSection _buildPlannerTransitSection(PlannerTransitSectionBean t){
        TransitPlannerSection result = null;
        if (t!=null){
            result = new TransitPlannerSection();
            result.setNotification(_buildPlannerNotification(t.notification));
            result.setTitle(t.title);
            // Transit plans are built by TTransitClient from the raw travel plan list.
            result.setTransitPlans(TTransitClient._buildTransitPlans(t.travelPlanList));
        }
        return result;
    }

    private ParkingPlannerSection _buildParkingPlannerSection(PlannerParkingBean parking){
        ParkingPlannerSection result = null;
        // A section with all four fields null counts as absent, so the caller gets null rather
        // than an empty section.
        if ( parking != null && (parking.title!=null || parking.notification!=null || parking.parkings!=null || parking.parkingList!=null)){
            result = new ParkingPlannerSection();
            result.setTitle(parking.title);
            result.setNotification(_buildPlannerNotification(parking.notification));
            // parkings is a single summary here, while parkingList is the array of items.
            result.setSummary(_buildParkingSummaryPlanner(parking.parkings));
            result.setParkingsList(_buildParkingPlannerItemList(parking.parkingList));
        }
        return result;
    }

    private ParkingPlannerSummary[]  _buildParkingPlannerItemList(ParkingPlannerSummaryBean[] parkings){
        ParkingPlannerSummary[] items = null;
        if (parkings!=null){
            items = new ParkingPlannerSummary[parkings.length];
            for (int i=0; i<parkings.length; i++){
                // Null beans stay as null slots at the same index, so the output length always
                // equals the input. The list builders above drop nulls instead.
                items[i] = _buildParkingSummaryPlanner(parkings[i]);
            }
        }
        return items;
    }

    private ParkingPlannerSummary _buildParkingSummaryPlanner(ParkingPlannerSummaryBean summary){
        ParkingPlannerSummary result = null;
        if (summary != null){
            result = new ParkingPlannerSummary();
            result.setTitle(summary.title);
            result.setFare(summary.fare);
            result.setIconURL(summary.iconURL);
            result.setSubtitle(summary.subtitle);
            result.setTripTime(summary.tripTime);
            result.setDescription(summary.description);
            result.setPriceDescription(summary.priceDescription);
            // The action is converted with the shared mobility action builder.
            result.setAction(_buildMobilityAction(summary.action));
        }
        return result;
    }

    private TransferPlannerSection _buildPlannerCarHailingSection(PlannerCarHailingSectionBean resultFromServer){
        TransferPlannerSection result = null;
        if (resultFromServer != null){
            result = new TransferPlannerSection();
            result.setTitle(resultFromServer.title);
            result.setNotification(_buildPlannerNotification(resultFromServer.notification));
            ArrayList<TransferProductTypePlannerItem> items = null;
            if (resultFromServer.productTypes!=null && resultFromServer.productTypes.length>0){
                items = new ArrayList<TransferProductTypePlannerItem>(resultFromServer.productTypes.length);
                for (int i=0; i<resultFromServer.productTypes.length; i++){
                    // Each product type bean is converted without a null check, and an item is
                    // added for every index. Null beans are not skipped as they are elsewhere in
                    // this class.
                    ProductType pt = TTransferBookingClient._buildProductType(resultFromServer.productTypes[i]);
                    items.add(new TransferProductTypePlannerItem(pt));
                }
            }
            result.setProductTypes(items);
        }
        return result;
    }

    /**
     * A null bean gives null, so callers may store a null notification.
     */
    private PlannerNotification _buildPlannerNotification(PlannerNotificationBean resultFromServer){
        PlannerNotification result = null;
        if (resultFromServer != null){
            result =  new PlannerNotification();
            result.setColor(resultFromServer.color);
            result.setMessage(resultFromServer.message);
        }
        return result;
    }
}
