/*
 * One market row: id, name, result, bid times, open flag and sort order.
 */
package com.Talrerix.modal.kuber_dashboard_games;

public class Provider {
    public String providerId, providerName, providerResult, openBidTime, closeBidTime;
    public boolean isBidOpen;
    public int sortOrder;
}
