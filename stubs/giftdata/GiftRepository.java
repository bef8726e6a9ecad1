// Stand-in for the maker's gift database (cross-promotion feed, not served here). Counters are
// kept in memory for the life of the process.
package giftdata;

import com.prisario.appwall.GiftEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores the per-slot show counters of the gifts.
 */
public class GiftRepository {
    private static final GiftRepository INSTANCE = new GiftRepository();
    private final Map<String, Integer> counts = new HashMap<>();

    private GiftRepository() {
    }

    public static GiftRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the gift's current value of the named counter.
     */
    public synchronized void update(GiftEntity gift, CountField field) {
        if (gift == null || field == null) {
            return;
        }
        counts.put(key(gift, field), readCount(gift, field));
    }

    public synchronized void updateAll(List gifts, CountField field) {
        if (gifts == null) {
            return;
        }
        for (Object gift : gifts) {
            update((GiftEntity) gift, field);
        }
    }

    /**
     * The stored value of the counter, 0 when none was stored.
     */
    public synchronized int getCount(GiftEntity gift, CountField field) {
        Integer count = counts.get(key(gift, field));
        return count == null ? 0 : count;
    }

    private static String key(GiftEntity gift, CountField field) {
        return field.getName() + ":" + gift.getPackageName();
    }

    private static int readCount(GiftEntity gift, CountField field) {
        switch (field.getName()) {
            case "interstitial":
                return gift.getInterstitialCount();
            case "rate":
                return gift.getRateCount();
            case "sidebar":
                return gift.getSidebarCount();
            default:
                return 0;
        }
    }
}
