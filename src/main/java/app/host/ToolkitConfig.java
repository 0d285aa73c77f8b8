/*
 * Holds one shared, mutable set of toolkit settings: feature switches, speed limits and step, a
 * mode and strategy name, and icon and color values. Fields are public and unsynchronized, so
 * every reader sees whatever was last written. isActive combines the switches, and the speed code
 * reads strategy to choose how it works.
 */
package app.host;

public final class ToolkitConfig {
    public static final ToolkitConfig INSTANCE = new ToolkitConfig();

    public String tag = "";

    /** 主开关，默认 false */
    public boolean enabled = false;

    public boolean luaHookEnabled = false;

    public boolean schedulerHookEnabled = false;
    public boolean ready = false;
    public float maxSpeed = 10.0f;
    public float speedStep = 0.1f;
    public int mode = 0;
    /**
     * CocosSpeedStrategy trims this and matches it case-insensitively against four fixed names.
     * Any other value, including null or empty, selects the automatic chain.
     */
    public String strategy = "auto";
    public String boltIcon = "⚡";
    public int boltColor = 0xE633CC66;
    public String flashIcon = "⚡";
    public int flashColor = 0xFF33B366;
    public String mouseIcon = "🖱";
    public int mouseColor = 0xFF3380E6;
    public String playIcon = "▶";
    public int playColor = 0xFF33C864;
    public String stopIcon = "⏹";
    public int stopColor = 0xFFE64D4D;
    public String plusIcon = "➕";
    public int plusColor = 0xFF3380E6;
    public String minusIcon = "➖";
    public int minusColor = 0xFF994DE6;
    public String eyeIcon = "👁";
    public int eyeColor = 0xFF4D9999;
    public String watchIcon = "👁";
    public int watchColor = 0xFF4D9999;
    public String closeIcon = "❌";
    public int closeColor = 0xFF808080;
    public String timerIcon = "⏱";
    public int timerColor = 0xFFE6A619;
    public int accentColor = 0xD933B5FF;
    public int surfaceColor = 0xD94DE64D;
    public int textColor = 0xD9FF9919;
    public int borderColor = 0xD9E64D99;

    public boolean isActive() {
        // True only when enabled and ready are both set and at least one of the two hook switches
        // is on.
        return enabled && ready && (luaHookEnabled || schedulerHookEnabled);
    }
}
