/*
 * Models a nested window-data response in which keys a, b and c back the code, message and data
 * getters. The data object in turn holds four sub-objects: uinfo, ginfo, tinfo and post. Every
 * class is a plain holder with one getter and one setter per field, so parsing depends only on
 * field names matching the JSON keys. Code is a String here, unlike the int codes in the other
 * results, so compare it with equals rather than ==.
 */
package com.valnonor.sdk.domain;

public class WindowResult {

    // field names are the server's JSON keys
    private String a;
    private String b;
    /**
     * Null when key c is absent, so check it before calling any of its getters.
     */
    private CBean c;

    public String getCode() {
        return a;
    }

    public String getMsg() {
        return b;
    }

    public CBean getData() {
        return c;
    }

    public void setCode(String a) {
        this.a = a;
    }

    public void setMsg(String b) {
        this.b = b;
    }

    public void setData(CBean c) {
        this.c = c;
    }

    /**
     * Shares its simple name with TaskResult.CBean but is a separate class, so refer to it as
     * WindowResult.CBean wherever both are in scope.
     */
    public static class CBean {

        /**
         * Each of these four is null when its key is missing from the data object, independently
         * of the others.
         */
        private UinfoBean uinfo;
        private GinfoBean ginfo;
        private TinfoBean tinfo;
        private PostBean post;

        public UinfoBean getUinfo() {
            return uinfo;
        }

        public GinfoBean getGinfo() {
            return ginfo;
        }

        public TinfoBean getTinfo() {
            return tinfo;
        }

        public PostBean getPost() {
            return post;
        }

        public void setUinfo(UinfoBean uinfo) {
            this.uinfo = uinfo;
        }

        public void setGinfo(GinfoBean ginfo) {
            this.ginfo = ginfo;
        }

        public void setTinfo(TinfoBean tinfo) {
            this.tinfo = tinfo;
        }

        public void setPost(PostBean post) {
            this.post = post;
        }

        /**
         * User fields, all kept as strings, money included, so any arithmetic needs parsing by the
         * caller.
         */
        public static class UinfoBean {

            private String money;
            private String avatar;
            private String id_card;
            private String nicename;
            private String mobile;

            public String getMoney() {
                return money;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getId_card() {
                return id_card;
            }

            public String getNicename() {
                return nicename;
            }

            public String getMobile() {
                return mobile;
            }

            public void setMoney(String money) {
                this.money = money;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public void setId_card(String id_card) {
                this.id_card = id_card;
            }

            public void setNicename(String nicename) {
                this.nicename = nicename;
            }

            public void setMobile(String mobile) {
                this.mobile = mobile;
            }
        }

        /**
         * Mixes int and String fields: a missing int key reads as 0 and a missing string as null.
         * redpacket is an int here, unlike the String redpacket in TaskResult.
         */
        public static class GinfoBean {

            private int redpacket;
            private String fanli;
            private int flshow;
            private String qun;
            private int gid;
            private String gamename;

            public int getRedpacket() {
                return redpacket;
            }

            public String getFanli() {
                return fanli;
            }

            public int getFlshow() {
                return flshow;
            }

            public String getQun() {
                return qun;
            }

            public int getGid() {
                return gid;
            }

            public String getGamename() {
                return gamename;
            }

            public void setRedpacket(int redpacket) {
                this.redpacket = redpacket;
            }

            public void setFanli(String fanli) {
                this.fanli = fanli;
            }

            public void setFlshow(int flshow) {
                this.flshow = flshow;
            }

            public void setQun(String qun) {
                this.qun = qun;
            }

            public void setGid(int gid) {
                this.gid = gid;
            }

            public void setGamename(String gamename) {
                this.gamename = gamename;
            }
        }

        /**
         * The fields carry the t_ prefix because the JSON keys do. Dropping it would leave them
         * unfilled.
         */
        public static class TinfoBean {

            private String t_button;
            private String t_title;
            private String t_desc;

            public String getT_button() {
                return t_button;
            }

            public String getT_title() {
                return t_title;
            }

            public String getT_desc() {
                return t_desc;
            }

            public void setT_button(String t_button) {
                this.t_button = t_button;
            }

            public void setT_title(String t_title) {
                this.t_title = t_title;
            }

            public void setT_desc(String t_desc) {
                this.t_desc = t_desc;
            }
        }

        /**
         * Uses the same t_title and t_desc keys as TinfoBean and adds url, but it is a distinct
         * type, so one cannot be passed where the other is expected.
         */
        public static class PostBean {

            private String t_desc;
            private String t_title;
            private String url;

            public String getT_desc() {
                return t_desc;
            }

            public String getT_title() {
                return t_title;
            }

            public String getUrl() {
                return url;
            }

            public void setT_desc(String t_desc) {
                this.t_desc = t_desc;
            }

            public void setT_title(String t_title) {
                this.t_title = t_title;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }
}
