package com.mitevan.dailylearn.network;

/**
 * Marks the classes that speak to the legacy API (DailyLearnApi, ApiRequests).
 */
public interface ApiInterface {
}
