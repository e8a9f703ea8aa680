package com.mitevan.dailylearn.netdata.discovery;

/**
 * A discovery category with the number of questions in it.
 */
public class DiscoveryCategoryM {

    int id;
    String name;
    int count;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
