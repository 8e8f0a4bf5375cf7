package de.britero.easyclaim.backend;

/**
 * The claims service. Calls block, and failures surface as BackendIOException or
 * BackendParseException.
 */
public interface Backend {

    /**
     * Returns the new transaction id, or null when the server sent none.
     */
    String uploadData(UploadParams uploadParams, UploadPictures uploadPictures);

    /**
     * Returns null while no estimate is available.
     */
    TransactionInfo getTransactionInfo(String transactionId);

    boolean postTransactionDecision(String transactionId, TransactionDecision transactionDecision);
}
