/*
 * Decisions posted by postTransactionDecision, each carrying its numeric code. fromCode scans the
 * values linearly and returns null for unlisted codes such as 6.
 */
package de.britero.easyclaim.backend;

public enum TransactionDecision {
    FICTIVE(1),
    REPAIR(2),
    WORKSHOP_ASSIGNED(3),
    DIRECT_CALL(4),
    CALLBACK_SERVICE(5);

    public static TransactionDecision fromCode(int code) {
        TransactionDecision decision = null;
        for (TransactionDecision value : TransactionDecision.values()) {
            if (value.code == code) {
                decision = value;
                break;
            }
        }
        return decision;
    }

    public final int code;

    private TransactionDecision(int code) {
        this.code = code;
    }
}
