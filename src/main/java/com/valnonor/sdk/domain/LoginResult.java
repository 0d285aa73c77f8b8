/*
 * Holds the login response parsed by Gson, with getters for every field and setters for all but gm
 * and ptb. A field carrying @SerializedName binds to the short key given there, so its Java name
 * can change but the key string cannot. The remaining fields bind under Gson's default naming to
 * their own field names, so renaming them breaks parsing.
 */
package com.valnonor.sdk.domain;

import com.google.gson.annotations.SerializedName;

public class LoginResult {

    @SerializedName("b")
    private String username;
    @SerializedName("c")
    private String password;
    /**
     * An int, so a missing or null key leaves it 0, which cannot be told apart from a 0 the server
     * actually sent.
     */
    @SerializedName("z")
    private int code;
    @SerializedName("d")
    private String sign;
    @SerializedName("x")
    private String msg;
    /**
     * Kept as the server's string; nothing here parses it into a time type.
     */
    @SerializedName("e")
    private String loginTime;
    @SerializedName("sid")
    private String serverId;
    
    private String rz;
    private String nrz;
    private String frz;
    private String lmit;
    
    private String qdurl;

    /** The server's switches for this user: GM permission and platform-coin recharge, 0 is off. */
    private int gm;
    /**
     * gm and ptb have getters but no setters, so only deserialization fills them. A missing key
     * reads as 0, the same as off.
     */
    private int ptb;

    public int getCode() {
        return code;
    }

    public String getFrz() {
        return frz;
    }

    public String getLmit() {
        return lmit;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public String getMsg() {
        return msg;
    }

    public String getNrz() {
        return nrz;
    }

    public String getPassword() {
        return password;
    }

    public String getQdurl() {
        return qdurl;
    }

    public String getRz() {
        return rz;
    }

    public String getServerId() {
        return serverId;
    }

    public String getSign() {
        return sign;
    }

    public String getUsername() {
        return username;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setFrz(String frz) {
        this.frz = frz;
    }

    public void setLmit(String lmit) {
        this.lmit = lmit;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setNrz(String nrz) {
        this.nrz = nrz;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setQdurl(String qdurl) {
        this.qdurl = qdurl;
    }

    public void setRz(String rz) {
        this.rz = rz;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getGm() {
        return gm;
    }

    public int getPtb() {
        return ptb;
    }
}
