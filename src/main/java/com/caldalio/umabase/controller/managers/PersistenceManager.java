/*
 * Stores the app's local state on the device: the user's profile, password and API token, bookings
 * (active, historic and favourite addresses), app flags, pending text messages, booking-break
 * autocomplete values, driver route recording data, transit tickets and passes, and the selected
 * Qoob model. init must run before anything else, because it opens one private SharedPreferences
 * file per area into the fields. On API 23+ it also opens an encrypted v2 store and moves the
 * credentials out of the v1 store. Most save/load pairs turn objects into JSON strings through
 * JSONUtils under one key, and list saves clear the file before writing. Tracking location chunks
 * go to a SQLite DAO that is created lazily and guarded by a shared lock.
 */
package com.caldalio.umabase.controller.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.dao.RouteTrackingDAO;
import com.caldalio.umabase.geo.routes.LastStoppedTripInfo;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.booking.BookingAddress;
import com.caldalio.umabase.model.mobility.MobilityBooking;
import com.caldalio.umabase.model.msg.PendingToReadTextMessage;
import com.caldalio.umabase.model.parking.ParkingBooking;
import com.caldalio.umabase.model.qoob.QoobVehicleModel;
import com.caldalio.umabase.model.routes.DriverRoute;
import com.caldalio.umabase.model.routes.RouteTrackingConfigMap;
import com.caldalio.umabase.model.routes.TrackingLocationsChunk;
import com.caldalio.umabase.model.transit.SupplierTypeConfig;
import com.caldalio.umabase.model.transit.TransitPassPendingValidation;
import com.caldalio.umabase.model.transit.TransitTicket;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.util.CachedURL;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.JSONUtils;
import com.caldalio.umabase.util.ObfuscatedPreferences;
import com.caldalio.umabase.util.Obfuscator;
import com.caldalio.umabase.util.ParserUtils;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PersistenceManager {

    private static final String FAVADDRESSES_PREFS = "favaddresses";
    /**
     * Key of the single entry in the favourites file, which holds the whole address list as one
     * JSON array.
     */
    private static final String KEY_FAVADDRESSES_LIST = "list";

    /**
     * Name of the v1 protected file; after a successful migration to v2 its content is cleared.
     */
    private static final String PROTECTED_PREFS = "protected";

    /**
     * These three keys are the credential entries held in whichever protected store is active, and
     * they are migrated together from v1 to v2.
     */
    private static final String KEY_USERTOKEN = "usrt";
    private static final String KEY_USERPASS = "usrp";
    private static final String KEY_USER = "user";

    /**
     * Name of the encrypted file used when the v2 store can be created.
     */
    private static final String PROTECTED_PREFS_V2 = "protectedv2";

    private static final String ACTIVEBOOKINGS_PREFS = "activebookings";
    private static final String ACTIVEPARKINGBOOKINGS_PREFS = "activeparkbookings";
    private static final String ACTIVEMOBILITYBOOKINGS_PREFS = "activemobbookings";

    private static final String ACTIVETRANSITTICKETS_PREFS = "activetransittickets";
    private static final String ACTIVETRANSITTICKETSPDFURL_PREFS = "activetransitticketsurls";

    private static final String HISTORICBOOKINGS_PREFS = "histbookings";
    private static final String LASTBOOKINGS_PREFS = "bookings";
    /**
     * Also used as the only key in the active, parking, mobility, historic and transit ticket
     * files, since each of those files holds exactly one serialized array.
     */
    private static final String KEY_BOOKINGS_LASTBOOKINGS = "bookings";

    private static final String FLAGS_PREFS = "flags";
    private static final String KEY_FLAG_FIRSTAPPUSE = "firstAppUse";
    /**
     * Set once the one-time cache removal in init has run, so later starts skip it.
     */
    private static final String KEY_FLAG_OLDCACHEREMOVED = "cacheClean";

    private static final String PEND2READMSG_PREFS = "pendReadMsg";
    private static final String KEY_PRM_MSGS = "msgs";

    private static final String BBREAKS_PREFS = "bbreaks";
    private static final String KEY_BB_LASTVALUES = "lv";

    private static final String DRIVERROUTES_PREFS = "drRoutes";
    private static final String KEY_DROUTES_CURRENTROUTE = "current";
    private static final String KEY_DROUTES_LASTSTOPPEDTRIP = "lastStoppedTrip";
    private static final String KEY_DROUTES_CONFIG = "config";
    private static final String KEY_DROUTES_LASTDSLOCALTRIPID = "lastDSLocalTripID";

    private static final String KEY_TRANSIT_SUPTYPECONFIG = "supTyConfig";

    private static final String QOOB_PREFS = "qoob";
    private static final String KEY_QOOB_SELECTEDMODEL = "selModel";

    private static final String VALIDATIONPENDINGTRANSITPASSES_PREFS = "valpendpasses";

    private static final String TRANSIT_PREFS = "transit";

    /**
     * Set in init, and used later for the Context when the route tracking DAO is first created.
     */
    private AppController controller;

    //Favoritos
    private volatile SharedPreferences favAddresses;

    //Data secure
    private volatile SharedPreferences protectedUserPreferencesv2;
    /**
     * Always built in init, and read by _getProtectedPrefs whenever the v2 store could not be
     * opened.
     */
    private volatile ObfuscatedPreferences protectedUserPreferences;
    /**
     * Decided once in init; false means every credential read and write goes to the v1 store.
     */
    private volatile boolean useSecureStoreV2 = false;

    //Localizaciones actualizadas de reservas
    private volatile SharedPreferences activeBookingsPrefs;
    private volatile SharedPreferences activeParkingBookingsPrefs;
    private volatile SharedPreferences activeMobilityBookingsPrefs;

    private volatile SharedPreferences activeTransitTicketsPrefs;
    private volatile SharedPreferences activeTransitTicketsPDFUrlsPrefs;

    private volatile SharedPreferences validationPendingTransitTicketPassesPrefs;

    //Historico (reservas cerradas anteriormente)
    private volatile SharedPreferences historicBookingsPrefs;



    //Última información de actualización de reservas
    private volatile SharedPreferences lastBookingsPrefs;

    //Flags aplicación
    private volatile SharedPreferences flagsPrefs;
    /**
     * In-memory copy of the first-use flag, loaded in init with a default of true, so a fresh
     * install reports first use until setFirstAppUse(false) is called.
     */
    private boolean isFirstAppUse;



    //Mensajes pendientes recibidos
    private volatile SharedPreferences pendingToReadTxtMessagesPrefs;

    //Datos de booking breaks para autocompletes (memoria y favoritos)
    private volatile SharedPreferences bbreaksPrefs;

    //Drivers trip records / routes
    private volatile SharedPreferences driverRoutesPrefs;

    //Qoob
    private volatile SharedPreferences qoobPrefs;

    //Transit
    private volatile SharedPreferences transitPrefs;

    //SQLITE DAO LAYERS
    private RouteTrackingDAO routeTrackingDAO;
    /**
     * Single monitor for creating, using and closing routeTrackingDAO, so that close cannot run
     * during a DAO operation.
     */
    private final Object routeTrackingDAOLock = new Object();

    /**
     * Inicializa el administrador de persistencia
     */
    public void init(final AppController controller) {
        // Every preference field is assigned here. Apart from loadPendingToReadTextMessages, no
        // method checks its field for null, so calling them before init throws a
        // NullPointerException.
        this.controller = controller;
        final Context ctx = controller.getContext();
        final SharedPreferences protectedPrefs = ctx.getSharedPreferences(PROTECTED_PREFS, Context.MODE_PRIVATE);
        protectedUserPreferences = new ObfuscatedPreferences(protectedPrefs, Obfuscator.getDefaultInstance(ctx));
        lastBookingsPrefs = ctx.getSharedPreferences(LASTBOOKINGS_PREFS, Context.MODE_PRIVATE);
        activeBookingsPrefs = ctx.getSharedPreferences(ACTIVEBOOKINGS_PREFS, Context.MODE_PRIVATE);
        activeParkingBookingsPrefs = ctx.getSharedPreferences(ACTIVEPARKINGBOOKINGS_PREFS, Context.MODE_PRIVATE);
        activeMobilityBookingsPrefs = ctx.getSharedPreferences(ACTIVEMOBILITYBOOKINGS_PREFS, Context.MODE_PRIVATE);
        activeTransitTicketsPrefs = ctx.getSharedPreferences(ACTIVETRANSITTICKETS_PREFS, Context.MODE_PRIVATE);
        activeTransitTicketsPDFUrlsPrefs = ctx.getSharedPreferences(ACTIVETRANSITTICKETSPDFURL_PREFS, Context.MODE_PRIVATE);
        validationPendingTransitTicketPassesPrefs = ctx.getSharedPreferences(VALIDATIONPENDINGTRANSITPASSES_PREFS, Context.MODE_PRIVATE);
        historicBookingsPrefs = ctx.getSharedPreferences(HISTORICBOOKINGS_PREFS, Context.MODE_PRIVATE);
        favAddresses = ctx.getSharedPreferences(FAVADDRESSES_PREFS, Context.MODE_PRIVATE);
        flagsPrefs = ctx.getSharedPreferences(FLAGS_PREFS, Context.MODE_PRIVATE);
        pendingToReadTxtMessagesPrefs = ctx.getSharedPreferences(PEND2READMSG_PREFS, Context.MODE_PRIVATE);
        bbreaksPrefs = ctx.getSharedPreferences(BBREAKS_PREFS, Context.MODE_PRIVATE);
        driverRoutesPrefs = ctx.getSharedPreferences(DRIVERROUTES_PREFS, Context.MODE_PRIVATE);
        transitPrefs = ctx.getSharedPreferences(TRANSIT_PREFS, Context.MODE_PRIVATE);
        qoobPrefs = ctx.getSharedPreferences(QOOB_PREFS, Context.MODE_PRIVATE);

        // Missing key means first use, hence the default of true.
        isFirstAppUse = flagsPrefs.getBoolean(KEY_FLAG_FIRSTAPPUSE, true);

        //V2 Secure store -- used for sensitive data
        if (Build.VERSION.SDK_INT >= 23) {
            // EncryptedSharedPreferences needs API 23. On older devices useSecureStoreV2 stays
            // false and the v1 store is used.
            try {
                // The master key comes from MasterKeys with the AES256-GCM spec. Preference keys
                // are encrypted with AES256-SIV, which is deterministic, so the same key name
                // always maps to the same stored entry and lookups work. Values use AES256-GCM.
                protectedUserPreferencesv2 = EncryptedSharedPreferences.create(
                        PROTECTED_PREFS_V2,
                        MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                        controller.getContext(),
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                );
                // Only a non-null store switches credential access to v2.
                if (protectedUserPreferencesv2 != null) {
                    useSecureStoreV2 = true;
                }

                //Migrate data from v1 if necessary
                if (useSecureStoreV2 && protectedUserPreferences.contains(KEY_USERPASS)) {
                    //Migrate data
                    final SharedPreferences.Editor editor = protectedUserPreferencesv2.edit();
                    // Migration runs only when a v1 password exists. User and token are copied
                    // with a null default, so all three keys move in one editor.
                    editor.putString(KEY_USERPASS, protectedUserPreferences.getString(KEY_USERPASS, null));
                    editor.putString(KEY_USER, protectedUserPreferences.getString(KEY_USER, null));
                    editor.putString(KEY_USERTOKEN, protectedUserPreferences.getString(KEY_USERTOKEN, null));
                    // commit writes synchronously, so the v2 values are written before the v1 file
                    // is cleared.
                    editor.commit();

                    //Clean old already migrated data
                    protectedUserPreferences.edit().clear().commit();
                }

            } catch (Throwable e) {
                // Any failure here is only logged. If create failed, the v1 store stays in use. If
                // the failure came during migration, useSecureStoreV2 may already be true.
                Debug.e("Error initializing secure storage v2", e);
            }
        }
        if (Debug.DEBUG) {
            Debug.d("PersistenceManager.init: Using secure store v" + (useSecureStoreV2 ? "2" : "1"));
        }



        //Resto de acciones de clean
        if (!flagsPrefs.getBoolean(KEY_FLAG_OLDCACHEREMOVED, false)) {

            if (_shouldClearCacheInfFirstUse()) {
                /**
                 * ATENCIÓN! Se borra toda la caché de la aplicación (e imágenes)
                 * una sola vez
                 */
                PersistenceManager.clearAppCache(ctx);

                flagsPrefs.edit().putBoolean(KEY_FLAG_OLDCACHEREMOVED, true).commit();
            }
        }
    }

    /**
     * Takes the DAO lock so close cannot interleave with a chunk read or write. Close errors are
     * swallowed, and the DAO reference is kept.
     */
    public void close() {
        synchronized (routeTrackingDAOLock) {
            if (routeTrackingDAO != null) {
                try {
                    routeTrackingDAO.close();
                } catch (Exception e) {
                }
            }
        }
    }

    //region UTILS
    public static File getCacheDirectory(Context ctx) {
        // The app's private internal cache directory from the Context.
        return ctx.getCacheDir();
    }


    /**
     * Deletes the cache directory itself as well as its contents. Any exception is swallowed, so
     * callers get no result.
     */
    public static void clearAppCache(Context ctx) {
        try {
            final File appCacheDir = getCacheDirectory(ctx);
            _deleteRecursive(appCacheDir);
        } catch (Exception e) {
        }
    }

    /**
     * Depth first: each child is removed before its parent, because File.delete fails on a
     * non-empty directory. Example: for cache/img/a.png it deletes a.png, then img, then cache. It
     * stops and returns false at the first child that cannot be deleted, and it also returns false
     * for a null or non-existent path.
     */
    private static boolean _deleteRecursive(final File fDir) {
        if (fDir != null && fDir.isDirectory()) {
            final String[] children = fDir.list();
            boolean ok;
            for (int i = 0; i < children.length; i++) {
                ok = _deleteRecursive(new File(fDir, children[i]));
                if (!ok) {
                    return false;
                }
            }
            return fDir.delete();
        } else if (fDir != null && fDir.isFile()) {
            return fDir.delete();
        } else {
            return false;
        }
    }
    //endregion



    /**
     * Devuelve el usuario cargado
     */
    public User loadCurrentUser() throws Throwable {
        // Reads from whichever protected store init selected. Returns null when no user was saved,
        // and a JSON parse error propagates to the caller.
        final String json = _getProtectedPrefs().getString(KEY_USER, null);
        if (json != null) {
            return JSONUtils.readBean(json, User.class);
        }
        return null;
    }

    /**
     * Almacena un usuario en el sistema de caché de persistencia
     */
    public void saveCurrentUser(final User user) {
        try {
            final SharedPreferences.Editor edt = _getProtectedPrefs().edit();
            // The JSON bytes from JSONUtils.writeBean are decoded as UTF-8 so they can be stored
            // as a string preference. On any exception only a log line is written, and nothing is
            // stored.
            edt.putString(KEY_USER, new String(JSONUtils.writeBean(user), "utf-8"));
            edt.commit();

        } catch (Exception e) {
            Debug.e("PersistenceManager.saveCurrentUser: ", e);
        }
    }

    /**
     * Returns null both when no password was saved and when reading the store throws.
     */
    public String loadCurrentUserPass() {
        String pass = null;
        try {
            SharedPreferences prefs = _getProtectedPrefs();
            pass = prefs.getString(KEY_USERPASS, null);
        } catch (Exception e) {
            Debug.w("Error getting u p", e);
            //Safe to be ignored

        }
        return pass;
    }

    /**
     * Writes to the active protected store, so after migration the password lives only in v2.
     */
    public void saveCurrentUserPass(final String pass) {
        try {
            SharedPreferences.Editor edt = _getProtectedPrefs().edit();
            edt.putString(KEY_USERPASS, pass);
            edt.commit();
        } catch (Exception e) {
            Debug.w("Error saving u p", e);
            //Safe to be ignored

        }
    }

    /**
     * Clears the whole active protected store, which removes user, password and token together.
     */
    public void deleteCurrentUserInfo() {
        try {
            SharedPreferences.Editor edt = _getProtectedPrefs().edit();
            edt.clear();
            edt.commit();
        } catch (Exception e) {
            Debug.w("Error deleting user info", e);
            //Safe to be ignored

        }
    }

    /**
     * The v1 wrapper can be returned here because it is itself a SharedPreferences, so callers
     * work the same way on either store.
     */
    private SharedPreferences _getProtectedPrefs() {
        if (useSecureStoreV2) {
            return protectedUserPreferencesv2;
        } else {
            return protectedUserPreferences;
        }
    }


    //--------------
    //BOOKINGS#######################
    //--------------

    public void saveActiveBookings(final ArrayList<Booking> activeBookings) throws Exception {
        // clear and put go through one editor and one commit, so the file is replaced as a whole.
        // A null list leaves the file empty, and loadActiveBookings then returns an empty list.
        // The list is turned into an array before it goes to JSONUtils.writeBean.
        final SharedPreferences.Editor edt = activeBookingsPrefs.edit().clear();
        if (activeBookings != null) {
            edt.putString(KEY_BOOKINGS_LASTBOOKINGS, new String(JSONUtils.writeBean(activeBookings.toArray(new Booking[activeBookings.size()])), "utf-8"));
        }
        edt.commit();
    }

    /**
     * Same replace-all pattern as saveActiveBookings, but on the parking bookings file.
     */
    public void saveActiveParkingBookings(final ArrayList<ParkingBooking> activeParkingBookings) throws Exception {
        final SharedPreferences.Editor edt = activeParkingBookingsPrefs.edit().clear();
        if (activeParkingBookings != null) {
            edt.putString(KEY_BOOKINGS_LASTBOOKINGS, new String(JSONUtils.writeBean(activeParkingBookings.toArray(new ParkingBooking[activeParkingBookings.size()])), "utf-8"));
        }
        edt.commit();
    }



    /**
     * Writes to the historic file despite the parameter name, replacing whatever was stored
     * before.
     */
    public void saveHistoricBookings(final ArrayList<Booking> activeBookings) throws Exception {
        final SharedPreferences.Editor edt = historicBookingsPrefs.edit().clear();
        if (activeBookings != null) {
            edt.putString(KEY_BOOKINGS_LASTBOOKINGS, new String(JSONUtils.writeBean(activeBookings.toArray(new Booking[activeBookings.size()])), "utf-8"));
        }
        edt.commit();
    }

    /**
     * Delegates to the shared reader for plain bookings.
     */
    public ArrayList<Booking> loadActiveBookings() throws Throwable {
        return _loadBookingsFromPrefs(activeBookingsPrefs);
    }

    public ArrayList<ParkingBooking> loadActiveParkingBookings() throws Throwable {
        return _loadParkingBookingsFromPrefs(activeParkingBookingsPrefs);
    }

    /**
     * Uses the same reader as the active bookings, pointed at the historic file.
     */
    public ArrayList<Booking> loadHistoricBookings() throws Throwable {
        return _loadBookingsFromPrefs(historicBookingsPrefs);
    }

    /**
     * Never returns null: a missing key or an empty parsed array gives an empty list. Parse errors
     * propagate. Example: three stored bookings become a list of size 3 in stored order.
     */
    private ArrayList<Booking> _loadBookingsFromPrefs(final SharedPreferences srcPrefs) throws Throwable {
        Booking[] storedBookings = null;
        String json = srcPrefs.getString(KEY_BOOKINGS_LASTBOOKINGS, null);
        ArrayList<Booking> activeBookings = new ArrayList<Booking>(0);
        if (json != null) {
            storedBookings = JSONUtils.readBookingsList(json);
        }
        if (storedBookings != null && storedBookings.length > 0) {
            activeBookings.ensureCapacity(storedBookings.length);
            for (int i = 0; i < storedBookings.length; i++) {
                activeBookings.add(storedBookings[i]);
            }
        }
        return activeBookings;
    }

    /**
     * Same as _loadBookingsFromPrefs, but parses with JSONUtils.readParkingBookingsList into
     * ParkingBooking objects.
     */
    private ArrayList<ParkingBooking> _loadParkingBookingsFromPrefs(final SharedPreferences srcPrefs) throws Throwable {
        ParkingBooking[] storedBookings = null;
        String json = srcPrefs.getString(KEY_BOOKINGS_LASTBOOKINGS, null);
        ArrayList<ParkingBooking> activeBookings = new ArrayList<ParkingBooking>(0);
        if (json != null) {
            storedBookings = JSONUtils.readParkingBookingsList(json);
        }
        if (storedBookings != null && storedBookings.length > 0) {
            activeBookings.ensureCapacity(storedBookings.length);
            for (int i = 0; i < storedBookings.length; i++) {
                activeBookings.add(storedBookings[i]);
            }
        }
        return activeBookings;
    }



    //--------------
    //SAVED ADDRESSES/FAVORITE ##########
    //--------------


    public ArrayList<BookingAddress> loadFavoriteAddresses() throws Throwable {
        // Returns an empty list when nothing is saved; a parse error propagates as Throwable.
        BookingAddress[] favAdds = null;
        String json = favAddresses.getString(KEY_FAVADDRESSES_LIST, null);
        ArrayList<BookingAddress> favAddsList = new ArrayList<BookingAddress>(0);
        if (json != null) {
            favAdds = JSONUtils.readBookingAddressList(json);
        }
        if (favAdds != null && favAdds.length > 0) {
            favAddsList.ensureCapacity(favAdds.length);
            for (int i = 0; i < favAdds.length; i++) {
                favAddsList.add(favAdds[i]);
            }
        }
        return favAddsList;
    }

    /**
     * Clears the favourites file before writing, so a null list removes all saved addresses.
     */
    public void saveFavoriteAddresses(final ArrayList<BookingAddress> favAddsList) throws Exception {
        final SharedPreferences.Editor edts = favAddresses.edit().clear();
        if (favAddsList != null) {
            edts.putString(KEY_FAVADDRESSES_LIST, new String(JSONUtils.writeBean(favAddsList.toArray(new BookingAddress[favAddsList.size()])), "utf-8"));
        }
        edts.commit();
    }

    //--------------
    //FLAGS APP ##########
    //--------------
    public boolean isFirstAppUse() {
        // Returns the value cached by init or setFirstAppUse, without reading the file again.
        return isFirstAppUse;
    }

    /**
     * Persists only when the value changes. Memory is updated first, so if the write fails the
     * in-memory flag still holds the new value for this run.
     */
    public void setFirstAppUse(final boolean isFirstAppUse) {
        if (isFirstAppUse != this.isFirstAppUse) {
            this.isFirstAppUse = isFirstAppUse;
            try {
                flagsPrefs.edit().putBoolean(KEY_FLAG_FIRSTAPPUSE, isFirstAppUse).commit();
            } catch (Exception e) {
                Debug.e("Error saving app flags", e);
            }
        }
    }


    //--------------
    //PEND RD TXT MESSAGES ##########
    //--------------
    public ArrayList<PendingToReadTextMessage> loadPendingToReadTextMessages() {
        // All messages are stored as one string: each message is encoded on its own, and the
        // results are joined with StringUtils.encodeArray. The result is never null.
        ArrayList<PendingToReadTextMessage> messages = null;
        String messagesStr = null;
        if (pendingToReadTxtMessagesPrefs != null) {
            messagesStr = pendingToReadTxtMessagesPrefs.getString(KEY_PRM_MSGS, null);
            if (messagesStr != null) {
                String[] pairs = StringUtils.decodeArray(messagesStr);
                if (pairs != null && pairs.length > 0) {
                    messages = new ArrayList<PendingToReadTextMessage>(pairs.length);
                    PendingToReadTextMessage ptrm;
                    for (int i = 0; i < pairs.length; i++) {
                        try {
                            // A message that fails to decode is logged and skipped, so one bad
                            // entry does not lose the others.
                            ptrm = PendingToReadTextMessage.decode(pairs[i]);
                        } catch (Exception e) {
                            ptrm = null;
                            Debug.e("PersistenceManager.loadPendingToReadTextMessages: " + e);
                        }
                        if (ptrm != null) {
                            messages.add(ptrm);
                        }
                    }
                }
            }

        }
        // An empty list is also returned when the store was never written or the stored string
        // decodes to no elements.
        if (messages == null) {
            messages = new ArrayList<PendingToReadTextMessage>(1);
        }
        return messages;
    }

    /**
     * A null or empty list writes null for the key, which a SharedPreferences editor treats as
     * removing it. The next load then returns an empty list.
     */
    public void savePendingToReadTextMessages(final ArrayList<PendingToReadTextMessage> messages) {
        String messagesString = null;
        if (messages != null && messages.size() > 0) {
            String[] pairs = new String[messages.size()];
            int i = 0;
            for (PendingToReadTextMessage ptrm : messages) {
                if (ptrm != null) {
                    pairs[i] = ptrm.encode();
                    i++;
                }
            }
            messagesString = StringUtils.encodeArray(pairs);
        }
        // commit makes the write synchronous, unlike the booking-break save, which uses apply.
        pendingToReadTxtMessagesPrefs.edit().putString(KEY_PRM_MSGS, messagesString).commit();
    }

    /**
     * The token sits in the same protected store as user and password, so deleteCurrentUserInfo
     * removes it too.
     */
    public void saveCurrentUserAPIAuthToken(final String token) {
        try {
            _getProtectedPrefs().edit().putString(KEY_USERTOKEN, token).commit();
        } catch (Exception e) {
            Debug.w("Error saving u t", e);
            //Safe to be ignored

        }
    }

    /**
     * Returns null when no token is stored or when the store read throws.
     */
    public String loadCurrentUserAPIAuthToken() {
        String token = null;
        try {
            SharedPreferences prefs = _getProtectedPrefs();
            token = prefs.getString(KEY_USERTOKEN, null);
        } catch (Exception e) {
            Debug.w("Error getting user token", e);
        }
        return token;
    }


    //-------------------------
    //BBREAKS PREFS
    //-------------------------

    public ArrayList<String> getBookingBreaksLastValues() {
        // Returns null, not an empty list, when no values were stored. Order follows the stored
        // set and is not the order in which values were added.
        Set<String> lastvals = bbreaksPrefs.getStringSet(KEY_BB_LASTVALUES, null);
        ArrayList<String> values = null;
        if (lastvals != null && lastvals.size() > 0) {
            values = new ArrayList<String>(lastvals);
        }
        return values;
    }

    /**
     * Merges the given values into the stored set and writes only if the set grew. Example: stored
     * {A, B} with values [B, C] gives {A, B, C}, size 2 to 3, so it commits; values [A] leave the
     * size at 2 and nothing is written.
     */
    public void addToBookingBreakLastValues(ArrayList<String> values) {
        if (values != null && values.size() > 0) {
            Set<String> lastvals = bbreaksPrefs.getStringSet(KEY_BB_LASTVALUES, null);
            if (lastvals == null) {
                lastvals = new HashSet<String>(values.size());
            } else {
                //El set devuelto por SharedPreferences no debe modificarse: se trabaja sobre una copia
                lastvals = new HashSet<String>(lastvals);
            }
            // Size before merging, compared afterwards to detect whether anything new was added.
            int initialSize = lastvals.size();
            for (String bbval : values) {
                // Only values passing ValidationUtils.isNoEmpty are added.
                if (ValidationUtils.isNoEmpty(bbval)) {
                    lastvals.add(bbval);
                }
            }
            if (lastvals.size() > initialSize) {
                bbreaksPrefs.edit().putStringSet(KEY_BB_LASTVALUES, lastvals).commit();
            }
        }
    }

    /**
     * Every key in the booking-break file except the last-values set is a category name whose
     * value is an array encoded with StringUtils.encodeArray. Each is decoded back into a list,
     * and categories that decode to nothing are left out.
     */
    public HashMap<String, ArrayList<String>> loadRecentlyUsedSearchableBBreaksValues() {
        HashMap<String, ArrayList<String>> bbreaksMap = new HashMap<String, ArrayList<String>>(2);
        Map<String, ?> prefs = bbreaksPrefs.getAll();
        if (prefs != null && prefs.size() > 0) {
            for (Map.Entry<String, ?> e : prefs.entrySet()) {
                // The last-values entry is a string set rather than an encoded string, so it must
                // not be decoded as a category.
                if (!e.getKey().equals(KEY_BB_LASTVALUES)) {
                    ArrayList<String> valsBB = _decodeBBValueList(e.getValue());
                    if (valsBB != null && valsBB.size() > 0 && e.getKey() != null) {
                        bbreaksMap.put(e.getKey(), valsBB);
                    }
                }
            }
        }
        return bbreaksMap;
    }

    /**
     * Decodes the value's toString form. Returns null for a null value or an empty decoded array,
     * so the caller drops that category.
     */
    private ArrayList<String> _decodeBBValueList(final Object prefValue) {
        if (prefValue != null) {
            String[] array = StringUtils.decodeArray(prefValue.toString());
            if (array != null && array.length > 0) {
                ArrayList<String> list = new ArrayList<String>(array.length);
                for (String val : array) {
                    list.add(val);
                }
                return list;
            }
        }
        return null;
    }

    /**
     * Rewrites the whole booking-break file from the map, so categories missing from the map are
     * removed. The last-values set is the only entry carried over.
     */
    public void saveRecentlyUsedSearchableBBreaksValues(final HashMap<String, ArrayList<String>> bbreaks) {
        if (bbreaks != null) {
            String[] array;
            ArrayList<String> list;
            String value;
            //Conservar de momento la lista de simples:
            Set<String> lastBBValues = bbreaksPrefs.getStringSet(KEY_BB_LASTVALUES, null);
            SharedPreferences.Editor edt = bbreaksPrefs.edit();
            edt.clear();

            if (lastBBValues != null) {
                //Guardar valores historico
                edt.putStringSet(KEY_BB_LASTVALUES, lastBBValues);
            }
            for (Map.Entry<String, ArrayList<String>> e : bbreaks.entrySet()) {
                // Null keys and empty lists are not written, matching the loader, which never
                // yields them.
                if (e.getKey() != null && e.getValue() != null && e.getValue().size() > 0) {
                    list = e.getValue();
                    array = list.toArray(new String[list.size()]);
                    value = StringUtils.encodeArray(array);
                    //Save encoded val
                    edt.putString(e.getKey(), value);
                }
            }
            // apply writes in the background, so a load right after returns the in-memory result,
            // but the disk write may not be finished.
            edt.apply();
        }
    }


    //-----------------------
    //DRIVER ROUTES
    //-----------------------

    public DriverRoute loadCurrentRecordingRoute() {
        // Returns null when no route is stored, the string is empty, or parsing fails; errors are
        // only logged.
        DriverRoute route = null;
        try {
            String json = driverRoutesPrefs.getString(KEY_DROUTES_CURRENTROUTE, null);
            if (StringUtils.isNoEmpty(json)) {
                route = JSONUtils.readBean(json, DriverRoute.class);
            }
        } catch (Throwable e) {
            Debug.e("Error loading current route!", e);
            //Safe ignore ?
        }
        return route;
    }

    /**
     * Synchronized on the manager itself, so concurrent saves of the current route are serialized.
     * A null route removes the key. The method returns false only when serializing or writing
     * throws.
     */
    public synchronized boolean saveCurrentRecordingRoute(final DriverRoute route) {
        boolean ok = true;

        if (route == null) {
            driverRoutesPrefs.edit().remove(KEY_DROUTES_CURRENTROUTE).commit();

        } else {
            try {
                final String json = JSONUtils.toJsonString(route);
                driverRoutesPrefs.edit().putString(KEY_DROUTES_CURRENTROUTE, json).commit();

            } catch (Throwable e) {
                Debug.e("Error saving current route!", e);
                ok = false;
            }
        }
        return ok;
    }


    /**
     * Same pattern as loadCurrentRecordingRoute, but for the last stopped trip key in the same
     * driver routes file.
     */
    public LastStoppedTripInfo loadLastStoppedTripInfo() {
        LastStoppedTripInfo info = null;
        try {
            String json = driverRoutesPrefs.getString(KEY_DROUTES_LASTSTOPPEDTRIP, null);
            if (StringUtils.isNoEmpty(json)) {
                info = JSONUtils.readBean(json, LastStoppedTripInfo.class);
            }
        } catch (Throwable e) {
            Debug.e("Error loading last stopped trip info!", e);
            //Safe ignore ?
        }
        return info;
    }

    /**
     * Uses apply, so a true result means the value was handed to the editor, not that it is
     * already on disk. A null argument removes the entry.
     */
    public boolean saveLastStoppedTripInfo(LastStoppedTripInfo info) {
        boolean ok = true;

        if (info == null) {
            driverRoutesPrefs.edit().remove(KEY_DROUTES_LASTSTOPPEDTRIP).apply();

        } else {
            try {
                final String json = JSONUtils.toJsonString(info);
                driverRoutesPrefs.edit().putString(KEY_DROUTES_LASTSTOPPEDTRIP, json).apply();

            } catch (Throwable e) {
                Debug.e("Error saving last stopped trip info!", e);
                ok = false;
            }
        }
        return ok;
    }


    //--------------
    //BOOKINGS#######################
    //--------------

    public void saveActiveMobilityBookings(final ArrayList<MobilityBooking> activeBookings) throws Exception {
        // Replace-all save of the mobility bookings file. A null list leaves it empty, and an
        // empty list is still written as an entry.
        final SharedPreferences.Editor edt = activeMobilityBookingsPrefs.edit().clear();
        if (activeBookings != null) {
            edt.putString(KEY_BOOKINGS_LASTBOOKINGS, new String(JSONUtils.writeBean(activeBookings.toArray(new MobilityBooking[activeBookings.size()])), "utf-8"));
        }
        edt.commit();
    }


    /**
     * Delegates to the mobility reader, which never returns null.
     */
    public ArrayList<MobilityBooking> loadActiveMobilityBookings() throws Throwable {
        return _loadMobilityBookingsFromPrefs(activeMobilityBookingsPrefs);
    }

    /**
     * Same as _loadBookingsFromPrefs but parses MobilityBooking objects; a missing key gives an
     * empty list.
     */
    private ArrayList<MobilityBooking> _loadMobilityBookingsFromPrefs(final SharedPreferences srcPrefs) throws Throwable {
        MobilityBooking[] storedBookings = null;
        String json = srcPrefs.getString(KEY_BOOKINGS_LASTBOOKINGS, null);
        ArrayList<MobilityBooking> activeBookings = new ArrayList<MobilityBooking>(0);
        if (json != null) {
            storedBookings = JSONUtils.readMobilityBookingsList(json);
        }
        if (storedBookings != null && storedBookings.length > 0) {
            activeBookings.ensureCapacity(storedBookings.length);
            for (int i = 0; i < storedBookings.length; i++) {
                activeBookings.add(storedBookings[i]);
            }
        }
        return activeBookings;
    }


    //-----------------------
    // TRANSIT
    //-----------------------




    public void saveActiveTransitTickets(final ArrayList<TransitTicket> activeBookings) throws Exception {
        // Replace-all save of the transit ticket file, using the shared bookings key.
        final SharedPreferences.Editor edt = activeTransitTicketsPrefs.edit().clear();
        if (activeBookings != null) {
            edt.putString(KEY_BOOKINGS_LASTBOOKINGS, new String(JSONUtils.writeBean(activeBookings.toArray(new TransitTicket[activeBookings.size()])), "utf-8"));
        }
        edt.commit();
    }

    /**
     * Delegates to the transit ticket reader, which returns an empty list when nothing is stored.
     */
    public ArrayList<TransitTicket> loadActiveTransitTickets() throws Throwable {
        return _loadTransitTicketsFromPrefs(activeTransitTicketsPrefs);
    }

    /**
     * Same reading pattern as the booking readers, using JSONUtils.readTransitTicketList.
     */
    private ArrayList<TransitTicket> _loadTransitTicketsFromPrefs(final SharedPreferences srcPrefs) throws Throwable {
        TransitTicket[] storedBookings = null;
        String json = srcPrefs.getString(KEY_BOOKINGS_LASTBOOKINGS, null);
        ArrayList<TransitTicket> activeBookings = new ArrayList<TransitTicket>(0);
        if (json != null) {
            storedBookings = JSONUtils.readTransitTicketList(json);
        }
        if (storedBookings != null && storedBookings.length > 0) {
            activeBookings.ensureCapacity(storedBookings.length);
            for (int i = 0; i < storedBookings.length; i++) {
                activeBookings.add(storedBookings[i]);
            }
        }
        return activeBookings;
    }


    /**
     * Stores one entry per ticket id, keyed by the decimal string of the Long, with
     * CachedURL.encode as the value. The file is cleared first and null keys or values are
     * skipped. The write uses apply.
     */
    public void saveActiveTransitTicketsPDFURLs(final HashMap<Long, CachedURL> purls) {
        final SharedPreferences.Editor edt = activeTransitTicketsPDFUrlsPrefs.edit().clear();
        if (purls != null) {
            for (Map.Entry<Long, CachedURL> e : purls.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    edt.putString(e.getKey().toString(), e.getValue().encode());
                }
            }
        }
        edt.apply();
    }

    /**
     * Keeps an entry only if its key parses to a positive id and its timestamp plus validityms is
     * still in the future. Expired entries are left out of the result but stay in storage.
     */
    public HashMap<Long, CachedURL> loadActiveTransitTicketsPDFURLs(final long validityms) {
        HashMap<Long, CachedURL> map = new HashMap<Long, CachedURL>();
        Map<String, ?> fileIdsMaps = activeTransitTicketsPDFUrlsPrefs.getAll();
        if (fileIdsMaps != null && fileIdsMaps.size() > 0) {
            Iterator<? extends Map.Entry<String, ?>> iFileIds = fileIdsMaps.entrySet().iterator();
            long now = System.currentTimeMillis();
            while (iFileIds.hasNext()) {
                Map.Entry<String, ?> e = iFileIds.next();
                try {
                    // A key that does not parse gives the fallback 0, which the filter below
                    // rejects.
                    long fileid = ParserUtils.parseLong(e.getKey(), 0L);
                    CachedURL cu = CachedURL.decode(e.getValue().toString());
                    // Example: ts 1000, validityms 500, now 1400 gives 1500 > 1400, so the entry
                    // is kept; with now at 1600 it is dropped.
                    if (fileid > 0 && cu != null && (cu.getTs() + validityms) > now) {
                        map.put(fileid, cu);
                    }
                } catch (Throwable t) {
                    //Ignore
                }
            }
        }
        return map;
    }


    //-----------------------
    //QOOB
    //-----------------------

    public QoobVehicleModel loadsSelectedQoobVehicleModel() {
        // Returns null when nothing is selected or parsing fails; errors are logged, not thrown.
        QoobVehicleModel model = null;
        try {
            String json = qoobPrefs.getString(KEY_QOOB_SELECTEDMODEL, null);
            if (json != null) {
                model = JSONUtils.readQoobVehicleModel(json);
            }
        } catch (Throwable e) {
            Debug.e("PersistenceManager.loadsSelectedQoobVehicleModel", e);
        }
        return model;
    }

    public void saveSelectedQoobVehicleModel(QoobVehicleModel qoobVehicleData) throws Exception {
        // Clears the whole Qoob file, so passing null removes the stored selection.
        final SharedPreferences.Editor edt = qoobPrefs.edit().clear();
        if (qoobVehicleData != null) {
            edt.putString(KEY_QOOB_SELECTEDMODEL, JSONUtils.toJsonString(qoobVehicleData));
        }
        edt.commit();
    }

    //-----------------------
    //VALIDATION PENDING TRANSIT TICKET PASSES
    //-----------------------


    public boolean saveTransitTicketPassPendingValidations(final HashMap<Long, TransitPassPendingValidation> passes) {
        // Save and load lock the same preferences object, so a load cannot read while this method
        // is building its edit.
        synchronized (validationPendingTransitTicketPassesPrefs) {
            // The file is cleared first. The result is true only when passes is non-null and
            // serializing succeeded.
            SharedPreferences.Editor edt = validationPendingTransitTicketPassesPrefs.edit().clear();
            boolean ok = false;
            if (passes != null) {
                // Only the map values are stored; the load rebuilds the Long keys from each pass's
                // getPassId.
                TransitPassPendingValidation[] passesarray = passes.values().toArray(new TransitPassPendingValidation[0]);
                try {
                    edt.putString("passes", JSONUtils.toJsonString(passesarray));
                    ok = true;
                } catch (Exception e) {
                    Debug.e("Error saving pending passes", e);
                }
            }
            edt.apply();
            return ok;
        }
    }


    /**
     * Rebuilds the map keyed by getPassId, skipping null elements; if two passes share an id, the
     * later one in the array wins. Parse errors are logged and give an empty map.
     */
    public HashMap<Long, TransitPassPendingValidation> loadTransitTicketPassPendingValidations() {
        HashMap<Long, TransitPassPendingValidation> passesmap = new HashMap<Long, TransitPassPendingValidation>(4);
        synchronized (validationPendingTransitTicketPassesPrefs) {
            String json = validationPendingTransitTicketPassesPrefs.getString("passes", null);
            if (json != null) {
                try {
                    TransitPassPendingValidation[] passesarray = JSONUtils.readBean(json, TransitPassPendingValidation[].class);
                    if (passesarray != null) {
                        TransitPassPendingValidation p;
                        for (int i = 0; i < passesarray.length; i++) {
                            p = passesarray[i];
                            if (p != null) {
                                passesmap.put(p.getPassId(), p);
                            }
                        }
                    }
                } catch (Throwable t) {
                    Debug.e("Error loading pending passes", t);
                }
            }
            return passesmap;
        }
    }

    //-----------------------
    //DRIVER ROUTES CONFIG
    //-----------------------

    public RouteTrackingConfigMap loadLastDriverRouteConfig() {
        // In debug builds both the raw JSON and the parsed result are logged. Returns null when
        // nothing is stored or parsing fails.
        RouteTrackingConfigMap config = null;
        try {
            String json = driverRoutesPrefs.getString(KEY_DROUTES_CONFIG, null);
            if (Debug.DEBUG) Debug.d("PersistenceManager.loadLastDriverRouteConfig.json: " + json);
            if (json != null) {
                config = JSONUtils.readRouteTrackingConfig(json);
            }
            if (Debug.DEBUG)
                Debug.d("PersistenceManager.loadLastDriverRouteConfig.parsedmap: " + config);
        } catch (Throwable t) {
            Debug.e("PersistenceManager.loadLastDriverRouteConfig", t);
        }
        return config;
    }


    /**
     * A null config removes the stored entry; otherwise the JSON replaces it. Other keys in the
     * driver routes file are untouched.
     */
    public void saveLastDriverRouteConfig(final RouteTrackingConfigMap config) {
        try {
            SharedPreferences.Editor edt = driverRoutesPrefs.edit();
            if (config != null) {
                edt.putString(KEY_DROUTES_CONFIG, JSONUtils.toJsonString(config));
            } else {
                edt.remove(KEY_DROUTES_CONFIG);
            }
            edt.commit();
        } catch (Throwable t) {
            //Safe ignore? deberia siempre ir bien
        }
    }


    //-----------------------
    //DRIVER ROUTES DAO
    //-----------------------


    public void saveTrackingLocationChunk(final TrackingLocationsChunk chunk) {
        // A positive database id means the chunk already has a stored row, so it is updated;
        // otherwise it is inserted. Example: a new chunk with id 0 is inserted.
        boolean ok;
        synchronized (routeTrackingDAOLock) {
            _ensureRouteTrackingDAO();
            if (chunk.getDbId() > 0) {
                ok = routeTrackingDAO.updateChunk(chunk);
            } else {
                ok = routeTrackingDAO.insertChunk(chunk);
            }
        }
        // Logging happens after the lock is released, so the DAO lock is not held during the log
        // call.
        if (!ok) {
            Debug.e("PersistenceManager.saveTrackingLocationChunk: Error guardando chunk " + chunk);
        }
    }

    /**
     * Must be called while holding routeTrackingDAOLock. It relies on controller, so init must
     * have run first.
     */
    private void _ensureRouteTrackingDAO() {
        if (routeTrackingDAO == null) {
            routeTrackingDAO = new RouteTrackingDAO(this.controller.getContext());
        }
    }


    /**
     * This and each DAO method below take the lock and create the DAO on first use before
     * delegating, so whichever runs first opens the database.
     */
    public long[] getPendingTrackingRouteIds() {
        synchronized (routeTrackingDAOLock) {
            _ensureRouteTrackingDAO();
            return routeTrackingDAO.listPendingRouteIds();
        }
    }


    /**
     * Returns the stored chunks for one route id as given by the DAO.
     */
    public TrackingLocationsChunk[] listTrackingLocationChunks(long routeId) {
        synchronized (routeTrackingDAOLock) {
            _ensureRouteTrackingDAO();
            return routeTrackingDAO.listChunks(routeId);
        }
    }

    /**
     * Removes the given chunks; the DAO decides the result.
     */
    public boolean deleteTrackingLocationChunks(TrackingLocationsChunk[] chunks) {
        synchronized (routeTrackingDAOLock) {
            _ensureRouteTrackingDAO();
            return routeTrackingDAO.deleteChunks(chunks);
        }
    }

    /**
     * Answered by the DAO under the lock.
     */
    public boolean isTherePendingTrackingLocations() {
        synchronized (routeTrackingDAOLock) {
            _ensureRouteTrackingDAO();
            return routeTrackingDAO.isTherePendingTrackingLocations();
        }
    }

    /**
     * Removes every stored chunk, whatever route it belongs to.
     */
    public void deleteAllTrackingLocationChunks() {
        synchronized (routeTrackingDAOLock) {
            _ensureRouteTrackingDAO();
            routeTrackingDAO.deleteAllChunks();
        }
    }


    //-----------------------
    //TRANSIT SUBSCRIPTION PRODUCTES CONFIGURATION
    //-----------------------

    public SupplierTypeConfig loadTransitSupplierConfig() {
        // Returns null for a missing or empty value or a parse failure; errors are only logged.
        SupplierTypeConfig config = null;
        try {
            String json = transitPrefs.getString(KEY_TRANSIT_SUPTYPECONFIG, null);
            if (StringUtils.isNoEmpty(json)) {
                config = JSONUtils.readBean(json, SupplierTypeConfig.class);
            }
        } catch (Throwable e) {
            Debug.e("Error loading transit suppliertype config!", e);
            //Safe ignore ?
        }
        return config;
    }

    /**
     * A null config removes the key. Otherwise the JSON is written with commit, and false is
     * returned only if serializing or writing throws.
     */
    public boolean saveTransitSupplierConfig(final SupplierTypeConfig config) {
        boolean ok = true;

        if (config == null) {
            transitPrefs.edit().remove(KEY_TRANSIT_SUPTYPECONFIG).commit();

        } else {
            try {
                final String json = JSONUtils.toJsonString(config);
                transitPrefs.edit().putString(KEY_TRANSIT_SUPTYPECONFIG, json).commit();

            } catch (Throwable e) {
                Debug.e("Error saving current route!", e);
                ok = false;
            }
        }
        return ok;
    }







    //*****************################
    //HELPERS FLAGS, ETC
    //*****************################

    private boolean _shouldClearCacheInfFirstUse() {
        //La limpieza de caché en el primer uso está desactivada
        return false;
    }

    /**
     * Returns -1 when nothing is stored, or when reading fails, for example if the key holds a
     * non-int value and getInt throws a ClassCastException.
     */
    public int loadlastDSLocalTripID() {
        int localTripId = -1;
        try {
            localTripId = driverRoutesPrefs.getInt(KEY_DROUTES_LASTDSLOCALTRIPID, -1);
        } catch (Exception e) {
            Debug.e("Error loading last DS localtripid!", e);
        }
        return localTripId;
    }

    /**
     * Stored in the driver routes file with commit, so the value is on disk when the method
     * returns.
     */
    public void saveLastDSLocalTripID(int localTripId) {
        try {
            driverRoutesPrefs.edit().putInt(KEY_DROUTES_LASTDSLOCALTRIPID, localTripId).commit();
        } catch (Exception e) {
            Debug.e("Error saving last DS localtripid!", e);
        }
    }
}
