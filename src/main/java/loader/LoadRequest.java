/*
 * Holds the parts of one configuration load, fixed once built: the Builder collects them through
 * chained setters, build() copies them into a new request, and the loader reads them back through
 * the getters. Nothing is checked when building, so a setter left uncalled leaves its field null,
 * or false for forceRefresh.
 */
package loader;

import config.ConfigHandler;
import options.RequestOption;
import remote.LongStore;
import remote.VersionConfig;

/**
 * One remote configuration load: the handler that reads and parses the configuration file, the
 * version file that tells whether a newer configuration is online, the stored number of the
 * installed version, whether to download regardless, and who hears the result. Requests with the
 * same key share one run. Built with {@link Builder}.
 */
public class LoadRequest {

    private final String key;
    private final ConfigHandler handler;
    private final VersionConfig versionConfig;
    private final LongStore setting;
    /**
     * False unless setForceRefresh(true) was called on the builder.
     */
    private final boolean forceRefresh;
    private final RequestOption option;
    private final LoadListener listener;

    /**
     * Copies each field from the builder without keeping a reference to it, so later setter calls
     * on the same builder do not change a request already built.
     */
    private LoadRequest(Builder builder) {
        key = builder.key;
        handler = builder.handler;
        versionConfig = builder.versionConfig;
        setting = builder.setting;
        forceRefresh = builder.forceRefresh;
        option = builder.option;
        listener = builder.listener;
    }

    public String getKey() {
        return key;
    }

    public ConfigHandler getHandler() {
        return handler;
    }

    public VersionConfig getVersionConfig() {
        return versionConfig;
    }

    public LongStore getSetting() {
        return setting;
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    public RequestOption getOption() {
        return option;
    }

    public LoadListener getListener() {
        return listener;
    }

    public static class Builder {
        private String key;
        private ConfigHandler handler;
        private VersionConfig versionConfig;
        private LongStore setting;
        private boolean forceRefresh;
        private RequestOption option;
        private LoadListener listener;

        public Builder() {
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setHandler(ConfigHandler handler) {
            this.handler = handler;
            return this;
        }

        public Builder setVersionConfig(VersionConfig versionConfig) {
            this.versionConfig = versionConfig;
            return this;
        }

        public Builder setSetting(LongStore setting) {
            this.setting = setting;
            return this;
        }

        public Builder setForceRefresh(boolean forceRefresh) {
            this.forceRefresh = forceRefresh;
            return this;
        }

        public Builder setOption(RequestOption option) {
            this.option = option;
            return this;
        }

        public Builder setListener(LoadListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call makes a new request from the builder's values at that moment, so one builder
         * can produce several requests, for example the same settings under different keys.
         */
        public LoadRequest build() {
            return new LoadRequest(this);
        }
    }
}
