// Stand-in for ByteDance's ShadowHook (com.bytedance.shadowhook.ShadowHook), the native inline
// hook library, which is not served here: there is nothing to hook, so init only succeeds.
package com.bytedance.shadowhook;

public final class ShadowHook {
    public enum Mode { UNIQUE }

    public static final class Config {}

    public static final class ConfigBuilder {
        public ConfigBuilder setMode(Mode mode) {
            return this;
        }

        public Config build() {
            return new Config();
        }
    }

    public static int init(Config cfg) {
        // Always 0 (success), and nothing native is loaded.
        return 0;
    }
}
