// Stands in for the GeTui push SDK's Tag (not served).
package com.igexin.sdk;

public class Tag {

    private String name;

    public void setName(String name) {
        this.name = name;
    }
}
