package com.mitevan.dailylearn.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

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
    private MediaRecorder mRecorder;
    private MediaPlayer mPlayer;

    public MediaRecorderManager(Context context) {
        mContext = context;
    }

    public MediaRecorderManager(Context context, CheckRecordStatusListener listener) {
        mContext = context;
        mCheckListener = listener;
    }

    public void checkRecordStatus() {
        File probe = new File(mContext.getCacheDir(), "record_check.amr");
        mFileName = probe.getAbsolutePath();
        boolean open = startRecording();
        stopRecording();
        probe.delete();
        if (mCheckListener != null) mCheckListener.onCheckRecordStatusFinished(open);
    }

    public void onRecord(boolean start) {
        if (start) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    public void onPlay(boolean start, final PlayOverMethod method) {
        stopPlaying();
        if (!start) return;
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mPlayFileName);
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlaying();
                    if (method != null) method.playOver(false);
                }
            });
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            stopPlaying();
            if (method != null) method.playOver(false);
        }
    }

    public void stop() {
        stopRecording();
        stopPlaying();
    }

    private boolean startRecording() {
        stopRecording();
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mFileName);
            mRecorder.prepare();
            mRecorder.start();
            return true;
        } catch (Exception e) {
            mRecorder.release();
            mRecorder = null;
            return false;
        }
    }

    private void stopRecording() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // stopped before any audio was captured
            }
            mRecorder.release();
            mRecorder = null;
        }
    }

    private void stopPlaying() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
