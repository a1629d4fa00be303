package com.bxl.services.smartcardrw;

import app.device.smartcard.SmartCardRwBase;

/**
 * Smart card reader/writer of a claimed printer.
 */
public class SmartCardRWService extends SmartCardRwBase {
}
