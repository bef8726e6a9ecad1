/*
 * Returns, in list order, every gift whose position is at least the wall start index and that is
 * not excluded; validity, readiness and frequency are not checked.
 */
package app.gift;

import com.prisario.appwall.GiftEntity;

import giftconfig.GiftSlotConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用墙礼品选择器
 *
 * <p>返回允许被应用墙展示的礼品列表。
 */
public class WallGiftSelector extends BaseGiftSelector {

    @Override
    public List select(List list) {
        int minSid = GiftSlotConfig.getStartIndex("wall");
        List result = new ArrayList();
        for (GiftEntity gift : (List<GiftEntity>) list) {
            if (gift.getPosition() >= minSid && !gift.isExcluded()) {
                result.add(gift);
            }
        }
        return result;
    }
}
