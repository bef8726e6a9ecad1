/*
 * Builds the fixed list of seven effect entries, in order one to seven, each pairing a name
 * string, an icon, a blurred icon and a color resource.
 */
package app.drawable;

import com.mine.videoplayer.R;

import app.effect.EffectItem;

import java.util.ArrayList;
import java.util.List;

public abstract class EffectFactory {

    public static List createEffects() {
        // A new raw list is built on each call, so a caller can change its copy without affecting
        // other callers.
        ArrayList items = new ArrayList<>();
        items.add(new EffectItem(R.string.effect_1, R.drawable.effect_icon_1, R.drawable.effect_icon_blur_1, R.color.effect_color_1));
        items.add(new EffectItem(R.string.effect_2, R.drawable.effect_icon_2, R.drawable.effect_icon_blur_2, R.color.effect_color_2));
        items.add(new EffectItem(R.string.effect_3, R.drawable.effect_icon_3, R.drawable.effect_icon_blur_3, R.color.effect_color_3));
        items.add(new EffectItem(R.string.effect_4, R.drawable.effect_icon_4, R.drawable.effect_icon_blur_4, R.color.effect_color_4));
        items.add(new EffectItem(R.string.effect_5, R.drawable.effect_icon_5, R.drawable.effect_icon_blur_5, R.color.effect_color_5));
        items.add(new EffectItem(R.string.effect_6, R.drawable.effect_icon_6, R.drawable.effect_icon_blur_6, R.color.effect_color_6));
        items.add(new EffectItem(R.string.effect_7, R.drawable.effect_icon_7, R.drawable.effect_icon_blur_7, R.color.effect_color_7));
        return items;
    }
}
