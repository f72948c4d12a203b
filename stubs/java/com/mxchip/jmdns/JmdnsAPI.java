/*
 * Stand-in for com.mxchip.jmdns.JmdnsAPI of MXCHIP's mDNS wrapper (an outside vendor library that
 * no package registry serves). ITACloudLocalService only constructs it and calls stopMdnsService;
 * it never starts a discovery, so this stand-in runs no mDNS: both members do nothing.
 */
package com.mxchip.jmdns;

import android.content.Context;

public class JmdnsAPI {

    public JmdnsAPI(Context context) {
    }

    /** Stops the discovery; safe to call when none runs. */
    public void stopMdnsService() {
    }
}
