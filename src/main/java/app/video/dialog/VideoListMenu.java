/*
 * Overflow menu for a list screen whose behavior depends on viewMode. Mode 0 offers the view-as
 * entry, opens VideoEditActivity for selection and sorts with VideoSortMenuDialog; any other mode
 * opens ActivityEdit and sorts with MediaSetSortMenu. Both paths work on a MediaSet with id -14,
 * and selection is refused with a toast when itemCount is 0 or less.
 */
package app.video.dialog;

import android.content.Intent;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.base.BaseActivity;
import app.popup.MenuItem2;
import app.player.common.RequestCodes;
import util.ToastUtil;
import com.prisario.music.activity.video.SecuritySettingActivity;
import com.prisario.music.activity.video.VideoEditActivity;
import app.ui.menu.MediaSetSortMenu;
import com.mine.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

public class VideoListMenu extends VideoListPopup {
    /**
     * The screen's video count, checked before entering selection.
     */
    private int itemCount;
    private int viewMode;

    public VideoListMenu(BaseActivity activity, int videoSize, int viewMode) {
        super(activity, false);
        this.itemCount = videoSize;
        // Set before setupMenu so that any override it reaches, such as buildItems reading
        // viewMode, sees the value.
        this.viewMode = viewMode;
        setupMenu();
    }

    @Override
    protected List buildItems() {
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.create(R.string.main_menu_select));
        items.add(MenuItem2.createSubMenu(R.string.sort_by));
        if (viewMode == 0)
            items.add(MenuItem2.createSubMenu(R.string.view_as));
        items.add(MenuItem2.create(R.string.security_settings));
        return items;
    }

    @Override
    protected void onMenuItemClick(MenuItem2 item) {
        popupWindow.dismiss();
        switch (item.getTitleId()) {
            case R.string.main_menu_select:
                if (itemCount > 0) {
                    if (viewMode == 0) {
                        VideoEditActivity.launch(activity, new MediaSet(-14));
                    } else {
                        Intent intent = new Intent(activity, ActivityEdit.class);
                        // ActivityEdit receives the set under the extra key "set".
                        intent.putExtra("set", new MediaSet(-14));
                        ((BaseActivity) activity).startActivity(intent);
                    }
                } else {
                    ToastUtil.show(activity, ((BaseActivity) activity).getResources().getString(R.string.no_media_file_tips));
                }
                break;
            case R.string.security_settings:
                // Started for a result with RequestCodes.SECURITY_SETTINGS, so the outcome comes
                // back to the host activity's onActivityResult under that code.
                Intent intent = new Intent(activity, SecuritySettingActivity.class);
                ((BaseActivity) activity).startActivityForResult(intent, RequestCodes.SECURITY_SETTINGS);
                break;
            case R.string.view_as:
                new ViewAsMenu((BaseActivity) activity).show(anchor);
                break;
            case R.string.sort_by:
                // The sort menu follows the same viewMode split as selection.
                if (viewMode == 0)
                    new VideoSortMenuDialog((BaseActivity) activity).show(anchor);
                else
                    new MediaSetSortMenu((BaseActivity) activity, new MediaSet(-14)).show(anchor);
                break;
        }
    }

}
