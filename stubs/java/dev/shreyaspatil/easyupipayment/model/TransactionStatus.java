// Stand-in for EasyUpiPayment's TransactionStatus (billing library, not served).
package dev.shreyaspatil.easyupipayment.model;

public enum TransactionStatus { SUCCESS, FAILURE, SUBMITTED }
