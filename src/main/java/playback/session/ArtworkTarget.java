/*
 * Glide target that receives the artwork for a track and passes it to the music service. The
 * bitmap size is fixed once per process in the static block. When DeviceUtil.isHighVersion is
 * true, it uses the framework's media metadata bitmap limit, or 320dp when that is missing;
 * otherwise it uses the screen width. A result is delivered only if the service still exists, is
 * running and the item is still the current one, and failure or clearing sends a null bitmap.
 */
package playback.session;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.service.MusicPlayService;

import java.lang.ref.WeakReference;

import player2.PlayerManager;

import util.AppContext;
import util.DensityUtil;
import util.DeviceUtil;
import util.Logger;
import util.ScreenUtils;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class ArtworkTarget extends CustomTarget {
    private MediaItem mediaItem;
    /**
     * Held weakly so that a pending load does not keep the service reachable.
     */
    private WeakReference serviceRef;

    public static int bitmapWidth;
    public static int bitmapHeight;

    static {
        Context context = AppContext.getInstance().getApplication();
        if (DeviceUtil.isHighVersion()) {
            Resources res = context.getResources();
            int size = 0;
            try {
                // getIdentifier returns 0 when the framework has no such resource, which leaves
                // size at 0 and triggers the fallback below.
                int DefaultArtworkSizeId = res.getIdentifier(
                        "config_mediaMetadataBitmapMaxSize", "dimen", "android"); //Size refers to dimension

                if (DefaultArtworkSizeId != 0) {
                    size = res.getDimensionPixelSize(DefaultArtworkSizeId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (Logger.DEBUG) {
                Log.e("RemoteImageTarget", "size:" + size);
            }

            // This also covers a lookup that threw an exception, since size stays 0 in that case.
            if (size == 0) {
                size = DensityUtil.dp2px(context, 320);
            }

            // A square target: both branches give equal width and height.
            bitmapHeight = bitmapWidth = size;
        } else {
            bitmapHeight = bitmapWidth = ScreenUtils.getScreenWidth(context);
        }
    }

    public ArtworkTarget(MusicPlayService service, MediaItem mediaItem) {
        // The static block has run before any instance is built, so every target requests the same
        // size.
        super(bitmapWidth, bitmapHeight);

        this.serviceRef = new WeakReference(service);
        this.mediaItem = mediaItem;
    }
    @Override
    public void onResourceReady(Object resource, Transition transition) {
        // Glide passes the resource untyped; the cast expects the request to have loaded a Bitmap.
        onBitmapLoaded((Bitmap) resource, transition);
    }

    @Override
    public void onLoadFailed(Drawable arg0) {
        MusicPlayService service = (MusicPlayService) this.serviceRef.get();
        // The current-item check drops results for a track that has since been replaced, so a slow
        // load cannot overwrite newer artwork.
        if (service != null && MusicPlayService.isRunning() && this.mediaItem.equals(PlayerManager.getInstance().getCurrentItem())) {
            service.updateArtwork(this.mediaItem, null);
        }
    }

    @Override
    public void onLoadCleared(Drawable errorDrawable) {
        MusicPlayService service = (MusicPlayService) this.serviceRef.get();
        // Clearing also resets the artwork to null, under the same service and current-item
        // checks.
        if (service != null && MusicPlayService.isRunning() && this.mediaItem.equals(PlayerManager.getInstance().getCurrentItem())) {
            service.updateArtwork(this.mediaItem, null);
        }
    }

    public void onBitmapLoaded(Bitmap bitmap, Transition transition) {
        MusicPlayService service = (MusicPlayService) this.serviceRef.get();
        if (service != null && MusicPlayService.isRunning() && this.mediaItem.equals(PlayerManager.getInstance().getCurrentItem())) {
            service.updateArtwork(this.mediaItem, bitmap);
        }
    }
}
