/*
 * Handles two playlist rows: the track limit, edited in TrackLimitDialog, and the position where
 * added music goes, picked from a two-item option dialog. The track-limit tip is refreshed
 * whenever a TrackLimitChangedEvent arrives. The constructor builds one itself to fill the tip at
 * first. The add-position tip is updated straight after a choice is saved.
 */
package ui.preference;

import android.view.View;
import android.widget.AdapterView;

import fragment.TrackLimitDialog;
import app.player.common.AppSettings;
import app.player.common.DialogBuilderFactory;

import playlist.TrackLimitUtil;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;
import com.mine.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

import dialog.DialogUtil;
import dialog.OptionDialogs;

public class PlaylistPreferenceHandler extends BasePreferenceHandler implements View.OnClickListener {
    private PreferenceItemView trackLimitItem;
    private PreferenceItemView addPositionItem;

    public PlaylistPreferenceHandler(BaseActivity activity) {
        super(activity);
        addPositionItem = activity.findViewById(R.id.preference_playlist_add_position);
        addPositionItem.setOnClickListener(this);
        // Must come after addPositionItem is assigned, since it writes that row's tip.
        updateAddPositionTips();
        trackLimitItem = activity.findViewById(R.id.preference_playlist_track_limit);
        trackLimitItem.setOnClickListener(this);
        // Sends a fresh TrackLimitChangedEvent through onEvent to fill the track-limit tip,
        // reusing the same path that later changes take.
        onEvent(new TrackLimitUtil.TrackLimitChangedEvent());
    }

    @Override
    public void onEvent(Object eventData) {
        super.onEvent(eventData);
        if (eventData instanceof TrackLimitUtil.TrackLimitChangedEvent) {
            // The tip text comes from TrackLimitUtil, so this handler holds no copy of the limit.
            trackLimitItem.setTips(TrackLimitUtil.getTrackLimitTips(activity));
        }
    }

    private void updateAddPositionTips() {
        int position = AppSettings.getInstance().getAddMusicPosition();
        // Only values 0 and 1 set a tip; any other stored value leaves the previous tip in place.
        switch (position) {
            case 0:
                addPositionItem.setTips(R.string.add_music_position_top);
                break;
            case 1:
                addPositionItem.setTips(R.string.add_music_position_end);
                break;
        }
    }

    private void showAddPositionDialog() {
        // The items are listed top first, then end, so the tapped position matches the stored
        // values 0 and 1 used above.
        List<String> items = new ArrayList<>(2);
        items.add(activity.getString(R.string.add_music_position_top));
        items.add(activity.getString(R.string.add_music_position_end));
        OptionDialogs.OptionDialogBuilder builder = DialogBuilderFactory.createOptionBuilder(activity);
        builder.items = items;
        builder.checkedIndex = AppSettings.getInstance().getAddMusicPosition();
        builder.itemListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes the dialog before saving the choice and refreshing the tip.
                DialogUtil.dismiss();
                AppSettings.getInstance().setAddMusicPosition(position);
                updateAddPositionTips();
            }
        };
        OptionDialogs.show(activity, builder);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_playlist_track_limit) {
            TrackLimitDialog.newInstance().show(activity.getSupportFragmentManager(), null);
        } else if (v.getId() == R.id.preference_playlist_add_position) {
            showAddPositionDialog();
        }
    }
}
