/*
 * Stand-in for cn.smssdk.EventHandler of the Mob SMSSDK (an outside SMS verification-code
 * library that no package registry serves). Only afterEvent, which ITAMachine overrides, exists.
 */
package cn.smssdk;

/**
 * Receives the results of {@link SMSSDK} requests once it is registered with
 * {@link SMSSDK#registerEventHandler(EventHandler)}.
 */
public class EventHandler {

    /**
     * Called when a request has finished.
     *
     * @param event  the request, e.g. {@link SMSSDK#EVENT_GET_VERIFICATION_CODE}
     * @param result {@link SMSSDK#RESULT_COMPLETE} or {@link SMSSDK#RESULT_ERROR}
     * @param data   null on success, the exception on error
     */
    public void afterEvent(int event, int result, Object data) {
    }
}
