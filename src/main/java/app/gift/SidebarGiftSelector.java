/*
 * Chooses the gift for the sidebar slot with the per-gift count rotation, checking only that the
 * sidebar frequency is non-zero: no request gate, settings or ShowLimiter apply here.
 */
package app.gift;

import com.prisario.appwall.GiftEntity;

import java.util.List;

import executor.BackgroundExecutor;
import giftconfig.GiftSlotConfig;
import giftdata.CountField;
import giftdata.GiftRepository;

/**
 * 侧边栏广告位礼品选择器
 */
public class SidebarGiftSelector extends BaseGiftSelector {
    private boolean countImpressions;

    public SidebarGiftSelector(boolean countImpressions) {
        this.countImpressions = countImpressions;
    }

    @Override
    public GiftEntity select(List list) {
        int frequency = GiftSlotConfig.getFrequency("sidebar");
        // Frequency 0 turns the slot off and returns null before any candidates are collected.
        if (frequency == 0) {
            return null;
        }
        final List buffered = collectEligible(list, GiftSlotConfig.getStartIndex("sidebar"), GiftSlotConfig.getMaxCount("sidebar"));
        if (buffered.isEmpty()) {
            return null;
        }
        GiftEntity selected = null;

        for (GiftEntity entity : (List<GiftEntity>) buffered) {
            // Each gift is offered frequency times, then skipped once: with frequency 3, counts 0
            // to 2 qualify and 3 does not, since 3 % 4 = 3.
            if (entity.getSidebarCount() % (frequency + 1) < frequency) {
                selected = entity;
                if (countImpressions) {
                    selected.setSidebarCount(selected.getSidebarCount() + 1);
                    final GiftEntity gift = selected;
                    BackgroundExecutor.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            GiftRepository.getInstance().update(gift, new CountField("sidebar"));
                        }
                    });
                }
                break;
            }
        }
        // When every candidate has used its turns, counts reset to 0 and the first candidate wins;
        // the reset is saved in the background even when counting is off.
        if (selected == null) {
            for (GiftEntity gift : (List<GiftEntity>) buffered) {
                gift.setSidebarCount(0);
            }
            GiftEntity gift = (GiftEntity) buffered.get(0);
            if (countImpressions) {
                gift.setSidebarCount(1);
            }
            selected = gift;
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    GiftRepository.getInstance().updateAll(buffered, new CountField("sidebar"));
                }
            });
        }
        return selected;
    }
}
