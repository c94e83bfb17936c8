/*
 * Gson shape of the payment mode list: each mode name with its redirect URL.
 */
package com.Talrerix.modal;

import java.util.List;

public class PaymentMode {
    public int status;
    public List<Mode> data;

    public static class Mode {
        public String mode;
        public String redirectURL;

        public String getMode() {
            return mode;
        }
    }
}
