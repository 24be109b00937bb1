/*
 * Holds the analytics settings as immutable values: the application context, the channel, the app
 * id and the debug-log switch. The nested Builder collects them, and build() copies them in. Every
 * field is final, so a built configuration does not change.
 */
package com.lorlaren.analyticslib;

import android.content.Context;

/**
 * 统计库配置：应用id、渠道、是否输出调试日志
 */
public class AnalyzelibConfiguration {
    private final Context context;
    private final String channel;
    private final String appId;
    private final boolean debugEnable;

    private AnalyzelibConfiguration(Builder builder) {
        context = builder.context;
        channel = builder.channel;
        appId = builder.appId;
        debugEnable = builder.debugEnable;
    }

    public Context getContext() {
        return context;
    }

    public String getChannel() {
        return channel;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isDebugEnable() {
        return debugEnable;
    }

    public static class Builder {
        private final Context context;
        private String channel;
        private String appId;
        private boolean debugEnable;

        public Builder(Context context) {
            // Keeps the application context rather than the one passed in, so the configuration
            // never holds on to an Activity or Service. A null context fails here with a
            // NullPointerException.
            this.context = context.getApplicationContext();
        }

        public Builder channel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder app_id(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder debugEnable(boolean debugEnable) {
            this.debugEnable = debugEnable;
            return this;
        }

        /**
         * Nothing is validated: channel and app id stay null and debugging stays off unless their
         * setters were called.
         */
        public AnalyzelibConfiguration build() {
            return new AnalyzelibConfiguration(this);
        }
    }
}
