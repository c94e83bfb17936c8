/*
 * Gson shape of the withdraw screen texts and amount limits, all as strings.
 */
package com.Talrerix.modal;

public class WithdrawText {
    public int status;
    public Data data;

    public static class Data {
        public String textMain, number, timing, minwithdraw, maxwithdrawamount;
    }
}
