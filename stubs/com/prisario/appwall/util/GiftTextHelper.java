// Stand-in for the maker's app-wall text helper (not served here).
package com.prisario.appwall.util;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;

/**
 * Formats the description of a promoted app.
 */
public final class GiftTextHelper {

    private GiftTextHelper() {
    }

    /**
     * Feed descriptions may carry simple HTML (line breaks, bold); it is rendered, and an empty
     * description gives "".
     */
    public static CharSequence formatDetails(Context context, String details) {
        if (TextUtils.isEmpty(details)) {
            return "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(details, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(details);
    }
}
