/*
 * Serializable holder of one provider's result, display text and bid times; only displayText
 * starts non-null.
 */
package com.Talrerix.ui.fragment.jackpot_fragments.modal;

import java.io.Serializable;

public class Result implements Serializable {
    public String providerId, providerName, providerResult, displayText = "", colorCode, openBidTime, closeBidTime;
    public int resultStatus;
}
