/*
 * Coordinates the app's public-transit features: tickets, passes, stops, lines and transit titles
 * are fetched from a remote transit client and reported to UI callbacks, while active tickets,
 * ticket PDF URLs and pending Bluetooth pass validations are cached in memory and written to the
 * persistence manager after each change. Each request method calls the client synchronously on the
 * caller's thread, turns a thrown exception into a generic localized error string, and then calls
 * either the callback's ok or its error method. init must run before anything else, since it
 * creates the client and replaces a null ticket list or PDF URL map with an empty one. A
 * background thread retries pending Bluetooth validations every 5 seconds. It is started from init
 * or savePendingTicketValidation, and it is stopped when the pending map empties, on logout, or on
 * close.
 */
package com.caldalio.umabase.controller.managers;

import android.content.Context;

import com.belbetec.salvora.SalvoraMessage;
import com.caldalio.umabase.R;
import com.caldalio.umabase.apiclient.ITransitClient;
import com.caldalio.umabase.apiclient.impl.t.TTransitClient;
import com.caldalio.umabase.apiclient.impl.t.exceptions.ThereIsAlreadyActiveTicketException;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.controller.callbacks.transit.BusStopTrackingCallback;
import com.caldalio.umabase.controller.callbacks.transit.CancelTransitTicketCallback;
import com.caldalio.umabase.controller.callbacks.transit.GetDestinationStopsCallback;
import com.caldalio.umabase.controller.callbacks.transit.GetDynamicTicketQRCallback;
import com.caldalio.umabase.controller.callbacks.transit.GetTransitLineDetailsCallback;
import com.caldalio.umabase.controller.callbacks.transit.GetTransitLineTimesCallback;
import com.caldalio.umabase.controller.callbacks.transit.GetTransitLineTripRouteCallback;
import com.caldalio.umabase.controller.callbacks.transit.GetTransitStopDetailsCallback;
import com.caldalio.umabase.controller.callbacks.transit.GetTransitStopsCallback;
import com.caldalio.umabase.controller.callbacks.transit.GetTransitTicketDetailsCallback;
import com.caldalio.umabase.controller.callbacks.transit.GetTransitTicketsCallback;
import com.caldalio.umabase.controller.callbacks.transit.GetTransitTitlesCallback;
import com.caldalio.umabase.controller.callbacks.transit.ProcessTransitQRCodeCallback;
import com.caldalio.umabase.controller.callbacks.transit.ProcessTransitTicketValidationBTCallback;
import com.caldalio.umabase.controller.callbacks.transit.ProcessTransitTicketValidationCallback;
import com.caldalio.umabase.controller.callbacks.transit.PurchaseTransitTicketCallback;
import com.caldalio.umabase.controller.callbacks.transit.PurchaseTransitTitleTicketCallback;
import com.caldalio.umabase.controller.callbacks.transit.ValidateTitleTicketsCallback;
import com.caldalio.umabase.controller.callbacks.user.DownloadFileCallback;
import com.caldalio.umabase.model.transit.BTValidationTicketPassResponse;
import com.caldalio.umabase.model.transit.BusStopTrackingInfo;
import com.caldalio.umabase.model.transit.SupplierType;
import com.caldalio.umabase.model.transit.SupplierTypeConfig;
import com.caldalio.umabase.model.transit.TransitBusLineDetail;
import com.caldalio.umabase.model.transit.TransitBusStop;
import com.caldalio.umabase.model.transit.TransitBusStopDetail;
import com.caldalio.umabase.model.transit.TransitLineTimes;
import com.caldalio.umabase.model.transit.TransitLineTripRoute;
import com.caldalio.umabase.model.transit.TransitPassPendingValidation;
import com.caldalio.umabase.model.transit.TransitTicket;
import com.caldalio.umabase.model.transit.TransitTicketCodeResult;
import com.caldalio.umabase.model.transit.TransitTicketPass;
import com.caldalio.umabase.model.transit.TransitTitleListResult;
import com.caldalio.umabase.model.transit.ValidateTicketQRResult;
import com.caldalio.umabase.model.transit.ValidateTitleTicketsResult;
import com.caldalio.umabase.model.user.BookingBreak;
import com.caldalio.umabase.model.util.PurchaseItem;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.BinaryUtils;
import com.caldalio.umabase.util.CachedURL;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.RemoteFilesCache;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.net.GetObjectExtendedResult;
import com.caldalio.umabase.util.net.GetObjectResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class TransitManager {

    /**
     * Freshness windows read by _needsToUpdateActiveTicketsCache: a non-empty cached list is
     * served for 4 * 1000 = 4000 ms after the last fetch, an empty list for 20000 ms.
     */
    private static final long ACTIVE_TICKETS_NONEMPTY_CACHE_TIMEOUT_MS = 4 * 1000L;
    private static final long ACTIVE_TICKETS_EMPTY_CACHE_TIMEOUT_MS = 20 * 1000L;

    private volatile AppController controller;

    private volatile ITransitClient client;

    /**
     * Wall-clock time of the last forced fetch; 0 until the first one, which makes
     * _needsToUpdateActiveTicketsCache always ask for a fetch. It is set before the network call,
     * so a failed fetch still postpones the next automatic one for a full window.
     */
    private volatile long lastActiveTicketsRequestTS;
    /**
     * Guards activeTickets; getCachedActiveTickets hands out copies, so callers never iterate the
     * live list while another thread swaps or edits it.
     */
    private final Object activeTicketsLock = new Object();
    /**
     * Replaced wholesale by _updateActiveTicketsCache after a successful fetch, or edited in place
     * by _updateCachedActiveTicket after a Bluetooth validation.
     */
    private ArrayList<TransitTicket> activeTickets;

    private final Object activeTicketsPDFURLsLock = new Object();
    /**
     * Ticket id to PDF URL plus the time it was stored; guarded by activeTicketsPDFURLsLock and
     * rewritten to persistence after every change.
     */
    private HashMap<Long, CachedURL> activeTicketsPDFURLs;

    /**
     * Loaded from disk in init and later swapped for the remotely fetched config on a background
     * thread; volatile so readers on other threads see the new reference.
     */
    private volatile SupplierTypeConfig supplierTypeConfig;

    /**
     * Pass id to the validation still owed to the server; guarded by pendingValidationPassesLock,
     * persisted after each change, and drained by the processor task.
     */
    private HashMap<Long, TransitPassPendingValidation> passValidationPendingCache;
    private final Object pendingValidationPassesLock = new Object();
    /**
     * Thread and task references are null when no processor runs; both are written only by the
     * synchronized start and stop methods, which lock the manager itself rather than
     * pendingValidationPassesLock.
     */
    private volatile Thread pendingValidationPassesProcessorThread;
    private volatile PendingValidationPassesProcessorTask pendingValidationPassesProcessorTask;

    /**
     * Ids of tickets that callers mark as busy; every access goes through the synchronized add,
     * remove and check methods below.
     */
    private final HashSet<Long> inProcessTickets = new HashSet<>();

    /**
     * Each cache is loaded in its own try block, so a failed load is only logged and the other
     * caches still load; the remote config refresh is posted to a background task and does not
     * block init.
     */
    public void init(AppController controller) {
        this.controller = controller;

        // create new transit client obj
        this.client = new TTransitClient();
        // The client receives the controller before any request method can use it.
        this.client.init(controller);

        // load last supplier config
        try {
            this.supplierTypeConfig = controller.getPersistenceManager().loadTransitSupplierConfig();
        } catch (Exception e) {
            Debug.e("Error loading last suppliertype config", e);
        }
        // launch async request for fresh supplier config
        AsyncUtils.execute(() -> _getRemoteSupplierTypeConfig(controller.getContext()));

        try {
            this.activeTickets = controller.getPersistenceManager().loadActiveTransitTickets();
        } catch (Throwable e) {
            Debug.e("Error loading active transit tickets", e);
        }

        try {
            // max age: 7 days
            this.activeTicketsPDFURLs = controller.getPersistenceManager().loadActiveTransitTicketsPDFURLs(604800000L);
        } catch (Throwable e) {
            Debug.e("Error loading active transit tickets", e);
        }

        try {
            this.passValidationPendingCache = controller.getPersistenceManager().loadTransitTicketPassPendingValidations();
        } catch (Throwable e) {
            Debug.e("Error loading pending validations transit passes", e);
        }
        // Resumes retries for validations that were persisted before the app last stopped.
        if (this.passValidationPendingCache != null && this.passValidationPendingCache.size() > 0) {
            this._startPendingPassValidationTask();
        }

        // A throwing load leaves these fields null; empty fallbacks let later size(), indexOf()
        // and get() calls skip null checks.
        if (this.activeTickets == null) {
            this.activeTickets = new ArrayList<>(0);
        }
        if (this.activeTicketsPDFURLs == null) {
            this.activeTicketsPDFURLs = new HashMap<>(0);
        }

    }

    /**
     * Runs on a background thread. If the fetch fails or returns null, the stored config stays in
     * use and nobody is notified. Otherwise the controller is told when the config changed or when
     * any marker image was missing. Example: an equal config with one marker image not yet cached
     * gives sameConfig true and allImgSync false, so the listener still fires.
     */
    private void _getRemoteSupplierTypeConfig(Context context) {
        SupplierTypeConfig remoteSupplierTypeConfig = null;
        try {
            remoteSupplierTypeConfig = this.client.getRemoteSupplierType(context).getRequestedObject();
        } catch (Exception e) {
            Debug.w("Error loading remote transit suppliertype config", e);
        }
        if (remoteSupplierTypeConfig != null) {
            try {
                // Must be computed before the next line overwrites the field, otherwise the
                // comparison would always be against the new object.
                boolean sameConfig = this.supplierTypeConfig != null && this.supplierTypeConfig.equals(remoteSupplierTypeConfig);
                this.supplierTypeConfig = remoteSupplierTypeConfig;

                // verify images
                RemoteFilesCache cache = RemoteFilesCache.getInstance(context);
                boolean allImgSync = this._ensureAllImagesSync(this.supplierTypeConfig, cache);

                // store IO, async
                AsyncUtils.execute(() -> controller.getPersistenceManager().saveTransitSupplierConfig(TransitManager.this.supplierTypeConfig));

                if (! sameConfig || ! allImgSync) {
                    this.controller.onTransitSupplierTypeConfigUpdated();
                }

            } catch (Exception e2) {
                Debug.w("Error processing transit suppliertype config", e2);
            }
        }
    }

    /**
     * Four marker URLs are checked per supplier type; the result is true only if none of them
     * needed a download, and an empty type list yields true. The call is placed before "&&
     * allSync" so short-circuiting never skips a check.
     */
    private boolean _ensureAllImagesSync(SupplierTypeConfig supplierTypeConfig, final RemoteFilesCache cache) {
        boolean allSync = true;
        // every image is checked (and downloaded if missing), even after a previous one was not in sync
        for (SupplierType supplierType : supplierTypeConfig.getAll()) {
            allSync = this._ensureImgSync(supplierType.getImageMapMarkerDotURL(), cache) && allSync;
            allSync = this._ensureImgSync(supplierType.getImageMapMarkerURL(), cache) && allSync;
            allSync = this._ensureImgSync(supplierType.getImageMapMarkerSelectedURL(), cache) && allSync;
            allSync = this._ensureImgSync(supplierType.getImageMapMarkerMiniURL(), cache) && allSync;
        }
        return allSync;
    }

    /**
     * A null or empty URL counts as in sync. A missing image starts a download and returns false
     * at once, without waiting for it; the path is recorded only when the download reports one,
     * and a failure is dropped, so the image is requested again the next time this check runs.
     */
    private boolean _ensureImgSync(String url, final RemoteFilesCache cache) {
        boolean sync;
        if (url != null && url.length() > 0 && ! cache.isImageAvailable(url)) {
            // sync it
            DownloadFileCallback remoteDownloadCb = new DownloadFileCallback() {
                @Override
                public void onFileDownloadedOk(String url, String localPath) {
                    if (localPath != null) {
                        cache.fileDownloaded(url, localPath);
                    }
                }

                @Override
                public void onFileDownloadFailed(String url) {}
            };

            controller.getCommonBookingManager().downloadPublicFile(controller.getContext(), url, remoteDownloadCb);
            sync = false; // false to force onTransitSupplierTypeConfigUpdated()
        } else {
            sync = true;
        }
        return sync;
    }

    /**
     * Only the validation thread is stopped; in-memory caches and their persisted copies stay as
     * they are.
     */
    public void close() {
        this._stopPendingPassValidationTask();
    }

    /**
     * Clears active tickets, PDF URLs and pending validations, both in memory and in persistence;
     * deleteActiveTicketsCache also clears the PDF map, so that map is cleared and saved twice.
     */
    public void onUserLogout() {
        this.deleteActiveTicketsCache();
        this._deleteTicketPDFURLCache();
        this.deletePendingTicketValidationCache();
    }

    // requests

    public static byte[] encodeTicketDataForBTBroadcast(TransitTicket ticket, TransitTicketPass ticketPass) throws Exception {
        // The broadcast payload is just the pass's validation token, turned from hex text into
        // bytes by BinaryUtils; a token that is not valid hex makes this throw to the caller.
        return BinaryUtils.hexStringToBuffer(ticketPass.getValidationToken());
    }

    /**
     * Returns null only for a null message. Otherwise a response is always returned with the raw
     * body attached, but the parsed fields are set only when the body holds at least 16 bytes; a
     * shorter or null body leaves them at their defaults, so callers must not read them as real
     * values.
     */
    public static BTValidationTicketPassResponse parseBTValidationTicketPassResponse(SalvoraMessage m) throws Exception {
        BTValidationTicketPassResponse response = null;
        if (m != null) {
            response = new BTValidationTicketPassResponse();
            byte bytes[] = m.getBody();
            response.setRawBody(bytes);
            if (bytes != null && bytes.length >= 16) {
                // idPass: bytes [0-3] unsigned 4-bytes long
                response.setIdTicketPass(BinaryUtils.convert4bytesUnsignedLongToInt(bytes[0], bytes[1], bytes[2], bytes[3]));

                // timestamp: bytes [4-7] unsigned 4-bytes long
                response.setTs(BinaryUtils.convert4bytesUnsignedLongToInt(bytes[4], bytes[5], bytes[6], bytes[7]));

                // Beacon: bytes [8-11] raw bytes 4 bytes
                String idBeacon = BinaryUtils.buffer2HexString(bytes, 8, 4);
                response.setIdBeacon(idBeacon);

                // code: bytes [12] unsigned byte
                response.setResultCode(BinaryUtils.getUnsignedValue(bytes[12]));

                // signature: bytes [13-15] raw bytes 3 bytes
                byte signature[] = Arrays.copyOfRange(bytes, 13, 16);
                response.setSignature(signature);
            }
            // Debug output includes the sender and recipient addresses and the parsed response,
            // for both full and short bodies.
            if (Debug.DEBUG) {
                Debug.d("TransitManager.parseBTValidationTicketPassResponse: FROM: " + BinaryUtils.buffer2debugHexString(m.getFrom()));
                Debug.d("TransitManager.parseBTValidationTicketPassResponse: TO..: " + BinaryUtils.buffer2debugHexString(m.getTo()));
                Debug.d("TransitManager.parseBTValidationTicketPassResponse: BODY: " + BinaryUtils.buffer2debugHexString(bytes));
                Debug.d("TransitManager.parseBTValidationTicketPassResponse:  " + response);
            }
        }
        return response;
    }

    /**
     * Always asks the server and never reads or writes the active-ticket cache; the third callback
     * argument is always true. The callback must not be null, and any error is also reported as a
     * usage event.
     */
    public void getRecentTickets(Context ctx, long userId, GetTransitTicketsCallback cb) {
        GetObjectResult<TransitTicket[]> resp = null;
        String errorMsg = null;
        try {
            resp = this.client.getRecentTickets(ctx, userId);
        } catch (Throwable e) {
            Debug.e("TransitManager.getRecentTickets: Error processing request", e);
            errorMsg = ctx.getString(R.string.tbooking_error_genericError);
        }
        if (resp != null) {
            // A response that came back replaces the generic message with its own error, which is
            // null on success.
            errorMsg = resp.getError();
        }
        if (errorMsg != null) {
            // Example: an error "timeout" is tracked as "getRecentTickets: [timeout]".
            this._trackBookingClientError("getRecentTickets: [" + errorMsg + "]");
        }
        cb.onGetTransitTickets(errorMsg, (resp != null ? resp.getRequestedObject() : null), true);
    }

    /**
     * Serves the cache when it is fresh enough and forceCacheUpdate is false; otherwise it
     * fetches. The third callback argument is false for cached data and true for fetched data. cb
     * may be null, as in the background refresh. Example: two tickets fetched at t=0; a call at
     * t=3 s returns the cache, a call at t=5 s fetches again.
     */
    public void requestActiveTickets(Context context, GetTransitTicketsCallback cb, boolean forceCacheUpdate) {
        if (! forceCacheUpdate && ! this._needsToUpdateActiveTicketsCache()) {
            // give cache directly
            if (cb != null) {
                ArrayList<TransitTicket> tickets = this.getCachedActiveTickets();
                cb.onGetTransitTickets(null, (tickets == null ? null : tickets.toArray(new TransitTicket[tickets.size()])), false);
            }
        } else {
            // force cache update
            this.lastActiveTicketsRequestTS = System.currentTimeMillis();
            TransitTicket[] tickets = null;
            String errorMsg = null;
            try {
                GetObjectResult<TransitTicket[]> resp = this.client.getActiveTickets(context);
                tickets = resp.getRequestedObject();
                errorMsg = resp.getError();
            } catch (Throwable e) {
                Debug.e("TransitManager.requestActiveTickets: Error processing request", e);
                errorMsg = context.getString(R.string.tbooking_error_genericError);
            }

            // On success the cache is replaced even by an empty list; on error the old cache and
            // its persisted copy are kept.
            if (errorMsg == null) {
                // update cache
                ArrayList<TransitTicket> aux;
                if (tickets == null || tickets.length == 0) {
                    aux = new ArrayList<>(0);
                } else {
                    aux = new ArrayList<>(tickets.length);
                    aux.addAll(Arrays.asList(tickets));
                }
                this._updateActiveTicketsCache(aux);

                // call back
                if (cb != null) {
                    // The callback gets the server's array as is, which may be null, while the
                    // cache holds an ArrayList built from it.
                    cb.onGetTransitTickets(null, tickets, true);
                }
            } else {
                if (cb != null) {
                    cb.onGetTransitTickets(errorMsg ,null, true);
                }
            }
        }
    }

    /**
     * Keyed by pass id, so saving twice for the same pass keeps only the newer entry. The map is
     * persisted while the lock is held, so disk and memory match; the thread is started after the
     * lock is released, and starting is a no-op while a thread already runs.
     */
    public void savePendingTicketValidation(long idTicketToInvoice, long idTicketPassToInvoice, String idBeacon, String validationCode, double userLat, double userLon) {
        synchronized (this.pendingValidationPassesLock) {
            this.passValidationPendingCache.put(idTicketPassToInvoice, new TransitPassPendingValidation(idTicketToInvoice, idTicketPassToInvoice, idBeacon, validationCode, userLat, userLon));
            try {
                this.controller.getPersistenceManager().saveTransitTicketPassPendingValidations(this.passValidationPendingCache);
            } catch (Exception e) {
                Debug.e("Error saving active transit ticket pass pending validations", e);
            }
        }
        this._startPendingPassValidationTask();
    }

    /**
     * When the last pending pass is removed, the processor thread is stopped. It is stopped while
     * the lock is held.
     */
    public void removePendingTicketValidation(long idTicketPassToInvoice) {
        // Removing an id that is not present still rewrites the persisted map. Example: pending
        // {7, 9}; removing 7 leaves size 1 and the thread runs on; removing 9 empties the map and
        // stops it. The lock order here is pendingValidationPassesLock and then the manager's
        // monitor, taken inside _stopPendingPassValidationTask.
        boolean emptyNow;
        synchronized (this.pendingValidationPassesLock) {
            this.passValidationPendingCache.remove(Long.valueOf(idTicketPassToInvoice));
            emptyNow = this.passValidationPendingCache.size() == 0;
            try {
                this.controller.getPersistenceManager().saveTransitTicketPassPendingValidations(this.passValidationPendingCache);
            } catch (Exception e) {
                Debug.e("Error saving active transit ticket pass pending validations", e);
            }
            if (emptyNow) {
                this._stopPendingPassValidationTask();
            }
        }
    }

    /**
     * Returns a copy, so the processor can iterate and make slow network calls without holding the
     * lock while callbacks remove entries from the real map.
     */
    private HashMap<Long, TransitPassPendingValidation> getValidationPendingPasses() {
        synchronized (this.pendingValidationPassesLock) {
            return new HashMap<>(this.passValidationPendingCache);
        }
    }

    public boolean isPassValidationPending(long idTicketPassToInvoice) {
        boolean b;
        synchronized (this.pendingValidationPassesLock) {
            b = this.passValidationPendingCache.containsKey(Long.valueOf(idTicketPassToInvoice));
        }
        return b;
    }

    /**
     * Stops at the first pending pass; a null or empty pass array gives false. Each pass is
     * checked under a separate lock acquisition.
     */
    public boolean hasTicketAnyPassValidationPending(TransitTicket ticket) {
        boolean has = false;
        TransitTicketPass passes[] = ticket.getTicketPasses();
        if (passes != null && passes.length > 0) {
            for (int i = 0; !has && i < passes.length; i++) {
                has = isPassValidationPending(passes[i].getId());
            }
        }
        return has;
    }

    /**
     * Empties the map, persists the empty map and stops the processor, all while holding the lock.
     */
    private void deletePendingTicketValidationCache() {
        synchronized (this.pendingValidationPassesLock) {
            this.passValidationPendingCache.clear();
            try {
                this.controller.getPersistenceManager().saveTransitTicketPassPendingValidations(this.passValidationPendingCache);
            } catch (Exception e) {
                Debug.e("Error deleting active transit ticket pass pending validations", e);
            }
            this._stopPendingPassValidationTask();
        }
    }

    // active tickets

    private boolean _needsToUpdateActiveTicketsCache() {
        // Starts true so the first request, with the stamp still 0, always fetches. Example: an
        // empty list fetched at T is served at T+15 s and refetched at T+21 s; the strict "<"
        // means that at exactly T+20 s the cache is still served.
        boolean needsUpdate = true;
        if (this.lastActiveTicketsRequestTS > 0) {
            boolean hasActiveTickets;
            synchronized (this.activeTicketsLock) {
                hasActiveTickets = this.activeTickets.size() > 0;
            }
            if (hasActiveTickets) {
                needsUpdate = this.lastActiveTicketsRequestTS + ACTIVE_TICKETS_NONEMPTY_CACHE_TIMEOUT_MS < System.currentTimeMillis();
            } else {
                needsUpdate = this.lastActiveTicketsRequestTS + ACTIVE_TICKETS_EMPTY_CACHE_TIMEOUT_MS < System.currentTimeMillis();
            }
        }
        return needsUpdate;
    }

    /**
     * Returns a copy that callers may change freely; null only if the field itself is null.
     */
    public ArrayList<TransitTicket> getCachedActiveTickets() {
        synchronized (this.activeTicketsLock) {
            return (this.activeTickets != null ? new ArrayList<>(this.activeTickets) : null);
        }
    }

    public int getCachedActiveTicketCount() {
        synchronized (this.activeTicketsLock) {
            return (this.activeTickets != null ? this.activeTickets.size() : 0);
        }
    }

    /**
     * Linear scan by id that stops at the first match; null when no ticket matches. Null entries
     * in the list are skipped.
     */
    public TransitTicket getCachedActiveTicket(long idTicket) {
        TransitTicket ticket = null;
        synchronized (this.activeTicketsLock) {
            if (this.activeTickets != null) {
                for (int i = 0; ticket == null && i < this.activeTickets.size(); i++) {
                    ticket = this.activeTickets.get(i);
                    if (ticket != null) {
                        if (ticket.getId() != idTicket) {
                            ticket = null;
                        }
                    }
                }
            }
        }
        return ticket;
    }

    /**
     * A null argument clears the existing list in place, keeping the same list object, and passes
     * null to persistence. A non-null list becomes the cache itself, so the caller must not change
     * it afterwards. Persistence runs outside the lock.
     */
    private void _updateActiveTicketsCache(ArrayList<TransitTicket> newActiveTickets) {
        if (newActiveTickets == null) {
            synchronized (this.activeTicketsLock) {
                if (this.activeTickets != null) {
                    this.activeTickets.clear();
                }
            }

        } else {
            synchronized (this.activeTicketsLock) {
                this.activeTickets = newActiveTickets;
            }
        }

        // persist
        try {
            this.controller.getPersistenceManager().saveActiveTransitTickets(newActiveTickets);
        } catch (Exception e) {
            Debug.e("Error saving active transit tickets", e);
        }
    }

    // si se encuentra el equivalente, lo sustituyo
    public void _updateCachedActiveTicket(TransitTicket updatedTicket) {
        // Matching uses TransitTicket.equals through indexOf. A ticket that is not cached is not
        // added, and the list is persisted even when nothing changed or the argument is null; the
        // save reads the live list outside activeTicketsLock.
        if (updatedTicket != null) {
            synchronized (this.activeTicketsLock) {
                int idx = this.activeTickets.indexOf(updatedTicket);
                if (idx >= 0) {
                    this.activeTickets.set(idx, updatedTicket);
                }
            }
        }
        // persist
        try {
            this.controller.getPersistenceManager().saveActiveTransitTickets(this.activeTickets);
        } catch (Exception e) {
            Debug.e("Error saving active transit tickets", e);
        }
    }

    /**
     * lastActiveTicketsRequestTS is not reset, so a non-forced request right after this may serve
     * the now-empty cache for up to 20 s.
     */
    public void deleteActiveTicketsCache() {
        this._updateActiveTicketsCache(null);
        this._deleteTicketPDFURLCache();
    }

    // print and QR

    public String getCachedTicketPDFURL(long idTicket) {
        // Returns the stored URL whatever its stored timestamp; null when the map is null or has
        // no entry for the id.
        String pdfURL = null;
        synchronized (this.activeTicketsPDFURLsLock) {
            if (this.activeTicketsPDFURLs != null) {
                CachedURL cached = this.activeTicketsPDFURLs.get(Long.valueOf(idTicket));
                if (cached != null) {
                    pdfURL = cached.getUrl();
                }
            }
        }
        return pdfURL;
    }

    /**
     * A null or empty URL removes the entry, so a lookup that finds no PDF also drops a stale URL.
     * The whole map is persisted while the lock is held.
     */
    private void _updateTicketPDFURLCache(long idTicket, String ticketPDFURL) {
        synchronized (this.activeTicketsPDFURLsLock) {
            if (this.activeTicketsPDFURLs == null) {
                this.activeTicketsPDFURLs = new HashMap<>(4);
            }
            if (StringUtils.isNoEmpty(ticketPDFURL)) {
                this.activeTicketsPDFURLs.put(idTicket, new CachedURL(ticketPDFURL, System.currentTimeMillis()));
            } else {
                this.activeTicketsPDFURLs.remove(Long.valueOf(idTicket));
            }

            try {
                this.controller.getPersistenceManager().saveActiveTransitTicketsPDFURLs(this.activeTicketsPDFURLs);
            } catch (Exception e) {
                Debug.e("Error saving active transit tickets pdf urls", e);
            }
        }
    }

    /**
     * The map is cleared under the lock but persisted after the lock is released.
     */
    private void _deleteTicketPDFURLCache() {
        synchronized (this.activeTicketsPDFURLsLock) {
            if (this.activeTicketsPDFURLs != null) {
                this.activeTicketsPDFURLs.clear();
            }
        }
        try {
            this.controller.getPersistenceManager().saveActiveTransitTicketsPDFURLs(this.activeTicketsPDFURLs);
        } catch (Exception e) {
            Debug.e("Error saving active transit tickets pdf urls", e);
        }
    }

    // qr code process

    public void processQRCode(Context context, long ticketId, String qrCode, String imei, BookingBreak[] fromEndOfTaxi,
                              ProcessTransitQRCodeCallback cb) {
        // Same pattern as most request methods below: an exception becomes the generic localized
        // error; otherwise the response's own error is used, and a null error means success. On
        // success the scanned code is passed back along with the result.
        String error = null;
        GetObjectResult<ValidateTicketQRResult> resp = new GetObjectResult<>();
        try {
            resp = this.client.processQRCode(context, ticketId, qrCode, imei, fromEndOfTaxi);
        } catch (Exception e) {
            Debug.e("TransitManager.processQRCode: Error processing request", e);
            error = context.getString(R.string.tbooking_error_genericError);
        }
        if (error == null)
            error = resp.getError();

        if (error == null) {
            cb.onProcessTransitQRCodeOk(resp.getRequestedObject(), qrCode);
        } else {
            cb.onProcessTransitQRCodeError(error);
        }
    }

    // purchase

    public void processTicketPurchase(Context context, long ticketId, long idTicketOption, String userData,
                                      PurchaseTransitTicketCallback cb) {
        // The already-active-ticket exception must be caught before the general Exception clause.
        // Its own message, or the generic one when it has none, goes to the user, and the flag
        // lets the callback show that case differently. This case is not logged.
        String error = null;
        boolean existingTicketError = false;
        GetObjectResult<TransitTicket> resp = new GetObjectResult<>();
        try {
            resp = this.client.processTicketPurchase(context, ticketId, idTicketOption, userData);
        } catch (ThereIsAlreadyActiveTicketException e) {
            error = e.getMessage();
            if (error == null)
                error = context.getString(R.string.tbooking_error_genericError);
            existingTicketError = true;
        } catch (Exception e) {
            Debug.e("TransitManager.processTicketPurchase: Error processing request", e);
            error = context.getString(R.string.tbooking_error_genericError);
        }
        if (error == null)
            error = resp.getError();

        // On success, all side effects are started before the callback runs: user data refresh,
        // promo cache invalidation for the option, an active-ticket refetch after 500 ms, a PDF
        // prefetch when the ticket offers a download, and usage tracking.
        if (error == null) {
            this.controller.getCommonBookingManager()._refreshRemoteUserData(); // refresh user data
            this.controller.getCommonBookingManager().invalidateCachedPromosInfo(idTicketOption); // update promos

            // refresh active tickets
            this._refreshActiveTicketsAsync(context, 500);

            // fetch pdf to cache
            if (resp.getRequestedObject() != null && resp.getRequestedObject().hasDownloadPDFAction()) {
                this._fetchPDFToCacheAsync(context, resp.getRequestedObject().getId());
            }

            this.controller.getUsageStatsManager().trackTransitTicketPurchaseCompletedOk(idTicketOption, resp.getRequestedObject());

            cb.onProcessTransitTicketPurchaseOk(resp.getRequestedObject(), userData);
        } else {
            cb.onProcessTransitTicketPurchaseError(error, existingTicketError);
        }
    }

    /**
     * Background task: getTicketPDFURL also refreshes the URL cache, and then the protected file
     * is downloaded and its local path registered in RemoteFilesCache. Every exception and
     * download failure is discarded, so a failed prefetch only means the PDF is not cached
     * locally.
     */
    private void _fetchPDFToCacheAsync(final Context context, final long ticketId) {
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String urlPDF = TransitManager.this.getTicketPDFURL(context, ticketId);
                    if (urlPDF != null) {
                        final RemoteFilesCache filesCache = RemoteFilesCache.getInstance(context);
                        TransitManager.this.controller.getCommonBookingManager().downloadProtectedFile(context, urlPDF, new DownloadFileCallback() {
                            @Override
                            public void onFileDownloadedOk(String url, String localPath) {
                                filesCache.fileDownloaded(url, localPath);
                                Debug.i("Ticket PDF cached");
                            }

                            @Override
                            public void onFileDownloadFailed(String url) {
                            }
                        });
                    }
                } catch (Throwable e) {

                }
            }
        });
    }

    /**
     * Sleeps on the background thread, not the caller's, and then forces a fetch with a null
     * callback, so the result only lands in the cache. Purchase passes 500 ms and title validation
     * passes 600 ms.
     */
    private void _refreshActiveTicketsAsync(final Context context, final long preDelayMS) {
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (preDelayMS > 0) {
                        Thread.sleep(preDelayMS);
                    }
                    TransitManager.this.requestActiveTickets(context, null, true);
                } catch (Throwable e) {

                }
            }
        });
    }

    /**
     * Unlike its neighbours, this has a single callback that always receives the ticket and the
     * error together. After an exception, the ticket comes from the empty default result created
     * above.
     */
    public void getTicketDetail(Context context, long idTicket, GetTransitTicketDetailsCallback cb) {
        String error = null;
        GetObjectResult<TransitTicket> resp = new GetObjectResult<>();
        try {
            resp = this.client.getTicketDetail(context, idTicket);
        } catch (Exception e) {
            Debug.e("TransitManager.getTicketDetail: Error processing request", e);
            error = context.getString(R.string.tbooking_error_genericError);
        }
        if (error == null)
            error = resp.getError();

        cb.onGetTransitTicketDetail(idTicket, resp.getRequestedObject(), error);
    }

    /**
     * Has no try block, so client exceptions reach the caller, as in _fetchPDFToCacheAsync. A null
     * or empty URL removes the ticket's cached entry.
     */
    public String getTicketPDFURL(Context context, long ticketId) {
        String pdfUrl = this.client.getTicketPDFURL(context, ticketId);
        this._updateTicketPDFURLCache(ticketId, pdfUrl);
        return pdfUrl;
    }

    // transit stops, lines map

    public void requestStops(Context context, long ticketId, long idTicketOption, double centerLat, double centerLon,
                             double maxLat, double maxLon, double minLat, double minLon, boolean includeZoneStops, GetTransitStopsCallback cb) {
        // idTicketOption is echoed to both callbacks, so a caller with several requests in flight
        // can match each reply to the option it asked for.
        String error = null;
        GetObjectResult<TransitBusStop[]> resp = new GetObjectResult<>();
        try {
            resp = this.client.requestStops(context, ticketId, idTicketOption, centerLat, centerLon, maxLat, maxLon, minLat, minLon, includeZoneStops);
        } catch (Exception e) {
            Debug.e("TransitManager.requestStops: Error processing request", e);
            error = context.getString(R.string.tbooking_error_genericError);
        }
        if (error == null) {
            error = resp.getError();
        }

        if (error == null) {
            cb.onTransitStopsOk(resp.getRequestedObject(), idTicketOption);
        } else {
            cb.onTransitStopsError(error, idTicketOption);
        }
    }

    /**
     * The tracking flag is not sent to the client; it is only echoed to the ok callback.
     */
    public void requestStopDetail(Context context, String idStop, long ticketId, long idTicketOption, double userLat, double userLon, boolean tracking, GetTransitStopDetailsCallback cb) {
        String error = null;
        GetObjectResult<TransitBusStopDetail> resp = new GetObjectResult<>();
        try {
            resp = this.client.requestStopDetail(context, idStop, ticketId, idTicketOption, userLat, userLon);
        } catch (Exception e) {
            Debug.e("TransitManager.requestStopDetail: Error processing request", e);
            error = context.getString(R.string.tbooking_error_genericError);
        }
        if (error == null)
            error = resp.getError();

        if (error == null) {
            cb.onStopDetailOk(resp.getRequestedObject(), tracking);
        } else {
            cb.onStopDetailError(error);
        }
    }

    /**
     * idLive is echoed to the ok callback so the caller can match the reply to the live id it
     * polled.
     */
    public void requestStopTracking(Context context, String idLive, BusStopTrackingCallback cb) {
        String error = null;
        GetObjectResult<BusStopTrackingInfo> resp = new GetObjectResult<>();
        try {
            resp = this.client.requestBusStopTracking(context, idLive);
        } catch (Exception e) {
            Debug.e("TransitManager.requestStopTracking: Error processing request", e);
            error = context.getString(R.string.tbooking_error_genericError);
        }
        if (error == null)
            error = resp.getError();

        if (error == null) {
            cb.onBusTrackingOk(resp.getRequestedObject(), idLive);
        } else {
            cb.onBusTrackingError(error);
        }
    }

    /**
     * Both ids are echoed to the ok callback.
     */
    public void requestLineDetail(Context context, String lineId, String tripId, GetTransitLineDetailsCallback cb) {
        String error = null;
        GetObjectResult<TransitBusLineDetail> resp = new GetObjectResult<>();
        try {
            resp = this.client.requestLineDetail(context, lineId, tripId);
        } catch (Exception e) {
            Debug.e("TransitManager.requestLineDetail: Error processing request", e);
            error = context.getString(R.string.tbooking_error_genericError);
        }
        if (error == null)
            error = resp.getError();

        if (error == null) {
            cb.onBusLineDetailOk(resp.getRequestedObject(), lineId, tripId);
        } else {
            cb.onBusLineDetailError(error);
        }
    }

    // transit titles

    public void getTransitTitles(Context context, long ticketId, String idTransitZone, String currency, String userStartTimeISO, GetTransitTitlesCallback cb) {
        // The result is split into titles and tags for the callback; a null result gives null for
        // both.
        String error = null;
        GetObjectResult<TransitTitleListResult> resp = new GetObjectResult<>();
        try {
            resp = this.client.getTransitTitles(context, ticketId, idTransitZone, currency, userStartTimeISO);
        } catch (Exception e) {
            Debug.e("TransitManager.getTransitTitles: Error processing request", e);
            error = context.getString(R.string.tbooking_error_genericError);
        }
        if (error == null)
            error = resp.getError();

        if (error == null) {
            cb.onGetTransitTitlesOk((resp.getRequestedObject() == null ? null : resp.getRequestedObject().getTitles()),
                    (resp.getRequestedObject() == null ? null : resp.getRequestedObject().getTags()));
        } else {
            cb.onGetTransitTitlesError(error);
        }
    }

    /**
     * The client takes the payment token and the follow-up ticket id before the purchase items, a
     * different order from this method's parameters. On success an active-ticket refetch is
     * scheduled after 600 ms.
     */
    public void validateTitleTickets(Context context, long ticketId, long idTicketOptionTransitTitle, PurchaseItem[] titlesToPurchase,
                                     String paymentToken, String followWithETicketId, final BookingBreak[] fromEndOfTaxi, ValidateTitleTicketsCallback cb) {
        String error = null;
        GetObjectResult<ValidateTitleTicketsResult> resp = new GetObjectResult<>();
        try {
            resp = this.client.validateTitleTickets(context, ticketId, idTicketOptionTransitTitle, paymentToken, followWithETicketId, titlesToPurchase, fromEndOfTaxi);
        } catch (Exception e) {
            Debug.e("TransitManager.validateTitleTickets: Error processing request", e);
            error = context.getString(R.string.tbooking_error_genericError);
        }
        if (error == null)
            error = resp.getError();

        if (error == null) {
            // refresh active tickets
            this._refreshActiveTicketsAsync(context, 600);

            cb.onTitleTicketValidationOk(resp.getRequestedObject());
        } else {
            cb.onTitleTicketValidationError(error);
        }
    }

    /**
     * Uses the same already-active-ticket handling as processTicketPurchase. On success it
     * refreshes user data and tracks usage, but schedules no active-ticket refetch and no PDF
     * prefetch.
     */
    public void processTitleTicketsPurchase(Context ctx, long ticketId, long idValidation, long[] ids, PurchaseTransitTitleTicketCallback cb) {
        String error = null;
        boolean existinTicketError = false;
        GetObjectResult<TransitTicket[]> resp = new GetObjectResult<>();
        try {
            resp = this.client.processTitleTicketsPurchase(ctx, ticketId, idValidation, ids);
        } catch (ThereIsAlreadyActiveTicketException e) {
            existinTicketError = true;
            error = e.getMessage();
            if (error == null)
                error = ctx.getString(R.string.tbooking_error_genericError);
        } catch (Exception e) {
            Debug.e("TransitManager.processTitleTicketsPurchase: Error processing request", e);
            error = ctx.getString(R.string.tbooking_error_genericError);
        }
        if (error == null)
            error = resp.getError();

        if (error == null) {
            this.controller.getCommonBookingManager()._refreshRemoteUserData();
            this.controller.getUsageStatsManager().trackTransitTicketPurchaseCompletedOk(ticketId, resp.getRequestedObject());
            cb.onTransitTitleTicketsPurchaseOk(resp.getRequestedObject());
        } else {
            cb.onTransitTitleTicketsPurchaseError(error, existinTicketError);
        }
    }

    /**
     * Code-entry validation; the callback receives the updated ticket returned by the server.
     */
    public void processTicketValidationByCode(Context context, long ticketId, long idTicketToInvoke, String code, double userLat, double userLon, ProcessTransitTicketValidationCallback cb) {
        String error = null;
        GetObjectResult<TransitTicket> resp = new GetObjectResult<>();
        try {
            resp = this.client.processTicketValidationByCode(context, ticketId, idTicketToInvoke, code, userLat, userLon);
        } catch (Exception e) {
            Debug.e("TransitManager.processTicketValidationByCode: Error processing request", e);
            error = context.getString(R.string.tbooking_error_genericError);
        }
        if (error == null)
            error = resp.getError();

        if (error == null) {
            cb.onProcessTransitTicketValidatioOk(resp.getRequestedObject());
        } else {
            cb.onProcessTransitTicketValidatioError(error);
        }
    }

    /**
     * Also runs on the processor thread for queued validations. ioe tells an IO failure from a
     * server rejection: any thrown exception counts as IO, and otherwise the response's flag is
     * used. The flag decides in _processPendingValidationPass whether the pass is retried later.
     */
    public void _processTicketValidationByBluetooth(final Context context, final long idTicketToInvoice, final long idTicketPass, final String validationCode, final String idBeacon, final double userLat, final double userLon, ProcessTransitTicketValidationBTCallback cb) {
        String error = null;
        Boolean ioe = null;
        GetObjectExtendedResult<TransitTicket> resp = new GetObjectExtendedResult<>();
        try {
            resp = this.client.processTicketValidationByBluetooth(context, idTicketToInvoice, idTicketPass, validationCode, idBeacon, userLat, userLon);
        } catch (Exception e) {
            Debug.e("TransitManager.processTicketValidationByBluetooth: Error processing request", e);
            error = context.getString(R.string.tbooking_error_genericError);
            ioe = true;
        }
        if (error == null)
            error = resp.getError();
        if (ioe == null)
            ioe = resp.isIOError();

        if (error == null) {
            cb.onProcessTransitTicketValidationBTOk(resp.getRequestedObject());
        } else {
            cb.onProcessTransitTicketValidationBTError(error, ioe);
        }
    }

    /**
     * Works on a copy of the cache. It looks for a ticket not flagged to be ignored on the badge
     * whose timestamp lies in [now - 30 min, now], where 1800000 ms = 30 * 60 * 1000. Example: at
     * 10:00 a ticket stamped 9:40 counts, one stamped 9:20 does not, and a future timestamp never
     * counts.
     */
    public boolean isThereAnyRecentActiveTicket() {
        boolean found = false;

        ArrayList<TransitTicket> activeTickets = this.getCachedActiveTickets();
        if (activeTickets != null && activeTickets.size() > 0) {
            long now = System.currentTimeMillis();
            // last 30 minutes
            long minHours = now - 1800000L;
            for (int i = 0; !found && i < activeTickets.size(); i++) {
                TransitTicket t = activeTickets.get(i);
                if (t != null && ! t.isIgnoreOnBadge()) {
                    // verify ts
                    if (t.getTimestamp() <= now && t.getTimestamp() >= minHours) {
                        found = true;
                    }
                }
            }
        }

        return found;
    }

    /**
     * Null until a config has been loaded from disk or fetched remotely.
     */
    public SupplierTypeConfig getSupplierTypeConfig() {
        return this.supplierTypeConfig;
    }


    /**
     * Run by the processor thread until cancel() is called; the stop flag is checked between
     * passes, between rounds and before each sleep.
     */
    private class PendingValidationPassesProcessorTask implements Runnable {

        /**
         * Volatile because cancel() is called from another thread and the loop has to see the
         * change.
         */
        private volatile boolean stop = false;

        public void cancel() {
            this.stop = true;
        }

        @Override
        public void run() {
            // Outer loop: drain the pending passes, then sleep 5 s, until cancelled. The inner
            // do/while re-snapshots the map after each round and keeps going while passes remain
            // and the round sent some; passes kept after IO errors wait for the 5 s sleep.
            while (! this.stop) {
                HashMap<Long, TransitPassPendingValidation> passes;

                // Example: three passes pending. A round sends all three, two succeed and one
                // fails with an IO error, so the new size 1 is below 3 and another round retries
                // it at once. If it fails again, 1 is not below 1 and the task sleeps for 5 s.
                do {
                    passes = TransitManager.this.getValidationPendingPasses();
                    if (passes != null && passes.size() > 0) {
                        for (Iterator<TransitPassPendingValidation> iterator = passes.values().iterator(); ! stop && iterator.hasNext();) {
                            TransitPassPendingValidation pass = iterator.next();
                            _processPendingValidationPass(pass);
                        }
                    }
                } while (! stop && passes != null && passes.size() > 0 && TransitManager.this.getValidationPendingPasses().size() < passes.size());

                try {
                    // The interrupt from _stopPendingPassValidationTask cuts this sleep short.
                    // cancel() runs before interrupt(), so the loop condition then sees stop and
                    // exits.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    // ignore
                }
            }
        }

    }

    /**
     * Synchronizing on the manager means concurrent starts create at most one thread; the call
     * does nothing while a thread reference exists.
     */
    private synchronized void _startPendingPassValidationTask() {
        if (Debug.DEBUG) Debug.d("TransitManager._startPendingPassValidationTask: ");
        if (this.pendingValidationPassesProcessorThread == null) {
            this.pendingValidationPassesProcessorTask = new PendingValidationPassesProcessorTask();
            this.pendingValidationPassesProcessorThread = new Thread(pendingValidationPassesProcessorTask, "Pending Validation Passes task");
            this.pendingValidationPassesProcessorThread.start();
        }
    }

    /**
     * Sets the cancel flag, interrupts the thread and clears both references, so a later start
     * creates a fresh thread. It does not wait for the thread to end, so a network call already in
     * progress finishes first. When the last pending pass succeeds, this runs on the processor
     * thread itself through removePendingTicketValidation.
     */
    private synchronized void _stopPendingPassValidationTask() {
        if (Debug.DEBUG) Debug.d("TransitManager._stopPendingPassValidationTask: ");
        if (this.pendingValidationPassesProcessorThread != null) {
            if (this.pendingValidationPassesProcessorTask != null) {
                this.pendingValidationPassesProcessorTask.cancel();
                this.pendingValidationPassesProcessorTask = null;
            }
            this.pendingValidationPassesProcessorThread.interrupt();
            this.pendingValidationPassesProcessorThread = null;
        }
    }

    /**
     * Runs synchronously on the processor thread. On success the pass leaves the pending map, the
     * returned ticket replaces its cached copy, and the controller is told; on failure the
     * controller also receives the error. The controller always receives the pending record
     * itself.
     */
    private void _processPendingValidationPass(final TransitPassPendingValidation pendVal) {
        ProcessTransitTicketValidationBTCallback cb = new ProcessTransitTicketValidationBTCallback() {
            @Override
            public void onProcessTransitTicketValidationBTOk(TransitTicket ticket) {
                TransitManager.this.removePendingTicketValidation(pendVal.getPassId());
                TransitManager.this._updateCachedActiveTicket(ticket);
                controller.onProcessTransitTicketValidationByBT(true, null, pendVal);
            }

            @Override
            public void onProcessTransitTicketValidationBTError(String error, boolean ioError) {
                // keep the pass pending only on IO errors, to retry later
                if (! ioError) {
                    TransitManager.this.removePendingTicketValidation(pendVal.getPassId());
                }
                controller.onProcessTransitTicketValidationByBT(false, error, pendVal);
            }
        };

        this._processTicketValidationByBluetooth(controller.getContext(), pendVal.getIdTicketToInvoice(), pendVal.getPassId(), pendVal.getValidationCode(), pendVal.getIdBeacon(),
                pendVal.getUserLat(), pendVal.getUserLon(), cb);
    }

    /**
     * Asks the server for tickets by device identifier and reports them without touching the
     * active-ticket cache; the callback must not be null.
     */
    public void checkTicketsByQR(Context ctx, String imei, GetTransitTicketsCallback cb) {
        String errorMsg = null;
        TransitTicket[] tickets = null;
        try {
            GetObjectResult<TransitTicket[]> resp = client.checkTicketsByQR(ctx, imei);
            tickets = resp.getRequestedObject();
            errorMsg = resp.getError();
        } catch (Throwable e) {
            Debug.e("TransitManager.checkTicketsByQR: Error processing request", e);
            errorMsg = ctx.getString(R.string.tbooking_error_genericError);
        }

        if (errorMsg == null) {
            ArrayList<TransitTicket> aux;
            if (tickets == null || tickets.length == 0) {
                aux = new ArrayList<>(0);
            } else {
                aux = new ArrayList<>(tickets.length);
                aux.addAll(Arrays.asList(tickets));
            }

            // call back
            cb.onGetTransitTickets(null, tickets, true);
        } else {
            cb.onGetTransitTickets(errorMsg , null, true);
        }
    }

    /**
     * Only the error of the client's result is read. The active-ticket cache is not refreshed
     * here.
     */
    public void cancelTicket(Context ctx, long ticketId, CancelTransitTicketCallback cb) {
        String error = null;
        try {
            error = this.client.cancelTicket(ctx, ticketId).getError();
        } catch (Throwable e) {
            Debug.e("TransitManager.cancelTicket: Error processing request", e);
            error = ctx.getString(R.string.tbooking_error_genericError);
        }

        if (error == null) {
            cb.onCancelTransitTicketOk();
        } else {
            cb.onCancelTransitTicketError(error);
        }
    }

    /**
     * Synchronized on the manager, as are the two methods below, so marks from different threads
     * are not lost.
     */
    public synchronized void addInProcessTicket(long idTicket) {
        this.inProcessTickets.add(idTicket);
    }

    public synchronized void removeInProcessTicket(long idTicket) {
        this.inProcessTickets.remove(idTicket);
    }

    public synchronized boolean isTicketInProcess(long idTicket) {
        return this.inProcessTickets.contains(idTicket);
    }

    /**
     * Catches Throwable, so errors as well as exceptions become the generic message.
     */
    public void getDynamicTicketQR(Context ctx, long ticketId, GetDynamicTicketQRCallback cb) {
        String errorMsg = null;
        TransitTicketCodeResult result = null;
        try {
            GetObjectResult<TransitTicketCodeResult> resp = client.getDynamicTicketQR(ctx, ticketId);
            result = resp.getRequestedObject();
            errorMsg = resp.getError();
        } catch (Throwable e) {
            Debug.e("TransitManager.getDynamicTicketQR: Error processing request", e);
            errorMsg = ctx.getString(R.string.tbooking_error_genericError);
        }

        if (errorMsg == null) {
            cb.onGetDynamicTicketQROk(result);
        } else {
            cb.onGetDynamicTicketQRError(errorMsg);
        }
    }

    /**
     * Same pattern as the other requests; the ok callback receives the result even when it is
     * null.
     */
    public void getTransitLineTimes(Context ctx, String idStopOrigin, String lineId, long ticketId, final GetTransitLineTimesCallback cb) {
        String errorMsg = null;
        TransitLineTimes result = null;
        try {
            GetObjectResult<TransitLineTimes> resp = client.getTransitLineTimes(ctx, idStopOrigin, lineId, ticketId);
            result = resp.getRequestedObject();
            errorMsg = resp.getError();
        } catch (Exception e) {
            Debug.e("TransitManager.getTransitLineTimes: Error processing request", e);
            errorMsg = ctx.getString(R.string.tbooking_error_genericError);
        }

        if (errorMsg == null) {
            cb.onTransitLineTimesOk(result);
        } else {
            cb.onTransitLineTimesError(errorMsg);

        }
    }

    /**
     * The callback parameter is named result here; trafficInstant is passed through to the client
     * unchanged.
     */
    public void getTransitLineTripRoute(Context ctx, String lineId, String tripId, String trafficInstant, GetTransitLineTripRouteCallback result) {
        String errorMsg = null;
        TransitLineTripRoute resultApi = null;
        try {
            GetObjectResult<TransitLineTripRoute> resp = this.client.getTransitLineTripRoute(ctx, lineId, tripId, trafficInstant);
            resultApi = resp.getRequestedObject();
            errorMsg = resp.getError();
        } catch (Exception e) {
            Debug.e("TransitManager.getTransitLineTripRoute: Error processing request", e);
            errorMsg = ctx.getString(R.string.tbooking_error_genericError);
        }

        if (errorMsg == null) {
            result.onGetTransitLineTripRouteOk(resultApi);
        } else {
            result.onGetTransitLineTripRouteError(errorMsg);
        }
    }

    /**
     * The client takes the origin stop before the line id, the reverse of this method's parameter
     * order.
     */
    public void getDestinationBusStops(Context ctx, String idLine, String idStopOrigin, GetDestinationStopsCallback cb) {
        String errorMsg = null;
        GetObjectResult<TransitBusStop[]> resp = null;
        try {
            resp = client.getDestinationBusStops(ctx, idStopOrigin, idLine);
        } catch (Exception e) {
            Debug.e("TransitManager.getDestinationBusStops: Error processing request", e);
            errorMsg = ctx.getString(R.string.tbooking_error_genericError);
        }
        if (errorMsg == null) {
            errorMsg = resp.getError();
        }
        if (errorMsg == null) {
            cb.onGetDestStopsOk(resp.getRequestedObject());
        } else {
            cb.onGetDestStopsError(errorMsg);
        }
    }

    /**
     * Sent to the controller as a usage event with category "Alert_Error" and action "Error";
     * getRecentTickets is the only caller.
     */
    private void _trackBookingClientError(String msg) {
        this.controller.trackUsageEvent("Alert_Error", "Error", msg);
    }
}
