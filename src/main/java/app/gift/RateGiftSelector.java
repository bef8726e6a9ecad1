/*
 * Chooses the gift for the rate slot with the same count rotation as the interstitial selector,
 * gated by RequestBuilder.isAllowed(0, null), a non-zero rate frequency and ShowLimiter, with no
 * GiftManager settings check.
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

public class RateGiftSelector extends BaseGiftSelector {
    /**
     * When false, the chosen gift's rate count is not incremented.
     */
    private final boolean countImpressions;

    public RateGiftSelector(boolean countImpressions) {
        this.countImpressions = countImpressions;
    }

    @Override
    public GiftEntity select(List list) {
        if (!RequestBuilder.isAllowed(0, null)) {
            return null;
        }
        int frequency = GiftSlotConfig.getFrequency("rate");
        if (frequency == 0 || !ShowLimiter.canShow()) {
            return null;
        }
        final List buffered = collectEligible(list, GiftSlotConfig.getStartIndex("rate"), GiftSlotConfig.getMaxCount("rate"));
        if (buffered.isEmpty()) {
            return null;
        }
        GiftEntity selected = null;
        for (GiftEntity entity : (List<GiftEntity>) buffered) {
            // Example with frequency 2: candidates A (count 2) and B (count 1) give B, whose count
            // becomes 2 when counting; the next call finds none qualifying.
            if (entity.getRateCount() % (frequency + 1) < frequency) {
                selected = entity;
                if (countImpressions) {
                    selected.setRateCount(selected.getRateCount() + 1);
                    final GiftEntity gift = selected;
                    BackgroundExecutor.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            GiftRepository.getInstance().update(gift, new CountField("rate"));
                        }
                    });
                }
                break;
            }
        }
        // With no qualifier, every rate count resets to 0 and the first candidate is returned,
        // starting at 1 when counting; the whole list is saved in the background.
        if (selected == null) {
            for (GiftEntity gift : (List<GiftEntity>) buffered) {
                gift.setRateCount(0);
            }
            selected = (GiftEntity) buffered.get(0);
            if (countImpressions) {
                selected.setRateCount(1);
            }
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    GiftRepository.getInstance().updateAll(buffered, new CountField("rate"));
                }
            });
        }
        return selected;
    }
}
