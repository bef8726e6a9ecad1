// Stand-in for the maker's gift-feed lookup key (cross-promotion feed, not served here).
package giftdata;

import android.text.TextUtils;

/**
 * Finds one gift: the feed group and the promoted package.
 */
public class GiftKey {
    private final String group;
    private final String packageName;

    public GiftKey(String group, String packageName) {
        this.group = group;
        this.packageName = packageName;
    }

    public String getGroup() {
        return group;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GiftKey)) {
            return false;
        }
        GiftKey other = (GiftKey) o;
        return TextUtils.equals(group, other.group) && TextUtils.equals(packageName, other.packageName);
    }

    @Override
    public int hashCode() {
        return (group == null ? 0 : group.hashCode()) * 31 + (packageName == null ? 0 : packageName.hashCode());
    }
}
