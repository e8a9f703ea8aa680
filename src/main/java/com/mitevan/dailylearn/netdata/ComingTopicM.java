package com.mitevan.dailylearn.netdata;

/**
 * An entry of coming_topics in the global settings; no caller reads its fields.
 */
public class ComingTopicM {
}
