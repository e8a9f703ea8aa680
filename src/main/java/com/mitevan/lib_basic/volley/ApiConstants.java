/*
 * Declares the base address constant for the request classes.
 */
package com.mitevan.lib_basic.volley;

public interface ApiConstants {
    String baseUrl = "https://api.service.example/";
}
