/*
 * Chooses the gift for the interstitial slot, or null when the request gate, the gift settings,
 * the slot frequency or ShowLimiter forbid it. Candidates come from collectEligible; per-gift
 * interstitial counts rotate each gift through frequency showings then one skip, and counts are
 * saved on BackgroundExecutor.
 */
package app.gift;

import com.prisario.adv.request.RequestBuilder;
import com.prisario.appwall.GiftEntity;

import java.util.List;

import executor.BackgroundExecutor;
import giftcheck.ShowLimiter;
import giftconfig.GiftSlotConfig;
import giftdata.CountField;
import giftdata.GiftRepository;
import giftwall.GiftManager;

/**
 * 插屏广告位礼品选择器
 */
public class InterstitialGiftSelector extends BaseGiftSelector {
    /**
     * When false, the choice is made without raising the chosen gift's count.
     */
    private final boolean countImpressions;
    private final String placement;


    public InterstitialGiftSelector(boolean countImpressions, String str) {
        this.countImpressions = countImpressions;
        placement = str;
    }


    @Override
    public GiftEntity select(List list) {
        if (!RequestBuilder.isAllowed(2, placement)) {
            return null;
        }
        if (!GiftManager.getInstance().getSettings().isEnabled()) {
            return null;
        }
        int frequency = GiftSlotConfig.getFrequency("interstitial");
        // A frequency of 0 disables the slot.
        if (frequency == 0 || !ShowLimiter.canShow()) {
            return null;
        }
        final List buffered = collectEligible(list, GiftSlotConfig.getStartIndex("interstitial"), GiftSlotConfig.getMaxCount("interstitial"));
        if (buffered.isEmpty()) {
            return null;
        }
        GiftEntity selected = null;
        for (GiftEntity entity : (List<GiftEntity>) buffered) {
            // A gift qualifies while count % (frequency + 1) < frequency; with frequency 2, counts
            // 0 and 1 qualify and count 2 does not.
            if (entity.getInterstitialCount() % (frequency + 1) < frequency) {
                selected = entity;
                if (countImpressions) {
                    selected.setInterstitialCount(selected.getInterstitialCount() + 1);
                    final GiftEntity gift = selected;
                    BackgroundExecutor.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            GiftRepository.getInstance().update(gift, new CountField("interstitial"));
                        }
                    });
                }
                break;
            }
        }
        // No gift qualified: all counts reset to 0, the first candidate is chosen and, when
        // counting, starts at 1; the reset list is saved even when not counting.
        if (selected == null) {
            for (GiftEntity gift : (List<GiftEntity>) buffered) {
                gift.setInterstitialCount(0);
            }
            GiftEntity gift = (GiftEntity) buffered.get(0);
            if (countImpressions) {
                gift.setInterstitialCount(1);
            }
            selected = gift;
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    GiftRepository.getInstance().updateAll(buffered, new CountField("interstitial"));
                }
            });
        }
        return selected;
    }
}
