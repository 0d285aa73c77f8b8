package com.qk.js.shell.model3;

public final class R {
    private R() {}

    public static final class drawable {
        public static int icon=0x7f010000;
        public static int qk_game_load01=0x7f010001;
        public static int qk_game_load02=0x7f010002;
        public static int qk_game_load03=0x7f010003;
        public static int qk_game_load04=0x7f010004;
        public static int qk_game_load05=0x7f010005;
        public static int qk_game_load06=0x7f010006;
        public static int qk_game_load07=0x7f010007;
        public static int qk_game_load08=0x7f010008;
        public static int qk_game_loadbg=0x7f010009;
        public static int qk_game_loading=0x7f01000a;
        public static int qk_url_back=0x7f01000b;
        public static int splash_img_0=0x7f01000c;

        private drawable() {}
    }
    public static final class id {
        public static int iv_last_splash=0x7f020000;
        public static int iv_url_back=0x7f020001;
        public static int myProgressBar=0x7f020002;
        public static int qk_img_loading=0x7f020003;
        public static int rl_webview=0x7f020004;
        public static int wb_main_game=0x7f020005;
        public static int wv_url=0x7f020006;

        private id() {}
    }
    public static final class layout {
        public static int activity_main=0x7f030000;
        public static int qk_game_view_loading=0x7f030001;

        private layout() {}
    }
    public static final class string {
        public static int app_name=0x7f040000;

        private string() {}
    }
    public static final class style {
        public static int Animation=0x7f050000;
        public static int SplashTheme=0x7f050001;
        public static int qk_game_style_loading=0x7f050002;

        private style() {}
    }
}
