package com.Talrerix.modal.fund_pagination;

public class RecordsItem {
    public String amount, status, date;
}
