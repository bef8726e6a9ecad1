/*
 * Holds two fixed tables of int values written in signed decimal. presetColors is a flat list of
 * fifteen values, and colorPairs has fifteen rows of three values each.
 */
package app.theme;

public abstract class ColorPresets {

    public static final int[] presetColors = {
            -13055676, -13528577, -408005, -12863773, -1345350,
            -9696, -1469953, -1349839, -29952, -13117697,
            -7579649, -977344, -12918359, -4908404, -30841
    };

    /**
     * Every row holds exactly three values, so an index into a row must stay within 0 to 2.
     */
    public static final int[][] colorPairs = {
            {-1, -1, -16743948},
            {-14737372, -14737372, -13528577},
            {-12810571, -15711895, -12467},
            {-9753486, -3915411, -8354},
            {-13745309, -6511189, -12467},
            {-11272192, -6152674, -12467},
            {-15646109, -14445477, -12467},
            {-10922313, -4503885, -9696},
            {-3254208, -1922747, -9696},
            {-14998451, -9294507, -31355},
            {-4374674, -9753486, -12467},
            {-13813916, -888994, -12467},
            {-3188620, -1537380, -12467},
            {-14126767, -8935095, -12467},
            {-15458483, -13281400, -13115905}
    };

}
