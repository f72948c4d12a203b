package com.elsatix.cloud.framework.ble;

import com.elsatix.cloud.framework.obj.DataFrame;
import com.elsatix.cloud.framework.protocol.ITABLEChannelInfo;

/**
 * Called by BLEService when the device answers a control request.
 */
public interface BleControlRequestCallback {
    void onRecvControlCallback(ITABLEChannelInfo channelInfo, DataFrame frame);
}
