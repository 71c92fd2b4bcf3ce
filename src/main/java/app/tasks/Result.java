package app.tasks;

import com.google.android.gms.common.api.Status;

/**
 * The base interface for result objects.
 */
public interface Result {

    /** Returns the {@link Status} of the operation. */
    public Status getStatus();

}
