/*
 * Rewrites a yyyy-MM-dd date as dd/MM/yyyy in the US locale; text that fails to parse comes back
 * unchanged.
 */
package com.Talrerix.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormatToDisplay {
    public String parseDateToddMMyyyy(String date) {
        try {
            return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        } catch (Exception e) {
            return date;
        }
    }
}
