/*
 * Gson shape of the payment detail reply; its nested details carry the payment mode string.
 */
package com.Talrerix.modal;

public class GetPayemtData {
    public int statusCode;
    public String message;
    public Data data;

    public static class Data {
        public PayMentDetails payMentDetails;
    }

    public static class PayMentDetails {
        public String paymentMode;
    }
}
