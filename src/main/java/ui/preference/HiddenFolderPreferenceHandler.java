/*
 * Forwards changes to the show-hidden-folders switch as a LibraryChangedEvent posted through
 * AudioController. The event carries the new on or off value, and parts of the app listening to
 * AudioController then react to the library change.
 */
package ui.preference;

import app.player.AudioController;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;
import com.mine.videoplayer.R;

import event.LibraryChangedEvent;

public class HiddenFolderPreferenceHandler extends BasePreferenceHandler implements PreferenceItemView.OnPreferenceChangedListener {

    public HiddenFolderPreferenceHandler(BaseActivity activity) {
        super(activity);
        PreferenceItemView hiddenFoldersItem = activity.findViewById(R.id.preference_show_hidden_folders);
        hiddenFoldersItem.setOnPreferenceChangedListener(this);
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView itemView, boolean on) {
        if (itemView.getId() == R.id.preference_show_hidden_folders) {
            // The new switch state travels inside the event, so listeners get the value without
            // reading settings again.
            AudioController.getInstance().postCustomEvent(new LibraryChangedEvent(on));
        }
    }
}
