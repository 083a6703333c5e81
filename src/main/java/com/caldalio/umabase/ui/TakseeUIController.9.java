package com.caldalio.umabase.ui;
import android.content.ServiceConnection;
import android.widget.Toast;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.controller.AppControllerListener;
import com.caldalio.umabase.controller.callbacks.carbookings.FetchBookingsCallback;
import com.caldalio.umabase.controller.callbacks.mobility.GetActiveMobilityBokingsCallback;
import com.caldalio.umabase.controller.callbacks.parking.FetchParkingBookingsCallback;
import com.caldalio.umabase.controller.callbacks.transit.GetTransitTicketsCallback;
import com.caldalio.umabase.model.booking.AbstractBooking;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.mobility.MobilityBooking;
import com.caldalio.umabase.model.parking.ParkingBooking;
import com.caldalio.umabase.model.shared.MobilityServiceAction;
import com.caldalio.umabase.model.shared.MobilityServiceNotification;
import com.caldalio.umabase.model.transit.TransitTicket;
import com.caldalio.umabase.model.transit.TransitTicketField;
import com.caldalio.umabase.model.transit.TransitTicketPass;
import com.caldalio.umabase.model.transit.TransitTicketStyledTextField;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.services.ControllerServiceListener;
import com.caldalio.umabase.ui.navmenu.ActiveBookingNavMenuAction;
import com.caldalio.umabase.ui.navmenu.ActiveMobilityBookingNavMenuAction;
import com.caldalio.umabase.ui.navmenu.ActiveParkingBookingNavMenuAction;
import com.caldalio.umabase.ui.navmenu.ActiveTransitTicketNavMenuAction;
import com.caldalio.umabase.ui.navmenu.BookingsPlaceholderNavMenuAction;
import com.caldalio.umabase.ui.navmenu.NavMenuRunnable;
import com.caldalio.umabase.ui.navmenu.NavMenuSeparator;
import com.caldalio.umabase.ui.navmenu.NavigationMenuAction;
import com.caldalio.umabase.ui.navmenu.NavigationMenuActionGroup;
import com.caldalio.umabase.ui.scenes.transit.OnQRScanResultListener;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.JSONUtils;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.comparators.AbstractBookingDateComparator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Builds the navigation menu and starts background refreshes of every enabled booking source. The
 * menu is always built from cached data; fresh results arrive later through the callbacks, which
 * only touch the refresh indicator and ask for a repaint.
 */
public class TakseeUIController extends UIController implements ServiceConnection, ControllerServiceListener, AppControllerListener {

    private volatile AppController appController;
    private volatile UINavigationController navigationController;

    /**
     * Get current navigation menu options
     * @return the navigation menu entries
     */
    public LinkedList<NavigationMenuAction> getNavigationMenuOptions()
    {
        // Sections are appended in a fixed order: active bookings (or a placeholder), the
        // logged-in options, help, then the debug group. Separators are placed relative to what
        // came before, so reordering the sections changes where separators appear.
        LinkedList<NavigationMenuAction> ret = new LinkedList<>();

        final boolean isLoggedIn = isUserLoggedIn();
        User currentUser = getCurrentUser();

        // A logged-in session with a null user skips the whole bookings section, placeholder
        // included, but still gets the logged-in options further down.
        if (isLoggedIn && currentUser!=null)
        {

            // One slot per possible source is only the initial capacity; the list grows with any
            // number of cached bookings.
            List<AbstractBooking> allBookings = new ArrayList<>(4);

            // Simple bookings
            List<Booking> simpleBookings = appController.getTransferBookingManager().getCachedActiveBookings();

            // Set refreshing state in navmenu
            navMenuController.setRefreshing(true);

            // Request the new bookings
            appController.getTransferBookingManager().getActiveBookings(new FetchBookingsCallback()
            {
                @Override
                public void onListBookings(final ArrayList<Booking> bookings, final boolean isUpdatedFromRemote) {

                    runOnUIThread(new Runnable()
                    {
                        @Override
                        public void run() {
                            navMenuController.setRefreshing(false);
                            // A repaint is requested only when the data came from the remote side;
                            // a cache-only answer just clears the indicator.
                            if (isUpdatedFromRemote)
                            {
                                navMenuController.repaint();
                            }
                        }
                    });
                }
            }, true);

            if (simpleBookings!=null && simpleBookings.size()>0)
            {
                allBookings.addAll(simpleBookings);
            }

            // Parking bookings
            if (currentUser.isEnableParkingBookings())
            {
                List<ParkingBooking> parkingBookings = appController.getParkingBookingManager().getCachedActiveParkingBookings();

                // Request the new bookings
                appController.getParkingBookingManager().getActiveParkingBookings(new FetchParkingBookingsCallback() {
                    @Override
                    public void onListParkingBookings(final ArrayList<ParkingBooking> bookings, final boolean isUpdatedFromRemote) {

                        runOnUIThread(new Runnable()
                        {
                            @Override
                            public void run() {
                                navMenuController.setRefreshing(false);
                                if (isUpdatedFromRemote)
                                {
                                    navMenuController.repaint();
                                }
                            }
                        });

                    }
                }, false);

                if (parkingBookings!=null && parkingBookings.size()>0)
                {
                    allBookings.addAll(parkingBookings);
                }
            }

            // Mobility bookings
            if (currentUser.isEnableMobility())
            {
                List<MobilityBooking> mobilityBookings = appController.getMobilityManager().getCachedActiveMobilityBookings();

                // Request the new bookings
                AsyncUtils.execute(new Runnable()
                {
                    @Override
                    public void run() {

                        appController.getMobilityManager().requestActiveBookings(getContext(), new GetActiveMobilityBokingsCallback() {
                            @Override
                            public void onGetActiveMobilityBookingsOk(MobilityBooking[] bookings, final boolean isUpdatedFromRemote) {

                                runOnUIThread(new Runnable()
                                {
                                    @Override
                                    public void run() {
                                        navMenuController.setRefreshing(false);
                                        if (isUpdatedFromRemote)
                                        {
                                            navMenuController.repaint();
                                        }
                                    }
                                });

                            }

                            @Override
                            public void onGetActiveMobilityBookingsError(String error) {

                            }
                        }, false);

                    }
                });

                if (mobilityBookings!=null && mobilityBookings.size()>0)
                {
                    allBookings.addAll(mobilityBookings);
                }
            }

            // Transit tickets
            if (currentUser.isEnableTransit())
            {
                List<TransitTicket> transitBookings = appController.getTransitManager().getCachedActiveTickets();

                // Request the new tickets
                AsyncUtils.execute(new Runnable()
                {
                    @Override
                    public void run() {

                        appController.getTransitManager().requestActiveTickets(getContext(), new GetTransitTicketsCallback() {
                            @Override
                            public void onGetTransitTickets(String error, TransitTicket[] tickets, final boolean isUpdatedFromRemote) {
                                runOnUIThread(new Runnable()
                                {
                                    @Override
                                    public void run() {
                                        navMenuController.setRefreshing(false);
                                        // Unlike the other sources, a transit answer carrying an
                                        // error never triggers a repaint, although it still clears
                                        // the refreshing flag.
                                        if (isUpdatedFromRemote && error==null)
                                        {
                                            navMenuController.repaint();
                                        }
                                    }
                                });
                            }
                        }, false);

                    }
                });

                if (transitBookings!=null && transitBookings.size()>0)
                {
                    allBookings.addAll(transitBookings);
                }
            }


            // Cached bookings from all sources are merged into one list so they appear interleaved
            // by date rather than grouped by type.
            if (allBookings.size()>0)
            {
                // Order bookings by date
                if (allBookings.size()>1)
                {
                    Collections.sort(allBookings, new AbstractBookingDateComparator());
                }

                // Show bookings on navmenu
                for (AbstractBooking booking : allBookings)
                {
                    // Each booking maps to the nav action of its concrete type. An AbstractBooking
                    // that matches none of these checks is silently left out of the menu.
                    if (booking instanceof Booking)
                    {
                        ret.add(new ActiveBookingNavMenuAction(this, (Booking)booking));
                    }
                    else if (booking instanceof ParkingBooking)
                    {
                        ret.add(new ActiveParkingBookingNavMenuAction(this, (ParkingBooking) booking));
                    }
                    else if (booking instanceof MobilityBooking)
                    {
                        ret.add(new ActiveMobilityBookingNavMenuAction(this, (MobilityBooking) booking));
                    }
                    else if (booking instanceof TransitTicket)
                    {
                        ret.add(new ActiveTransitTicketNavMenuAction(this, (TransitTicket)booking));
                    }
                }
            }

            // At this point ret holds only booking entries. Empty means no cached active bookings,
            // or none of a recognised type, so the placeholder keeps the bookings area from
            // disappearing.
            if (ret.size()==0)
            {
                // Add placeholder
                ret.add(new BookingsPlaceholderNavMenuAction(this));
            }
        }

        // These options depend only on the login flag, not on currentUser being non-null.
        if (isLoggedIn)
        {
            ret.add(new NavigationMenuAction(this, getString(R.string.settings_bookinghistory), getContext().getResources().getDrawable(R.drawable.ic_history), new NavMenuRunnable()
            {
                @Override
                public void run(TakseeUIController controller)
                {
                    // The private navigationController field is reachable here because the
                    // anonymous runnable is nested in this class. It is read from the controller
                    // passed in at run time, not captured at build time.
                    controller.navigationController.goToHistoricBookingListScene();
                }
            }));

            ret.add(new NavMenuSeparator());

            ret.add(new NavigationMenuAction(this, getString(R.string.paymentconfig_title), getContext().getResources().getDrawable(R.drawable.ic_money2), new NavMenuRunnable()
            {
                @Override
                public void run(TakseeUIController controller)
                {
                    controller.navigationController.gotoPaymentConfig();
                }
            }));

            // Custom options
            getUICustomization().addCustomNavOptions(this, ret);

            ret.add(new NavMenuSeparator());

            ret.add(new NavigationMenuAction(this, getString(R.string.settings_title), getContext().getResources().getDrawable(R.drawable.ic_settings), new NavMenuRunnable()
            {
                @Override
                public void run(TakseeUIController controller)
                {
                    controller.navigationController.gotoStdSettings();
                }
            }));

        }

        if (getUICustomization().isEnableHelpOnMenu())
        {
            // The separator is added only when something precedes it, so the menu never starts
            // with a separator, e.g. for a logged-out user.
            if (ret.size()>0) ret.add(new NavMenuSeparator());
            ret.add(new NavigationMenuAction(this, getString(R.string.navmenu_help), getContext().getResources().getDrawable(R.drawable.ic_help2), new NavMenuRunnable() {
                @Override
                public void run(TakseeUIController controller) {
                    controller.getUICustomization().showCustomHelp(controller);
                }
            }));
        }

        // The debug group is shown only when Debug.showCrashes() is true. Its individual actions
        // are further gated by Debug.DEBUG when they run.
        if (Debug.showCrashes())
        {
            if (ret.size()>0) ret.add(new NavMenuSeparator());

            NavigationMenuActionGroup debugActions = new NavigationMenuActionGroup(this, "Debug", getContext().getResources().getDrawable(R.drawable.ic_lab));

            debugActions.addSubAction( new NavigationMenuAction(this, "Test Driver Lic", getContext().getResources().getDrawable(R.drawable.ic_lab), new NavMenuRunnable()
            {
                @Override
                public void run(TakseeUIController controller)
                {
                    controller.getNavigationController().gotoDriverLicense(null, null);
                }
            }));
            // The size check is always true right after an addSubAction, so every test entry
            // except the last gets a trailing separator.
            if (debugActions.getSubActions().size()>0) { debugActions.addSubAction(new NavMenuSeparator()); }

            debugActions.addSubAction( new NavigationMenuAction(this, "Test ID Doc", getContext().getResources().getDrawable(R.drawable.ic_lab), new NavMenuRunnable()
            {
                @Override
                public void run(TakseeUIController controller)
                {
                    controller.navigationController.gotoUserIdCard(null, null);
                }
            }));
            if (debugActions.getSubActions().size()>0) { debugActions.addSubAction(new NavMenuSeparator()); }

            debugActions.addSubAction( new NavigationMenuAction(this, "Debug current user", getContext().getResources().getDrawable(R.drawable.ic_lab), new NavMenuRunnable()
            {
                @Override
                public void run(TakseeUIController controller)
                {
                    // The user is read when the action runs, not when the menu was built, so it
                    // reflects the current session.
                    User cu = getCurrentUser();
                    if (Debug.DEBUG)
                    {
                        try {
                            String json = JSONUtils.toJsonString(cu);
                            // The JSON is wrapped and then split on newlines, so each piece goes
                            // out in its own log call instead of one very long entry.
                            json = StringUtils.wrapLinesHard(json, 3600);

                            StringTokenizer st = new StringTokenizer(json, "\n", false);
                            while (st.hasMoreTokens())
                            {
                                Debug.d("TakseeUIController.CURRENT USER DATA: " + st.nextToken());
                            }
                        } catch (Throwable th) {}
                    }

                }
            }));
            if (debugActions.getSubActions().size()>0) { debugActions.addSubAction(new NavMenuSeparator()); }

            debugActions.addSubAction( new NavigationMenuAction(this, "Debug ticket drawables", getContext().getResources().getDrawable(R.drawable.ic_lab), new NavMenuRunnable()
            {
                @Override
                public void run(TakseeUIController controller)
                {
                    getCurrentUser();
                    if (Debug.DEBUG)
                    {
                        try
                        {
                            // Five fixed sample tickets, each exercising a different layout: QR
                            // with action, CODE128 with a single pass, multiple passes, text
                            // fields only, and styled main fields.
                            TransitTicket[] tickets = new TransitTicket[5];

                            // These locals are shared across the ticket blocks below and several
                            // arrays end up referenced by more than one ticket. Changing the order
                            // of the blocks changes which data each ticket shows.
                            TransitTicket ticket;
                            TransitTicketField[] fields;
                            TransitTicketStyledTextField[] styledTextFields;
                            TransitTicketPass[] passes;
                            TransitTicketPass pass1;
                            MobilityServiceNotification[] notifications;
                            MobilityServiceAction[] actions;
                            MobilityServiceAction action;

                            // 1st ticket - simple QR code ticket with notification, fields and action
                            {
                                // Fill ticket data
                                ticket = new TransitTicket();

                                ticket.setId(Long.valueOf(1));
                                ticket.setFormattedPrice("15,00 €");
                                ticket.setTitle("Abono 10 viajes");

                                MobilityServiceNotification notification = new MobilityServiceNotification();
                                notification.setColor("#ff8010");
                                notification.setLongText("8 viajes restantes");
                                notifications = new MobilityServiceNotification[] {notification};
                                ticket.setNotifications(notifications);

                                fields = new TransitTicketField[3];
                                fields[0] = new TransitTicketField("CIF", "A123456789");
                                fields[1] = new TransitTicketField("Fecha", "22/05/20 12:30");
                                fields[2] = new TransitTicketField("Parada", "Alcalá - Goya");
                                ticket.setFields(fields);

                                action = new MobilityServiceAction();
                                action.setText("Validar");
                                action.setType("validateReadingQR");
                                // Created unavailable so the list can render an action in its
                                // disabled state.
                                action.setAvailable(false);
                                actions = new MobilityServiceAction[] {action};
                                ticket.setActions(actions);

                                ticket.setTicketQRCode("323432j4h32j4h32j4h32j4jh34j32h4h");

                                tickets[0] = ticket;

                            }

                            // 2nd ticket - for testing simple barcode pass
                            {
                                // Fill ticket data
                                ticket = new TransitTicket();

                                ticket.setId(Long.valueOf(2));
                                ticket.setFormattedPrice("1,50 €");
                                ticket.setTitle("Billete sencillo");

                                MobilityServiceNotification notification = new MobilityServiceNotification();
                                notification.setColor("#70ff10");
                                notification.setLongText("Válido hasta el 12/12/12 12:12");
                                ticket.setNotifications(new MobilityServiceNotification[] {notification});

                                // Reuses the three-field array built for the first ticket; both
                                // tickets hold the same array instance.
                                ticket.setFields(fields);

                                ticket.setTicketQRCode("121231324324");
                                ticket.setCodeType("CODE128");

                                MobilityServiceAction btAction = new MobilityServiceAction();
                                btAction.setText("Validar BT");
                                btAction.setAvailable(true);
                                btAction.setType("validateReadingBluetooth");
                                ticket.setActions(new MobilityServiceAction[] {btAction});

                                // Add fake pass
                                passes = new TransitTicketPass[1];
                                TransitTicketPass p1 = new TransitTicketPass();
                                p1.setShowDefault(true);
                                p1.setAvailableToValidate(true);
                                p1.setValidationToken("653bca4fc448da6778fc04e5ff6b4eed");
                                passes[0] = p1;
                                ticket.setTicketPasses(passes);

                                tickets[1] = ticket;
                            }

                            // 3rd ticket - for testing multiple passes
                            {
                                // Fill ticket data
                                ticket = new TransitTicket();

                                ticket.setId(Long.valueOf(3));
                                ticket.setFormattedPrice("15,00 €");
                                ticket.setTitle("Abono 10 viajes");
                                // The notifications, fields and actions arrays are the same
                                // instances set on the first ticket.
                                ticket.setNotifications(notifications);
                                ticket.setFields(fields);
                                ticket.setActions(actions);

                                // Add fake passes
                                passes = new TransitTicketPass[3];

                                // Pass 1
                                {
                                    // pass1 is kept in an outer variable because tickets four and
                                    // five attach this same object as their only pass.
                                    pass1 = new TransitTicketPass();
                                    pass1.setQrCode("");
                                    pass1.setTextFields(fields);
                                    pass1.setShowDefault(true);
                                    pass1.setActions(new MobilityServiceAction[] {action});
                                    passes[0] = pass1;
                                }

                                // Pass 2
                                {
                                    TransitTicketPass pass2 = new TransitTicketPass();
                                    pass2.setQrCode("12232434546");
                                    pass2.setShowOnShowMore(true);

                                    // Pass 3
                                    {
                                        // Built before fields is reassigned below, so this pass
                                        // gets the three-field array from the first ticket.
                                        TransitTicketPass pass3 = new TransitTicketPass();
                                        pass3.setTitle("L101 - BUS202");
                                        pass3.setQrCode("1223243344");
                                        pass3.setCodeType("CODE128");
                                        pass3.setTextFields(fields);
                                        pass3.setShowOnShowMore(true);
                                        passes[2] = pass3;
                                    }


                                    // From here on fields refers to this two-field array. pass2
                                    // and the fourth and fifth tickets all use it, not the
                                    // three-field one.
                                    fields = new TransitTicketField[2];
                                    fields[0] = new TransitTicketField("Ticket validado", "22/05/20 13:31");
                                    fields[1] = new TransitTicketField("QR", "54564654877");
                                    pass2.setTextFields(fields);

                                    passes[1] = pass2;
                                }

                                // Slot order follows the assignments above: index 0 is pass1, 1 is
                                // pass2, 2 is pass3, even though pass3 was created first.
                                ticket.setTicketPasses(passes);

                                tickets[2] = ticket;
                            }

                            // 4th ticket - for testing only text fields
                            {
                                // Fill ticket data
                                ticket = new TransitTicket();

                                ticket.setId(Long.valueOf(4));
                                ticket.setFormattedPrice("15,00 €");
                                ticket.setTitle("Abono 10 viajes");
                                ticket.setFields(fields);

                                // Reuse the first pass of the 3rd ticket
                                passes = new TransitTicketPass[1];
                                passes[0] = pass1;
                                ticket.setTicketPasses(passes);

                                tickets[3] = ticket;
                            }

                            // 5th ticket - for testing styled text fields
                            {
                                // Fill ticket data
                                ticket = new TransitTicket();

                                ticket.setId(Long.valueOf(5));
                                ticket.setFormattedPrice("16,00 €");
                                ticket.setTitle("Abono 11 viajes");
                                ticket.setFields(fields);

                                styledTextFields = new TransitTicketStyledTextField[4];
                                // Each styled field pairs a label with a size, color and weight;
                                // sizes step down from 19 to 13 across the four entries.
                                styledTextFields[0] = new TransitTicketStyledTextField("Campo 1", 19, "#FF2020", "bold");
                                styledTextFields[1] = new TransitTicketStyledTextField("Campo 2", 17, "FF2020", "light");;
                                styledTextFields[2] = new TransitTicketStyledTextField("Campo 3", 15, "#20FF20", "normal");;
                                styledTextFields[3] = new TransitTicketStyledTextField("Campo 4", 13, "3434", "xxx");;
                                ticket.setMainFields(styledTextFields);

                                // Reuse the first pass of the 3rd ticket
                                passes = new TransitTicketPass[1];
                                passes[0] = pass1;
                                ticket.setTicketPasses(passes);

                                tickets[4] = ticket;
                            }

                            // The five-element array is fully populated at this point; every slot
                            // from 0 to 4 was assigned above.
                            navigationController.gotoTransitTicketsList(tickets, false);

                        } catch (Throwable th) {}
                    }
                }
            }));
            if (debugActions.getSubActions().size()>0) { debugActions.addSubAction(new NavMenuSeparator()); }

            debugActions.addSubAction( new NavigationMenuAction(this, "Test internal-links", getContext().getResources().getDrawable(R.drawable.ic_lab), new NavMenuRunnable()
            {
                @Override
                public void run(TakseeUIController controller)
                {
                    String html = "<HTML><BODY><UL><LI><A href=\"imbric://loadwallet-personal\"> Load wallet - Personal</A></LI>" +
                                    "<LI><A href=\"imbric://rating-app\"> App rating</A></LI></UL></BODY></HTML>";
                    navigationController.gotoStaticHTMLScene("Internal links", html);
                }
            }));
            if (debugActions.getSubActions().size()>0) { debugActions.addSubAction(new NavMenuSeparator()); }

            debugActions.addSubAction( new NavigationMenuAction(this, "Test scanQR", getContext().getResources().getDrawable(R.drawable.ic_lab), new NavMenuRunnable()
            {
                @Override
                public void run(TakseeUIController controller)
                {
                    // The result listener plays the scan-success sound and shows the raw scanned
                    // text in a long toast.
                    navigationController.gotoTransitQRScanner(new OnQRScanResultListener()
                    {
                        @Override
                        public void onQRScannerResult(String barcode)
                        {
                            playSound_ScanQROk();
                            showToast(barcode, true, Toast.LENGTH_LONG);
                        }
                    }, 0, 0, null, null);
                }
            }));
            if (debugActions.getSubActions().size()>0) { debugActions.addSubAction(new NavMenuSeparator()); }

            debugActions.addSubAction( new NavigationMenuAction(this, "Test styles", getContext().getResources().getDrawable(R.drawable.ic_lab), new NavMenuRunnable()
            {
                @Override
                public void run(TakseeUIController controller)
                {
                    navigationController.gotoTestStyles();
                }
            }));
            if (debugActions.getSubActions().size()>0) { debugActions.addSubAction(new NavMenuSeparator()); }

            debugActions.addSubAction( new NavigationMenuAction(this, "Test beacons", getContext().getResources().getDrawable(R.drawable.ic_lab), new NavMenuRunnable()
            {
                @Override
                public void run(TakseeUIController controller)
                {
                    navigationController.gotoTestBleBeacons();
                }
            }));
            if (debugActions.getSubActions().size()>0) { debugActions.addSubAction(new NavMenuSeparator()); }

            debugActions.addSubAction( new NavigationMenuAction(this, "Test built-in routes", getContext().getResources().getDrawable(R.drawable.ic_lab), new NavMenuRunnable()
            {
                @Override
                public void run(TakseeUIController controller)
                {
                    navigationController.gotoTestBuiltinRoutes();
                }
            }));

            // Kept collapsed so the test entries do not push the regular options out of view.
            debugActions.setExpandedByDefault(false);
            ret.add(debugActions);
        }

        // Never null. For a logged-out user with help disabled and debug off, the list is empty.
        return ret;

    }
}
