/*
 * Checks that WebViewHandler records answers in its question map, which is keyed by list position
 * as a string and holds a String array per question. It also checks that ApiRequests turns the
 * time stored there into seconds.
 */
package com.mitevan.dailylearn.model;

import static org.junit.Assert.assertEquals;

import com.mitevan.dailylearn.network.ApiRequests;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewHandlerTest {

    @Test
    public void selectAnswerRecordsTheChoiceOfTheQuestionOnThePage() throws Exception {
        JSONArray list = new JSONArray()
                .put(new JSONObject().put("answer", "A").put("id", "11").put("cats", "1"))
                .put(new JSONObject().put("answer", "C").put("id", "12").put("cats", "2"));
        WebViewHandler handler = new WebViewHandler(RuntimeEnvironment.getApplication(), list);

        handler.selectAnswer("12", "1", "B", "1");

        // Key 1 is the second question in the list. Slot 1 holds the choice and slot 3 the
        // question id, while the first question keeps answer A from the list.
        String[] second = handler.getQuestions().get("1");
        assertEquals("1", second[0]);
        assertEquals("B", second[1]);
        assertEquals("12", second[3]);
        assertEquals("A", handler.getQuestions().get("0")[1]);
    }

    @Test
    public void theTimeOnAQuestionOutlivesAnAnswerAndIsSentInSeconds() throws Exception {
        WebViewHandler handler = new WebViewHandler(RuntimeEnvironment.getApplication(),
                new JSONArray().put(new JSONObject().put("answer", "A").put("id", "11").put("cats", "1")));
        handler.getQuestions().get("0")[2] = "7000"; // ms the pages so far spent on it

        handler.selectAnswer("11", "1", "B", "0");

        // 7000 ms in slot 2, kept through selectAnswer, gives a duration of 7.
        assertEquals("7", ApiRequests.buildExamSubmitParams("7", "0", handler.getQuestions(), "小测验", "").get("duration"));
    }
}
