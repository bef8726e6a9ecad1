// Stand-in for the maker's gift (cross-promotion) service; its remote feed is not served here,
// so the store stays empty and the feed counts as disabled.
package giftwall;

import com.prisario.appwall.GiftEntity;

import giftdata.GiftKey;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the gifts of the feed and its settings.
 */
public class GiftManager {
    private static final GiftManager INSTANCE = new GiftManager();
    private final GiftStore store = new GiftStore();
    private final GiftSettings settings = new GiftSettings();

    private GiftManager() {
    }

    public static GiftManager getInstance() {
        return INSTANCE;
    }

    public GiftStore getStore() {
        return store;
    }

    public GiftSettings getSettings() {
        return settings;
    }

    /**
     * The gifts received from the feed, by key.
     */
    public static class GiftStore {
        private final Map<GiftKey, GiftEntity> gifts = new LinkedHashMap<>();

        /**
         * The gift of the key, or null when the feed has none.
         */
        public synchronized GiftEntity getGift(GiftKey key) {
            return gifts.get(key);
        }

        public synchronized void putGift(GiftKey key, GiftEntity gift) {
            gifts.put(key, gift);
        }

        /**
         * All gifts in feed order.
         */
        public synchronized List<GiftEntity> getGifts() {
            return new ArrayList<>(gifts.values());
        }
    }

    /**
     * Switches of the feed; it is enabled once a feed has been received.
     */
    public class GiftSettings {
        public boolean isEnabled() {
            return !store.getGifts().isEmpty();
        }
    }
}
