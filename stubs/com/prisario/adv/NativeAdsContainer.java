// Stand-in for the maker's native-ad container (not served here). No ad is ever loaded, so the
// container stays empty and takes no space.
package com.prisario.adv;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Row container that would inflate a native ad of a group into a given layout.
 */
public class NativeAdsContainer extends FrameLayout {

    /**
     * Told when the container shows a new ad view.
     */
    public interface OnNativeViewChangedListener {
        void onAdViewChanged(NativeAdView view);
    }

    private String groupName;
    private boolean autoControl = true;
    private int inflateLayoutId;
    private OnNativeViewChangedListener listener;

    public NativeAdsContainer(Context context) {
        super(context);
        setVisibility(View.GONE);
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setAutoControl(boolean autoControl) {
        this.autoControl = autoControl;
    }

    public void setInflateLayoutId(int inflateLayoutId) {
        this.inflateLayoutId = inflateLayoutId;
    }

    public void setOnNativeViewChangedListener(OnNativeViewChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Requests an ad; none is available, so the container stays empty and gone.
     */
    public void loadAd() {
        removeAllViews();
        setVisibility(View.GONE);
    }

    /**
     * Requests a fresh ad, with the same result as {@link #loadAd()}.
     */
    public void refresh() {
        loadAd();
    }
}
