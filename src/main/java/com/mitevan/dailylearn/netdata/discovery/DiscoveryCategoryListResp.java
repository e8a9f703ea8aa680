/*
 * Holds a response code and a list of DiscoveryCategoryM items, read only through getters with no
 * setters.
 */
package com.mitevan.dailylearn.netdata.discovery;

import java.util.ArrayList;

public class DiscoveryCategoryListResp {
    int response_code; //返回码
    ArrayList<DiscoveryCategoryM> category; //发现频道分类列表

    public int getResponse_code() {
        return response_code;
    }

    public ArrayList<DiscoveryCategoryM> getCategory() {
        return category;
    }
}
