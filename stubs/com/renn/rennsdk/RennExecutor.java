// Stands in for the Renren SDK's RennExecutor (not served): its callback type.
package com.renn.rennsdk;

public class RennExecutor {

    public interface CallBack {

        void onSuccess(RennResponse response);

        void onFailed(String errorCode, String errorMessage);
    }
}
