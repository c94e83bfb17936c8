/*
 * Gson shape of the wallet contact reply: a list of phone and WhatsApp numbers.
 */
package com.Talrerix.modal.static_data.walletcontact;

import java.util.List;

public class WalletContactData {
    public int status;
    public List<Contact> data;
    public String message;

    public static class Contact {
        public String number, whatsAppNumber;
    }
}
