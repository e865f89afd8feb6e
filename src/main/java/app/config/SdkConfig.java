/*
 * An immutable bundle of SDK settings that can only be created through the nested Builder. The
 * Builder collects values, build() checks the API key and copies every field into the private
 * constructor, and the getters hand the values back unchanged. The Builder starts with an
 * environment from f_2.b.a(), a retry count of 8 and a session timeout of -1. Every other field
 * keeps its Java default (null, false or 0) unless one of the Builder's setters covers it.
 * SurveyManager reads these values to create or rebind its controller, display target and request
 * settings.
 */
package app.config;

import android.view.ViewGroup;

import app.config.b;
import app.config.c_2;
import e.c.c.f_2;
import e.c.c.g_2;

public final class SdkConfig {
    /**
     * When SurveyManager rebinds an existing instance, this is passed together with retryCount
     * into the l1 request settings.
     */
    private final c_2 environment;
    private final String apiKey;
    private final String appVersion;
    private final String language;
    private final Placement placement;
    /**
     * Starts at 8 from the Builder, which has no setter for it, so every built config carries 8.
     */
    private final int retryCount;
    private final UserInfo userInfo;
    private final boolean testMode;
    private final b callback;
    private final e.c.c.d_2 listener;
    private final int sessionTimeout;
    private final boolean allowSkip;
    private final e.c.c.c_2 analytics;
    private final e.c.c.b eventHandler;
    private final e.c.c.e_2 styleConfig;
    private final e.c.c.a adapter;
    private final f_2 rewardInfo;
    private final g_2 extraParams;
    /**
     * Boxed so that it stays null when setDebuggable was never called, whereas testMode falls back
     * to false.
     */
    private final Boolean debuggable;
    private final String userId;
    /**
     * A non-null view makes SurveyManager build a CUSTOM_LAYOUT display target that wraps it; null
     * makes it build an ACTIVITY target instead.
     */
    private final ViewGroup containerView;

    /**
     * Private, so Builder.build is the only way in. Each argument is stored as given with no
     * checks, so the API-key check in build() is the only validation.
     */
    private SdkConfig(String apiKey,
                      c_2 environment,
                      int retryCount,
                      String userId,
                      String appVersion,
                      ViewGroup containerView,
                      Boolean debuggable,
                      UserInfo userInfo,
                      int sessionTimeout,
                      boolean testMode,
                      boolean allowSkip,
                      Placement placement,
                      String language,
                      b callback,
                      e.c.c.d_2 listener,
                      f_2 rewardInfo,
                      e.c.c.b eventHandler,
                      e.c.c.a adapter,
                      e.c.c.e_2 styleConfig,
                      e.c.c.c_2 analytics,
                      g_2 extraParams) {

        this.apiKey = apiKey;
        this.environment = environment;
        this.retryCount = retryCount;
        this.userId = userId;
        this.appVersion = appVersion;
        this.containerView = containerView;
        this.debuggable = debuggable;
        this.userInfo = userInfo;
        this.sessionTimeout = sessionTimeout;
        this.testMode = testMode;
        this.allowSkip = allowSkip;
        this.placement = placement;
        this.language = language;
        this.callback = callback;
        this.listener = listener;
        this.rewardInfo = rewardInfo;
        this.eventHandler = eventHandler;
        this.adapter = adapter;
        this.styleConfig = styleConfig;
        this.analytics = analytics;
        this.extraParams = extraParams;
    }


    public String getApiKey() {
        return apiKey;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public c_2 getEnvironment() {
        return environment;
    }

    public boolean getAllowSkip() {
        return allowSkip;
    }

    public b getCallback() {
        return callback;
    }

    public e.c.c.a getAdapter() {
        return adapter;
    }

    public e.c.c.b getEventHandler() {
        return eventHandler;
    }

    public e.c.c.c_2 getAnalytics() {
        return analytics;
    }

    public e.c.c.d_2 getListener() {
        return listener;
    }

    public e.c.c.e_2 getStyleConfig() {
        return styleConfig;
    }

    public f_2 getRewardInfo() {
        return rewardInfo;
    }

    public g_2 getExtraParams() {
        return extraParams;
    }

    /**
     * Returns null unless the Builder's setDebuggable was called.
     */
    public Boolean getDebuggable() {
        return debuggable;
    }

    public String getUserId() {
        return userId;
    }

    public Placement getPlacement() {
        return placement;
    }

    public boolean getTestMode() {
        return testMode;
    }

    public String getLanguage() {
        return language;
    }

    public int getSessionTimeout() {
        return sessionTimeout;
    }

    /**
     * SurveyManager tests this for null to choose between the custom-layout and activity display
     * modes.
     */
    public ViewGroup getContainerView() {
        return containerView;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Each setter mutates this builder and returns it so calls can be chained. Every build() call
     * creates a new SdkConfig from the builder's current values, so later setter calls do not
     * affect configs that were already built.
     */
    public static final class Builder {
        private String appVersion;
        /**
         * Final and set only in the constructor, which is why no setter exists for it.
         */
        private final String apiKey;
        private c_2 environment;
        private int retryCount;
        private String userId;
        private boolean allowSkip;
        private b callback;
        private e.c.c.a adapter;
        private e.c.c.b eventHandler;
        private e.c.c.c_2 analytics;
        private e.c.c.d_2 listener;
        private e.c.c.e_2 styleConfig;
        private f_2 rewardInfo;
        private g_2 extraParams;
        private Boolean debuggable;
        private UserInfo userInfo;
        private Placement placement;
        private boolean testMode;
        private String language;
        private int sessionTimeout;
        private ViewGroup containerView;

        /**
         * The environment comes from f_2.b.a() at builder creation, so setEnvironment replaces
         * that default and does not add to it.
         */
        public Builder(String apiKey) {
            this.apiKey = apiKey;
            this.environment = com.pollfish.internal.f_2.b.a();
            this.retryCount = 8;
            // The Builder has no setter for the session timeout, so every config it builds carries
            // -1.
            this.sessionTimeout = -1;
        }

        public SdkConfig build() {
            // The key is checked for length only. For example, null or "" throws, but " " has
            // length 1 and passes.
            if (apiKey == null || apiKey.length() == 0) {
                throw new IllegalArgumentException("`API KEY should not be empty`");
            }

            return new SdkConfig(this.apiKey,
                    this.environment,
                    this.retryCount,
                    this.userId,
                    this.appVersion,
                    this.containerView,
                    this.debuggable,
                    this.userInfo,
                    this.sessionTimeout,
                    this.testMode,
                    this.allowSkip,
                    this.placement,
                    this.language,
                    this.callback,
                    this.listener,
                    this.rewardInfo,
                    this.eventHandler,
                    this.adapter,
                    this.styleConfig,
                    this.analytics,
                    this.extraParams);
        }

        public Builder setEnvironment(c_2 environment) {
            this.environment = environment;
            return this;
        }

        public Builder setListener(e.c.c.d_2 listener) {
            this.listener = listener;
            return this;
        }

        public Builder setStyleConfig(e.c.c.e_2 styleConfig) {
            this.styleConfig = styleConfig;
            return this;
        }

        /**
         * The primitive is boxed into the Boolean field, so after this call getDebuggable returns
         * a non-null value.
         */
        public Builder setDebuggable(boolean enabled) {
            this.debuggable = enabled;
            return this;
        }

        public Builder setTestMode(boolean enabled) {
            this.testMode = enabled;
            return this;
        }
    }
}
