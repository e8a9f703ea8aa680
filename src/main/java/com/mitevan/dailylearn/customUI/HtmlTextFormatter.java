package com.mitevan.dailylearn.customUI;

import android.text.Html;
import android.widget.TextView;

/**
 * Shows HTML text in a TextView.
 */
public class HtmlTextFormatter {

    public static void setText(String html, TextView textView) {
        textView.setText(Html.fromHtml(html == null ? "" : html));
    }
}
