package com.bxl.services.msr;

import device.msr.MsrBase;
import device.msr.MsrDevice;

/**
 * Magnetic stripe reader of a claimed printer.
 */
public class MSRService extends MsrBase {

    // The reader sends a DataEvent for a swipe only while data events are enabled.
    public void setDataEventEnabled(boolean enabled) {
        // The flag lives in the shared device state, so every reader of that state sees the value
        // written here.
        getDeviceState().setDataEventEnabled(enabled);
    }

    public boolean getDataEventEnabled() {
        return getDeviceState().isDataEventEnabled();
    }

    // the tracks of the last swipe, read after its DataEvent
    public byte[] getTrack1Data() {
        // The cast needs a device state that is an MsrDevice; each track is that device's last
        // read.
        return ((MsrDevice) getDeviceState()).getTrack1Read();
    }

    public byte[] getTrack2Data() {
        return ((MsrDevice) getDeviceState()).getTrack2Read();
    }

    public byte[] getTrack3Data() {
        return ((MsrDevice) getDeviceState()).getTrack3Read();
    }
}
