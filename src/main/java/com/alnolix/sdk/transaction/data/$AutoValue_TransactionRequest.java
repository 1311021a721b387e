/*
 * Holds one required transaction status as an immutable value and rejects null both in the
 * constructor and in the builder's setter. Equality and the hash depend only on that status. The
 * nested builder stores the status, and build either creates an AutoValue_TransactionRequest or
 * fails with IllegalStateException if the status was never set.
 */
package com.alnolix.sdk.transaction.data;

@SuppressWarnings("ALL")
abstract class $AutoValue_TransactionRequest extends TransactionRequest {
  private final TransactionStatus transactionStatus;

  $AutoValue_TransactionRequest(TransactionStatus transactionStatus) {
    if (transactionStatus == null) {
      throw new NullPointerException("Null transactionStatus");
    } else {
      this.transactionStatus = transactionStatus;
    }
  }

  public TransactionStatus getTransactionStatus() {
    return this.transactionStatus;
  }

  public String toString() {
    return "TransactionRequest{transactionStatus=" + this.transactionStatus + "}";
  }

  public boolean equals(Object o) {
    if (o == this) {
      return true;
    } else if (o instanceof TransactionRequest) {
      TransactionRequest that = (TransactionRequest) o;
      // Comparing through the getter lets any TransactionRequest with an equal status count as
      // equal.
      return this.transactionStatus.equals(that.getTransactionStatus());
    } else {
      return false;
    }
  }

  public int hashCode() {
    int h = 1;
    // This always yields 1000003 before the XOR, so equal statuses give equal hashes.
    h = h * 1000003;
    h = h ^ this.transactionStatus.hashCode();
    return h;
  }

  static final class Builder extends TransactionRequest.Builder {
    private TransactionStatus transactionStatus;

    public TransactionRequest.Builder setTransactionStatus(TransactionStatus transactionStatus) {
      if (transactionStatus == null) {
        throw new NullPointerException("Null transactionStatus");
      } else {
        this.transactionStatus = transactionStatus;
        return this;
      }
    }

    public TransactionRequest build() {
      String missing = "";
      // The setter refuses null, so this branch only runs when setTransactionStatus was never
      // called.
      if (this.transactionStatus == null) {
        missing = missing + " transactionStatus";
      }

      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      } else {
        return new AutoValue_TransactionRequest(this.transactionStatus);
      }
    }
  }
}
