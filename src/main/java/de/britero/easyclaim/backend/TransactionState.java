/*
 * States read from the estimate's State field. fromCode finds a code by linear scan and returns
 * null for unlisted codes, such as the -1 default or 4.
 */
package de.britero.easyclaim.backend;

public enum TransactionState {
    FINISHED(3),
    TOTAL_DAMAGE(9),
    BAD_PICTURES(10),
    NOT_ENOUGH_PICTURES(11);

    public static TransactionState fromCode(int code) {
        TransactionState state = null;
        for (TransactionState value : TransactionState.values()) {
            if (value.code == code) {
                state = value;
                break;
            }
        }
        return state;
    }

    public final int code;

    private TransactionState(int code) {
        this.code = code;
    }
}
