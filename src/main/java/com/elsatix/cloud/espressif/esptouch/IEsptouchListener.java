package com.elsatix.cloud.espressif.esptouch;

/**
 * Lets callers see each result as it arrives, rather than only when executeForResults returns.
 */
public interface IEsptouchListener
{
    /**
     * when new esptouch result is added, will call back the method
     * <p/>
     * note: all added {@link IEsptouchResult} should be return if user call
     * {@link IEsptouchTask#executeForResults(int)} or {@link IEsptouchTask#executeForResult()}
     *
     * @param result new added esptouch result
     */
    void onEsptouchResultAdded(IEsptouchResult result);
}
