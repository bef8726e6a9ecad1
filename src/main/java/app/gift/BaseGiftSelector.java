/*
 * Shared base for the gift selectors: collectEligible gathers non-excluded gifts that pass
 * GiftValidator, with the gift at a preferred index placed first, and subclasses build select on
 * top of it.
 */
package app.gift;

import com.prisario.appwall.GiftEntity;

import giftcheck.GiftValidator;
import selector.GiftSelector;
import util.ListUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 所有礼品选择器的基类
 *
 * <p>每种用法对应一个子类，内部封装了筛选和轮询逻辑，
 * 对外只暴露一个 select(List) 接口。
 */
public abstract class BaseGiftSelector implements GiftSelector {

    /**
     * 收集候选礼品（公共逻辑）
     *
     * <ol>
     *   <li>优先：preferredSid 位置的礼品，未被排除且有效 → 加入结果
     *   <li>补充：按列表顺序，未被排除且有效 → 加入结果
     * </ol>
     *
     * @param list         礼品列表
     * @param preferredSid 优先礼品的位置
     * @param need         需要多少候选（负数时按 1000 处理）
     * @return 候选列表
     */
    protected List collectEligible(List list, int preferredSid, int need) {
        // A negative need means effectively unlimited, capped at 1000 gifts.
        if (need < 0) {
            need = 1000;
        }
        List result = new ArrayList();
        // 先尝试加入 preferredSid 那个礼品
        if (!ListUtil.isOutOfRange(list, preferredSid)) {
            GiftEntity preferred = (GiftEntity) list.get(preferredSid);
            if (!preferred.isExcluded() && GiftValidator.isValid(preferred)) {
                result.add(preferred);
                // The size check runs after each add, so a need of 0 still returns one gift when
                // any is eligible.
                if (result.size() >= need) {
                    return result;
                }
            }
        }
        // 按列表顺序补充剩余
        for (Iterator it = list.iterator(); it.hasNext(); ) {
            GiftEntity gift = (GiftEntity) it.next();
            // Gifts whose position equals preferredSid are skipped here; e.g. need 2 with a valid
            // head P yields P plus the first other eligible gift in list order.
            if (gift.getPosition() != preferredSid && !gift.isExcluded() && GiftValidator.isValid(gift)) {
                result.add(gift);
                if (result.size() >= need) {
                    break;
                }
            }
        }
        return result;
    }
}
