/*
 * Manages the preference_show_desk_lrc row. Each onStart requests permission 20, and a grant turns
 * on the FloatWindowManager window. Each onResume asks the row to refresh its own state, so it
 * reflects any change made while the screen was away.
 */
package ui.preference;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceRennoVioItemView;
import com.mine.videoplayer.R;

import floatwindow.FloatWindowManager;
import permission.PermissionCallback;
import permission.PermissionUtil;

public class RennoVioPreferenceHandler extends BasePreferenceHandler {
    private PreferenceRennoVioItemView rennoVioItem;

    public RennoVioPreferenceHandler(BaseActivity activity) {
        super(activity);
        rennoVioItem = activity.findViewById(R.id.preference_show_desk_lrc);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The request runs on every start. Only a success acts, setting the window shown; a
        // failure changes nothing here.
        PermissionUtil.requestPermission(activity, 20, new PermissionCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    FloatWindowManager.getInstance().setShown(true);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume so the row catches permission or window changes made outside this
        // screen.
        rennoVioItem.refreshState();
    }
}
