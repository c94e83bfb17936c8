// Stand-in for EasyUpiPayment's TransactionDetails (billing library, not served; nothing creates one, so nothing reports paid).
package dev.shreyaspatil.easyupipayment.model;

public class TransactionDetails {
    private final TransactionStatus transactionStatus;

    public TransactionDetails(TransactionStatus transactionStatus) { this.transactionStatus = transactionStatus; }

    public TransactionStatus getTransactionStatus() { return transactionStatus; }
}
