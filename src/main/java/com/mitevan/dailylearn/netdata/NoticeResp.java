/*
 * Read-only reply that holds a status code and an ArrayList of notices, with no setters.
 */
package com.mitevan.dailylearn.netdata;

import java.util.ArrayList;

public class NoticeResp {

    int response_code;
    ArrayList<NoticeM> list;

    public int getResponse_code() {
        return response_code;
    }

    public ArrayList<NoticeM> getList() {
        return list;
    }
}
