/*
 * Gson shape of the funding amount reply: status, message and a list of amounts, each with an
 * active flag.
 */
package com.Talrerix.modal;

import java.util.List;

public class FundAmountData {
    public int status;
    public String message;
    public Data data;

    public static class Data {
        public List<FundingAmount> laksh365FundingAmount;
    }

    public static class FundingAmount {
        public int amount;
        public boolean isActive;
    }
}
