/*
 * Gives the local, remote and installed locations of the theme list XML and turns that XML into a
 * ThemeList. parse walks the document with an XmlPullParser, creating a ThemeGroup per group tag
 * and a DayTheme per picture tag. Each picture joins the most recently opened group. The mode
 * given at construction then shapes the result.
 */
package theme;

import android.util.Xml;

import config.ConfigHandler;
import hostconfig.HostSettings;
import util.ColorUtil;
import app.theme.ThemeManager;
import app.theme.DayTheme;
import skin.SkinConfig;

import util.ListUtil;
import util.Logger;
import util.PathUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ThemeListHandler extends ConfigHandler {

    private final int mode;

    public ThemeListHandler(int mode) {
        this.mode = mode;
    }

    @Override
    protected String getLocalPath() {
        return "skin/themes_list.xml";
    }

    @Override
    protected String getRemoteUrl() {
        return HostSettings.getBaseUrl(HostSettings.SERVICE_THEMES) + "/player/themes_list.xml";
    }

    @Override
    protected String getInstallPath() {
        return PathUtil.getAppDir() + "Skins/themes_list.xml";
    }

    @Override
    protected ThemeList parse(InputStream is) throws IOException, XmlPullParserException {


        XmlPullParser xmlPullParser = Xml.newPullParser();
        xmlPullParser.setInput(is, "UTF-8");
        int eventType = xmlPullParser.getEventType();
        ThemeGroup current = null;
        List<ThemeGroup> list = new ArrayList<>();
        // The default prefix for picture names. A server attribute on the themes tag replaces it,
        // but only for picture tags that come after it.
        String server = HostSettings.getBaseUrl(HostSettings.SERVICE_THEMES) + "/player/";
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String nodeName;

            switch (eventType) {
                //node start
                case XmlPullParser.START_TAG:
                    nodeName = xmlPullParser.getName();
                    //each tag
                    if ("themes".equals(nodeName)) {
                        for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                            String key = xmlPullParser.getAttributeName(i);
                            if ("server".equals(key)) {
                                server = xmlPullParser.getAttributeValue(i);
                            }
                        }
                    } else if ("group".equals(nodeName)) {
                        String val = xmlPullParser.getAttributeValue(null, "name");
                        current = new ThemeGroup();
                        current.setName(val);
                        list.add(current);
                    } else if ("picture".equals(nodeName)) {
                        String key;
                        String val;
                        DayTheme pictureItem = new DayTheme();
                        // Attributes apply in document order, so when a picture has both url and
                        // name, the later one sets the path. A name value is appended to the
                        // server prefix, while a url value is used as is.
                        for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                            key = xmlPullParser.getAttributeName(i);
                            val = xmlPullParser.getAttributeValue(i);
                            if ("url".equals(key)) {
                                pictureItem.setPath(val);
                            } else if ("themeColor".equals(key)) {
                                // The second argument is the fallback handed to
                                // ColorUtil.parseColor; the resulting color is also passed to
                                // setGroup.
                                pictureItem.setAccentColor(ColorUtil.parseColor(val, 0xFF0081F4));
                                pictureItem.setGroup(pictureItem.getAccentColor());
                            } else if ("name".equals(key)) {
                                pictureItem.setPath(server + val);
                            }
                        }
                        // A picture that appears before any group tag has no group to join and is
                        // dropped.
                        if (current != null) {
                            current.addPicture(pictureItem);
                        }
                    }
                    break;
            }
            eventType = xmlPullParser.next();
        }
        ThemeList themeList = new ThemeList();
        // 1: every picture in one flat list, 0: the groups, led by an "All" group
        if (mode == 1) {
            for (ThemeGroup group : list) {
                themeList.getPictures().addAll(group.getPictures());
            }
        } else
        if (mode == 0) {
            ThemeGroup allGroup = ListUtil.find(list,
                    themeGroup -> themeGroup.isAll());
            // An All group from the XML keeps its own position; only when none exists is a new one
            // created and placed first.
            if (allGroup == null) {
                allGroup = new ThemeGroup();
                allGroup.setName("All");
                themeList.getGroups().add(allGroup);
            }
            for (ThemeGroup group : list) {
                themeList.getGroups().add(group);
                // Example: with no All group in the XML and groups Natural [a, b] and Space [c],
                // the result is All [a, b, c], Natural, Space. The identity check keeps an XML All
                // group from copying its own pictures into itself.
                if (group != allGroup) {
                    allGroup.getPictures().addAll(group.getPictures());
                }
            }

            try {
                SkinConfig config = (SkinConfig) ThemeManager.getInstance().getConfig();
                List<DayTheme> videoSkins = config.getPictures();
                if (!videoSkins.isEmpty()) {
                    // Skin pictures go ahead of everything else, so skins [s] turn the example
                    // above into All [s, a, b, c].
                    allGroup.getPictures().addAll(0, videoSkins);
                }
            } catch (Exception e) {
                // A config that is null or not a SkinConfig only logs, and the groups are returned
                // without skin pictures.
                Logger.d("ThemeConfigHandler", e);
            }
        }
        return themeList;
    }


}
