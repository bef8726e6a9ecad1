/*
 * Lets the user change an album's artwork from a dialog offering up to four sources: an online
 * lookup screen, a gallery pick, a reset to no artwork, and an artwork path that MediaLibrary
 * finds for the album by name. The dialog gets its AlbumData through the fragment arguments set by
 * newInstance. Every choice except the apply-all toggle dismisses the dialog and puts that
 * AlbumData into ArgumentStore under "AlbumData". The gallery choice is finished later by
 * onArtworkPicked, which reads the same AlbumData back from ArgumentStore, so the store write has
 * to come before the picker starts.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import artwork.ArtworkUtil;
import library.LibraryExecutor;
import data.MediaLibrary;
import app.theme.Theme;
import util.ArgumentStore;
import util.ColorUtil2;
import util.Logger;
import util.PathUtil;
import util.ToastUtil;

import com.prisario.mediaplayer.entity.AlbumData;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.ActivityAlbumGetter;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseDialogFragment;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import java.io.File;

public class AlbumArtworkDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Assigned only when the apply-all row is shown; onClick reaches it only through that row's
     * listener, which is attached in the same branch.
     */
    private ImageView applyAllCheckbox;
    private AlbumData albumData;
    /**
     * Path that MediaLibrary.findAlbumArtwork returned for the album name; set only when the
     * album-artwork option is made clickable, and applied by onClick.
     */
    private String albumArtworkPath;

    /**
     * Puts the album into the arguments under "AlbumData", the key createContentView reads; the
     * dialog needs this argument to build its view.
     */
    public static AlbumArtworkDialog newInstance(AlbumData albumData) {
        AlbumArtworkDialog dialog = new AlbumArtworkDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("AlbumData", albumData);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Result handler for the gallery pick. Only request code 10, the one onClick uses, with
     * RESULT_OK and a data intent is handled. The work runs on LibraryExecutor.
     */
    public static void onArtworkPicked(final Context context, int requestCode, int resultCode, final Intent intent) {
        // Any other request code, a cancelled pick or a missing intent is ignored without touching
        // ArgumentStore.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK && intent != null) {
            LibraryExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Reads back the AlbumData that onClick stored before starting the picker; if
                    // none is there, nothing happens.
                    AlbumData albumData = (AlbumData) ArgumentStore.get("AlbumData", true);
                    if (albumData != null) {
                        // A URI that ArtworkUtil cannot map to a file path ends the work with a
                        // toast and leaves the artwork unchanged.
                        String newPath = ArtworkUtil.getPathFromUri(context, intent.getData());
                        if (newPath == null) {
                            ToastUtil.show(context, R.string.skin_result_null);
                            return;
                        }
                        ArtworkUtil.setArtworkPath(albumData, newPath);
                        if (Logger.DEBUG) {
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append("run newPath:");
                            stringBuilder.append(newPath);
                            Log.e("DialogManageArtwork", stringBuilder.toString());
                            stringBuilder = new StringBuilder();
                            stringBuilder.append("run oldPath:");
                            stringBuilder.append(albumData.getArtworkPath());
                            Log.e("DialogManageArtwork", stringBuilder.toString());
                        }
                        // After the new path is set, the file at the path getArtworkPath returns
                        // is removed from disk only when that path is non-null and
                        // MediaLibrary.isArtworkUsed reports it unused, so artwork files still in
                        // use stay.
                        if (albumData.getArtworkPath() != null && !MediaLibrary.isArtworkUsed(albumData.getArtworkPath())) {
                            StringBuilder stringBuilder;
                            if (Logger.DEBUG) {
                                stringBuilder = new StringBuilder();
                                stringBuilder.append("run delete:");
                                stringBuilder.append(albumData.getArtworkPath());
                                Log.e("DialogManageArtwork", stringBuilder.toString());
                            }
                            PathUtil.deleteFile(new File(albumData.getArtworkPath()));
                        }
                    }
                }
            });
        }
    }

    @Override
    public View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (getArguments() != null) {
            this.albumData = getArguments().getParcelable("AlbumData");
        }
        View root = layoutInflater.inflate(R.layout.dialog_manager_artwork, null);
        root.findViewById(R.id.album_from_net).setOnClickListener(this);
        root.findViewById(R.id.album_from_gallery).setOnClickListener(this);
        root.findViewById(R.id.album_from_reset).setOnClickListener(this);
        // The album-artwork row is offered only when the source type is not 1 and a lookup by the
        // album name, through a MediaSet of type -5, yields a path; otherwise the row is hidden.
        if (this.albumData.getSourceType() != 1) {
            MediaSet mediaSet = new MediaSet(-5);
            mediaSet.setName(this.albumData.getAlbum());
            this.albumArtworkPath = MediaLibrary.findAlbumArtwork(mediaSet);
            if (this.albumArtworkPath != null) {
                root.findViewById(R.id.album_from_album_artwork).setOnClickListener(this);
            } else {
                root.findViewById(R.id.album_from_album_artwork).setVisibility(View.GONE);
            }
        } else {
            root.findViewById(R.id.album_from_album_artwork).setVisibility(View.GONE);
        }
        // The apply-all row appears only for source type 1 with a set type of -5, -4 or -8; those
        // three map to the album, artist and genre labels below, and any other combination hides
        // the row.
        if (this.albumData.getSourceType() != 1 || (this.albumData.getSetType() != -5 && this.albumData.getSetType() != -4 && this.albumData.getSetType() != -8)) {
            root.findViewById(R.id.album_apply_all).setVisibility(View.GONE);
        } else {
            int labelRes = R.string.album_apply_all_album;
            TextView typeText = (TextView) root.findViewById(R.id.album_apply_all_type);
            if (this.albumData.getSetType() == -5) {
                labelRes = R.string.album_apply_all_album;
            } else if (this.albumData.getSetType() == -4) {
                labelRes = R.string.album_apply_all_artist;
            } else if (this.albumData.getSetType() == -8) {
                labelRes = R.string.album_apply_all_genre;
            }
            typeText.setText(labelRes);
            root.findViewById(R.id.album_apply_all).setVisibility(View.VISIBLE);
            root.findViewById(R.id.album_apply_all).setOnClickListener(this);
            this.applyAllCheckbox = (ImageView) root.findViewById(R.id.apply_all_checkbox);
            // The toggle starts cleared each time the view is built, so AlbumData.applyAll is set
            // to true only by a click in this dialog.
            this.applyAllCheckbox.setSelected(false);
        }
        return root;
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if (!"dialogSelectBox".equals(tag)) {
            return super.interpretTag(theme, tag, view);
        }
        // The select box is tinted from two colors: the dialog text color at alpha 128 of 255,
        // about half opacity, and the accent color.
        ImageViewCompat.setImageTintList((ImageView) view, ColorUtil2.createColorStateList(ColorUtils.setAlphaComponent(theme.getDialogTextColor(), 128), theme.getAccentColor()));
        return true;
    }

    @Override
    public void onClick(View view) {
        // The apply-all row flips the checkbox and copies its state into albumData.applyAll,
        // leaving the dialog open so a source can still be chosen.
        if (view.getId() == R.id.album_apply_all) {
            this.applyAllCheckbox.setSelected(!this.applyAllCheckbox.isSelected());
            this.albumData.applyAll = this.applyAllCheckbox.isSelected();
            return;
        }
        dismiss();
        // Stored before any action starts so that ActivityAlbumGetter or onArtworkPicked can read
        // the same AlbumData, including its applyAll flag.
        ArgumentStore.put("AlbumData", this.albumData);
        if (view.getId() == R.id.album_from_net) {
            AndroidUtil.start(this.activity, ActivityAlbumGetter.class);
        } else if (view.getId() == R.id.album_from_reset) {
            // Passing null clears the album's artwork path.
            ArtworkUtil.setArtworkPath(this.albumData, null);
        } else if (view.getId() == R.id.album_from_album_artwork) {
            ArtworkUtil.setArtworkPath(this.albumData, this.albumArtworkPath);
        } else if (view.getId() == R.id.album_from_gallery) {
            try {
                // Request code 10 below must match the check in onArtworkPicked; if starting the
                // pick throws, the exception is only printed and the dialog is already gone.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                ((BaseActivity) this.activity).startActivityForResult(intent, 10);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
