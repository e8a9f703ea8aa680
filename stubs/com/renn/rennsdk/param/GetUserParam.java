// Stands in for the Renren SDK's GetUserParam (not served).
package com.renn.rennsdk.param;

import com.renn.rennsdk.RennParam;

public class GetUserParam extends RennParam {

    private Long userId;

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
