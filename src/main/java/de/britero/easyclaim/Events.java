/*
 * Plain event types posted on the default EventBus. Most carry no data; only the transaction-info
 * and decision-reply events hold values, fixed at construction in final fields.
 */
package de.britero.easyclaim;

import de.britero.easyclaim.backend.TransactionDecision;
import de.britero.easyclaim.backend.TransactionInfo;

/**
 * Events posted on the default EventBus.
 */
public class Events {

    public static class NewSpinPhotoAvailableEvent {
    }

    public static class ClaimResetEvent {
    }

    public static class ClaimSentEvent {
    }

    public static class ClaimPushNotificationEvent {
    }

    public static class TransactionInfoFailCheck {
    }

    /**
     * info is null while no result is available.
     */
    public static class TransactionInfoEvent {
        public final TransactionInfo info;

        public TransactionInfoEvent(TransactionInfo info) {
            this.info = info;
        }
    }

    /**
     * Reports the result of sending a decision. requestedDecision tells listeners which decision
     * the reply belongs to, and successful and throwable are stored exactly as the poster passed
     * them.
     */
    public static class DecisionReplyEvent {
        public final TransactionDecision requestedDecision;
        public final boolean successful;
        public final Throwable throwable;

        public DecisionReplyEvent(TransactionDecision requestedDecision, boolean successful, Throwable throwable) {
            this.requestedDecision = requestedDecision;
            this.successful = successful;
            this.throwable = throwable;
        }
    }
}
