/*
 * Supplies the three locations of the theme list version JSON: a local path, a URL under the
 * themes service base URL, and an installed copy in the app directory's Skins folder.
 */
package theme;

import hostconfig.HostSettings;
import remote.VersionConfig;

import util.PathUtil;

public class ThemeListVersionConfig extends VersionConfig {
    @Override
    protected String getLocalPath() {
        return  "skin/themes_list_version.json";
    }

    @Override
    protected String getRemoteUrl() {
        return HostSettings.getBaseUrl(HostSettings.SERVICE_THEMES) + "/player/themes_list_version.json";
    }

    @Override
    protected String getInstallPath() {
        return PathUtil.getAppDir() + "Skins/themes_list_version.json";
    }
}
