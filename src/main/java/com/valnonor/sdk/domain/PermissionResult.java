/*
 * Holds a permission response: an int code, a message, and a nested data object with a URL and an
 * int type, each field bound by its own name.
 */
package com.valnonor.sdk.domain;

public class PermissionResult {

    private int code;
    private PermissionBean data;
    private String msg;


    public int getCode() {
        return code;
    }

    public PermissionBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(PermissionBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Payload under the data key. getData returns null when the response omits it, so check before
     * reading permissionUrl or type.
     */
    public static class PermissionBean {
        private String permissionUrl;
        private int type;

        public String getPermissionUrl() {
            return permissionUrl;
        }


        public int getType() {
            return type;
        }


        public void setPermissionUrl(String permissionUrl) {
            this.permissionUrl = permissionUrl;
        }

        public void setType(int type) {
            this.type = type;
        }

    }
}
