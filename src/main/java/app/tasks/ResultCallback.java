package app.tasks;

/**
 * Callback that receives an operation result.
 */
public interface ResultCallback<R extends Result> {

    /**
     * Receives an operation result when it is available.
     */
    public void onResult(R result);

}
