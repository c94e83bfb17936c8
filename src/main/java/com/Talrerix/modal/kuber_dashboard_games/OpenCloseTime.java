/*
 * A market's opening and closing bid times, as strings.
 */
package com.Talrerix.modal.kuber_dashboard_games;

public class OpenCloseTime {
    public String openBidTime, closeBidTime;
}
