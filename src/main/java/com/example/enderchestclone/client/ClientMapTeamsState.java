/*
 * Holds one map name and its team entries, replaced together by update() so getMapName() and
 * getTeams() describe the same sync. Before any update the name is empty and the team list is an
 * immutable empty list.
 */
package com.example.enderchestclone.client;

import com.example.enderchestclone.network.packets.S2CSyncMapTeamsPacket;

import java.util.Collections;
import java.util.List;

public final class ClientMapTeamsState {
	private static String mapName = "";
	private static List<S2CSyncMapTeamsPacket.TeamEntry> teams = Collections.emptyList();

	private ClientMapTeamsState() {
	}

	public static void update(String newMapName, List<S2CSyncMapTeamsPacket.TeamEntry> newTeams) {
		mapName = newMapName;
		teams = newTeams;
	}

	public static String getMapName() {
		return mapName;
	}

	public static List<S2CSyncMapTeamsPacket.TeamEntry> getTeams() {
		return teams;
	}
}
