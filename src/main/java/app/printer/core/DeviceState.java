/*
 * Holds the JavaPOS common properties for one opened service, and PrinterService reaches every one
 * of them through getDeviceState. PrinterService.open picks the concrete subclass, then moves the
 * state to idle, and close moves it back to closed. The setters only store their value and check
 * nothing. The capability, version and port-count getters return fixed answers that a subclass can
 * override. Most fields are volatile, so a value written on one thread, such as the power state
 * set from handleStatus, is visible to getter calls made on other threads.
 */
package app.printer.core;

import jpos.JposConst;

/**
 * Hold device state.
 */
public abstract class DeviceState {
    /**
     * This class has no setter for it, and PrinterService.setFreezeEvents always throws, so it
     * stays false unless a subclass writes the field.
     */
    protected boolean freezeEvents = false;

    protected volatile boolean dataEventEnabled;

    protected boolean claimed;
    protected volatile boolean deviceEnabled;
    protected volatile String deviceServiceDescription;
    protected volatile String physicalDeviceDescription;
    protected volatile String physicalDeviceName;
    protected volatile String checkHealthText = "";
    /**
     * Starts closed. PrinterService.open sets it to JPOS_S_IDLE and PrinterService.close sets it
     * back to JPOS_S_CLOSED.
     */
    protected volatile int state = JposConst.JPOS_S_CLOSED;
    protected volatile int resultCode;
    /**
     * Starts unknown. PrinterService.handleStatus overwrites it with whatever status code it is
     * given on every call, not only with power codes.
     */
    protected volatile int powerState = JposConst.JPOS_PS_UNKNOWN;


    /**
     * Fixed capability answers. A subclass overrides a getter to report a different value.
     */
    public int getInterfaceVersion() {
        return 1;
    }

    public boolean isFreezeEvents() {
        return freezeEvents;
    }

    public boolean isPowerNotifySupported() {
        return false;
    }

    public boolean isCompareFirmwareSupported() {
        return false;
    }

    public boolean isAsyncOutputSupported() {
        return false;
    }

    public boolean isBinaryConversionSupported() {
        return false;
    }

    public void setDeviceEnabled(boolean enabled) {
        this.deviceEnabled = enabled;
    }

    public boolean isDeviceEnabled() {
        return deviceEnabled;
    }

    public void setCheckHealthText(String checkHealthText) {
        this.checkHealthText = checkHealthText;
    }

    public String getCheckHealthText() {
        return checkHealthText;
    }

    public void setClaimed(boolean claimed) {
        this.claimed = claimed;
    }

    public boolean isClaimed() {
        return claimed;
    }

    public boolean isDataEventEnabled() {
        return dataEventEnabled;
    }

    public void setDataEventEnabled(boolean dataEventEnabled) {
        this.dataEventEnabled = dataEventEnabled;
    }

    public void setDeviceServiceDescription(String description) {
        deviceServiceDescription = description;
    }

    public String getDeviceServiceDescription() {
        return deviceServiceDescription;
    }

    /**
     * Returned unchanged through PrinterService.getDeviceServiceVersion.
     */
    public int getDeviceServiceVersion() {
        return 1014110;
    }

    public boolean isRecoverySupported() {
        return false;
    }

    public void setPhysicalDeviceDescription(String description) {
        physicalDeviceDescription = description;
    }

    public String getPhysicalDeviceDescription() {
        return physicalDeviceDescription;
    }

    public void setPhysicalDeviceName(String name) {
        physicalDeviceName = name;
    }

    public String getPhysicalDeviceName() {
        return physicalDeviceName;
    }

    public int getPortCount() {
        return 1;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * The value is ignored and nothing is reset here.
     */
    public void reset(String value) {
    }

    public void setPowerState(int powerState) {
        this.powerState = powerState;
    }

    public int getPowerState() {
        return powerState;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}
