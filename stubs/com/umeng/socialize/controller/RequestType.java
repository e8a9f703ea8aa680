// Stands in for the old Umeng social SDK's RequestType (not served).
package com.umeng.socialize.controller;

public enum RequestType {
    SOCIAL
}
