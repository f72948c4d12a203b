/*
 * Stand-in for com.mxchip.jmdns.JmdnsListener of MXCHIP's mDNS wrapper (an outside vendor library
 * that no package registry serves). The interface as ITACloudLocalService implements it.
 */
package com.mxchip.jmdns;

import org.json.JSONArray;

public interface JmdnsListener {

    /** Called with the devices found, one JSON object each. */
    void onJmdnsFind(JSONArray jsonArray);
}
