// Stand-in for the maker's gift promotion dialog (cross-promotion feed, not served here). It shows
// the gift on the app's own gift page.
package giftui;

import android.app.Activity;

import com.prisario.adv.callback.AdCallback;
import com.prisario.appwall.GiftDisplayActivity;
import com.prisario.appwall.GiftEntity;

/**
 * Promotes one app before an action goes on.
 */
public final class GiftDialogs {

    private GiftDialogs() {
    }

    /**
     * Shows the gift page; the action (may be null) runs once the page closes or fails to show.
     */
    public static void show(Activity activity, GiftEntity gift, final Runnable action) {
        GiftDisplayActivity.show(activity, gift, null, new AdCallback() {
            @Override
            public void onAdShown() {
            }

            @Override
            public void onAdClosed() {
                if (action != null) {
                    action.run();
                }
            }

            @Override
            public void onAdFailed(String reason) {
                if (action != null) {
                    action.run();
                }
            }
        });
    }
}
