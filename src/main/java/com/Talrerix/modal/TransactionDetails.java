/*
 * Immutable record of one payment transaction's identifiers, response code and status, each set
 * once through the constructor.
 */
package com.Talrerix.modal;

public class TransactionDetails {
    private final String transactionId, responseCode, approvalRefNo, status, transactionRefId;

    /**
     * Arguments are stored in the order given. All five are strings, so swapping two still
     * compiles but mixes up the fields.
     */
    public TransactionDetails(String transactionId, String responseCode, String approvalRefNo, String status, String transactionRefId) {
        this.transactionId = transactionId;
        this.responseCode = responseCode;
        this.approvalRefNo = approvalRefNo;
        this.status = status;
        this.transactionRefId = transactionRefId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getApprovalRefNo() {
        return approvalRefNo;
    }

    public String getStatus() {
        return status;
    }

    public String getTransactionRefId() {
        return transactionRefId;
    }

    @Override
    public String toString() {
        // Prints every field by name, so a null field appears as "null", for example
        // "status=null".
        return "TransactionDetails{transactionId=" + transactionId + ", responseCode=" + responseCode + ", approvalRefNo="
                + approvalRefNo + ", status=" + status + ", transactionRefId=" + transactionRefId + "}";
    }
}
