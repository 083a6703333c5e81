/*
 * Plays the splash video bundled as a raw resource. It first reads the video's real width and
 * height with MediaMetadataRetriever, hands them to the view, then sets the URI and starts
 * playback. Any failure while reading or playing is logged, and the scene is still constructed.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;

import com.caldalio.umabase.R;
import com.caldalio.umabase.ui.UIController;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.util.SplashVideoView;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.ParserUtils;

public class VideoSplashScene extends Scene {

    /**
     * Fallback resolution passed to ParserUtils.parseInt for when the metadata strings could not
     * be read.
     */
    public static final int DEFAULT_VIDEO_WIDTH = 414;
    public static final int DEFAULT_VIDEO_HEIGHT = 896;
    
    private SplashVideoView videoView;

    public VideoSplashScene(UIController uiController) {
        super(uiController, R.layout.scn_splashvideo, 0, -1, 0, false);

        try {
            videoView = (SplashVideoView) findViewById(R.id.splashvideo_video);
            // Builds an android.resource URI from the package name and the raw resource id. The
            // same URI feeds both the metadata reader and playback.
            final Uri mediaUri = Uri.parse("android.resource://" + getContext().getPackageName() + "/" + R.raw.splashvideo);

            // Both values stay null if extraction throws.
            String realWidthSt = null, realHeightSt = null;

            MediaMetadataRetriever retriever = null;

            try {
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(getContext(), mediaUri);
                realHeightSt = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                realWidthSt = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            } catch (Exception ex) {
                Debug.w("Error extracting splash video real res. Using default...", ex);
            } finally {
                // close() only exists from API 29, so older devices call release() instead.
                // Throwable is caught so a cleanup failure can't break the scene.
                try {
                    if (retriever != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                            retriever.close();
                        else
                            retriever.release();
                    }
                } catch (Throwable th2) {

                }
            }

            // The default constants are supplied as the second argument here. For example, a
            // failed extraction leaves realHeightSt null with 896 as the default offered.
            int realHeight = ParserUtils.parseInt(realHeightSt, DEFAULT_VIDEO_HEIGHT);
            int realWidth = ParserUtils.parseInt(realWidthSt, DEFAULT_VIDEO_WIDTH);

            // The resolution is set before the URI and start, so the view already has it when
            // playback begins.
            videoView.setVideoResolution(realWidth, realHeight);
            videoView.setVideoURI(mediaUri);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Passing AUDIOFOCUS_NONE means playback requests no audio focus. This API exists
                // only from Android O, which is why it is guarded.
                videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
            }

            videoView.start();
        } catch (Throwable th) {
            Debug.e("Error processing splash video", th);
        }
    }
}
