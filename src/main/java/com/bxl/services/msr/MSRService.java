package com.bxl.services.msr;

import device.msr.MsrBase;
import device.msr.MsrDevice;

/**
 * Magnetic stripe reader of a claimed printer.
 */
public class MSRService extends MsrBase {

    // The reader sends a DataEvent for a swipe only while data events are enabled.
    public void setDataEventEnabled(boolean enabled) {
        getState2().setDataEventEnabled(enabled);
    }

    public boolean getDataEventEnabled() {
        return getState2().isDataEventEnabled();
    }

    // the tracks of the last swipe, read after its DataEvent
    public byte[] getTrack1Data() {
        return ((MsrDevice) getState2()).getTrack1Read();
    }

    public byte[] getTrack2Data() {
        return ((MsrDevice) getState2()).getTrack2Read();
    }

    public byte[] getTrack3Data() {
        return ((MsrDevice) getState2()).getTrack3Read();
    }
}
