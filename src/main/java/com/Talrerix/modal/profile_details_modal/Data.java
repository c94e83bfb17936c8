/*
 * Bank account fields carried by a profile reply.
 */
package com.Talrerix.modal.profile_details_modal;

public class Data {
    public String accountNo, ifscCode, bankName, accountHolderName;
}
