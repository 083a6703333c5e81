/*
 * Renders one TransitTicket as a ticket-shaped RecyclerView row. The row has a header banner,
 * logo, secondary action icon, field table, main text or title and price, a scannable code, action
 * buttons and a list of passes. bind is the entry point: it asks the transit manager whether
 * validation or processing is pending and picks one header colour. It then hands that colour to
 * the side, notch and bottom drawables so the whole outline matches. Taps are forwarded to the
 * list scene. The passes panel depends on a tagging scheme, where separators carry a string tag
 * and pass panels carry their TransitTicketPass; expand and collapse read these tags back.
 */
package com.caldalio.umabase.ui.adapters.transit;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.shared.MobilityServiceAction;
import com.caldalio.umabase.model.shared.MobilityServiceActionConfirmation;
import com.caldalio.umabase.model.shared.MobilityServiceNotification;
import com.caldalio.umabase.model.transit.TransitTicket;
import com.caldalio.umabase.model.transit.TransitTicketField;
import com.caldalio.umabase.model.transit.TransitTicketPass;
import com.caldalio.umabase.model.transit.TransitTicketStyledTextField;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.drawables.transit.TransitTitleTicketBGBottomDrawable;
import com.caldalio.umabase.ui.drawables.transit.TransitTitleTicketBGLateralsDrawable;
import com.caldalio.umabase.ui.drawables.transit.TransitTitleTicketBGNotchesDrawable;
import com.caldalio.umabase.ui.drawables.transit.TransitTitleTicketBGTopDrawable;
import com.caldalio.umabase.ui.navmenu.NavMenuRunnable;
import com.caldalio.umabase.ui.navmenu.NavigationMenuAction;
import com.caldalio.umabase.ui.scenes.transit.TransitTitleTicketsListScene;
import com.caldalio.umabase.ui.util.DisplayUtils;
import com.caldalio.umabase.ui.util.QRUtils;
import com.caldalio.umabase.ui.util.SceneUtils;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.FormatterUtils;
import com.caldalio.umabase.util.MailUtils;
import com.caldalio.umabase.util.RemoteFilesCache;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;
import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.Calendar;

public class TransitTitleTicketDetailHolder extends RecyclerView.ViewHolder {
    /**
     * Key for the Boolean collapsed state stored on the show-more text view. View.setTag(int,
     * Object) only accepts keys that are application resource ids, which is why a layout id is
     * reused here rather than an arbitrary int.
     */
    private static final int TAG_PASSES_COLLAPSED = R.id.paneltitleticketvalidationcontrol_txt_showmoreorless;

    /**
     * Tag placed on every pass separator by _addPass. The expand and collapse methods compare tags
     * with ==, so a view counts as a pass separator only when it holds this very constant
     * instance, not merely an equal string.
     */
    private static final String TAG_VALUE_SEPARATOR = "sep";

    private final View root;
    private final TakseeUIController tuiController;
    private final RemoteFilesCache cache;
    private final TransitTitleTicketsListScene callbackScene;

    /**
     * The overflow popup currently on screen. It is assigned when the overflow menu opens and set
     * back to null when one of its rows is tapped.
     */
    private PopupWindow popup;

    private TextView txtHeader;
    private TextView txtName;
    private TextView txtPrice;
    private TextView txtPriceDesc;
    private TableLayout tableFields;
    private ViewGroup panelActions;
    private ViewGroup panelPasses;
    private ImageView imageLogo;
    private ViewGroup panelTicketData;
    private ViewGroup panelMainFields;
    private View vBottomCap;
    private ImageView imgTicketQR;
    private ImageView imgSecondaryAction;
    private ViewGroup layerValidationPending;
    private ProgressBar progressValidationPending;
    /**
     * Header padding captured from the layout at construction, in the order left, top, right,
     * bottom. The plain-header branch of bind zeroes the padding, so the banner branches restore
     * these values when a recycled row shows a banner again.
     */
    private final int[] headerPadding;

    /**
     * Every child view is looked up once here and kept in fields, so that bind can run repeatedly
     * on the same recycled row without searching the view tree again.
     */
    public TransitTitleTicketDetailHolder(View itemView, TakseeUIController tuiController, RemoteFilesCache cache, TransitTitleTicketsListScene callbackScene) {
        super(itemView);
        this.txtHeader = itemView.findViewById(R.id.itemtitleticket_txt_header);
        this.txtName = itemView.findViewById(R.id.itemtitleticket_txt_titlename);
        this.txtPrice = itemView.findViewById(R.id.itemtitleticket_txt_price);
        this.txtPriceDesc = itemView.findViewById(R.id.itemtitleticket_txt_pricedesc);
        this.tableFields = itemView.findViewById(R.id.itemtitleticket_table_fields);
        this.panelActions = itemView.findViewById(R.id.itemtitleticket_panel_mainaction);
        this.panelPasses = itemView.findViewById(R.id.itemtitleticket_panel_passes);
        this.imageLogo = itemView.findViewById(R.id.itemtitleticket_img_logo);
        this.panelTicketData = itemView.findViewById(R.id.itemtitleticket_panel_maincontent);
        this.panelMainFields = itemView.findViewById(R.id.itemtitleticket_panel_mainfields);
        this.vBottomCap = itemView.findViewById(R.id.itemtitleticket_v_bottomcap);
        this.imgTicketQR = itemView.findViewById(R.id.itemtitleticket_img_ticketqr);
        this.imgSecondaryAction = itemView.findViewById(R.id.itemtitleticket_img_secondaryaction);
        this.layerValidationPending = itemView.findViewById(R.id.itemtitleticket_layer_validationpending);
        this.progressValidationPending = itemView.findViewById(R.id.itemtitleticket_progress_validationpending);
        this.headerPadding = new int[] {txtHeader.getPaddingLeft(), txtHeader.getPaddingTop(), txtHeader.getPaddingRight(), txtHeader.getPaddingBottom()};

        this.root = itemView;
        this.tuiController = tuiController;
        this.cache = cache;
        this.callbackScene = callbackScene;
    }

    /**
     * Fills every part of the row from item and tags the root with it, null included. A null item
     * blanks the texts, hides the logo, code, secondary icon and actions, and stops the pending
     * spinner. Because the holder is recycled, each branch below sets visibility explicitly
     * instead of relying on what the previous ticket left behind.
     */
    public void bind(final TransitTicket item) {
        root.setTag(item);

        if (item == null) {
            txtHeader.setText("");
            txtName.setText("");
            txtPrice.setText("");
            txtPriceDesc.setText("");
            panelActions.setVisibility(View.GONE);
            tableFields.removeAllViews();

            imageLogo.setVisibility(View.INVISIBLE);
            imgTicketQR.setVisibility(View.GONE);
            imgSecondaryAction.setVisibility(View.INVISIBLE);

            layerValidationPending.setVisibility(View.INVISIBLE);
            progressValidationPending.setIndeterminate(false);
        } else {
            // Two separate states: validation pending on any of the ticket's passes, and the whole
            // ticket in process by id. Either one turns the header into a banner and disables the
            // action buttons.
            boolean isValidationInProgress = tuiController.getAppController().getTransitManager().hasTicketAnyPassValidationPending(item);
            boolean isTicketInProcess = tuiController.getAppController().getTransitManager().isTicketInProcess(item.getId());

            // The pending overlay is shown, and the spinner animates, only while a pass validation
            // is pending; being merely in process does not show it.
            layerValidationPending.setVisibility(isValidationInProgress ? View.VISIBLE: View.INVISIBLE);
            progressValidationPending.setIndeterminate(isValidationInProgress);

            // Starts as the primary colour and may be replaced by the fixed banner colour or by a
            // notification colour. Whatever value it ends with also colours the pass separators
            // and the sides and bottom of the ticket further down.
            int headerBgColor = root.getContext().getResources().getColor(R.color.primary);
            MobilityServiceNotification[] notifications = item.getNotifications();
            // The header has three cases in priority order: pending or in process, then the first
            // notification, then a plain top edge with no text.
            if (isValidationInProgress || isTicketInProcess) {
                // If the ticket is only in process, the header text is cleared here.
                if (isValidationInProgress)
                    txtHeader.setText(R.string.transitbeacons_pendingvalidation_ticketnotification);
                else
                    txtHeader.setText("");

                headerBgColor = Color.parseColor("#E8A230");
                txtHeader.setBackgroundTintList(ColorStateList.valueOf(headerBgColor));
                txtHeader.setPadding(headerPadding[0], headerPadding[1], headerPadding[2], headerPadding[3]);
                // Text colour follows the background brightness. A background with luminance above
                // 0.5 gets black text, anything darker gets white; for example Color.WHITE
                // (luminance 1.0) gives black text and Color.BLACK (luminance 0) gives white.
                txtHeader.setTextColor(ColorUtils.calculateLuminance(headerBgColor) > 0.5? Color.BLACK: Color.WHITE);

            } else if (notifications != null && notifications.length > 0) {
                // Only the first notification is shown; any others in the array are ignored.
                MobilityServiceNotification notification = notifications[0];
                txtHeader.setText(notification.getLongText());

                // Color.parseColor throws IllegalArgumentException on a malformed string; the
                // primary colour is then kept.
                try {
                    headerBgColor = Color.parseColor(notification.getColor());
                } catch (IllegalArgumentException e) {
                }
                txtHeader.setBackgroundTintList(ColorStateList.valueOf(headerBgColor));
                txtHeader.setPadding(headerPadding[0], headerPadding[1], headerPadding[2], headerPadding[3]);
                txtHeader.setTextColor(ColorUtils.calculateLuminance(headerBgColor) > 0.5? Color.BLACK: Color.WHITE);

            } else {
                // With no banner the header becomes the rounded top of the ticket. The tint is
                // cleared and padding removed so the top drawable, drawn in the primary colour,
                // sits flush with the body.
                txtHeader.setText("");
                txtHeader.setPadding(0,0,0,0);
                txtHeader.setBackgroundTintList(null);
                txtHeader.setBackground(new TransitTitleTicketBGTopDrawable(root.getContext().getResources(), headerBgColor, 1.0f, 8f));
            }

            // The logo is loaded asynchronously through the shared remote file cache. INVISIBLE
            // rather than GONE keeps the logo's space in the layout when there is no URL.
            if (StringUtils.isNoEmpty(item.getTicketIconURL())) {
                imageLogo.setVisibility(View.VISIBLE);
                SceneUtils.setIconFromURL(tuiController, cache, imageLogo, item.getTicketIconURL(), null);
            } else {
                imageLogo.setVisibility(View.INVISIBLE);
            }

            // The icon slot has a priority order. Recognised secondary actions come first, then a
            // help icon if the ticket has a help URL, and otherwise the slot is left invisible but
            // still holding its space.
            ArrayList<MobilityServiceAction> knownSecondaryActions = item.filterKnownSecondaryActions();
            if (knownSecondaryActions.size() > 0) {
                imgSecondaryAction.setVisibility(View.VISIBLE);
                _setupSecondaryActions(imgSecondaryAction, item, knownSecondaryActions);
            } else if (StringUtils.isNoEmpty(item.getHelpURL())) {
                imgSecondaryAction.setImageResource(R.drawable.ic_info_gradient);
                imgSecondaryAction.setVisibility(View.VISIBLE);
                imgSecondaryAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callbackScene != null)
                            callbackScene.onClickHelp(item);
                    }
                });
            } else {
                imgSecondaryAction.setVisibility(View.INVISIBLE);
            }

            // The field table is cleared and rebuilt on every bind, so rows from a previously
            // bound ticket never remain.
            _setupTicketFields(tableFields, item.getFields());

            // When main styled fields exist they replace the title and price texts completely;
            // otherwise the title is shown and price and price description appear only when
            // non-empty.
            if (item.hasMainFields()) {
                txtName.setVisibility(View.GONE);
                txtPrice.setVisibility(View.GONE);
                txtPriceDesc.setVisibility(View.GONE);
                panelMainFields.setVisibility(View.VISIBLE);
                // Cleared first because the recycled panel may still hold the previous ticket's
                // field views.
                panelMainFields.removeAllViews();
                _setupMainFields(panelMainFields, item.getMainFields());

            } else {
                txtName.setVisibility(View.VISIBLE);
                txtName.setText(item.getTitle());

                if (StringUtils.isNoEmpty(item.getFormattedPrice())) {
                    txtPrice.setVisibility(View.VISIBLE);
                    txtPrice.setText(item.getFormattedPrice());
                } else {
                    txtPrice.setVisibility(View.GONE);
                }
                if (StringUtils.isNoEmpty(item.getPriceDescription())) {
                    txtPriceDesc.setVisibility(View.VISIBLE);
                    txtPriceDesc.setText(item.getPriceDescription());
                } else {
                    txtPriceDesc.setVisibility(View.GONE);
                }
                panelMainFields.setVisibility(View.GONE);
            }

            // Defaults are for a QR code: a 280 by 280 dp view with a 250 by 250 encoding and a
            // white border. A CODE_128 ticket instead gets a 120 dp tall, full-width view with a
            // 250 by 63 encoding and no border.
            BarcodeFormat codeFormat = BarcodeFormat.QR_CODE;
            int qrHeight = DisplayUtils.dp2px(tuiController.getContext().getResources(), 280f);
            int qrWidth = DisplayUtils.dp2px(tuiController.getContext().getResources(), 280f);
            boolean showWhiteBorder = true;
            int encodeDimensionHeight = 250;
            int encodeDimensionWidth = 250;
            if (item.isCodeTypeCode128()) {
                codeFormat = BarcodeFormat.CODE_128;
                qrHeight = DisplayUtils.dp2px(tuiController.getContext().getResources(), 120f);
                // barcodes take the full available width
                qrWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                encodeDimensionHeight = 63;
                showWhiteBorder = false;
            }

            Bitmap qrImage = null;
            // Encoding failures are logged and leave qrImage null, which makes the code image
            // hidden instead of breaking the whole bind.
            if (StringUtils.isNoEmpty(item.getTicketQRCode())) {
                try {
                    qrImage = QRUtils.encodeAsBitmap(item.getTicketQRCode(), codeFormat, encodeDimensionWidth, encodeDimensionHeight, showWhiteBorder);
                } catch (Exception e) {
                    Debug.e("Error generating qr image", e);
                }
            }
            if (qrImage != null) {
                imgTicketQR.setVisibility(View.VISIBLE);
                // The existing layout params are changed in place and then set again, because the
                // QR and barcode cases need different view sizes on the same recycled ImageView.
                ViewGroup.LayoutParams params = imgTicketQR.getLayoutParams();
                params.height = qrHeight;
                params.width = qrWidth;
                imgTicketQR.setLayoutParams(params);
                imgTicketQR.setImageBitmap(qrImage);
                final BarcodeFormat finalCodeFormat = codeFormat;
                imgTicketQR.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The code text is also passed as a separate argument only for CODE_128
                        // tickets; for QR tickets that argument is null.
                        String code128 = item.isCodeTypeCode128()? item.getTicketQRCode(): null;
                        if (callbackScene != null)
                            callbackScene.showValidationQR(item.getTicketQRCode(), null, code128, finalCodeFormat);
                    }
                });
            } else {
                imgTicketQR.setImageDrawable(null);
                imgTicketQR.setVisibility(View.GONE);
            }

            MobilityServiceAction[] actions;
            // Action buttons are rebuilt on each bind. Pending validation or processing disables
            // all of them, on top of each action's own availability.
            if ((actions = item.getActions()) != null && actions.length > 0) {
                panelActions.setVisibility(View.VISIBLE);
                panelActions.removeAllViews();
                for (int i = 0; i < actions.length; i++) {
                    // _addAction may add nothing when there is no scene or the action is
                    // unsupported, so this panel can end up visible but empty.
                    _addAction(panelActions, actions[i], item, isValidationInProgress || isTicketInProcess);
                }
            } else {
                panelActions.setVisibility(View.GONE);
            }

            // Each pass is added as a separator followed by a panel. For example, with pass A
            // shown by default and pass B shown only on show more, both are added, B starts
            // hidden, and a show-more control is appended after them.
            if (item.hasVisibleTicketPasses()) {
                TransitTicketPass[] passes = item.getTicketPasses();

                panelPasses.setVisibility(View.VISIBLE);
                panelPasses.removeAllViews();
                boolean hasHiddenPass = false;
                for (TransitTicketPass pass: passes) {
                    // A pass that is neither shown by default nor on show more is never added.
                    // hasHiddenPass turns true for any added pass flagged for show more, even one
                    // also shown by default.
                    if (pass.isShowDefault() || pass.isShowOnShowMore()) {
                        // A pass's buttons are disabled when the whole ticket is in process or
                        // when that particular pass has a validation pending.
                        _addPass(panelPasses, pass, headerBgColor, item, pass.isShowDefault(), isTicketInProcess || tuiController.getAppController().getTransitManager().isPassValidationPending(pass.getId()));
                        hasHiddenPass = hasHiddenPass || pass.isShowOnShowMore();
                    }
                }
                if (hasHiddenPass) {
                    _addShowMorePassesControl(panelPasses, headerBgColor, item);
                }
            } else {
                panelPasses.setVisibility(View.GONE);
            }

            // New drawables are built on every bind using the final header colour, so the sides
            // and bottom cap always match the header chosen above.
            panelTicketData.setBackground(new TransitTitleTicketBGLateralsDrawable(root.getContext().getResources(), headerBgColor, 1.0f));
            vBottomCap.setBackground(new TransitTitleTicketBGBottomDrawable(root.getContext().getResources(), headerBgColor, 1.0f, 8f));
        }
    }

    /**
     * With one known action, its icon is shown and a tap runs it directly. With several, an
     * overflow icon opens a popup listing them all. An empty list changes nothing, and bind only
     * calls this with at least one action.
     */
    private void _setupSecondaryActions(final ImageView img, final TransitTicket item, final ArrayList<MobilityServiceAction> knownActions) {
        if (knownActions.size() == 1) {
            final NavigationMenuAction action = _buildNavMenuActionForSecondaryAction(knownActions.get(0), item);
            img.setImageDrawable(action.getIconDrawable());
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.run();
                }
            });
        } else if (knownActions.size() > 1) {
            img.setImageResource(R.drawable.ic_overflow2);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _showOverflowSecondaryActions(img, item, knownActions);
                }
            });
        }
    }

    /**
     * Builds a fresh popup on every tap, with one inflated row per action. Tapping a row dismisses
     * the popup and tells the scene before running the action, so the scene's record of open
     * popups is updated before the action can open something else.
     */
    private void _showOverflowSecondaryActions(View anchor, final TransitTicket item, final ArrayList<MobilityServiceAction> knownActions) {
        View popupView = tuiController.inflateView(R.layout.dlg_bookingdetails_overflowmenu);
        LinearLayout rootMenu = popupView.findViewById(R.id.overflowmenu_root);
        for (int i = 0; i < knownActions.size(); i++) {
            final NavigationMenuAction action = _buildNavMenuActionForSecondaryAction(knownActions.get(i), item);
            View itemView = tuiController.inflateView(R.layout.item_bookingdetails_overflowmenu);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup field is cleared after the dismissal, so a second tap that lands
                    // before the window has gone does not dismiss or report it twice.
                    if (popup != null && popup.isShowing()) {
                        popup.dismiss();
                        if (callbackScene != null)
                            callbackScene.onDismissPopup(popup);
                        popup = null;
                    }
                    action.run();
                }
            });
            ImageView img = itemView.findViewById(R.id.item_overflowmenu_icon);
            TextView txt = itemView.findViewById(R.id.item_overflowmenu_txt);

            img.setImageDrawable(action.getIconDrawable());
            txt.setText(action.getText());

            rootMenu.addView(itemView);
        }

        // Sized to its content. Outside-touchable and focusable let a tap elsewhere close the
        // popup, and the scene is told about it so it can track or close it.
        popup = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setAnimationStyle(android.R.style.Animation_Dialog);
        if (callbackScene != null)
            callbackScene.onShowPopup(popup);

        // Only the vertical window position of the anchor is used. With TOP and RIGHT gravity the
        // menu opens level with the icon's top, 20 dp in from the right edge of the window.
        int[] anchorPosition = new int[2];
        anchor.getLocationInWindow(anchorPosition);

        popup.showAtLocation(anchor,
                Gravity.TOP | Gravity.RIGHT,
                DisplayUtils.dp2px(tuiController.getContext().getResources(), 20),
                anchorPosition[1]);
    }

    /**
     * Maps an action type to an icon and a runnable. A web action opens its template URL when it
     * is non-empty, a support email action composes a message, and a cancel action cancels the
     * ticket, possibly after a confirmation. Any other type leaves both icon and runnable null,
     * and the menu action is still built with those nulls and the action's text.
     */
    private NavigationMenuAction _buildNavMenuActionForSecondaryAction(final MobilityServiceAction action, final TransitTicket ticket) {
        Drawable icon = null;
        NavMenuRunnable navRunnable = null;

        if (action.isTypeWeb()) {
            icon = tuiController.getContext().getResources().getDrawable(R.drawable.ic_info_gradient);
            navRunnable = new NavMenuRunnable() {
                @Override
                public void run(TakseeUIController controller) {
                    String url = action.getTemplateUrl();
                    if (StringUtils.isNoEmpty(url))
                        controller.openWeb(url);
                }
            };
        } else if (action.isTypeSupportEmail()) {
            icon = tuiController.getContext().getResources().getDrawable(R.drawable.ic_sendmsg2_gradient);
            navRunnable = new NavMenuRunnable() {
                @Override
                public void run(TakseeUIController controller) {
                    _sendSupportEmailForTicket(ticket);
                }
            };
        } else if (action.isTypeMobilityCancel()) {
            icon = tuiController.getContext().getResources().getDrawable(R.drawable.ic_mobility_cancel);
            navRunnable = new NavMenuRunnable() {
                @Override
                public void run(TakseeUIController controller) {
                    // When a confirmation is supplied, the ticket is cancelled only on the
                    // continue choice and the cancel choice does nothing; without one, the ticket
                    // is cancelled at once.
                    MobilityServiceActionConfirmation confirmation = action.getConfirmation();
                    if (confirmation != null)
                        controller.askForConfirmation(
                                confirmation.getTitle(),
                                confirmation.getQuestion(),
                                confirmation.getContinueText(),
                                confirmation.getCancelText(),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callbackScene != null)
                                            callbackScene.cancelTicket(ticket);
                                    }
                                },
                                new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                });
                    else {
                        if (callbackScene != null)
                            callbackScene.cancelTicket(ticket);
                    }
                }
            };
        }

        return new NavigationMenuAction(tuiController, action.getText(), icon, navRunnable);
    }

    /**
     * Composes a problem report to the support address from resources, and does nothing when that
     * address is empty. The subject carries the ticket id. The body fills its placeholders in this
     * order: user name (empty when no one is signed in), ticket title, locator, purchase time and
     * app name, so changing the resource text requires keeping that argument order.
     */
    private void _sendSupportEmailForTicket(TransitTicket ticket) {
        String recipient = tuiController.getString(R.string.custom_email_support);
        if (ValidationUtils.isNoEmpty(recipient)) {
            String subject = tuiController.getString(R.string.transitticketitem_reportproblem_subject, ticket.getId());
            String username = tuiController.getCurrentUser() != null? tuiController.getCurrentUser().getName(): "";
            Calendar timestamp = Calendar.getInstance();
            // The ticket timestamp is treated as epoch milliseconds and formatted as a date with
            // hours and minutes.
            timestamp.setTimeInMillis(ticket.getTimestamp());
            String timestampStr = FormatterUtils.formatDateTimeHHMM(timestamp);
            String body = tuiController.getString(R.string.transitticketitem_reportproblem_body,
                    username, ticket.getTitle(), ticket.getLocator(), timestampStr, tuiController.getString(R.string.app_name));
            MailUtils.sendMail(tuiController.getContext(), recipient, subject, body, null);
        }
    }

    /**
     * One TextView per styled field, in array order. The layout is chosen bold first, then light,
     * else normal. The colour falls back to the mid text colour when the field does not resolve
     * its own. Any size below 11 is replaced by 13 dip: size 9 gives 13, size 11 stays 11, and a
     * size of 0 also gives 13.
     */
    private void _setupMainFields(ViewGroup panelMainFields, TransitTicketStyledTextField[] mainFields) {
        int defaultTextColor = tuiController.getColor(R.color.text_mid);

        for (int i = 0; i < mainFields.length; i++) {
            TransitTicketStyledTextField field = mainFields[i];

            int layout = R.layout.item_transit_ticketmainfield_normal;
            if (field.isFontBold())
                layout = R.layout.item_transit_ticketmainfield_bold;
            else if (field.isFontLight())
                layout = R.layout.item_transit_ticketmainfield_light;

            TextView txtItem = (TextView) tuiController.inflateView(layout, panelMainFields, false);
            txtItem.setText(field.getText());
            txtItem.setTextColor(field.resolveColor(defaultTextColor));
            txtItem.setTextSize(TypedValue.COMPLEX_UNIT_DIP, field.getSize() >= 11? field.getSize(): 13);

            panelMainFields.addView(txtItem, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Appends a separator and the show-more panel after all passes. Neither gets the separator tag
     * or a pass tag, so expand and collapse never hide them. The collapsed flag starts true to
     * match the passes that _addPass already hid.
     */
    private void _addShowMorePassesControl(ViewGroup root, int headerBgColor, TransitTicket item) {
        View separator = tuiController.inflateView(R.layout.panel_transittitleticket_separator, root, false);
        root.addView(separator);
        separator.setBackground(new TransitTitleTicketBGNotchesDrawable(this.root.getContext().getResources(), headerBgColor, 1.0f));

        ViewGroup panelShowMore = (ViewGroup) tuiController.inflateView(R.layout.panel_transittitleticket_showmorevalidations, root, false);
        root.addView(panelShowMore);
        panelShowMore.setBackground(new TransitTitleTicketBGLateralsDrawable(this.root.getContext().getResources(), headerBgColor, 1.0f));

        final TextView txtShowMoreOrLess = panelShowMore.findViewById(R.id.paneltitleticketvalidationcontrol_txt_showmoreorless);
        txtShowMoreOrLess.setTag(TAG_PASSES_COLLAPSED, true);
        txtShowMoreOrLess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean collapsed = (Boolean) txtShowMoreOrLess.getTag(TAG_PASSES_COLLAPSED);
                // A missing tag is treated as collapsed, so the first tap always expands.
                if (collapsed == null || collapsed)
                    _expandPasses(root, txtShowMoreOrLess);
                else
                    _collapsePasses(root, txtShowMoreOrLess);
            }
        });
    }

    /**
     * Shows every tagged child, meaning every pass panel and its separator, including passes that
     * are only shown on show more. It then flips the label and stores the expanded state.
     */
    private void _expandPasses(ViewGroup root, TextView txtShowMoreOrLess) {
        int childCount = root.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = root.getChildAt(i);
            if (child.getTag() instanceof TransitTicketPass || TAG_VALUE_SEPARATOR == child.getTag()) {
                child.setVisibility(View.VISIBLE);
            }
        }

        txtShowMoreOrLess.setText(R.string.transitticketdetail_validations_showless);
        txtShowMoreOrLess.setTag(TAG_PASSES_COLLAPSED, false);
    }

    /**
     * Relies on _addPass adding each separator immediately before its pass. A separator follows
     * showNext as set by the pass before it, true for the first. The last separator left visible
     * after the last shown pass is then hidden.
     */
    private void _collapsePasses(ViewGroup root, TextView txtShowMoreOrLess) {
        int childCount = root.getChildCount();

        boolean showNext = true;
        View lastVisibleSeparator = null;
        for (int i = 0; i < childCount; i++) {
            View child = root.getChildAt(i);
            if (child.getTag() instanceof TransitTicketPass) {
                TransitTicketPass pass = (TransitTicketPass) child.getTag();
                // showNext set by this pass decides whether the next separator stays visible.
                showNext = pass.isShowDefault();
                if (!showNext) {
                    child.setVisibility(View.GONE);
                } else {
                    // A visible pass clears the pending separator, so the separator just before it
                    // stays visible.
                    lastVisibleSeparator = null;
                }
            } else if (TAG_VALUE_SEPARATOR == child.getTag()) {
                if (!showNext)
                    child.setVisibility(View.GONE);
                else {
                    // Remembered as the last visible separator; it will be hidden unless a visible
                    // pass follows. With passes A default, B not, C default: sep1 and sep2 stay, B
                    // and sep3 are hidden, and exactly one separator remains between A and C.
                    lastVisibleSeparator = child;
                }
            }
        }
        // Hides the separator left dangling after the last shown pass. With A default and B not,
        // the separator before B survives the loop and is hidden here.
        if (lastVisibleSeparator != null) {
            lastVisibleSeparator.setVisibility(View.GONE);
        }

        txtShowMoreOrLess.setText(R.string.transitticketdetail_validations_showmore);
        txtShowMoreOrLess.setTag(TAG_PASSES_COLLAPSED, true);
    }

    /**
     * Adds a tagged separator and a pass panel tagged with its pass, in that order, which
     * _collapsePasses depends on. Passes not shown by default are built fully and then hidden, so
     * expanding only needs to change visibility.
     */
    private void _addPass(ViewGroup root, TransitTicketPass pass, int headerBgColor, final TransitTicket item, boolean isShowDefault, boolean isValidationInProcess) {
        View separator = tuiController.inflateView(R.layout.panel_transittitleticket_separator, root, false);
        root.addView(separator);
        separator.setTag(TAG_VALUE_SEPARATOR);
        separator.setBackground(new TransitTitleTicketBGNotchesDrawable(this.root.getContext().getResources(), headerBgColor, 1.0f));

        ViewGroup panelPass = (ViewGroup) tuiController.inflateView(R.layout.panel_transittitleticket_ticketpass, root, false);
        root.addView(panelPass);
        panelPass.setTag(pass);
        panelPass.setBackground(new TransitTitleTicketBGLateralsDrawable(this.root.getContext().getResources(), headerBgColor, 1.0f));

        final TextView txtPassMainFields = panelPass.findViewById(R.id.paneltitleticketpass_txt_mainfields);
        final TextView txtPassSecondaryFields = panelPass.findViewById(R.id.paneltitleticketpass_txt_secondaryfields);
        TextView txtPassName = panelPass.findViewById(R.id.paneltitleticketpass_txt_title);
        final ImageView imgPassInfo = panelPass.findViewById(R.id.paneltitleticketpass_img_qr);
        View vActionsTopMargin = panelPass.findViewById(R.id.paneltitleticketpass_v_actionsTopMargin);
        BarcodeFormat codeFormat = BarcodeFormat.QR_CODE;
        int codeHeight;

        if (StringUtils.isNoEmpty(pass.getTitle())) {
            txtPassName.setText(pass.getTitle());
        } else {
            txtPassName.setVisibility(View.GONE);
        }

        _setupPassFields(pass.getTextFields(), txtPassMainFields);
        _setupPassFields(pass.getSecondaryTextFields(), txtPassSecondaryFields);

        // The pass code is encoded without a border, at 500 by 125 for CODE_128 and 125 by 125 for
        // QR, using the same argument order as the ticket code in bind. An empty code or a failed
        // encoding hides the image.
        if (StringUtils.isNoEmpty(pass.getQrCode())) {
            Bitmap qrImg = null;
            if (pass.isCodeTypeCode128()) {
                codeFormat = BarcodeFormat.CODE_128;
                codeHeight = 500;
            } else {
                codeHeight = 125;
            }

            try {
                qrImg = QRUtils.encodeAsBitmap(pass.getQrCode(), codeFormat, codeHeight, 125, false);
            } catch (Exception e) {
                Debug.e("Error generating qr image", e);
            }

            if (qrImg != null) {
                imgPassInfo.setImageBitmap(qrImg);
                final BarcodeFormat finalCodeFormat = codeFormat;
                imgPassInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String code128 = pass.getQrCode();
                        // The code text is passed as its own argument only when it is 24
                        // characters or shorter; a 30-character code passes null there, while the
                        // full code is still sent as the first argument.
                        if (code128 != null && code128.length() > 24) {
                            code128 = null;
                        }
                        if (callbackScene != null)
                            callbackScene.showValidationQR(pass.getQrCode(), null, code128, finalCodeFormat);
                    }
                });
            } else {
                imgPassInfo.setVisibility(View.GONE);
            }

        } else {
            imgPassInfo.setVisibility(View.GONE);
        }

        // Records whether any button was actually inflated, since unsupported actions add nothing.
        // The top margin view is shown only when at least one was added.
        boolean addedActions = false;
        if (pass.getActions() != null && pass.getActions().length > 0) {
            for (int i = 0; i < pass.getActions().length; i++) {
                boolean addedAction = _addPassAction(panelPass, pass.getActions()[i], item, pass, isValidationInProcess);
                addedActions = addedActions || addedAction;
            }
        }
        vActionsTopMargin.setVisibility( addedActions? View.VISIBLE: View.GONE);

        if (!isShowDefault) {
            separator.setVisibility(View.GONE);
            panelPass.setVisibility(View.GONE);
        }
    }

    /**
     * Builds HTML with one line per field, joined by BR tags: the title as plain text, then a
     * space only when both are present, then the value in bold. For example, title "Zone" with
     * value "A" gives "Zone <B>A</B>". A field with both parts empty still adds a line break, and
     * a null or empty array gives empty text.
     */
    private void _setupPassFields(TransitTicketField[] fields, TextView txtPassMainFields) {
        if (fields != null && fields.length != 0) {
            StringBuilder fieldsBuilder = new StringBuilder(32);

            boolean isFirst = true;
            for (int i = 0; i < fields.length; i++) {
                TransitTicketField field = fields[i];

                if (isFirst) {
                    isFirst = false;
                } else {
                    fieldsBuilder.append("<BR/>");
                }

                if (StringUtils.isNoEmpty(field.getTitle())) {
                    fieldsBuilder.append(field.getTitle());
                }
                if (StringUtils.isNoEmpty(field.getValue())) {
                    if (StringUtils.isNoEmpty(field.getTitle())) {
                        fieldsBuilder.append(" ");
                    }

                    fieldsBuilder.append("<B>");
                    fieldsBuilder.append(field.getValue());
                    fieldsBuilder.append("</B>");
                }
            }

            txtPassMainFields.setText(Html.fromHtml(fieldsBuilder.toString()));
        } else {
            txtPassMainFields.setText("");
        }
    }

    /**
     * Adds one row per field that has a title or a value, with the label and value views inflated
     * from separate layouts. Fields with both parts empty are skipped, and the table is cleared
     * first because the holder is reused.
     */
    private void _setupTicketFields(TableLayout tableFields, TransitTicketField[] fields) {
        tableFields.removeAllViews();
        if (fields != null && fields.length > 0) {
            for (int i = 0; i < fields.length; i++) {
                TransitTicketField field = fields[i];
                if (StringUtils.isNoEmpty(field.getTitle()) || StringUtils.isNoEmpty(field.getValue())) {
                    TableRow tr = new TableRow(tuiController.getContext());
                    tableFields.addView(tr);

                    TextView txtLabel = (TextView) tuiController.inflateView(R.layout.panel_transittitleticket_fieldstable_label, tr, false);
                    txtLabel.setText(field.getTitle());
                    tr.addView(txtLabel);

                    TextView txtValue = (TextView) tuiController.inflateView(R.layout.panel_transittitleticket_fieldstable_value, tr, false);
                    txtValue.setText(field.getValue());
                    tr.addView(txtValue);
                }
            }
        }
    }

    /**
     * Adds a button only when a scene exists and supports the action, which is why the click
     * handler can use callbackScene without a null check. The button is enabled only when the
     * action is available and no validation or processing is pending. A click is reported with a
     * null pass.
     */
    private void _addAction(ViewGroup root, final MobilityServiceAction action, final TransitTicket item, boolean actionsDisabled) {
        if (callbackScene != null && callbackScene.isSupportedTicketAction(action)) {
            Button btnAction = (Button) tuiController.inflateView(R.layout.panel_transittitleticket_btnaction, root, false);
            root.addView(btnAction);

            btnAction.setEnabled(action.isAvailable() && !actionsDisabled);
            btnAction.setText(action.getText());
            btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callbackScene.onTicketActionClick(item, null, action);
                }
            });
        }
    }

    /**
     * Same as _addAction but with the secondary button style and the pass passed to the click
     * handler. It returns whether a button was added, which _addPass uses to decide whether the
     * margin above the buttons is shown.
     */
    private boolean _addPassAction(ViewGroup root, final MobilityServiceAction action, final TransitTicket item, final TransitTicketPass pass, boolean actionsDisabled) {
        if (callbackScene != null && callbackScene.isSupportedTicketPassAction(action)) {
            Button btnAction = (Button) tuiController.inflateView(R.layout.panel_transittitleticket_btnaction_secondary, root, false);
            root.addView(btnAction);

            btnAction.setEnabled(action.isAvailable() && !actionsDisabled);
            btnAction.setText(action.getText());
            btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callbackScene.onTicketActionClick(item, pass, action);
                }
            });

            return true;
        }
        return false;
    }
}
