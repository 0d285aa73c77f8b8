package com.pelvito.lefengwansdk2;

public final class R {
    private R() {}

    public static final class string {
        public static int app_name = 2131558428;
        private string() {}
    }
}
