// Stands in for Umeng social's ShareAction (not served): keeps what is to be shared in memory;
// no platform can be reached here, so opening the share board shares nothing.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.media.UMImage;

public class ShareAction {

    String title;
    String text;
    String targetUrl;
    UMImage media;
    int opened;

    public ShareAction(Activity activity) {
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        targetUrl = url;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        media = image;
        return this;
    }

    public void open() {
        opened++;
    }
}
