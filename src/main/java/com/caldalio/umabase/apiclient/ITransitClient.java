/*
 * Declares the transit operations a client implementation must provide: ticket lookup, purchase,
 * cancellation and validation, stop and line queries, and QR code processing. Every method except
 * init takes an Android Context. Every method except init and getTicketPDFURL declares Exception
 * and wraps its data in GetObjectResult, or in GetObjectExtendedResult for Bluetooth validation.
 * init receives the AppController, but nothing in the interface itself makes it run before the
 * other calls.
 */
package com.caldalio.umabase.apiclient;

import android.content.Context;

import com.caldalio.umabase.apiclient.impl.t.exceptions.ThereIsAlreadyActiveTicketException;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.model.transit.BusStopTrackingInfo;
import com.caldalio.umabase.model.transit.SupplierTypeConfig;
import com.caldalio.umabase.model.transit.TransitBusLineDetail;
import com.caldalio.umabase.model.transit.TransitBusStop;
import com.caldalio.umabase.model.transit.TransitBusStopDetail;
import com.caldalio.umabase.model.transit.TransitLineTimes;
import com.caldalio.umabase.model.transit.TransitLineTripRoute;
import com.caldalio.umabase.model.transit.TransitTicket;
import com.caldalio.umabase.model.transit.TransitTicketCodeResult;
import com.caldalio.umabase.model.transit.TransitTitleListResult;
import com.caldalio.umabase.model.transit.ValidateTicketQRResult;
import com.caldalio.umabase.model.transit.ValidateTitleTicketsResult;
import com.caldalio.umabase.model.user.BookingBreak;
import com.caldalio.umabase.model.util.PurchaseItem;
import com.caldalio.umabase.util.net.GetObjectExtendedResult;
import com.caldalio.umabase.util.net.GetObjectResult;

public interface ITransitClient {
    public void init(AppController appController);
    public GetObjectResult<Object> cancelTicket (Context context, long ticketId) throws Exception;
    public GetObjectResult<TransitTicket> getTicketDetail (Context context, long ticketId) throws Exception;
    public GetObjectResult<TransitTicketCodeResult> getDynamicTicketQR (Context context, long ticketId) throws Exception;
    public GetObjectResult<TransitTicket[]> getActiveTickets (Context context) throws Exception;
    public GetObjectResult<TransitTicket []> getRecentTickets (Context context, long maxFetchedTime) throws Exception;
    /**
     * Returns the extended result type, unlike processTicketValidationByCode, which returns a
     * plain GetObjectResult of one ticket.
     */
    public GetObjectExtendedResult<TransitTicket> processTicketValidationByBluetooth (Context context, long idTicket, long supplierId, String beaconName, String bluetoothAddress, double lat, double lng) throws Exception;
    /**
     * Takes a single lat/lng point and also a separate min/max latitude and longitude box, so an
     * implementation gets both a position and an area to search.
     */
    public GetObjectResult<TransitBusStop[]> requestStops (Context context, long supplierId, long idProductGroup, double lat, double lng, double minLat, double minLng, double maxLat, double maxLng, boolean includeAlternativStops) throws Exception;
    public GetObjectResult<TransitTicket> processTicketValidationByCode (Context context, long ticketId, long supplierId, String code, double lat, double lng) throws Exception;
    public GetObjectResult<TransitBusStopDetail> requestStopDetail (Context context, String busStopId, long dateStartMillis, long dateEndMillis, double lat, double lng) throws Exception;
    public GetObjectResult<TransitBusLineDetail> requestLineDetail (Context context, String lineId, String direction) throws Exception;
    public GetObjectResult<TransitTicket []> checkTicketsByQR (Context context, String qrCode) throws Exception;
    /**
     * ThereIsAlreadyActiveTicketException is declared beside Exception so callers can catch it in
     * its own clause before the general one; the signature does not force them to.
     */
    public GetObjectResult<TransitTicket> processTicketPurchase (Context context, long idProduct, long supplierId, String idProviderCard) throws ThereIsAlreadyActiveTicketException, Exception;
    public GetObjectResult<SupplierTypeConfig> getRemoteSupplierType (Context context) throws Exception;
    /**
     * The only method that returns a bare String and declares no checked exception, so producing
     * the URL cannot report failure through a result wrapper.
     */
    public String getTicketPDFURL (Context context, long ticketId);
    public GetObjectResult<TransitLineTimes> getTransitLineTimes (Context context, String networkId, String idCompany, long idSupplier) throws Exception;
    public GetObjectResult<TransitTitleListResult> getTransitTitles (Context context, long startStopId, String endStopId, String validationCode, String idCompany) throws Exception;
    public GetObjectResult<ValidateTicketQRResult> processQRCode (Context context, long supplierId, String qrCode, String lineCompanyString, BookingBreak [] bookingBreaks) throws Exception;
    public GetObjectResult<TransitBusStop []> getDestinationBusStops (Context context, String lineId, String originStopId) throws Exception;
    /**
     * Declares the same separate ThereIsAlreadyActiveTicketException as processTicketPurchase;
     * several title ids go in one call and an array of tickets comes back.
     */
    public GetObjectResult<TransitTicket []> processTitleTicketsPurchase (Context context, long supplierId, long originStopId, long [] titleIds) throws ThereIsAlreadyActiveTicketException, Exception;
    public GetObjectResult<BusStopTrackingInfo> requestBusStopTracking (Context context, String place) throws Exception;
    /**
     * Takes arrays of purchase items and booking breaks; processQRCode also accepts a booking
     * break array.
     */
    public GetObjectResult<ValidateTitleTicketsResult> validateTitleTickets (Context context, long supplierId, long originStopId, String idProviderCard, String identityDocument, PurchaseItem [] purchaseItems, BookingBreak [] bookingBreaks) throws Exception;
    public GetObjectResult<TransitLineTripRoute> getTransitLineTripRoute (Context context, String supplierId, String idZone, String validationCode) throws Exception;
}
