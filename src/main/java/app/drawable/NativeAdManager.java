/*
 * Maps positions between a list's data and its RecyclerView adapter when a header offset and
 * native ad slots are mixed in. adPositions holds slot indexes counted after the offset: one slot
 * at 3 when inserted, none otherwise. Slots count only while enabled, which starts false, so until
 * setEnabled(true) every mapping shifts by the offset alone. createAdContainer builds and starts
 * loading ad containers, and keeps each one so that refreshAds can refresh them all.
 * NativeAdViewHolder styles an ad item by theme tags.
 */
package app.drawable;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.prisario.adv.NativeAdsContainer;
import com.mine.videoplayer.R;

import app.theme.Theme;
import app.theme.ThemeManager;
import app.theme.ThemeTagListener;

import util.ColorUtil;
import util.DensityUtil;
import androidx.core.content.ContextCompat;
import util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class NativeAdManager {

    /**
     * The loops below stop at the first slot beyond the position, so these indexes must stay in
     * ascending order.
     */
    private final int[] adPositions;
    /**
     * The number of adapter rows placed ahead of the data, such as headers. It is 0 until
     * setOffset is called.
     */
    private int offset;
    private final Context context;
    private boolean enabled;
    private final List containers;

    public NativeAdManager(Context context, boolean inserted) {
        this.enabled = false;
        this.context = context;
        this.adPositions = inserted ? new int[]{3} : new int[0];
        this.containers = new ArrayList<>();
    }

    public int toAdapterPosition(int position) {
        // Position 0 returns 0 without adding the offset, unlike every other position.
        if (position == 0) return 0;
        if (this.enabled) {
            int total = position;
            for (int i = 0; i < this.adPositions.length; i++) {
                // Subtracting i compares the data position against the slot with the ads before it
                // taken out. With slot 3 and offset 1, data position 2 maps to 3 and data position
                // 3 maps to 5, leaving adapter row 4 for the ad.
                if (position >= this.adPositions[i] - i) {
                    total++;
                } else {
                    break;
                }
            }
            position = total;
        }
        return position + this.offset;
    }

    public NativeAdsContainer createAdContainer(int layoutRes) {
        NativeAdsContainer adsContainer = new NativeAdsContainer(this.context);
        adsContainer.setGroupName("ADMOB_NATIVE_BANNER");
        // With automatic control turned off, this manager starts loading itself and drives later
        // reloads through refreshAds.
        adsContainer.setAutoControl(false);
        adsContainer.setInflateLayoutId(layoutRes);
        adsContainer.loadAd();
        // Containers are kept in this list so that refreshAds can reach each one created here.
        containers.add(adsContainer);
        return adsContainer;
    }

    public boolean isBeforeOffset(int position) {
        return position < this.offset;
    }

    public boolean isAdPosition(int position){
        if (position < this.offset){
            return false;
        }

        if (this.enabled) {
            position = position - this.offset;
            for (int pos : this.adPositions){
                // This early return relies on the slots being sorted. With offset 1 and slot 3,
                // adapter row 4 is the ad and row 5 is not.
                if (position < pos){
                    return false;
                }else if (position == pos){
                    return true;
                }
            }
        }
        return false;
    }

    public void refreshAds() {
        for (NativeAdsContainer e : (List<NativeAdsContainer>) this.containers) {
            e.refresh();
        }
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int toDataPosition(int position) {
        if (this.enabled) {
            int adCount = 0;
            for (int pos : this.adPositions) {
                // This is the inverse of toAdapterPosition. With offset 1, adapter row 5 passes
                // slot 3 + 1, giving 5 - 1 - 1 = 3. The ad row 4 itself maps to 2, the data item
                // before it. Rows inside the offset come out negative.
                if (position >= pos + this.offset) {
                    adCount++;
                } else {
                    break;
                }
            }
            position -= adCount;
        }
        return position - this.offset;
    }

    public int adjustForAds(int position) {
        // Negative positions come back unchanged, without the offset. Unlike toAdapterPosition,
        // position 0 is mapped like any other position.
        if (position < 0) return position;
        if (this.enabled) {
            int total = position;
            for (int pos : this.adPositions) {
                // The already-shifted total is compared, so later slots see the ads counted before
                // them. With slot 3, data 3 becomes 4 before the offset is added.
                if (total >= pos) total++;
                else break;
            }
            position = total;
        }
        return position + this.offset;
    }

    /**
     * The view passed in must be a NativeAdsContainer, or the constructor's cast fails. The holder
     * keeps a theme so that an ad view arriving later can be styled the same way as the rest of
     * the item.
     */
    public static class NativeAdViewHolder extends RecyclerView.ViewHolder implements ThemeTagListener, NativeAdsContainer.OnNativeViewChangedListener {
        private Theme theme;

        public NativeAdViewHolder(View v) {
            super(v);
            // Starts with the current theme, so an ad that arrives before applyTheme is ever
            // called is still styled.
            this.theme = ThemeManager.getInstance().getCurrentTheme();
            ((NativeAdsContainer) v).setOnNativeViewChangedListener(this);
        }

        @Override
        public void onAdViewChanged(NativeAdView view) {
            // A null view is ignored.
            if (view != null) {
                ThemeManager.getInstance().applyTheme(view, this.theme, this);
            }
        }

        /**
         * A null theme leaves the stored theme as it was, so ad views that arrive later keep using
         * the last non-null theme.
         */
        public void applyTheme(Theme theme) {
            if (theme != null) {
                this.theme = theme;
            }
            ThemeManager.getInstance().applyTheme(this.itemView, theme, this);
        }

        @Override
        public boolean interpretTag(Theme theme, Object tag, View view) {
            if ("nativeAdButton".equals(tag)) {
                // The button background is a rounded drawable built from a fixed green color
                // resource, with a 2 dp radius converted to pixels for this device.
                ViewUtils.setBackground(view, ColorUtil.createRoundDrawable(ContextCompat.getColor(view.getContext(), R.color.appwall_color_install_green), 0x1AFFFFFF, DensityUtil.dp2px(view.getContext(), 2.0f)));
                return true;
            } else if ("nativeAdBackground".equals(tag)) {
                if (view instanceof CardView) {
                    // Both themes use the same card color; only the elevation differs, at 2 on
                    // light themes and 0 on dark ones.
                    if (theme.isLightTheme()) {
                        ((CardView) view).setCardBackgroundColor(0x26D2D2D2);
                        ((CardView) view).setCardElevation(2.0f);
                    } else {
                        ((CardView) view).setCardBackgroundColor(0x26D2D2D2);
                        ((CardView) view).setCardElevation(0.0f);
                    }
                    ((CardView) view).setUseCompatPadding(true);
                    ((CardView) view).setPreventCornerOverlap(false);
                } else {
                    // Views that are not cards get only the background color, with no elevation or
                    // padding.
                    view.setBackgroundColor(0x26D2D2D2);
                }
                return true;
            } else if ("nativeAdDivider".equals(tag)) {
                // Light themes use a fixed divider color; dark themes take the divider color from
                // the theme.
                view.setBackgroundColor(theme.isLightTheme() ? 0x1A000000 : theme.getDividerColor());
                return true;
            } else if ("nativeAdFlag".equals(tag)) {
                // A view tagged this way must be a TextView, or the cast fails.
                TextView textView = (TextView) view;
                textView.setTextColor(theme.getItemTextColor());
                textView.setBackgroundColor(theme.isLightTheme() ? 0x1A000000 : 0x33FFFFFF);
                return true;
            }
            return false;
        }
    }
}
