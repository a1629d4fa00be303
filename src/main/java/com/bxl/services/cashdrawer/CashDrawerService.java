package com.bxl.services.cashdrawer;

import app.printer.core.PrintPacket;
import device.cashdrawer.CashDrawer;
import device.cashdrawer.CashDrawerBase;

import jpos.JposConst;
import jpos.JposException;

/**
 * Cash drawer on the port of a claimed printer.
 */
public class CashDrawerService extends CashDrawerBase {

    // The drawer opens when the printer gets the drawer-kick command; its status frames then
    // report the drawer open.
    public void openDrawer() throws JposException {
        // Opening needs an enabled device; a disabled one fails with E_DISABLED before anything is
        // queued.
        if (!getDeviceEnabled()) {
            throw new JposException(JposConst.JPOS_E_DISABLED, "The device is not enabled.");
        }
        try {
            // Output id -1 keeps this command apart from the ids that print calls count up from 1.
            commandQueue.put(new PrintPacket(-1, getCommandHandler().getDrawerCommand()));
        } catch (InterruptedException e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, e.getMessage());
        }
    }

    public boolean getDrawerOpened() {
        return ((CashDrawer) getDeviceState()).isDrawerOpen();
    }
}
