/*
 * Feeds an address-picker list with one row per geocoder result entry, choosing the title,
 * description, favorite button and icon from each entry's type. Rows are recycled, so getView
 * resets every view it touches on each bind. Remote icons for suggestion and geocoder-engine
 * entries come from the app's remote files cache. A missing icon starts a download with this
 * adapter as the callback, and onFileDownloadedOK redraws the list so the next bind finds the icon
 * cached. Taps on the favorite button go to the owning selector scene along with the current
 * static-list flag.
 */
package com.caldalio.umabase.ui.adapters.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.geo.geocoding.GeoCoderResultEntry;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.common.StdAddressSelectorScene2;
import com.caldalio.umabase.util.RemoteFileDownloadedCallback;
import com.caldalio.umabase.util.RemoteFilesCache;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;

public class AddressSelectionAdapter2 extends BaseAdapter implements RemoteFileDownloadedCallback {

    private LayoutInflater inflater;

    private TakseeUIController tuiController;

    private StdAddressSelectorScene2 addressSelScene;
    private Context context;
    /**
     * Passed along with every favorite toggle and read only at click time, so changing it through
     * setStaticList also affects rows that are already bound.
     */
    private boolean staticList;
    /**
     * Taken from the app controller; getView checks it for null before loading any remote icon.
     */
    private RemoteFilesCache imagesCache;
    private final boolean googlePlacesEnabled;
    /**
     * Backing array, held by reference and replaced whole by setList; null is allowed and counts
     * as an empty list.
     */
    private GeoCoderResultEntry[] items;

    public AddressSelectionAdapter2(Context context, GeoCoderResultEntry[] items, TakseeUIController tuiController,
                                    StdAddressSelectorScene2 addressSelScene, boolean staticList) {
        this.context = context;
        this.items = items;
        this.tuiController = tuiController;
        this.addressSelScene = addressSelScene;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imagesCache = tuiController.getAppController().getRemoteFilesCache();
        this.staticList = staticList;
        googlePlacesEnabled = !StringUtils.isEmpty(context.getString(R.string.custom_googleplaces_encoded_apikey));
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public GeoCoderResultEntry getItem(int position) {
        // There is no bounds check, so callers must pass a position below getCount().
        return items[position];
    }

    /**
     * The array is not copied, so later writes into it show up on the next redraw; the notify
     * makes the list rebind its visible rows.
     */
    public void setList(GeoCoderResultEntry[] items) {
        this.items = items;
        super.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a place in the list rather than an entry,
        // and it shifts whenever setList changes the order.
        return position;
    }

    /**
     * One listener is created per row bind. As an inner class it reaches the scene through the
     * adapter and reads the static-list flag only when clicked.
     */
    public class OnFavClickListener implements View.OnClickListener {

        private GeoCoderResultEntry entry;

        public OnFavClickListener(GeoCoderResultEntry entry) {
            this.entry = entry;
        }

        @Override
        public void onClick(View v) {
            AddressSelectionAdapter2.this.addressSelScene._switchFavStatus(entry, isStaticList());
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // If we weren't given a view, inflate one
        if (convertView == null) {
            int layout;
            layout = R.layout.item_addressselectionentry2;
            // Inflated with the parent for layout params but not attached; the list view adds the
            // row itself.
            convertView = inflater.inflate(layout, parent, false);
        }

        // Configure the view
        if (convertView != null) {
            final GeoCoderResultEntry item = getItem(position);
            TextView txtTitle = (TextView) convertView.findViewById(R.id.addressselitem_txt_title);
            TextView txtDesc = (TextView) convertView.findViewById(R.id.addressselitem_txt_desc);
            ImageView imgFav = (ImageView) convertView.findViewById(R.id.addressselitem_img_fav);
            ImageView imgIcon = (ImageView) convertView.findViewById(R.id.addressselitem_img_icon);
            View separator = convertView.findViewById(R.id.addressselitem_v_separator);

            // Every row except the last shows a separator. With 3 items, positions 0 and 1 show it
            // and position 2 hides it.
            if (position < getCount() - 1) {
                separator.setVisibility(View.VISIBLE);
            } else {
                separator.setVisibility(View.GONE);
            }

            // Set before the type switch so each row's favorite action targets its own entry. The
            // unresolved user-location and search-on-map cases then clear it, which leaves those
            // rows with no favorite image and no tap action.
            imgFav.setOnClickListener(new OnFavClickListener(item));

            // Each branch sets both images, because a recycled row still carries the previous
            // entry's icon and favorite image.
            switch (item.getType()) {
                // The title line shows a fixed "my location" string, and the entry's own title
                // moves to the description line.
                case GeoCoderResultEntry.TYPE_USER_LOCATION:
                    txtTitle.setText(R.string.addressselection_header_mylocation);
                    txtDesc.setText(item.getTitle());
                    if (item.isUnresolvedUserLocation()) {
                        imgFav.setImageDrawable(null);
                        imgFav.setOnClickListener(null);
                    } else {
                        imgFav.setImageResource(R.drawable.ic_addresssel_addfav);
                    }
                    imgIcon.setImageResource(R.drawable.ic_userlocation3);
                    break;
                // Favorites get the remove-favorite image; the other types get the add-favorite
                // image, and the scene decides what a tap does.
                case GeoCoderResultEntry.TYPE_FAVORITE:
                    txtTitle.setText(item.getTitle());
                    txtDesc.setText(item.getSubtitle());
                    imgFav.setImageResource(R.drawable.ic_addresssel_delfav);
                    imgIcon.setImageResource(R.drawable.ic_favs2);
                    break;
                case GeoCoderResultEntry.TYPE_CONTACTADDRESS:
                    txtTitle.setText(item.getTitle());
                    txtDesc.setText(item.getSubtitle());
                    imgFav.setImageResource(R.drawable.ic_addresssel_addfav);
                    imgIcon.setImageResource(R.drawable.ic_editprofile);
                    break;
                case GeoCoderResultEntry.TYPE_POI:
                    txtTitle.setText(item.getTitle());
                    txtDesc.setText(item.getSubtitle());
                    imgFav.setImageResource(R.drawable.ic_addresssel_addfav);
                    _setIconUsingEntryFlags(imgIcon, item, R.drawable.ic_helppois2);
                    break;
                case GeoCoderResultEntry.TYPE_FOURSQUARE:
                    txtTitle.setText(item.getTitle());
                    txtDesc.setText(item.getSubtitle());
                    imgFav.setImageResource(R.drawable.ic_addresssel_addfav);
                    imgIcon.setImageDrawable(null);
                    break;
                // The title is a fixed header string, and the address comes from the subtitle.
                case GeoCoderResultEntry.TYPE_RECENTLY_USED_ADDRESS:
                    txtTitle.setText(R.string.addressselection_header_recentlyused);
                    txtDesc.setText(item.getSubtitle());
                    imgFav.setImageResource(R.drawable.ic_addresssel_addfav);
                    imgIcon.setImageResource(R.drawable.ic_history);
                    break;
                case GeoCoderResultEntry.TYPE_SUGGESTION:
                    txtTitle.setText(item.getTitle());
                    txtDesc.setText(item.getSubtitle());
                    imgFav.setImageResource(R.drawable.ic_addresssel_addfav);
                    // When both the cache and a URL exist, a cached file is decoded and shown at
                    // once. Otherwise the icon is cleared and a download starts; when it finishes
                    // the list is redrawn, so this branch runs again and finds the image
                    // available. Without a URL or a cache, the icon comes from the entry's flags,
                    // with the search icon as the fallback.
                    if (imagesCache != null && item.getIconURL() != null) {
                        if (imagesCache.isImageAvailable(item.getIconURL())) {
                            Bitmap bmp = imagesCache.getCachedBitmap(item.getIconURL(), context, false);
                            imgIcon.setImageBitmap(bmp);
                        } else {
                            imgIcon.setImageDrawable(null);
                            imagesCache.downloadFile(item.getIconURL(), this, context);
                        }
                    } else {
                        _setIconUsingEntryFlags(imgIcon, item, R.drawable.ic_search2);
                    }
                    break;
                case GeoCoderResultEntry.TYPE_GEOCODERENGINE:
                    // With no subtitle, the title moves to the description line and the title line
                    // is left empty, which the visibility check below then hides. For example,
                    // title "Main St 5" with an empty subtitle shows a single line reading "Main
                    // St 5".
                    if (ValidationUtils.isNoEmpty(item.getSubtitle())) {
                        txtTitle.setText(item.getTitle());
                        txtDesc.setText(StringUtils.noNull(item.getSubtitle()));
                    } else {
                        txtTitle.setText("");
                        txtDesc.setText(item.getTitle());
                    }
                    imgFav.setImageResource(R.drawable.ic_addresssel_addfav);
                    // Uses the same remote-icon logic as the suggestion case.
                    if (imagesCache != null && item.getIconURL() != null) {
                        if (imagesCache.isImageAvailable(item.getIconURL())) {
                            Bitmap bmp = imagesCache.getCachedBitmap(item.getIconURL(), context, false);
                            imgIcon.setImageBitmap(bmp);
                        } else {
                            imgIcon.setImageDrawable(null);
                            imagesCache.downloadFile(item.getIconURL(), this, context);
                        }
                    } else {
                        _setIconUsingEntryFlags(imgIcon, item, R.drawable.ic_search2);
                    }
                    break;
                case GeoCoderResultEntry.TYPE_SEARCH_ON_MAP:
                    txtTitle.setText("");
                    txtDesc.setText(item.getTitle());
                    imgFav.setImageDrawable(null);
                    imgFav.setOnClickListener(null);
                    imgIcon.setImageResource(R.drawable.ic_location2);
                    break;
                // Unknown types show the title and subtitle with no icon.
                default:
                    txtTitle.setText(item.getTitle());
                    txtDesc.setText(item.getSubtitle());
                    imgFav.setImageResource(R.drawable.ic_addresssel_addfav);
                    imgIcon.setImageDrawable(null);
            }

            // Empty lines are set GONE so the row collapses to the text it has. The VISIBLE branch
            // is needed because a recycled row may have been hidden for an earlier entry.
            if (StringUtils.isEmpty(txtTitle.getText())) {
                txtTitle.setVisibility(View.GONE);
            } else {
                txtTitle.setVisibility(View.VISIBLE);
            }

            if (StringUtils.isEmpty(txtDesc.getText())) {
                txtDesc.setVisibility(View.GONE);
            } else {
                txtDesc.setVisibility(View.VISIBLE);
            }
        }
        return convertView;

    }


    @Override
    public void onFileDownloadedOK(String fileName) {
        final TakseeUIController tuic = tuiController;
        tuic.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                AddressSelectionAdapter2.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * The first matching flag wins, tested in the order airport, train, subway, bus,
     * establishment; an entry flagged as both airport and bus station shows the airport icon.
     * defaultIcon is used only when no flag is set.
     */
    private void _setIconUsingEntryFlags(ImageView imgResultIcon, GeoCoderResultEntry entry, int defaultIcon) {
        if (entry.isAirport()) {
            imgResultIcon.setImageResource(R.drawable.ic_airport2);
        } else if (entry.isTrainStation()) {
            imgResultIcon.setImageResource(R.drawable.ic_train2);
        } else if (entry.isSubwayStation()) {
            imgResultIcon.setImageResource(R.drawable.ic_subway2);
        } else if (entry.isBusStation()) {
            imgResultIcon.setImageResource(R.drawable.ic_bus2);
        } else if (entry.isEstablishment()) {
            imgResultIcon.setImageResource(R.drawable.ic_helppois2);
        } else {
            imgResultIcon.setImageResource(defaultIcon);
        }
    }

    public void setStaticList(boolean staticList) {
        this.staticList = staticList;
    }

    public boolean isStaticList() {
        return staticList;
    }
}
