// Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator, not on Maven
// Central): the indicator interface of its common navigator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

/**
 * The mark under the current title; it follows the pager's scrolling.
 */
public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** Receives the bounds of every title after layout. */
    void onPositionDataProvide(List<PositionData> dataList);
}
