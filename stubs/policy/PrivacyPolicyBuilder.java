// Stand-in for the privacy-policy page settings of the maker's shared library
// (policy.PrivacyPolicyBuilder), which is not part of this project.
package policy;

import android.graphics.drawable.Drawable;

/**
 * What the privacy-policy screen shows: the title, the page address (with a Chinese variant),
 * the bundled page used offline (with a Chinese variant), and the page's colours.
 */
public class PrivacyPolicyBuilder {
    private String title;
    private String url;
    private String chineseUrl;
    private String assetFile;
    private String chineseAssetFile;
    private Drawable background;
    private int textColor;
    private int toolbarColor;
    private boolean darkMode = true;

    public PrivacyPolicyBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public PrivacyPolicyBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public PrivacyPolicyBuilder setChineseUrl(String chineseUrl) {
        this.chineseUrl = chineseUrl;
        return this;
    }

    /** File name of the bundled page under assets/. */
    public PrivacyPolicyBuilder setAssetFile(String assetFile) {
        this.assetFile = assetFile;
        return this;
    }

    public PrivacyPolicyBuilder setChineseAssetFile(String chineseAssetFile) {
        this.chineseAssetFile = chineseAssetFile;
        return this;
    }

    public PrivacyPolicyBuilder setBackground(Drawable background) {
        this.background = background;
        return this;
    }

    /** Colour of the title and icons; 0 keeps the default. */
    public PrivacyPolicyBuilder setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    /** Colour of the toolbar; 0 keeps the default. */
    public PrivacyPolicyBuilder setToolbarColor(int toolbarColor) {
        this.toolbarColor = toolbarColor;
        return this;
    }

    /** Whether the page is shown with dark system bars (the default). */
    public PrivacyPolicyBuilder setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getChineseUrl() {
        return chineseUrl;
    }

    public String getAssetFile() {
        return assetFile;
    }

    public String getChineseAssetFile() {
        return chineseAssetFile;
    }

    public Drawable getBackground() {
        return background;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getToolbarColor() {
        return toolbarColor;
    }

    public boolean isDarkMode() {
        return darkMode;
    }
}
