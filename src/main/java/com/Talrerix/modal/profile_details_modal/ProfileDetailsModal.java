/*
 * Gson shape of the profile reply: status, message and bank data.
 */
package com.Talrerix.modal.profile_details_modal;

public class ProfileDetailsModal {
    public int status;
    public Data data;
    public String message;
}
