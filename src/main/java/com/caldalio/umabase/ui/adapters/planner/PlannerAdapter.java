/*
 * Feeds a RecyclerView with one flat list of planner rows of mixed kinds. The static buildFlatList
 * turns grouped sections into that list: each section opens with a title row and an optional
 * notification row, and every row gets the request id. The adapter maps each row's getType value
 * to a layout and holder in onCreateViewHolder. onBindViewHolder then picks the bind call by
 * holder class and casts the row to the item class that holder expects. The list is kept by
 * reference, not copied, so anyone who replaces or edits it must notify the adapter, which
 * removeProgressItem does by itself.
 */
package com.caldalio.umabase.ui.adapters.planner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.MobilityPlannerSection;
import com.caldalio.umabase.model.planner.AbstractPlannerItem;
import com.caldalio.umabase.model.planner.ExpandHiddenTransferProductTypesPlannerItem;
import com.caldalio.umabase.model.planner.MobilityVehiclePlannerItem;
import com.caldalio.umabase.model.planner.MobilityVehiclesPlannerSection;
import com.caldalio.umabase.model.planner.NotificationPlannerItem;
import com.caldalio.umabase.model.planner.ParkingPlannerItem;
import com.caldalio.umabase.model.planner.ParkingPlannerSection;
import com.caldalio.umabase.model.planner.ParkingPlannerSummary;
import com.caldalio.umabase.model.planner.ParkingSummaryPlannerItem;
import com.caldalio.umabase.model.planner.PlannerItemsByType;
import com.caldalio.umabase.model.planner.PlannerVehicleSummary;
import com.caldalio.umabase.model.planner.ProgressPlannerItem;
import com.caldalio.umabase.model.planner.TitlePlannerItem;
import com.caldalio.umabase.model.planner.TransferPlannerSection;
import com.caldalio.umabase.model.planner.TransferProductTypePlannerItem;
import com.caldalio.umabase.model.planner.TransitPlanPlannerItem;
import com.caldalio.umabase.model.planner.TransitPlannerSection;
import com.caldalio.umabase.model.transit.TransitPlan;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.RemoteFilesCache;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Because buildFlatList is static, a list can be built before any adapter exists and then given to
 * the constructor or to _setItems.
 */
public class PlannerAdapter extends RecyclerView.Adapter<AbstractPlannerItemViewHolder> {

    private final TakseeUIController tuiController;
    /**
     * Shared with the caller that passed it in; getItemCount and getItem treat a null list as
     * empty.
     */
    private ArrayList<AbstractPlannerItem> items;
    /**
     * Obtained once through RemoteFilesCache.getInstance and passed to the transfer, parking and
     * mobility holders that load remote icons.
     */
    private RemoteFilesCache filesCache;
    /**
     * Passed to transfer product rows as their showEta flag. setASAP changes it without notifying,
     * so rows already bound keep their old ETA state until they are bound again.
     */
    private boolean isASAP;

    public PlannerAdapter(TakseeUIController tuict, ArrayList<AbstractPlannerItem> items, boolean isasap) {
        tuiController = tuict;
        this.items = items;
        filesCache = RemoteFilesCache.getInstance(tuict.getContext());
        isASAP = isasap;
    }

    public void setASAP(boolean v) {
        isASAP = v;
    }

    @Override
    public AbstractPlannerItemViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        AbstractPlannerItemViewHolder vh = null;
        View v;

        switch (viewType) {
            case AbstractPlannerItem.TYPE_HEADER: // title
                v = tuiController.inflateView(R.layout.item_planner_header, parent, false);
                vh = new PlannerHeaderViewHolder(v);
                break;
            case AbstractPlannerItem.TYPE_TRANSFER_PRODTYPE: // transfer product type
                v = tuiController.inflateView(R.layout.item_planner_transferptype, parent, false);
                vh = new TransferProdTypeViewHolder(v, tuiController, filesCache, false);
                break;
            case AbstractPlannerItem.TYPE_PARKING_BOOKING: // parking
                v = tuiController.inflateView(R.layout.item_planner_parkingbooking, parent, false);
                vh = new ParkingViewHolder(v, tuiController, filesCache);
                break;
            case AbstractPlannerItem.TYPE_NOTIFICATION: // notification
                v = tuiController.inflateView(R.layout.item_planner_notification, parent, false);
                vh = new NotificationViewHolder(v);
                break;
            case AbstractPlannerItem.TYPE_PARKING_SUMMARY: // parking summary
                v = tuiController.inflateView(R.layout.item_planner_parkingsummary, parent, false);
                vh = new ParkingSummaryViewHolder(v, tuiController, filesCache);
                break;
            case AbstractPlannerItem.TYPE_TRANSIT_PLAN: // transit plan
                v = tuiController.inflateView(R.layout.item_planner_transitplan, parent, false);
                vh = new TransitPlannerItemViewHolder(v, tuiController);
                break;
            case AbstractPlannerItem.TYPE_PROGRESS: // progress
                v = tuiController.inflateView(R.layout.item_planner_progress, parent, false);
                vh = new ProgressViewHolder(v, tuiController);
                break;
            case AbstractPlannerItem.TYPE_MOBILITY_VEHICLE: // mobility vehicle
                v = tuiController.inflateView(R.layout.item_planner_mobvehicle, parent, false);
                vh = new MobilityVehiclePlannerItemViewHolder(v, tuiController, filesCache);
                break;
            case AbstractPlannerItem.TYPE_MOBILITY_SUMMARY: // mobility vehicle summary
                v = tuiController.inflateView(R.layout.item_planner_mobvehicle, parent, false);
                vh = new MobilitySummaryPlannerItemViewHolder(v, tuiController, filesCache);
                break;
            case AbstractPlannerItem.TYPE_EXPAND_PTYPES: { // expand hidden product types
                v = tuiController.inflateView(R.layout.item_planner_expandptypes, parent, false);
                vh = new ExpandHiddenTransferProductTypesItemViewHolder(v, tuiController);
                break;
            }
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(AbstractPlannerItemViewHolder h, int position) {
        try {
            // Transfer, parking and both mobility holders also get the position and this adapter.
            // For transfer rows this lets a late icon load redraw the right row through
            // notifyItemChanged.
            if (h instanceof TransferProdTypeViewHolder) {
                ((TransferProdTypeViewHolder) h).bind((TransferProductTypePlannerItem) items.get(position), position, this, isASAP);
            } else if (h instanceof ParkingViewHolder) {
                ((ParkingViewHolder) h).bind((ParkingPlannerItem) items.get(position), position, this);
            } else if (h instanceof PlannerHeaderViewHolder) {
                ((PlannerHeaderViewHolder) h).bind((TitlePlannerItem) items.get(position));
            } else if (h instanceof NotificationViewHolder) {
                ((NotificationViewHolder) h).bind((NotificationPlannerItem) items.get(position));
            } else if (h instanceof MobilityVehiclePlannerItemViewHolder) {
                ((MobilityVehiclePlannerItemViewHolder) h).bind((MobilityVehiclePlannerItem) items.get(position), position, this);
            } else if (h instanceof MobilitySummaryPlannerItemViewHolder) {
                ((MobilitySummaryPlannerItemViewHolder) h).bind((PlannerVehicleSummary) items.get(position), position, this);
            } else if (h instanceof ParkingSummaryViewHolder) {
                ((ParkingSummaryViewHolder) h).bind((ParkingSummaryPlannerItem) items.get(position), position, this);
            } else if (h instanceof TransitPlannerItemViewHolder) {
                ((TransitPlannerItemViewHolder) h).bind((TransitPlanPlannerItem) items.get(position));
            } else if (h instanceof ProgressViewHolder) {
                ((ProgressViewHolder) h).bind((ProgressPlannerItem) items.get(position));
            } else if (h instanceof ExpandHiddenTransferProductTypesItemViewHolder) {
                ((ExpandHiddenTransferProductTypesItemViewHolder) h).bind((ExpandHiddenTransferProductTypesPlannerItem) items.get(position));
            }
        } catch (Exception e) {
            // Any exception from a cast or from a holder's bind is caught and logged with the
            // position, so one bad row does not stop the others from binding.
            Debug.e("PlannerAdapter: Failed to bind planner row at position " + position, e);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before its data exists.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The returned constant selects the case in onCreateViewHolder, so each item class must
        // report the type whose holder casts to that class.
        return items.get(position).getType();
    }

    public AbstractPlannerItem getItem(int position) {
        // Returns null when the list is null or the position is at or past its end, e.g. position
        // 5 on a five-row list.
        return items != null && position < items.size() ? items.get(position) : null;
    }

    /**
     * Order is fixed: all transfer sections, then mobility vehicle sections, mobility summary
     * sections, parking sections and last the single transit section; null items give an empty
     * list. Example: a transfer section with a notification and types A, B (hidden) and C gives
     * title, notification, A, C and an expand row when expandHiddenPTypes is false. When it is
     * true it gives title, notification, A, B, C.
     */
    public static ArrayList<AbstractPlannerItem> buildFlatList(Context c, PlannerItemsByType items, int plannerRequestId, boolean expandHiddenPTypes) {
        // The initial capacity only sizes the backing array; the list grows as rows are added.
        ArrayList<AbstractPlannerItem> list = new ArrayList<>(8);

        // transfer services
        if (items != null && items.getTransferSections() != null && items.getTransferSections().size() > 0) {
            for (TransferPlannerSection section : items.getTransferSections()) {
                // The title row is added even when the section has no product types.
                list.add(new TitlePlannerItem(section.getTitle()));

                if (section.getNotification() != null)
                    list.add(new NotificationPlannerItem(section.getNotification()));

                if (section.getProductTypes() != null && section.getProductTypes().size() > 0) {
                    boolean hasHiddenProductTypes = false;
                    for (TransferProductTypePlannerItem pts : section.getProductTypes()) {
                        // Hidden types stay in their place only when expanding. Otherwise they are
                        // left out and noted, so one expand row can follow the section's visible
                        // types.
                        if (pts.getProductType().isHideInPlanner()) {
                            if (expandHiddenPTypes) {
                                list.add(pts);
                            } else {
                                hasHiddenProductTypes = true;
                            }
                        } else {
                            list.add(pts);
                        }
                    }
                    // At most one expand row per section, placed after that section's last visible
                    // product type.
                    if (hasHiddenProductTypes)
                        list.add(new ExpandHiddenTransferProductTypesPlannerItem());
                }
            }
        }

        // mobility services
        if (items != null && items.getMobilityVehicleSections() != null && items.getMobilityVehicleSections().size() > 0) {
            for (MobilityVehiclesPlannerSection section : items.getMobilityVehicleSections()) {
                list.add(new TitlePlannerItem(section.getTitle()));

                if (section.getNotification() != null)
                    list.add(new NotificationPlannerItem(section.getNotification()));

                if (section.getVehicles() != null && section.getVehicles().size() > 0) {
                    // Vehicle items go in as the same objects the section holds, so the request id
                    // set below is written onto them too.
                    list.addAll(section.getVehicles());
                }
            }
        }

        // mobility summary services
        if (items != null && items.getMobilitySections() != null && items.getMobilitySections().size() > 0) {
            for (MobilityPlannerSection section : items.getMobilitySections()) {
                list.add(new TitlePlannerItem(section.getTitle()));

                if (section.getNotification() != null)
                    list.add(new NotificationPlannerItem(section.getNotification()));

                if (section.getVehicleSummaryList() != null && section.getVehicleSummaryList().size() > 0) {
                    // Summary items go in directly; the adapter later casts rows of this type to
                    // PlannerVehicleSummary.
                    list.addAll(section.getVehicleSummaryList());
                }
            }
        }

        // parking services
        if (items != null && items.getParkingSections() != null && items.getParkingSections().size() > 0) {
            for (ParkingPlannerSection section : items.getParkingSections()) {
                list.add(new TitlePlannerItem(section.getTitle()));

                if (section.getNotification() != null)
                    list.add(new NotificationPlannerItem(section.getNotification()));

                // The section-wide summary comes before the per-parking rows. Both are wrapped in
                // ParkingSummaryPlannerItem and so share one view type.
                if (section.getSummary() != null) {
                    list.add(new ParkingSummaryPlannerItem(section.getSummary()));
                }

                // The parkings list is an array, so emptiness is checked by length rather than
                // size.
                if (section.getParkingsList() != null && section.getParkingsList().length > 0) {
                    for (ParkingPlannerSummary ps : section.getParkingsList()) {
                        list.add(new ParkingSummaryPlannerItem(ps));
                    }
                }
            }
        }

        // transit
        if (items != null && items.getTransitSection() != null) {
            // Transit is one section, not a list, so at most one transit title row is added.
            TransitPlannerSection section = items.getTransitSection();

            list.add(new TitlePlannerItem(section.getTitle()));

            if (section.getNotification() != null)
                list.add(new NotificationPlannerItem(section.getNotification()));

            if (section.getTransitPlans() != null && section.getTransitPlans().length > 0) {
                for (TransitPlan tplan : section.getTransitPlans()) {
                    list.add(new TransitPlanPlannerItem(tplan));
                }
            }
        }

        // set planner request id
        for (AbstractPlannerItem pitem : list) {
            // Runs after every row has been added, so all rows, including section-owned items
            // added directly, carry the id of the request that produced them.
            pitem.setPlannerRequestId(plannerRequestId);
        }

        return list;
    }

    /**
     * Swaps the list without notifying. The caller must call a notify method afterwards, or the
     * RecyclerView keeps counts and rows from the old list.
     */
    public void _setItems(ArrayList<AbstractPlannerItem> items) {
        this.items = items;
    }

    /**
     * Removes every progress row, not just the first, and edits through the iterator so the list
     * can change while it is walked. notifyDataSetChanged runs only if a row was removed; a null
     * or empty list is left alone.
     */
    public void removeProgressItem() {
        if (items != null && items.size() > 0) {
            boolean removed = false;
            for (Iterator<AbstractPlannerItem> iterator = items.iterator(); iterator.hasNext(); ) {
                AbstractPlannerItem item = iterator.next();
                // 6 = progress item type
                if (item.getType() == AbstractPlannerItem.TYPE_PROGRESS) {
                    iterator.remove();
                    removed = true;
                }
            }
            if (removed)
                notifyDataSetChanged();
        }
    }
}
