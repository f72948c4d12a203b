package com.elsatix.cloud.espressif.esptouch;

import java.util.List;

/**
 * Call setEsptouchListener before either execute method, as its contract requires. Both execute
 * methods declare RuntimeException, which is unchecked, so the compiler does not force callers to
 * handle it.
 */
public interface IEsptouchTask
{
    /**
     * Interrupt the Esptouch Task when User tap back or close
     * the Esptouch Task
     */
    void interrupt();

    /**
     * Set the callback which benefits users getting the Esptouch result
     * immediately. It must be called before {@link #executeForResults(int)}
     * or {@link #executeForResult()} invoked
     *
     * @param listener Listener {@link IEsptouchListener}
     */
    public void setEsptouchListener(IEsptouchListener listener);

    /**
     * @return true means Task is cancelled
     */
    boolean isCancelled();

    /**
     * <p>
     * Execute the Esptouch Task and return the result
     * </p>
     */
    IEsptouchResult executeForResult() throws RuntimeException;

    /**
     * <p>
     * Execute the Esptouch Task and return the result.
     * </p>
     *
     * @param expectTaskResultCount the expect result count. When the valid
     *                              result count is less than the expectTaskResultCount, the
     *                              execution will continue.
     * @return IEsptouchResult List.
     */
    List<IEsptouchResult> executeForResults(int expectTaskResultCount) throws RuntimeException;
}
