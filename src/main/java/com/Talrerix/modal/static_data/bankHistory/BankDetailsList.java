/*
 * Gson shape of the bank history reply, holding Datum entries.
 */
package com.Talrerix.modal.static_data.bankHistory;

import java.util.List;

public class BankDetailsList {
    public int status;
    public List<Datum> data;
    public String message;
}
