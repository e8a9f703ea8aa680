// Stands in for the Renren SDK's RennResponse (not served).
package com.renn.rennsdk;

import org.json.JSONObject;

public class RennResponse {

    private JSONObject responseObject;

    public JSONObject getResponseObject() {
        return responseObject;
    }
}
