/*
 * Wraps one AudioPlayer. onRecord copies mFileName into the player just before it starts, and
 * onPlay does the same with mPlayFileName, so callers set those public fields first.
 * checkRecordStatus tries to start a recording into a cache file, stops it at once, deletes the
 * file and hands the start result to the listener, if one was given.
 */
package com.mitevan.dailylearn.utils;

import android.content.Context;

import com.mitevan.dailylearn.util.AudioPlayer;

import java.io.File;

/**
 * Records the interview answer into mFileName and plays mPlayFileName, for the newer interview
 * list. checkRecordStatus tries a short recording to learn whether the microphone may be used.
 */
public class MediaRecorderManager {

    public interface CheckRecordStatusListener {
        void onCheckRecordStatusFinished(boolean isOpen);
    }

    /** playOver(false) tells that playback has ended (or could not start). */
    public interface PlayOverMethod {
        void playOver(boolean over);
    }

    public String mFileName;
    public String mPlayFileName;
    private Context mContext;
    private CheckRecordStatusListener mCheckListener;
    private final AudioPlayer mAudio;

    public MediaRecorderManager(Context context) {
        this(context, null);
    }

    public MediaRecorderManager(Context context, CheckRecordStatusListener listener) {
        mContext = context;
        mCheckListener = listener;
        mAudio = new AudioPlayer(context);
    }

    public void checkRecordStatus() {
        File probe = new File(mContext.getCacheDir(), "record_check.amr");
        // This overwrites mFileName, so set it again before the next onRecord(true).
        mFileName = probe.getAbsolutePath();
        boolean open = startRecording();
        mAudio.setRecording(false);
        probe.delete();
        // The single-argument constructor leaves no listener, so in that case this check reports
        // nothing.
        if (mCheckListener != null) mCheckListener.onCheckRecordStatusFinished(open);
    }

    public void onRecord(boolean start) {
        if (start) {
            startRecording();
        } else {
            mAudio.setRecording(false);
        }
    }

    public void onPlay(boolean start, final PlayOverMethod method) {
        mAudio.playPath = mPlayFileName;
        // Without a method the player gets no end callback; with one, the end is reported as
        // playOver(false).
        mAudio.setPlaying(start, method == null ? null : new Runnable() {
            @Override
            public void run() {
                method.playOver(false);
            }
        });
    }

    public void stop() {
        mAudio.stop();
    }

    private boolean startRecording() {
        mAudio.recordPath = mFileName;
        return mAudio.setRecording(true);
    }
}
