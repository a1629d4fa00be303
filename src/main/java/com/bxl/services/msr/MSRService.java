package com.bxl.services.msr;

import device.msr.MsrBase;

/**
 * Magnetic stripe reader of a claimed printer.
 */
public class MSRService extends MsrBase {

    // The reader sends a DataEvent for a swipe only while data events are enabled.
    public void setDataEventEnabled(boolean enabled) {
        getState2().setActive(enabled);
    }

    public boolean getDataEventEnabled() {
        return getState2().isActive();
    }
}
