package com.mitevan.dailylearn.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;

import java.util.HashSet;

public class DateUtilsTest {

    @Test
    public void randomSetPicksDistinctIndexesInRangeAndAtMostTheRange() {
        HashSet<String> three = DateUtils.randomSet(0, 4, 3, new HashSet<String>());
        assertEquals(3, three.size());
        for (String s : three) {
            int i = Integer.parseInt(s);
            assertTrue(i >= 0 && i <= 4);
        }
        // two answers cannot give three picks
        assertEquals(2, DateUtils.randomSet(0, 1, 3, new HashSet<String>()).size());
    }

    @Test
    public void mergeJsonArraysKeepsThePageOrder() throws Exception {
        JSONArray merged = new JSONArray(DateUtils.mergeJsonArrays(new JSONArray("[{\"id\":1},{\"id\":2}]"),
                new JSONArray("[{\"id\":3}]")));
        assertEquals(3, merged.length());
        assertEquals(1, merged.getJSONObject(0).getInt("id"));
        assertEquals(3, merged.getJSONObject(2).getInt("id"));
    }
}
