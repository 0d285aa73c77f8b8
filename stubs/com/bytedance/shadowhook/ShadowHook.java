// Stand-in for ByteDance's ShadowHook (com.bytedance.shadowhook.ShadowHook), the native inline
// hook library, which is not served here: init only keeps the config it is given.
package com.bytedance.shadowhook;

public final class ShadowHook {
    private static Config config;

    public enum Mode { UNIQUE }

    public static final class Config {
        public final Mode mode;

        Config(Mode mode) {
            this.mode = mode;
        }
    }

    public static final class ConfigBuilder {
        private Mode mode = Mode.UNIQUE;

        public ConfigBuilder setMode(Mode mode) {
            this.mode = mode;
            return this;
        }

        public Config build() {
            return new Config(mode);
        }
    }

    public static int init(Config cfg) {
        config = cfg;
        return 0;
    }
}
