/*
 * Wraps one MediaPlayer and one MediaRecorder, each created fresh per start and released on stop,
 * so at most one playback and one recording exist at a time. Callers set the public playPath or
 * recordPath first and then toggle with setPlaying or setRecording; each toggle first stops
 * whatever was running, so passing false simply stops. stop() releases both.
 */
package com.mitevan.dailylearn.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

/**
 * Records the spoken interview answer to recordPath (AMR) and plays back playPath.
 */
public class AudioPlayer {

    public String playPath;
    public String recordPath;
    private Context context;
    private MediaPlayer player;
    private MediaRecorder recorder;

    public AudioPlayer(Context context) {
        this.context = context;
    }

    public void setPlaying(boolean playing) {
        setPlaying(playing, null);
    }

    /** over, when given, runs when the playback ends or cannot start. */
    public void setPlaying(boolean playing, final Runnable over) {
        // Starting again replaces the current playback rather than running two.
        stopPlaying();
        if (!playing) return;
        player = new MediaPlayer();
        try {
            player.setDataSource(playPath);
            if (over != null) {
                // The player is released before over runs, so over may start a new playback.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stopPlaying();
                        over.run();
                    }
                });
            }
            // prepare() is synchronous, so the player is ready for start() without a prepared
            // listener.
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed start releases the half-built player and clears the field.
            stopPlaying();
            if (over != null) over.run();
        }
    }

    /** Returns whether the recording started. */
    public boolean setRecording(boolean recording) {
        stopRecording();
        if (!recording) return false;
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(recordPath);
            recorder.prepare();
            recorder.start();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // The recorder is released and cleared on failure, so stopRecording() never calls
            // stop() on one that never started.
            recorder.release();
            recorder = null;
            return false;
        }
    }

    public void stop() {
        stopPlaying();
        stopRecording();
    }

    private void stopPlaying() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void stopRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stopped before any audio was captured
            }
            recorder.release();
            recorder = null;
        }
    }
}
