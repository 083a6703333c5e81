/*
 * Builds one page that previews a product type: its icon, price and notes. `create` stores the
 * product type in the fragment arguments, `onCreate` reads it back, and `onCreateView` fills the
 * inflated layout from it. The icon is dimmed when the product is unavailable. It is shown at once
 * from `RemoteFilesCache` if already cached; otherwise it is downloaded first and then decoded on
 * a background task before it is set. The notes text joins the description and the ETA.
 */
package com.caldalio.umabase.ui.scenes.transferbooking.fragments;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.booking.ProductType;
import com.caldalio.umabase.util.RemoteFileDownloadedCallback;
import com.caldalio.umabase.util.RemoteFilesCache;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;

public class ProductTypePageFragment extends Fragment {

    /**
     * Bundle key shared by `create` and `onCreate`; the two must use the same key or `onCreate`
     * reads back null.
     */
    private static final String ARG_PT = "pt";
    /**
     * Density handed to `getCachedBitmap` on both the cached path and the downloaded path, so both
     * decode the icon the same way.
     */
    private static final int PRODUCT_TYPE_SRC_DENSITY = 300;
    private ImageView imageView;
    private ProductType productType;

    /**
     * Factory method for this page.
     *
     * @param pt an ProductType for preview
     * @return a new page, which will display the image parameter's pt offered
     */
    @NonNull
    public static ProductTypePageFragment create(ProductType pt) {
        // The product type travels through the arguments bundle as a Serializable, so the page can
        // be rebuilt from its arguments rather than from a constructor parameter.
        ProductTypePageFragment fragment = new ProductTypePageFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_PT, pt);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on the arguments set by `create`; a page built any other way has no arguments,
        // and `onCreateView` then dereferences a null `productType`.
        productType = (ProductType) getArguments().getSerializable(ARG_PT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle inState) {

        // Inflate the layout resource that'll be returned
        View rootView = inflater.inflate(
                R.layout.item_producttype, container, false);

        // Get the ImageView from the layout file
        imageView = (ImageView) rootView.findViewById(R.id.itemptype_img);
        ImageView icon = imageView;
        final RemoteFilesCache imagesCache = RemoteFilesCache.getInstance(inflater.getContext());

        // Unavailable products stay visible but drawn at half opacity; available ones are fully
        // opaque.
        if (productType.isAvailable()){
            icon.setAlpha(1f);
        }
        else{
            icon.setAlpha(0.5f);
        }

        // With no cache instance or no icon URL, the else branch leaves the image empty.
        if (imagesCache != null && productType.getIconUrl() != null) {
            if (imagesCache.isImageAvailable(productType.getIconUrl())) {

                icon.setImageBitmap(imagesCache.getCachedBitmap(productType.getIconUrl(),
                        PRODUCT_TYPE_SRC_DENSITY, getContext(), false));
            }
            else{
                //Download icon!
                icon.setImageDrawable(null);
                imagesCache.downloadFile(productType.getIconUrl(), new RemoteFileDownloadedCallback(){
                    @Override
                    public void onFileDownloadedOK(final String imgName) {

                        //Load the bitmap in an async task
                        new AsyncTask<RemoteFilesCache,Void,Bitmap>(){

                            @Override
                            protected Bitmap doInBackground(final RemoteFilesCache... params) {

                                Bitmap cachedBitmap = null;
                                // Checks the cache again before decoding, so a download that did
                                // not produce a usable cached image yields null instead of a
                                // decode attempt.
                                if (params[0].isImageAvailable(productType.getIconUrl())){

                                    cachedBitmap = params[0].getCachedBitmap(productType.getIconUrl(),
                                                                    PRODUCT_TYPE_SRC_DENSITY,
                                                                    getContext(), false);
                                }

                                return cachedBitmap;
                            }

                            // Runs on the UI thread after `doInBackground`; a null bitmap simply
                            // leaves the image empty.
                            @Override
                            protected void onPostExecute(Bitmap cachedBitmap) {
                                //UI
                                icon.setImageBitmap(cachedBitmap);
                            }
                        }.execute(imagesCache);

                    }
                }, getContext());
            }
        }
        else{
            icon.setImageDrawable(null);
        }

        TextView txt = (TextView) rootView.findViewById(R.id.itemptype_price);
        txt.setText(productType.getPrice());

        txt = (TextView) rootView.findViewById(R.id.itemptype_notes);
        String extras = productType.getDescription();
        // Example: description "Sedan" and ETA "5 min" give "Sedan\n5 min". An empty description
        // gives just "5 min", and an empty ETA leaves the description unchanged.
        if (StringUtils.isNoEmpty(productType.getEta())){
            if(ValidationUtils.isEmpty(extras)){
                extras = productType.getEta();
            }
            else{
                extras += "\n" + productType.getEta();
            }
        }
        txt.setText(extras);

        return rootView;
    }
}
