/*
 * Gson shape of the dashboard reply: a status and providers keyed by string.
 */
package com.Talrerix.modal.dashboard_gamelist;

import com.Talrerix.modal.kuber_dashboard_games.Provider;

import java.util.Map;

public class DashBoardGames {
    public int status;
    public Map<String, Provider> result;
}
