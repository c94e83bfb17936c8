package com.Talrerix.modal.fund_pagination;

public class RecordsItem {
    public String amount, status, date;
    /** Account statement entries only: what the entry was and the wallet balance after it. */
    public String remark, balance;
}
