/*
 * Shows a checklist of four library groupings so the user can switch shuffle on or off for each
 * one. Each row's ShuffleItem starts from the state stored in AppSettings, and a tap on a row
 * flips that item's flag in memory. Only the OK button writes the flags back, and then only the
 * ones that differ from what is stored. The row list is kept in ArgumentStore across
 * instance-state saves so that unsaved ticks survive when the dialog is recreated. If anything
 * changed, the host activity receives a ShuffleChangedEvent.
 */
package app.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.player.common.AppSettings;
import app.theme.ThemeManager;
import util.ArgumentStore;
import util.DensityUtil;
import util.ScreenUtils;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseDialog;
import com.mine.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

public class ShuffleSettingDialog extends BaseDialog implements View.OnClickListener {

    public static ShuffleSettingDialog newInstance() {
        return new ShuffleSettingDialog();
    }

    private ShuffleItemAdapter adapter;

    @Override
    protected int getDialogMaxHeight(Configuration newConfig) {
        if (ScreenUtils.isTablet(activity)) {
            return super.getDialogMaxHeight(newConfig);
        }
        int height = DensityUtil.dp2px(activity, 68 * 6);
        height += DensityUtil.sp2px(activity, 20);
        height += 20;
        // limit the dialog to two thirds of the screen height
        int maxHeight = ScreenUtils.getScreenHeight(activity) * 2 / 3;
        return height > maxHeight ? maxHeight : super.getDialogMaxHeight(newConfig);
    }

    @Override
    public void onClick(View v) {
        // OK is the only button wired here, because cancel is hidden in onCreateView. Settings are
        // saved right after dismiss, so a change takes effect only through this button.
        if (v.getId() == R.id.dialog_button_ok) {
            dismiss();
            saveSettings();
        }
    }

    /**
     * Writes back only the rows whose flag differs from the stored value, and counts every checked
     * row, changed or not. For example, if albums and folders stay checked and artists is newly
     * unchecked, only artists is written, the count is 2, and shuffleAny stays true. If no row
     * changed, neither shuffleAny nor the event is touched.
     */
    private void saveSettings() {
        boolean changed = false;
        int shuffleAnyCount = 0;
        for (ShuffleItem item : (List<ShuffleItem>) adapter.items) {
            if (item.checked != AppSettings.getInstance().isShuffleEnabled(item.type)) {
                changed = true;
                AppSettings.getInstance().setShuffleEnabled(item.type, item.checked);
            }
            if (item.checked) {
                shuffleAnyCount++;
            }
        }
        if (changed) {
            // The host activity must be a BaseActivity, because the event is delivered by casting
            // it.
            AppSettings.getInstance().setShuffleAny(shuffleAnyCount > 0);
            ShuffleChangedEvent event = new ShuffleChangedEvent();
            ((BaseActivity) activity).onCustomEvent(event);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so its root layout params are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.dialog_shuffle_setting, null);
        RecyclerView recyclerView = view.findViewById(R.id.shuffle_setting_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // The adapter keeps the same list that loadItems returns. Holder clicks mutate the items
        // in that list, which is the state saveSettings and onSaveInstanceState read.
        adapter = new ShuffleItemAdapter(inflater, loadItems(savedInstanceState));
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setVisibility(View.GONE);
        return view;
    }

    /**
     * A saved list is reused only when there is saved state and the stored list is non-empty. In
     * every other case, including a fresh open, four new items are built, each reading its current
     * flag from AppSettings. The ints passed as types are used as the keys for the shuffle
     * settings.
     */
    private List loadItems(Bundle savedInstanceState) {
        List items = savedInstanceState != null ?
                (List) ArgumentStore.get("DialogShuffleSettingItems", true) : null;
        if (items != null && !items.isEmpty()) {
            return items;
        }
        items = new ArrayList(6);
        items.add(new ShuffleItem(R.string.albums, -5));
        items.add(new ShuffleItem(R.string.artists, -4));
        items.add(new ShuffleItem(R.string.genres, -8));
        items.add(new ShuffleItem(R.string.folders, -6));
        return items;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key that loadItems reads, so the in-memory checked flags, not the stored
        // settings, are restored after recreation.
        ArgumentStore.put("DialogShuffleSettingItems", adapter.items);
    }

    /**
     * One row of the checklist. checked starts as the stored setting and then tracks the user's
     * taps until saveSettings compares it with AppSettings again.
     */
    private static class ShuffleItem {
        int titleRes;
        int type;
        boolean checked;

        public ShuffleItem(int titleRes, int type) {
            this.titleRes = titleRes;
            this.type = type;
            this.checked = AppSettings.getInstance().isShuffleEnabled(type);
        }
    }

    private class ShuffleItemAdapter extends RecyclerView.Adapter {
        LayoutInflater inflater;
        List items;

        ShuffleItemAdapter(LayoutInflater inflater, List items) {
            this.items = items;
            this.inflater = inflater;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((ShuffleItemHolder) holder, position);
        }

        @NonNull
        @Override
        public ShuffleItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ShuffleItemHolder(inflater.inflate(R.layout.dialog_shuffle_setting_item, parent, false));
        }

        /**
         * The theme is applied to each row view before binding, so recycled rows are re-themed
         * too.
         */
        public void bindItem(ShuffleItemHolder holder, int position) {
            ThemeManager.getInstance().applyTheme(holder.itemView, ShuffleSettingDialog.this);
            holder.bind((ShuffleItem) items.get(position));
        }
    }

    /**
     * Holds the item it was last bound to, so a click changes the item currently shown in this
     * row.
     */
    private class ShuffleItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ShuffleItem item;
        ImageView imageView;
        TextView textView;

        ShuffleItemHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.shuffle_setting_item_image);
            textView = view.findViewById(R.id.shuffle_setting_item_text);
            view.setOnClickListener(this);
        }

        void bind(ShuffleItem item) {
            this.item = item;
            textView.setText(item.titleRes);
            imageView.setSelected(item.checked);
        }

        @Override
        public void onClick(View v) {
            // The new state comes from the image's selected state, which bind set from
            // item.checked. The view and the model are kept in step by writing both.
            boolean checked = !imageView.isSelected();
            imageView.setSelected(checked);
            item.checked = checked;
        }
    }

    /**
     * Carries no data. Receivers are expected to re-read the shuffle settings from AppSettings.
     */
    public static class ShuffleChangedEvent {
    }
}
