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
        stopPlaying();
        if (!playing) return;
        player = new MediaPlayer();
        try {
            player.setDataSource(playPath);
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            stopPlaying();
        }
    }

    public void setRecording(boolean recording) {
        stopRecording();
        if (!recording) return;
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(recordPath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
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
