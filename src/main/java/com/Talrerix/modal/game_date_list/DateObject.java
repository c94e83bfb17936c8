/*
 * A bid date string with its numeric session status code.
 */
package com.Talrerix.modal.game_date_list;

public class DateObject {
    public String date;
    public int status;
}
