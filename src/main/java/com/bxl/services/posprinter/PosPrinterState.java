/*
 * Holds one printer's settings and status in volatile fields behind plain accessors, so a value
 * written on one thread is visible to readers on another. Defaults are code page 437, extended
 * features on, the primary receipt colour, empty texts for the list and image size, and every
 * status flag false.
 */
package com.bxl.services.posprinter;

import app.printer.core.DeviceState;

import jpos.POSPrinterConst;

/**
 * Printer state: the paper geometry the command handler sets, the text options, and the status
 * flags the response reader keeps.
 */
public class PosPrinterState extends DeviceState {

    private volatile int lineWidth;
    private volatile int lineChars;
    /**
     * Starts empty rather than null, so it can be read before the handler sets it.
     */
    private volatile String lineCharsList = "";
    private volatile String maxImageSize = "";
    private volatile int capRecColor = POSPrinterConst.PTR_COLOR_PRIMARY;
    /**
     * PosPrinterService's character-set accessors read and write this field directly.
     */
    private volatile int characterSet = 437;
    /**
     * The image tests show that turning this off makes the builders emit an uncompressed GS v 0
     * raster instead of compressed blocks.
     */
    private volatile boolean extendedFeatures = true;
    /**
     * Stays false until initializeDevice sets it, after queuing the init and status commands.
     */
    private volatile boolean printerIdEnabled;

    /**
     * All five flags start false, so checkHealth reports Complete until offline, cover open or
     * paper empty is set.
     */
    private volatile boolean offline;
    private volatile boolean coverOpen;
    private volatile boolean deviceError;
    private volatile boolean paperEmpty;
    private volatile boolean paperNearEmpty;

    public int getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public int getLineChars() {
        return lineChars;
    }

    public void setLineChars(int lineChars) {
        this.lineChars = lineChars;
    }

    public String getLineCharsList() {
        return lineCharsList;
    }

    public void setLineCharsList(String lineCharsList) {
        this.lineCharsList = lineCharsList;
    }

    public String getMaxImageSize() {
        return maxImageSize;
    }

    public void setMaxImageSize(String maxImageSize) {
        this.maxImageSize = maxImageSize;
    }

    public int getCapRecColor() {
        return capRecColor;
    }

    public void setCapRecColor(int capRecColor) {
        this.capRecColor = capRecColor;
    }

    public int getCharacterSet() {
        return characterSet;
    }

    public void setCharacterSet(int characterSet) {
        this.characterSet = characterSet;
    }

    public boolean isExtendedFeatures() {
        return extendedFeatures;
    }

    public void setExtendedFeatures(boolean extendedFeatures) {
        this.extendedFeatures = extendedFeatures;
    }

    public boolean isPrinterIdEnabled() {
        return printerIdEnabled;
    }

    public void setPrinterIdEnabled(boolean printerIdEnabled) {
        this.printerIdEnabled = printerIdEnabled;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public boolean isCoverOpen() {
        return coverOpen;
    }

    public void setCoverOpen(boolean coverOpen) {
        this.coverOpen = coverOpen;
    }

    public boolean isDeviceError() {
        return deviceError;
    }

    public void setDeviceError(boolean deviceError) {
        this.deviceError = deviceError;
    }

    public boolean isPaperEmpty() {
        return paperEmpty;
    }

    public void setPaperEmpty(boolean paperEmpty) {
        this.paperEmpty = paperEmpty;
    }

    public boolean isPaperNearEmpty() {
        return paperNearEmpty;
    }

    public void setPaperNearEmpty(boolean paperNearEmpty) {
        this.paperNearEmpty = paperNearEmpty;
    }
}
