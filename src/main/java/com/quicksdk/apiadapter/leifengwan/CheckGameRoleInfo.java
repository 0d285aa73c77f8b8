package com.quicksdk.apiadapter.leifengwan;

import com.quicksdk.entity.GameRoleInfo;

/**
 * Records the role last set by the game, which a pay without a role of its own uses.
 */
public class CheckGameRoleInfo {
	private static GameRoleInfo gameRoleInfo;

	public static void setGameRoleInfo(GameRoleInfo roleInfo) {
		gameRoleInfo = roleInfo;
	}

	static GameRoleInfo getGameRoleInfo() {
		return gameRoleInfo;
	}
}
