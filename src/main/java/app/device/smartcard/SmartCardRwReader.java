/*
 * Device state type required by the smart card reader's listener registration.
 */
package app.device.smartcard;

import app.printer.core.DeviceState;

public class SmartCardRwReader extends DeviceState {
    
}
