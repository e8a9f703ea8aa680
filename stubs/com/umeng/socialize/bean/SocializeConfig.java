// Stands in for the old Umeng social SDK's SocializeConfig (not served): no single-sign-on
// handler is ever registered here, so none is found.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
