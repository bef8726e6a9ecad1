// Stand-in for the maker's gift check (cross-promotion feed, not served here).
package giftcheck;

import android.text.TextUtils;

import com.prisario.appwall.GiftEntity;

/**
 * A gift is worth promoting when it names a package that is not installed here.
 */
public final class GiftValidator {

    private GiftValidator() {
    }

    public static boolean isValid(GiftEntity gift) {
        return gift != null && !TextUtils.isEmpty(gift.getPackageName()) && !gift.isInstalled();
    }
}
