/*
 * Names two node kinds, DICT and STRING, with no further data.
 */
package com.mitevan.dailylearn.node;

public enum NodeType {
    DICT, STRING
}
