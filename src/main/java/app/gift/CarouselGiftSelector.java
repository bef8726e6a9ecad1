/*
 * Picks the single gift for the carousel slot and rotates through eligible gifts across calls.
 * select keeps returning the current gift while it stays selectable and present unless keepCurrent
 * is set; otherwise it collects ready gifts with collectEligible and steps one past the current
 * gift, wrapping around. collectEligible tracks through pendingSkip a head gift that was not
 * ready, and once it becomes ready clears currentEntity so rotation restarts at that head. An
 * optional package keyword filters the candidates.
 */
package app.gift;

import com.prisario.appwall.GiftEntity;

import giftcheck.GiftValidator;
import giftconfig.GiftSlotConfig;
import util.ListUtil;
import util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 轮播位礼品选择器
 *
 * <p>首位取指定位置的礼品，其余礼品按列表顺序轮换。
 */
public class CarouselGiftSelector extends BaseGiftSelector {
    /**
     * The last pick; shared between select and collectEligible, which may reset it to null.
     */
    private GiftEntity currentEntity;
    /**
     * When true, select skips the early return and advances on every call.
     */
    private boolean keepCurrent;
    // 首位礼品未就绪时置位，等其就绪后清除当前礼品，重新从头轮换
    private boolean pendingSkip;

    public static class SelectResult {
        GiftEntity gift;
        boolean changed;

        public SelectResult(GiftEntity gift, boolean changed) {
            this.gift = gift;
            this.changed = changed;
        }

        public GiftEntity getGift() {
            return gift;
        }

        public boolean getChanged() {
            return changed;
        }
    }

    private final String keyword;
    /**
     * When true, GiftValidator is not consulted; exclusion still applies.
     */
    private final boolean ignoreValidity;

    public CarouselGiftSelector(String keyword, boolean ignoreValidity) {
        this.keyword = keyword;
        this.ignoreValidity = ignoreValidity;
    }

    private boolean isSelectable(GiftEntity entity) {
        return !entity.isExcluded() && (ignoreValidity || GiftValidator.isValid(entity));
    }

    @Override
    protected List collectEligible(List list, int preferredSid, int need) {
        // With a keyword, need is raised to 1000 so up to that many candidates are gathered before
        // the keyword filter runs.
        if (keyword != null || need < 0) {
            need = 1000;
        }
        List result = new ArrayList();
        // 首位：指定位置的礼品，已就绪才加入；未就绪则记下
        if (!ListUtil.isOutOfRange(list, preferredSid)) {
            GiftEntity gift = (GiftEntity) list.get(preferredSid);
            if (isSelectable(gift)) {
                if (gift.isReady()) {
                    result.add(gift);
                    if (pendingSkip) {
                        pendingSkip = false;
                        // 重置当前礼品，下一轮从头按顺序轮换
                        currentEntity = null;
                    }
                } else {
                    // The head is selectable but not ready: it is left out this round and
                    // remembered so its later readiness restarts the rotation.
                    pendingSkip = true;
                }
            }
        }
        // 其余：按列表顺序轮询
        for (Iterator it = list.iterator(); it.hasNext(); ) {
            GiftEntity gift = (GiftEntity) it.next();
            // Unlike the base class, non-head gifts must also be ready.
            if (gift.getPosition() != preferredSid && isSelectable(gift) && gift.isReady()) {
                result.add(gift);
                if (result.size() >= need) {
                    return result;
                }
            }
        }
        if (keyword != null && !result.isEmpty()) {
            // KeywordMatcher.accept is true for gifts whose package does not match the pattern,
            // and result is passed with it to ListUtil.removeIf.
            ListUtil.removeIf(result, new KeywordMatcher(keyword));
        }
        return result;
    }

    @Override
    public SelectResult select(List list) {
        // list.contains checks that the current gift is still offered; if not, a new pick is made
        // even without keepCurrent.
        if (!keepCurrent && currentEntity != null && isSelectable(currentEntity) && list.contains(currentEntity)) {
            // 当前礼品可播时锁定，再次调用不会换下一个。
            return new SelectResult(currentEntity, false);
        }
        GiftEntity next = null;
        // 若在使用该播位
        if (GiftSlotConfig.getFrequency("carousel") != 0) {
            List buffered = collectEligible(list, GiftSlotConfig.getStartIndex("carousel"), GiftSlotConfig.getMaxCount("carousel"));
            if (!buffered.isEmpty()) {
                int current = 0;
                if (currentEntity != null) {
                    // Example: buffered [A, B, C] with current B gives (1 + 1) % 3 = 2, so C; a
                    // current absent from buffered gives index -1, so (-1 + 1) % 3 = 0 and A.
                    current = (buffered.indexOf(currentEntity) + 1) % buffered.size();
                }
                next = (GiftEntity) buffered.get(current);
            }
        }

        // changed compares the new pick with the old one through StringUtil.isEqual; a disabled
        // slot or empty buffer sets currentEntity to null.
        boolean changed = !StringUtil.isEqual(next, currentEntity);
        currentEntity = next;

        return new SelectResult(currentEntity, changed);
    }

    public GiftEntity getCurrentEntity() {
        return currentEntity;
    }

    public void setKeepCurrent(boolean keepCurrent) {
        this.keepCurrent = keepCurrent;
    }

    private static class KeywordMatcher implements ListUtil.Filter {
        // 0: equals
        // 1: starts with
        // 2: ends with
        // 3: contains
        private final int mode;
        private final String keyword;

        public KeywordMatcher(String keyword) {
            // A leading % means a suffix match and a trailing % a prefix match; e.g. "%abc%"
            // becomes mode 3 with keyword "abc".
            boolean isStart = keyword.startsWith("%");
            boolean isEnd = keyword.endsWith("%");
            if (isStart && isEnd) {
                mode = 3;
                keyword = keyword.substring(1, keyword.length() - 1);
            } else if (isStart) {
                mode = 2;
                keyword = keyword.substring(1);
            } else if (isEnd) {
                mode = 1;
                keyword = keyword.substring(0, keyword.length() - 1);
            } else {
                mode = 0;
            }
            this.keyword = keyword;
        }

        @Override
        public boolean accept(Object obj) {
            return matches((GiftEntity) obj);
        }

        public boolean matches(GiftEntity entity) {
            final String pkg = entity.getPackageName();
            // A gift with no package name always makes matches return true.
            if (pkg == null) {
                return true;
            }
            switch (mode) {
                case 0:
                    return !pkg.equals(keyword);
                case 1:
                    return !pkg.startsWith(keyword);
                case 2:
                    return !pkg.endsWith(keyword);
                case 3:
                    return !pkg.contains(keyword);
                default:
                    return true;
            }
        }
    }
}
