/*
 * One stored bank account; active marks the one shown as checked.
 */
package com.Talrerix.modal.static_data.bankHistory;

public class Datum {
    public String old_acc_no, accountHolderName, bankName, ifscCode;
    public boolean active;
}
