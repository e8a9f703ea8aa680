/*
 * Holds a response code and a list of HotPoliticM items; both fields are read only through
 * getters.
 */
package com.mitevan.dailylearn.netdata.hotpolitic;

import java.util.ArrayList;

public class HotPoliticResp {
    int response_code; //返回码
    ArrayList<HotPoliticM> list; //热点信息列表

    public int getResponse_code() {
        return response_code;
    }

    public ArrayList<HotPoliticM> getList() {
        return list;
    }
}
