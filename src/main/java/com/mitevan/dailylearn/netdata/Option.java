/*
 * Holds a single option label, such as A, in a package-private field.
 */
package com.mitevan.dailylearn.netdata;

public class Option {

    /**
     * option : A
     */

    String option;
}
