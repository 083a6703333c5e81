/*
 * Wraps an Android SoundPool that holds a fixed table of short sounds indexed by the SND_
 * constants. init must run first: it builds the pool, fills the track table and starts loading
 * each track's raw resource, storing the pool's sample id back into the track. Each playback
 * method looks its track up by index and scales the track's relative volume by one shared master
 * volume. The loop variants return the pool's stream id, which stopLoop needs later, and close
 * releases the pool.
 */
package com.caldalio.umabase.ui.managers;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.caldalio.umabase.R;
import com.caldalio.umabase.sound.SoundTrack;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.util.Debug;

public class SoundManager {

    /**
     * Sizes the track table, so every SND_ id must stay below this value.
     */
    private static final int COUNT_SOUNDS = 2;
    private static final int MAX_SIMULTANEOUS_STREAMS = 3;

    // Sound IDs
    public static final int SND_SERVICE_UPDATED = 0;
    public static final int SND_SCANQR_OK = 1;

    private SoundPool pool;
    private float masterVol;
    private SoundTrack[] tracks;

    public void init(TakseeUIController tuiController) {
        masterVol = 1f;
        // The pool plays at most three streams at once; when a fourth starts, SoundPool stops a
        // lower-priority stream.
        pool = new SoundPool(MAX_SIMULTANEOUS_STREAMS, AudioManager.STREAM_MUSIC, 0);
        tracks = new SoundTrack[COUNT_SOUNDS];
        tracks[SND_SERVICE_UPDATED] = new SoundTrack(R.raw.snd_booking_updated, 0);
        tracks[SND_SCANQR_OK] = new SoundTrack(R.raw.snd_scanqr_ok, 0);

        // Carga de audio
        Context context = tuiController.getContext();
        for (int i = 0; i < COUNT_SOUNDS; i++) {
            if (tracks[i] != null)
                loadTrack(tracks[i], context);
        }
    }

    /**
     * An id outside 0..COUNT_SOUNDS-1 throws ArrayIndexOutOfBoundsException, and calling before
     * init throws NullPointerException because tracks is still null.
     */
    public void playSound(int id) {
        if (tracks[id] != null) {
            play(tracks[id]);
        }
    }

    public int playSoundLoop(int id) {
        if(Debug.DEBUG) Debug.d("Starting snd loop...");
        // Stays 0 when no track exists for the id; SoundPool.play also returns 0 on failure, so
        // callers can read 0 as "no stream".
        int streamId = 0;
        if (tracks[id] != null) {
            streamId = playLoop(tracks[id]);
        }
        if(Debug.DEBUG) Debug.d("Loop stream id is " + streamId);
        return streamId;
    }

    public int playSoundLoop(int id, int loops) {
        if(Debug.DEBUG) Debug.d("Starting snd loop [x" + loops + "]...");
        int streamId = 0;
        if (tracks[id] != null) {
            streamId = playLoop(tracks[id], loops);
        }
        if(Debug.DEBUG) Debug.d("Loop stream id is " + streamId);
        return streamId;
    }

    public void stopLoop(int streamID) {
        if(Debug.DEBUG) Debug.d("Stopping loop (" + streamID + ")");
        pool.stop(streamID);
    }

    public void loadTrack(SoundTrack track, Context context) {
        // SoundPool loads asynchronously, so a play issued right after init may be silent until
        // loading finishes.
        track.id = pool.load(context, track.rawResId, 1);
    }

    public void unloadTrack(SoundTrack track) {
        pool.unload(track.id);
    }

    private void play(SoundTrack track) {
        // Example: masterVol 0.5 and relativeVolume 0.8 give 0.4 on both the left and right
        // channels.
        float volume = masterVol * track.relativeVolume;
        pool.play(track.id, volume, volume, track.priority, track.loop, track.rate);
    }

    private int playLoop(SoundTrack track) {
        float volume = masterVol * track.relativeVolume;
        // A loop count of -1 makes SoundPool repeat the sound until stopLoop is called with the
        // returned stream id.
        return pool.play(track.id, volume, volume, track.priority, -1, track.rate);
    }

    private int playLoop(SoundTrack track, int loops) {
        float volume = masterVol * track.relativeVolume;
        return pool.play(track.id, volume, volume, track.priority, loops, track.rate);
    }

    public void setMasterVolume(float volume) {
        this.masterVol = volume;
    }

    public void close() {
        if(pool != null) {
            pool.release();
        }
    }
}
