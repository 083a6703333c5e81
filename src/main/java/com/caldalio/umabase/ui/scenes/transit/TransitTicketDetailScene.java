/*
 * Shows one transit ticket's locator and an image of the first page of its PDF. The constructor
 * either uses a ticket it was given or asks the transit manager for it on a background thread.
 * Both routes end in onGetTransitTicketDetail, which moves to the UI thread and calls
 * _processTransitTicketDetail. That method starts _loadPDF in the background, which takes the PDF
 * from RemoteFilesCache or downloads it first. _onPDFReady then draws page zero into imgPDFView on
 * the UI thread, and the shared requestingRefresh flag stops the refresh link from starting a
 * second load while one is running.
 */
package com.caldalio.umabase.ui.scenes.transit;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.transit.GetTransitTicketDetailsCallback;
import com.caldalio.umabase.controller.callbacks.user.DownloadFileCallback;
import com.caldalio.umabase.model.transit.TransitTicket;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.RemoteFilesCache;
import com.caldalio.umabase.util.StringUtils;

import java.io.File;

public class TransitTicketDetailScene extends Scene  implements GetTransitTicketDetailsCallback, IBackCapableScene, INavigateUpCapableScene,
                                                                                View.OnClickListener {


    /**
     * Written from background callbacks and read on the UI thread, hence volatile; the refresh
     * link reloads the PDF of whatever ticket is stored here.
     */
    private  volatile TransitTicket ticket;
    private ProgressBar progressBar;
    private volatile  RemoteFilesCache cache;
    private ImageView imgPDFView;
    private  View panelNoPDF;
    /**
     * True from the moment a PDF load starts until the PDF is shown or its download fails; onClick
     * ignores refresh taps while it is set.
     */
    private  volatile  boolean requestingRefresh = false;
    private TextView txtTicketInfo;


    public TransitTicketDetailScene(final TakseeUIController tuiController, TransitTicket ticket, final long ticketId) {
        super(tuiController, R.layout.scn_transitticketdetail, R.string.transithome_title, 1, R.menu.menu_help, true);
        this.ticket =  ticket;
        this.cache = RemoteFilesCache.getInstance(getContext());
        this.progressBar = (ProgressBar)findViewById(R.id.tticketdetail_progress);
        // The spinner stays indeterminate until a ticket or an error arrives, and
        // _processTransitTicketDetail hides it.
        this.progressBar.setVisibility(View.VISIBLE);
        this.progressBar.setIndeterminate(true);
        this.txtTicketInfo = (TextView)findViewById(R.id.tticketdetail_txt_ticketinfo);
        if (ticket != null) {
            txtTicketInfo.setText(getString(R.string.transitticketdetail_ticketinfo, ticket.getLocator()));
        }
        else{
            txtTicketInfo.setText("");
        }
        this.panelNoPDF = findViewById(R.id.tticketdetail_panel_nopdf);
        this.panelNoPDF.setVisibility(View.INVISIBLE);
        this.imgPDFView = (ImageView)findViewById(R.id.tticketdetail_img_pdf);
        this.imgPDFView.setVisibility(View.INVISIBLE);
        final TextView txtRefresh = (TextView)findViewById(R.id.tticketdetail_nopdf_txt_refresh);
        txtRefresh.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        txtRefresh.setOnClickListener(this);
        if (ticket != null){
            // A ticket passed in goes through the same callback path as a fetched one, so the info
            // text, spinner and PDF load are handled in one place.
            this.onGetTransitTicketDetail(ticket.getId(), ticket, null);
        }
        else{
            final GetTransitTicketDetailsCallback callback = this;
            AsyncUtils.execute(new Runnable() {
                @Override
                public void run() {
                    if (Debug.DEBUG){
                        Debug.d("TransitTicketDetailScene.run: getTicketDetail:" + ticketId);
                    }
                    tuiController.getAppController().getTransitManager().getTicketDetail(getContext(), ticketId, callback);
                }
            });
            // With both arguments null this call changes nothing, so the spinner keeps running
            // while the fetch is pending.
            this._processTransitTicketDetail(null, null);
        }
    }

    @Override
    public boolean onBack() {
        this.onNavigateUp();
        return  true;
    }


    @Override
    public void onNavigateUp() {
        this.tuiController.backToPrevState();
    }

    @Override
    public void onGetTransitTicketDetail(long ticketId, final TransitTicket ticket, String error) {
        this.ticket = ticket;
        // A missing ticket with no error text gets a generic message, so a failed fetch still
        // shows a toast; with a ticket and no error the message stays null and the PDF path runs.
        final String errorMessage = ((ticket == null) && StringUtils.isEmpty(error)) ? this.getString(R.string.transitticketdetail_error_gettingdetails) : error;
        this.tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                _processTransitTicketDetail(ticket, errorMessage);
            }
        });
    }

    private void _processTransitTicketDetail(TransitTicket ticket_, String error){
        // An error takes precedence over a ticket, so a ticket that arrives with error text only
        // produces the toast and loads no PDF.
        if ((ticket_ != null) || (error != null) ){
            this.progressBar.setIndeterminate(false);
            this.progressBar.setVisibility(View.INVISIBLE);
        }
        if (error != null){
            this.tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
        }
        else if (ticket_ != null){
            txtTicketInfo.setText(getString(R.string.transitticketdetail_ticketinfo, ticket_.getLocator()));
            //Now Load the PDF
            this.panelNoPDF.setVisibility(View.VISIBLE);
            final TransitTicket ticket = ticket_;
            // Set before the background load starts, so a refresh tap during the load is ignored.
            requestingRefresh = true;
            AsyncUtils.execute(new Runnable() {
                @Override
                public void run() {
                    _loadPDF(ticket);
                }
            });
        }

    }

    private void _loadPDF(final TransitTicket ticket){
        // Runs on a background thread; the cache is keyed by this URL, so the same ticket reuses a
        // file downloaded earlier.
        final String urlPDF = this.tuiController.getAppController().getTransitManager().getTicketPDFURL(getContext(), ticket.getId());
        File cachedFile = cache.getCachedFile(urlPDF);
        if (cachedFile == null){
            //Go get it first
            DownloadFileCallback callback = new DownloadFileCallback() {
                @Override
                public void onFileDownloadedOk(String url, String pathFile) {
                    cache.fileDownloaded(url, pathFile);
                    // Looked up again after fileDownloaded so that the rendered file is the one
                    // the cache now holds for the URL.
                    File cachedFile = cache.getCachedFile(urlPDF);
                    _onPDFReady(cachedFile);
                }

                @Override
                public void onFileDownloadFailed(String error) {
                    // Clearing the flag lets the user retry through the refresh link, while the
                    // no-PDF panel stays visible.
                    requestingRefresh = false;
                }
            };
            this.tuiController.getAppController().getCommonBookingManager().downloadProtectedFile(this.getContext(), urlPDF, callback);
        }
        else {
            this._onPDFReady(cachedFile);
        }
    }

    private void _onPDFReady(File file){
        // Cleared before rendering, so a file that fails to open still leaves refresh usable.
        requestingRefresh = false;
        if (file != null){
            try {
                ParcelFileDescriptor fd =  ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                final PdfRenderer renderer = new PdfRenderer(fd);
                // Only the first page is rendered; the renderer and page are opened here on the
                // background thread but drawn and closed on the UI thread.
                final PdfRenderer.Page page = renderer.openPage(0);
                if (page != null){
                    this.tuiController.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int heightPdf = page.getHeight();
                                int widthPdf = page.getWidth();
                                imgPDFView.setVisibility(View.VISIBLE);
                                // heightView and widthView come from getHeight and getWidth, which
                                // report the size from the last layout pass, not from this measure
                                // call.
                                imgPDFView.measure( View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                                int heightView = imgPDFView.getHeight();
                                int widthView = imgPDFView.getWidth();
                                // The result is ordered height then width, so createBitmap below
                                // takes index 1 as the width and index 0 as the height.
                                int[] imgSize = _calculatePDFImageSize(heightPdf, widthPdf, heightView, widthView);
                                Bitmap bitmap = Bitmap.createBitmap(imgSize[1], imgSize[0], Bitmap.Config.ARGB_8888);
                                page.render(bitmap , null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                                panelNoPDF.setVisibility(View.INVISIBLE);
                                imgPDFView.setImageDrawable(new BitmapDrawable(getContext().getResources(), bitmap));
                            }
                            finally {
                                // The renderer owns the file descriptor and closes it too.
                                page.close();
                                renderer.close();
                            }
                        }
                    });
                }
            }
            catch (Throwable e){
                // Any failure while opening or reading the file is only logged; the no-PDF panel
                // stays so the user can refresh.
                Debug.e("TransitHomeScene.showPDF: ERROR", e );
            }
        }
    }

    /**
     * Scales the page to the view along the page's longer side, keeps its aspect ratio using
     * integer division, and returns {height, width}.
     */
    private int[] _calculatePDFImageSize(int heightPdf, int widthPdf, int heightView, int widthView){
        int[] result = new int[]{0, 0};
        if (heightPdf >= widthPdf){
            //Portrait page - fit to the view height
            result[0] = heightView;
            // For example, a page 595 wide and 842 high in a view 1000 high gives width
            // 1000*595/842 = 706, with the fraction dropped.
            result[1] = (heightView * widthPdf) / heightPdf;
        }
        else{
            // For example, a landscape page 842 wide and 595 high in a view 1080 wide gives height
            // 595*1080/842 = 763.
            result[0] = (heightPdf * widthView) / widthPdf;
            result[1] = widthView;
        }
        return  result;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.common_menu_help){
            this._showHelp();
        }
        // Returns false even when help was shown, so the item is not reported as consumed.
        return false;
    }


    private void _showHelp(){
        this.tuiController.showTransitHelp();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tticketdetail_nopdf_txt_refresh){
            // The flag is set here on the UI thread before any background work starts, so quick
            // repeated taps start only one load.
            if (!requestingRefresh){
                requestingRefresh = true;
                this._requestRefresh();
            }
        }
    }

    private void _requestRefresh(){
        // Reads the volatile field, which holds the ticket from the last detail callback; if it is
        // null, no load runs.
        if (this.ticket != null){
            AsyncUtils.execute(new Runnable() {
                @Override
                public void run() {
                    _loadPDF(ticket);
                }
            });
        }
    }


}
