/*
 * Holds the game role's id, name, level, server id and server name as the strings the game passed
 * in. The constructor is the only place they are set, and no setters follow.
 */
package com.valnonor.sdk.domain;

/**
 * The game's role as the game hands it over; UConstants.ROLE holds the current one.
 */
public class RoleInfo {

    private String id;
    private String name;
    private String level;
    private String serverId;
    private String serverName;

    /**
     * Each argument is stored exactly as given, with no null check or parsing.
     */
    public RoleInfo(String id, String name, String level, String serverId, String serverName) {
        this.id = id;
        this.name = name;
        this.level = level;
        this.serverId = serverId;
        this.serverName = serverName;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLevel() {
        return level;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }
}
