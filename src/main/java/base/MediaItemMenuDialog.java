/*
 * Builds the bottom-sheet menu for one video and carries out the chosen action. newInstance puts
 * the set and the item in the argument Bundle and puts the surrounding list in ArgumentStore.
 * readArguments takes them back, and getTitle, createMenuItems and initTitleView all depend on
 * those fields being filled first. Which entries appear depends on the host activity, on whether
 * the item is hidden, on the set id and on AppConfig.editorEnabled. onMenuItemClick saves the
 * search history, dismisses the sheet and then dispatches on the entry's title resource, mostly
 * clearing any active LocateManager state before it opens another dialog, activity or background
 * task.
 */
package base;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.player.MediaItemComparator;
import app.player.PlayerController;
import app.player.common.MediaItemUtils;
import app.player.common.OutputPaths;
import app.player.common.VideoPlayHelper;
import app.drawable.AdManager;
import app.drawable.LocateManager;
import app.drawable.SearchHistory;
import app.drawable.ShareUtils;
import app.dialog.DeleteDialog;
import app.video.dialog.SubtitleSettingDialog;
import app.video.dialog.VideoDialogs;
import app.video.dialog.VideoInfoDialog;
import selection.MediaSelection;

import com.prisario.appwall.GiftEntity;
import com.prisario.ffmpegtrimlib.convertmp3.ActivityConvertToMp3;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.video.FolderVideoActivity;
import com.prisario.music.activity.video.MainActivity;
import com.prisario.music.activity.video.SearchVideoActivity;
import com.prisario.music.activity.video.VideoCutActivity;
import com.prisario.music.activity.video.VideoPlayListActivity;
import com.mine.videoplayer.R;

import util.ArgumentStore;
import util.ListUtil;
import util.PackageUtil;
import util.PathUtil;
import util.ToastUtil;

import event.QueueChangedEvent;
import app.bus.EventBus;
import config.AppConfig;
import data.MediaLibrary;
import giftwall.GiftManager;
import giftui.GiftDialogs;
import giftdata.GiftKey;
import executor.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

public class MediaItemMenuDialog extends BottomMenuDialog implements View.OnClickListener {
    /**
     * Set the item was opened from. Its id decides whether Remove is offered, Remove takes the
     * item out of it, and it goes into the player tag.
     */
    private MediaSet mediaSet;
    private MediaItem mediaItem;
    /**
     * Surrounding list of items, used as the play queue and to find the item's index for Locate.
     * It travels through ArgumentStore instead of the Bundle.
     */
    private List<MediaItem> mediaItems;

    @Override
    public void readArguments(Bundle bundle) {
        mediaSet = bundle.getParcelable("mediaSet");
        mediaItem = bundle.getParcelable("mediaItem");
        // Read from ArgumentStore under the same key newInstance writes, so the dialog relies on
        // having been created through newInstance.
        mediaItems = (List<MediaItem>) ArgumentStore.get("mediaItems", false);
    }

    @Override
    protected String getTitle() {
        return mediaItem.getTitle();
    }

    @Override
    protected List<MenuItem2> createMenuItems() {
        // The order of additions is the order shown. Hidden items get only Unlock and Details,
        // plus Locate and Delete. Visible items get the full list, with Add to list gated by
        // canAddToList and Edit by editorEnabled.
        List<MenuItem2> menuItems = new ArrayList<>();
        if (hostActivity instanceof SearchVideoActivity) {
            // Locate is offered only when the host is the search screen, and it then comes first.
            menuItems.add(MenuItem2.create(R.string.video_locate, R.drawable.vector_locate));
        }
        if (mediaItem.isHidden()) {
            menuItems.add(MenuItem2.create(R.string.video_unlock, R.drawable.ic_bottom_menu_unhide));
            menuItems.add(MenuItem2.create(R.string.details, R.drawable.vector_dialog_details));
        } else {
            menuItems.add(MenuItem2.create(R.string.play, R.drawable.vector_dialog_play));
            menuItems.add(MenuItem2.create(R.string.subtitle, R.drawable.vector_subtitle));
            if (mediaItem.canAddToList()) {
                menuItems.add(MenuItem2.create(R.string.add_to_list, R.drawable.vector_video_dialog_add_to_playlist));
            }
            menuItems.add(MenuItem2.create(R.string.play_as_audio, R.drawable.vector_dialog_as_audio_play));
            menuItems.add(MenuItem2.create(R.string.lefy_menu_video_to_mp3, R.drawable.vector_dialog_convert_mp3));
            menuItems.add(MenuItem2.create(R.string.rename, R.drawable.vector_dialog_rename));
            menuItems.add(MenuItem2.create(R.string.cut_video, R.drawable.vector_dialog_cut));
            if (AppConfig.editorEnabled) {
                menuItems.add(MenuItem2.create(R.string.edit_video, R.drawable.vector_dialog_edit_video));
            }
            menuItems.add(MenuItem2.create(R.string.video_lock, R.drawable.vector_dialog_lock_in_folder));
            // Remove appears only for set id -2 or ids above zero. For example, id 5 or -2 shows
            // it, while id -1 or 0 does not.
            if (mediaSet.getId() == -2 || mediaSet.getId() > 0) {
                menuItems.add(MenuItem2.create(R.string.video_remove, R.drawable.vector_dialog_remove));
            }
        }
        // Delete is added after both branches, so every variant of the menu ends with it.
        menuItems.add(MenuItem2.create(R.string.video_delete, R.drawable.vector_dialog_delete));
        return menuItems;
    }

    @Override
    protected void initTitleView(LayoutInflater inflater, LinearLayout rootView) {
        super.initTitleView(inflater, rootView);
        // The share and details icons in the title are hidden for hidden items, in line with their
        // reduced menu. Their clicks go to onClick.
        rootView.findViewById(R.id.icon1).setVisibility(mediaItem.isHidden() ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.icon1).setOnClickListener(this);
        rootView.findViewById(R.id.icon2).setVisibility(mediaItem.isHidden() ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.icon2).setOnClickListener(this);
    }

    @Override
    protected void onMenuItemClick(MenuItem2 menuItem) {
        // History is saved and the sheet dismissed before the switch, so both happen for every
        // choice, including one that matches no case.
        SearchHistory.getInstance().save();
        dismiss();
        switch (menuItem.getTitleRes()) {
            case R.string.video_unlock:
                // Most branches clear an active locate state before moving on, so an earlier
                // Locate jump does not carry over into the new action.
                if (LocateManager.getInstance().isActive()) {
                    LocateManager.getInstance().clear();
                }
                VideoDialogs.showUnhideMediaItemDialog(hostActivity, mediaItem, 1);
                break;
            case R.string.video_remove:
                if (LocateManager.getInstance().isActive()) {
                    LocateManager.getInstance().clear();
                }
                // Removal runs on the background executor. On success, a queue change event
                // carrying 1 and the set id is posted.
                BackgroundExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean removeSuccess = MediaLibrary.removeFromSet(mediaSet.getId(), MediaItemComparator.toMediaList(mediaItem));
                        if (removeSuccess) {
                            ToastUtil.show(hostActivity, R.string.remove_success);
                            EventBus.getInstance().post(QueueChangedEvent.create(1, mediaSet.getId()));
                        } else {
                            ToastUtil.show(hostActivity, R.string.remove_fail);
                        }
                    }
                });
                break;
            case R.string.video_lock:
                if (LocateManager.getInstance().isActive()) {
                    LocateManager.getInstance().clear();
                }
                // The last argument tells the lock dialog whether the host is MainActivity showing
                // set id -1.
                VideoDialogs.showLockMediaItemDialog(hostActivity, mediaItem, 1, isMainVideoList());
                break;
            case R.string.share:
                ShareUtils.share(hostActivity, mediaItem);
                break;
            case R.string.rename:
                if (LocateManager.getInstance().isActive()) {
                    LocateManager.getInstance().clear();
                }
                VideoDialogs.showVideoRenameDialog((BaseActivity) hostActivity, mediaItem);
                break;
            case R.string.edit_video:
                openVideoEditor(hostActivity);
                break;
            case R.string.cut_video:
                // Cutting goes through runWithEditorCheck, which either runs this block at once or
                // hands it to the editor gift dialog.
                runWithEditorCheck(hostActivity, new Runnable() {
                    @Override
                    public void run() {
                        // Pausing first keeps the player from continuing while the cut screen is
                        // open.
                        if (PlayerController.getInstance().isPlaying2()) {
                            PlayerController.getInstance().pause2();
                        }
                        VideoCutActivity.launch(hostActivity, mediaItem);
                        // Same condition as isMainVideoList: interstitials are blocked after
                        // launching the cutter only from MainActivity with set id -1.
                        if (hostActivity instanceof MainActivity && mediaSet.getId() == -1) {
                            AdManager.setInterstitialBlocked(true);
                        }
                    }
                });
                break;
            case R.string.subtitle:
                if (LocateManager.getInstance().isActive()) {
                    LocateManager.getInstance().clear();
                }
                SubtitleSettingDialog.newInstance(mediaItem).show(((BaseActivity) hostActivity).getSupportFragmentManager(), null);
                break;
            case R.string.play:
                // The tag built from set and item is set before the playback call, and
                // play_as_audio keeps the same order.
                PlayerController.getInstance().setCurrentTag(MediaItemUtils.buildTag(mediaSet, mediaItem));
                VideoPlayHelper.playVideoItem(hostActivity, mediaItems, mediaItem);
                // Unlike most branches, this one clears the locate state after playback is
                // requested.
                if (LocateManager.getInstance().isActive()) {
                    LocateManager.getInstance().clear();
                }
                break;
            case R.string.play_as_audio:
                if (LocateManager.getInstance().isActive()) {
                    LocateManager.getInstance().clear();
                }
                PlayerController.getInstance().setCurrentTag(MediaItemUtils.buildTag(mediaSet, mediaItem));
                VideoPlayHelper.queueVideoList(hostActivity, mediaItems, mediaItem);
                break;
            case R.string.lefy_menu_video_to_mp3:
                if (LocateManager.getInstance().isActive()) {
                    LocateManager.getInstance().clear();
                }
                // The output directory string is joined directly with the name from
                // PathUtil.getFileName, and that result goes to joinPath together with the
                // _MP3.mp3 suffix.
                String outputPath = OutputPaths.joinPath(OutputPaths.getOutputDir() +
                        PathUtil.getFileName(mediaItem.getPath(), false), "_MP3.mp3");
                ActivityConvertToMp3.openVideoToMp3((BaseActivity) hostActivity, mediaItem.getPath(), outputPath, mediaItem.getDuration(), 1000);
                break;
            case R.string.details:
                VideoInfoDialog.newInstance(mediaItem).show(((BaseActivity) hostActivity).getSupportFragmentManager(), null);
                break;
            case R.string.add_to_list:
                if (LocateManager.getInstance().isActive()) {
                    LocateManager.getInstance().clear();
                }
                VideoPlayListActivity.startWithItem(hostActivity, mediaItem);
                break;
            case R.string.video_delete:
                if (LocateManager.getInstance().isActive()) {
                    LocateManager.getInstance().clear();
                }
                DeleteDialog.newInstance(1, new MediaSelection().addItem(mediaItem)).show(((BaseActivity) hostActivity).getSupportFragmentManager(), null);
                break;
            case R.string.video_locate:
                // Looks up folders for the item's parent path. If none match, this choice does
                // nothing beyond the earlier save and dismiss.
                List<MediaSet> sets = MediaLibrary.queryFolders(-21, PathUtil.getParentPath(mediaItem.getPath()));
                if (!ListUtil.isEmpty(sets)) {
                    // Records the first matching folder, the item and its position in mediaItems
                    // before opening that folder. indexOf gives -1 when the item is not in the
                    // list.
                    LocateManager.getInstance().setSet(sets.get(0));
                    LocateManager.getInstance().setItem(mediaItem);
                    LocateManager.getInstance().setIndex(mediaItems.indexOf(mediaItem));
                    FolderVideoActivity.start(hostActivity, sets.get(0));
                }
                break;
        }
    }

    /**
     * True only when the host is MainActivity and the set id is -1. It is passed to the lock
     * dialog.
     */
    private boolean isMainVideoList() {
        return mediaSet.getId() == -1 && hostActivity instanceof MainActivity;
    }

    /**
     * If getGift returns null, this method does nothing. If the package is
     * installed, it is opened with the item path. Otherwise a gift dialog is shown, or the
     * download URL is opened when isOpenDirectly is set.
     */
    private void openVideoEditor(Activity activity) {
        // Both editor methods look up the same gift key, and a null result ends this one here.
        GiftEntity giftEntity = (GiftEntity) GiftManager.getInstance()
                .getStore().getGift(new GiftKey("videomaker", "photo.video.maker.music.slideshow"));
        if (giftEntity == null) {
            return;
        }
        if (giftEntity.isInstalled()) {
            // The first attempt uses the editor's custom action inside the gift's package, with
            // the item path as an extra.
            Intent intent = new Intent();
            intent.setAction("com.prisario.videomaker.edit.action");
            intent.putExtra("videomaker_extra_path", mediaItem.getPath());
            intent.setPackage(giftEntity.getPackageName());
            try {
                ((BaseActivity) hostActivity).startActivity(intent);
            } catch (Exception e) {
                // Fall back to the editor activity, then to the app's launcher
                try {
                    intent.setComponent(new ComponentName("photo.video.maker.music.slideshow",
                            "com.prisario.videoeditor.activity.EditorActivity"));
                    // Clearing the action makes the second attempt rely only on the explicit
                    // component.
                    intent.setAction(null);
                    ((BaseActivity) hostActivity).startActivity(intent);
                } catch (Exception e2) {
                    // The last resort is the package's launcher intent, which does not carry the
                    // path extra, so the editor opens without this video.
                    Intent launchIntent = ((BaseActivity) hostActivity).getPackageManager()
                            .getLaunchIntentForPackage(giftEntity.getPackageName());
                    ((BaseActivity) hostActivity).startActivity(launchIntent);
                }
            }
        } else if (!giftEntity.isOpenDirectly()) {
            GiftDialogs.show(activity, giftEntity, null);
        } else {
            PackageUtil.openApp(hostActivity, giftEntity.getDownloadUrl());
        }
    }

    /**
     * Runs the action at once when there is no gift entry, when the gift opens directly, or when
     * the editor is disabled. Otherwise it hands the action to the gift dialog. For example, with
     * editorEnabled false, the cut screen opens immediately whatever the gift state.
     */
    private void runWithEditorCheck(Activity activity, Runnable action) {
        GiftEntity giftEntity = (GiftEntity) GiftManager.getInstance()
                .getStore().getGift(new GiftKey("videomaker", "photo.video.maker.music.slideshow"));
        if (giftEntity == null || giftEntity.isOpenDirectly() || !AppConfig.editorEnabled) {
            if (action != null) {
                action.run();
            }
        } else {
            GiftDialogs.show(activity, giftEntity, action);
        }
    }

    /**
     * Set and item go into the Bundle under the keys readArguments reads, and the list goes into
     * ArgumentStore.
     */
    public static MediaItemMenuDialog newInstance(MediaSet mediaSet, MediaItem mediaItem, List<MediaItem> mediaItems) {
        MediaItemMenuDialog dialog = new MediaItemMenuDialog();
        Bundle argument = new Bundle();
        argument.putParcelable("mediaSet", mediaSet);
        argument.putParcelable("mediaItem", mediaItem);
        ArgumentStore.put("mediaItems", mediaItems);
        dialog.setArguments(argument);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // icon1 shares and icon2 shows details, each after dismissing. Unlike onMenuItemClick,
        // this does not save search history.
        switch (v.getId()) {
            case R.id.icon1:
                dismiss();
                ShareUtils.share(hostActivity, mediaItem);
                break;
            case R.id.icon2:
                dismiss();
                VideoInfoDialog.newInstance(mediaItem).show(((BaseActivity) hostActivity).getSupportFragmentManager(), null);
                break;
        }
    }
}
