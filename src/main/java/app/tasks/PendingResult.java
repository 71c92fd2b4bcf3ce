package app.tasks;

import com.google.android.gms.common.api.Status;

/**
 * A pending result of an operation.
 */
public abstract class PendingResult<R extends Result> {

    /**
     * Callback that receives the status of an operation.
     */
    public interface StatusCallback {
        /**
         * Receives only the Status, without a result object.
         */
        public abstract void onStatus(Status status);
    }

}
