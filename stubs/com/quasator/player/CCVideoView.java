// Stands in for the CC video SDK's CCVideoView (com.quasator.player, not served): a VideoView that
// plays a CC video from the app's video host, http://video-api.example/play/<videoId>?userid=<userId>,
// passed through ServerSetting.apply so that it comes from the local server when one is set.
package com.quasator.player;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.mitevan.lib_basic.volley.ServerSetting;

public class CCVideoView extends VideoView {

    public CCVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoCCUri(String userId, String videoId) {
        setVideoURI(Uri.parse(ServerSetting.apply(
                "http://video-api.example/play/" + Uri.encode(videoId) + "?userid=" + Uri.encode(userId))));
    }
}
