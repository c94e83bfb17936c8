/*
 * One bid entry with open digits, optional close digits and points; only points can change after
 * creation.
 */
package com.Talrerix.modal.game_bid_data;

public class BidData {
    private final String digits, closeDigits;
    private String points;

    /**
     * Leaves closeDigits null, which BidListAdapter omits from the row.
     */
    public BidData(String digits, String points) {
        this(digits, points, null);
    }

    public BidData(String digits, String points, String closeDigits) {
        this.digits = digits;
        this.points = points;
        this.closeDigits = closeDigits;
    }

    public String getDigits() {
        return digits;
    }

    public String getCloseDigits() {
        return closeDigits;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }
}
