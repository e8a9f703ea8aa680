/*
 * Holds a promotion reply: a response_code, what to show (display_type with its display_content)
 * and where a tap leads (target_type with its target_content), each pair read through getters
 * only.
 */
package com.mitevan.dailylearn.netdata;

/**
 * Promotion reply: display_type "image" or "text", target_type "url", "app" or "apk".
 */
public class PromoteResp {

    int response_code;
    String display_type;
    String display_content;
    String target_type;
    String target_content;

    public int getResponse_code() {
        return response_code;
    }

    public String getDisplay_type() {
        return display_type;
    }

    public String getDisplay_content() {
        return display_content;
    }

    public String getTarget_type() {
        return target_type;
    }

    public String getTarget_content() {
        return target_content;
    }
}
