// Stands in for Umeng social's SHARE_MEDIA platform list (not served): the platforms the code names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    SINA
}
