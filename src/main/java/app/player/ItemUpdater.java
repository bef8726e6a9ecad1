package app.player;

import com.prisario.mediaplayer.entity.MediaItem;

import mode.PlayMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * The play queue of a player: the items, the index of the current one and the PlayMode that
 * decides what comes next. Every edit returns an UpdateResult saying whether anything changed,
 * whether the current item is now another one and whether the list itself changed. Items are
 * matched with MediaItemComparator.isSame.
 */
public class ItemUpdater {
    private static final int HISTORY_LIMIT = 100;

    private final List<MediaItem> items = new ArrayList<>();
    /** Items played before the current one in shuffle mode, newest last. */
    private final LinkedList<MediaItem> shuffleHistory = new LinkedList<>();
    /** Items played in the current shuffle round; a new round starts once every item was played. */
    private final List<MediaItem> shuffleRound = new ArrayList<>();
    private final Random random = new Random();
    private PlayMode mode;
    private int index = -1;

    public ItemUpdater(PlayMode mode) {
        this.mode = mode;
    }

    public synchronized PlayMode getMode() {
        return mode;
    }

    public synchronized void setMode(PlayMode mode) {
        if (mode != null) {
            this.mode = mode;
            shuffleHistory.clear();
            shuffleRound.clear();
        }
    }

    /** The live list; callers that edit it must go through the queue methods instead. */
    public synchronized List<MediaItem> getItems() {
        return items;
    }

    public synchronized MediaItem getCurrentItem() {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public synchronized int getIndex() {
        return index;
    }

    public synchronized int size() {
        return items.size();
    }

    /** True when the current item is the last one of the list (or the list is empty). */
    public synchronized boolean isAtEnd() {
        return index >= items.size() - 1;
    }

    private UpdateResult finish(MediaItem before, boolean listChanged) {
        MediaItem after = getCurrentItem();
        boolean itemChanged = before != after && !MediaItemComparator.isSame(before, after);
        return new UpdateResult(itemChanged || listChanged, itemChanged, listChanged);
    }

    private UpdateResult moveTo(int newIndex) {
        MediaItem before = getCurrentItem();
        if (mode.isShuffle() && before != null && newIndex != index) {
            shuffleHistory.add(before);
            if (shuffleHistory.size() > HISTORY_LIMIT) {
                shuffleHistory.removeFirst();
            }
        }
        index = newIndex;
        MediaItem after = getCurrentItem();
        boolean itemChanged = before != after && !MediaItemComparator.isSame(before, after);
        return new UpdateResult(true, itemChanged, false);
    }

    private int randomOtherIndex() {
        if (items.size() <= 1) {
            return Math.max(index, 0);
        }
        int next = random.nextInt(items.size() - 1);
        return next >= index ? next + 1 : next;
    }

    /**
     * The next item in shuffle mode: a random one of those not yet played in this round, so that
     * every item plays once before any plays again. When all were played a new round begins.
     */
    private int nextShuffleIndex() {
        MediaItem current = getCurrentItem();
        if (current != null && indexOf(shuffleRound, current) < 0) {
            shuffleRound.add(current);
        }
        List<Integer> left = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (i != index && indexOf(shuffleRound, items.get(i)) < 0) {
                left.add(i);
            }
        }
        if (left.isEmpty()) {
            shuffleRound.clear();
            if (current != null) {
                shuffleRound.add(current);
            }
            return randomOtherIndex();
        }
        return left.get(random.nextInt(left.size()));
    }

    /**
     * Steps to the next item. With force the step follows the play mode, as after a completed
     * item: repeat-one stays on the item and the in-order and play-once modes stop at the end
     * (nothing changes). Without force, as for the next button, the list wraps around and only
     * shuffle jumps, to an item not yet played in its round. Staying on the same item still
     * reports a change, so the item plays again.
     */
    public synchronized UpdateResult next(boolean force) {
        if (items.isEmpty()) {
            return UpdateResult.of(false, false);
        }
        if (index < 0 || index >= items.size()) {
            return moveTo(0);
        }
        if (mode.isShuffle()) {
            return moveTo(nextShuffleIndex());
        }
        if (force) {
            if (mode.isSingleRepeat()) {
                return moveTo(index);
            }
            if (mode.isListLoop()) {
                return moveTo((index + 1) % items.size());
            }
            if (isAtEnd()) {
                return UpdateResult.of(false, false);
            }
            return moveTo(index + 1);
        }
        return moveTo((index + 1) % items.size());
    }

    /**
     * Steps back, wrapping to the last item. In shuffle mode it returns to the item played before,
     * or picks one at random when there is no history.
     */
    public synchronized UpdateResult previous() {
        if (items.isEmpty()) {
            return UpdateResult.of(false, false);
        }
        if (mode.isShuffle()) {
            while (!shuffleHistory.isEmpty()) {
                MediaItem last = shuffleHistory.removeLast();
                int position = indexOf(items, last);
                if (position >= 0) {
                    MediaItem before = getCurrentItem();
                    index = position;
                    return finishMove(before);
                }
            }
            return moveTo(randomOtherIndex());
        }
        if (index <= 0 || index >= items.size()) {
            return moveTo(items.size() - 1);
        }
        return moveTo(index - 1);
    }

    private UpdateResult finishMove(MediaItem before) {
        MediaItem after = getCurrentItem();
        boolean itemChanged = before != after && !MediaItemComparator.isSame(before, after);
        return new UpdateResult(true, itemChanged, false);
    }

    /** Makes the item at the position current; positions outside the list change nothing. */
    public synchronized UpdateResult playAt(int position) {
        if (position < 0 || position >= items.size()) {
            return UpdateResult.of(false, false);
        }
        return moveTo(position);
    }

    /**
     * Replaces the list with a copy of the given one and makes the item at position current. The
     * current item counts as changed even when it is the one that was current, so the player
     * starts it again (after leaving the player, the same video opens anew).
     */
    public synchronized UpdateResult setList(List list, int position) {
        MediaItem before = getCurrentItem();
        boolean listChanged = !sameItems(items, list);
        items.clear();
        if (list != null) {
            for (Object item : list) {
                if (item != null) {
                    items.add((MediaItem) item);
                }
            }
        }
        shuffleHistory.clear();
        shuffleRound.clear();
        index = items.isEmpty() ? -1 : Math.max(0, Math.min(position, items.size() - 1));
        return UpdateResult.of(before != null || getCurrentItem() != null, listChanged);
    }

    private static boolean sameItems(List<MediaItem> current, List other) {
        if (other == null) {
            return current.isEmpty();
        }
        if (current.size() != other.size()) {
            return false;
        }
        for (int i = 0; i < current.size(); i++) {
            if (!MediaItemComparator.isSame(current.get(i), (MediaItem) other.get(i))) {
                return false;
            }
        }
        return true;
    }

    static int indexOf(List<MediaItem> list, MediaItem item) {
        for (int i = 0; i < list.size(); i++) {
            if (MediaItemComparator.isSame(list.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes the item at the position. When it was the current item, the item that moves into
     * its place becomes current (the first one when it was the last).
     */
    public synchronized UpdateResult remove(int position) {
        if (position < 0 || position >= items.size()) {
            return UpdateResult.of(false, false);
        }
        MediaItem before = getCurrentItem();
        removeAt(position);
        return finish(before, true);
    }

    private void removeAt(int position) {
        items.remove(position);
        if (position < index) {
            index--;
        } else if (position == index && index >= items.size()) {
            index = items.isEmpty() ? -1 : 0;
        }
        if (items.isEmpty()) {
            index = -1;
        }
    }

    public synchronized UpdateResult remove(MediaItem item) {
        int position = indexOf(items, item);
        return position < 0 ? UpdateResult.of(false, false) : remove(position);
    }

    /** Removes every queued item that matches an item of the list; a null list changes nothing. */
    public synchronized UpdateResult removeAll(List list) {
        if (list == null || list.isEmpty()) {
            return UpdateResult.of(false, false);
        }
        MediaItem before = getCurrentItem();
        boolean removed = false;
        for (int i = items.size() - 1; i >= 0; i--) {
            if (contains(list, items.get(i))) {
                removeAt(i);
                removed = true;
            }
        }
        return removed ? finish(before, true) : UpdateResult.of(false, false);
    }

    private static boolean contains(Collection list, MediaItem item) {
        for (Object candidate : list) {
            if (candidate instanceof MediaItem && MediaItemComparator.isSame((MediaItem) candidate, item)) {
                return true;
            }
        }
        return false;
    }

    /** Removes the items the filter matches. */
    public synchronized UpdateResult filterByFolder(ItemFilter filter) {
        MediaItem before = getCurrentItem();
        boolean removed = false;
        for (int i = items.size() - 1; i >= 0; i--) {
            if (filter.matches(items.get(i), i)) {
                removeAt(i);
                removed = true;
            }
        }
        return removed ? finish(before, true) : UpdateResult.of(false, false);
    }

    /**
     * Appends the item. With makeCurrent the appended item becomes current; an empty queue always
     * makes it current.
     */
    public synchronized UpdateResult addItem(MediaItem item, boolean makeCurrent) {
        List<MediaItem> one = new ArrayList<>(1);
        one.add(item);
        return addItems(one, makeCurrent);
    }

    public synchronized UpdateResult addItems(List list, boolean makeCurrent) {
        if (list == null || list.isEmpty()) {
            return UpdateResult.of(false, false);
        }
        MediaItem before = getCurrentItem();
        int first = items.size();
        for (Object item : list) {
            items.add((MediaItem) item);
        }
        if (makeCurrent || index < 0) {
            index = first;
        }
        return finish(before, true);
    }

    /** Inserts the item after the current one; makeCurrent (or an empty queue) moves to it. */
    public synchronized UpdateResult addNext(MediaItem item, boolean makeCurrent) {
        List<MediaItem> one = new ArrayList<>(1);
        one.add(item);
        return addAllNext(one, makeCurrent);
    }

    public synchronized UpdateResult addAllNext(List list, boolean makeCurrent) {
        if (list == null || list.isEmpty()) {
            return UpdateResult.of(false, false);
        }
        MediaItem before = getCurrentItem();
        int insertAt = index < 0 ? items.size() : index + 1;
        List<MediaItem> toAdd = new ArrayList<>();
        for (Object item : list) {
            toAdd.add((MediaItem) item);
        }
        items.addAll(insertAt, toAdd);
        if (makeCurrent || index < 0) {
            index = insertAt;
        }
        return finish(before, true);
    }

    public synchronized UpdateResult clear() {
        if (items.isEmpty()) {
            return UpdateResult.of(false, false);
        }
        MediaItem before = getCurrentItem();
        items.clear();
        shuffleHistory.clear();
        shuffleRound.clear();
        index = -1;
        return finish(before, true);
    }

    /** Moves an item; the current item stays current at its new position. */
    public synchronized UpdateResult move(int from, int to) {
        if (from < 0 || from >= items.size() || to < 0 || to >= items.size() || from == to) {
            return UpdateResult.of(false, false);
        }
        MediaItem current = getCurrentItem();
        items.add(to, items.remove(from));
        if (current != null) {
            index = items.indexOf(current);
        }
        return new UpdateResult(true, false, true);
    }

    /**
     * Lets the callback copy fields of source into every queued item that matches it. The list
     * counts as changed when any item matched, the current item when it was one of them.
     */
    public synchronized UpdateResult updateItem(MediaItem source, UpdateCallback callback) {
        if (source == null) {
            return UpdateResult.of(false, false);
        }
        boolean any = false;
        boolean current = false;
        MediaItem currentItem = getCurrentItem();
        for (MediaItem item : items) {
            if (MediaItemComparator.isSame(item, source)) {
                callback.update(item, source);
                any = true;
                if (item == currentItem) {
                    current = true;
                }
            }
        }
        return new UpdateResult(any, current, any);
    }

    public synchronized UpdateResult updateItems(List list, UpdateCallback callback) {
        if (list == null) {
            return UpdateResult.of(false, false);
        }
        boolean any = false;
        boolean current = false;
        for (Object source : list) {
            UpdateResult result = updateItem((MediaItem) source, callback);
            any |= result.isListChanged();
            current |= result.isItemChanged();
        }
        return new UpdateResult(any, current, any);
    }

    /**
     * Outcome of a queue operation: whether it changed anything, whether another item (or the
     * current item's data) is now current, and whether the list changed.
     */
    public static class UpdateResult {
        private final boolean changed;
        private final boolean itemChanged;
        private final boolean listChanged;

        UpdateResult(boolean changed, boolean itemChanged, boolean listChanged) {
            this.changed = changed;
            this.itemChanged = itemChanged;
            this.listChanged = listChanged;
        }

        public static UpdateResult of(boolean itemChanged, boolean listChanged) {
            return new UpdateResult(itemChanged || listChanged, itemChanged, listChanged);
        }

        public boolean isChanged() {
            return changed;
        }

        public boolean isItemChanged() {
            return itemChanged;
        }

        public boolean isListChanged() {
            return listChanged;
        }

        @Override
        public String toString() {
            return "UpdateResult{changed=" + changed + ", itemChanged=" + itemChanged + ", listChanged="
                    + listChanged + "}";
        }
    }

    /** Copies what changed from source into a queued item that matches it. */
    public interface UpdateCallback<T> {
        void update(T queued, T source);
    }

    /** Selects queue items by item and position. */
    public interface ItemFilter<T> {
        boolean matches(T item, int position);
    }
}
