package com.dalvevio.msegatey;

import android.text.Html;
import android.text.Spanned;

/**
 * Turns text holding HTML tags, such as the search's font tag, into styled text.
 */
public final class HighlightHelper {
    public static Spanned highlight(String html) {
        return Html.fromHtml(html);
    }
}
