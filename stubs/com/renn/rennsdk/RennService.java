// Stands in for the Renren SDK's RennService (not served): Renren cannot be reached here, so
// every request fails.
package com.renn.rennsdk;

import com.renn.rennsdk.exception.RennException;

public class RennService {

    public void sendAsynRequest(RennParam param, RennExecutor.CallBack callBack) throws RennException {
        callBack.onFailed("-1", "network unavailable");
    }
}
