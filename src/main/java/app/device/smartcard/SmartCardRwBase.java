/*
 * Drives a smart card reader through the printer service's shared command queue: each operation
 * wraps a reader command from the command handler in a PrintPacket with id -1, puts it on that
 * queue, then blocks until one raw reply frame arrives on this instance's response queue. Byte 3
 * of a reply is a status code that describeError turns into the text of a JposException;
 * checkHealth also decodes byte 4, and directIO copies out the data bytes. claim hands the
 * transport this service and its response queue and marks the device claimed, which release
 * requires before it sends a reset and returns the device to unclaimed and off-line.
 */
package app.device.smartcard;

import app.printer.SppR210Printer;
import app.printer.core.PrintPacket;
import app.printer.core.PrinterService;
import app.util.bytes.ByteArrays;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import jpos.JposConst;
import jpos.JposException;

public abstract class SmartCardRwBase extends PrinterService {
    /**
     * Receives reply frames for this instance only; each operation takes exactly one frame, so a
     * leftover reply would be paired with the next command.
     */
    private final LinkedBlockingQueue<byte[]> responseQueue = new LinkedBlockingQueue<>();

    @Override
    public void checkHealth(int level) throws JposException {
        if (!getDeviceEnabled()) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "The device is not enabled.");
        }

        // Only the internal level is supported; any other level is rejected with JPOS_E_ILLEGAL.
        if ((level == JposConst.JPOS_CH_INTERNAL)) {
            try {
                // The drawer command acts as the status query here; the call waits with no time
                // limit for its reply.
                SmartCardRwBase.commandQueue.put(new PrintPacket(-1, getCommandHandler().getDrawerCommand()));
                byte[] responseBytes = responseQueue.take();
                if(responseBytes[3] != 0 ){
                    // Masking with 0xff makes the status unsigned, so a byte 0xFE reads as 254 and
                    // matches the card-not-present case rather than -2.
                    throw new JposException(JposConst.JPOS_E_ILLEGAL,describeError(responseBytes[3] & 0xff));
                }
                // Only byte 4 is decoded; for example 0x09 yields the 5V line followed by Card
                // inserted.
                getDeviceState().setCheckHealthText(describeStatusFlags(responseBytes[4]));

            } catch (InterruptedException e) {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, e.getMessage());
            }
        } else {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified health check level is not supported by the UnifiedPOS Service.");
        }
    }

    @Override
    public void claim(int timeout) throws JposException {
        if (getClaimed()) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "This device is already claimed");
        }
        // The claim timeout is stored and is not used as a wait limit; the reply wait
        // below blocks without a time limit.
        this.claimTimeout = timeout;
        // The configured bus must match the live one, and unless the bus is USB the configured
        // address must also match; an executor is required in every case.
        String deviceBus = (String) getEntry().getPropertyValue("deviceBus");
        String address = (String) getEntry().getPropertyValue("address");
        if (!(deviceBus.equals(getDeviceBus()) && (deviceBus.equals("USB") || address.equals(getDeviceAddress())) && getExecutor() != null)) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "This device cannot be claimed for exclusive access.");
        }
        // The transport gets this service and its response queue before the listener is
        // registered; each failure path below passes null, null to undo this before throwing.
        SmartCardRwBase.transport.setSmartCardPort(this, responseQueue);
        if (!registerListener()) {
            SmartCardRwBase.transport.setSmartCardPort(null, null);
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "This device cannot be claimed for exclusive access.");
        }
        try {
            // The cut command is sent here as the open handshake; a nonzero status aborts the
            // claim and resets the listener.
            SmartCardRwBase.commandQueue.put(new PrintPacket(-1, getCommandHandler().getCutCommand()));
            byte[] responseBytes = getResponseQueue().take();
            if(responseBytes[3] != 0) {
                SmartCardRwBase.transport.setSmartCardPort(null, null);
                throw new JposException(JposConst.JPOS_E_ILLEGAL,describeError(responseBytes[3] & 0xff));
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            SmartCardRwBase.transport.setSmartCardPort(null, null); 
            throw new JposException(JposConst.JPOS_E_ILLEGAL, e.getMessage());
        }
        // Claimed and online are set only after the handshake reply reports status 0.
        getDeviceState().setClaimed(true);
        getDeviceState().setPowerState(JposConst.JPOS_PS_ONLINE);
    }

    @Override
    public void directIO(int command, int[] data, Object obj) throws JposException {
         if (command != 0)
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Command is invalid");
        // The first row of the byte[][] is the request and goes through prepareData; data must
        // have room for at least one int.
        if ((obj instanceof byte[][])) {
            byte[][] buffer = (byte[][]) obj;
            try {
                SmartCardRwBase.commandQueue.put(new PrintPacket(-1, getCommandHandler().prepareData(buffer[0])));
                byte[] responseBytes = getResponseQueue().take();
                // response frame: 0x02 0x80 <length> <status> <data...> 0xFF
                if( responseBytes[0] != 2 || responseBytes[1] != (byte)0x80 || responseBytes[responseBytes.length-1] != (byte)0xff)
                    throw new JposException(JposConst.JPOS_E_ILLEGAL,"The response of SCR/W is invalid");
                if(responseBytes[3] != 0)
                    throw new JposException(JposConst.JPOS_E_ILLEGAL, describeError(responseBytes[3] & 0xff));
                // The length byte counts the status byte too, so it is reduced by one; for 02 80
                // 03 00 AA BB FF the length is 2 and bytes 4 to 5, AA BB, are copied. If the
                // length claims more bytes than the frame holds, copyRange pads the copy with
                // zeros.
                int len =(responseBytes[2] & 0xff) -1;
                data[0] = len;
                // The reply data replaces buffer[0], and data[0] receives its length.
                buffer[0] = ByteArrays.copyRange(responseBytes,4,len+4);
            } catch (InterruptedException e) {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, e.getMessage());
            }
            return;
        }
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "Invalid parameter");
    }

    protected  BlockingQueue<byte[]> getResponseQueue() {
        return responseQueue;
    }
    /**
     * Succeeds only for the product named SmartCardRW driven by an SppR210Printer handler; the
     * device state is then cast to SmartCardRwReader and passed to initService, so it must be that
     * type.
     */
    protected  boolean registerListener(){
        if(getProductName().equals("SmartCardRW") && getCommandHandler() instanceof SppR210Printer){
            ((SppR210Printer) getCommandHandler()).initService((SmartCardRwReader) getDeviceState());
            return true;
        }
        return false;
    }
    @Override
    public void release() throws JposException {
        if (!getClaimed()) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "The application does not have exclusive access to the device.");
        }
        
        try{
            // The reset command's reply is taken but not checked, so release goes ahead whatever
            // status it carries.
            SmartCardRwBase.commandQueue.put(new PrintPacket(-1, getCommandHandler().getResetCommand()));
            responseQueue.take();
            // Clearing drops any further queued frames so a stale reply cannot be matched to a
            // command after a later claim.
            responseQueue.clear();
        } catch (InterruptedException e) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, e.getMessage());
        }
        setDeviceEnabled(false);
        getDeviceState().setClaimed(false);
        getDeviceState().setPowerState(JposConst.JPOS_PS_OFF_OFFLINE);

    }
    /**
     * Bits 0 and 1 give the power supply: 01 for 5V, 10 for 3V and 11 for 1.8V.
     */
    private String describeStatusFlags(int statusByte){
        StringBuffer format = new StringBuffer();
        
        // A power value of 00 appends no power line, leaving only the card text.
        if((statusByte & 0x03) == 0x01){
            format.append("Power supply = 5V\n");
        }else
        if((statusByte & 0x03) == 0x02){
            format.append("Power supply = 3V\n");
        }else
        if((statusByte & 0x03) == 0x03){
            format.append("Power supply = 1.8V\n");
        }

        if((statusByte & 0x08) == 0x08){
            format.append("Card inserted");
        }else{
            format.append("Card not inserted");
        }
        return format.toString();
    }

    /**
     * Maps an unsigned status code from 0 to 255 to a message; codes not listed, such as 4, give
     * Unknown status.
     */
    protected String describeError(int error)
    {
        switch(error)
        {
            case 0:
                return "Command successful.";

            case 1:
                return "Wrong command length.";

            case 2:
                return "The reader detects an excessive current. The card is powered off.";

            case 3:
                return "The reader detects a defective voltage. The card is powered off.";

            case 7:
            case 8:
            case 9:
            case 10:
            case 21:
                return "The byte displayed is invalid.";

            case 162:
                return "The card is short-circuiting. The card is powered off";

            case 163:
                return "The ATR is too long (the number of bytes is greater than 33).";

            case 176:
                return "The reader is in EMV mode and the T=1 message sent by the card is too long. The buffer is limited to 254 bytes under the T=1 protocol.";

            case 187:
                return "The reader has encountered a protocol error in the EMV mode (for example, erroneous first byte of the ATR, bad checksum (TCK) character, parity error, timeout during reception of the ATR, ATR is not EMVcompliant).";

            case 189:
                return "Card protocol error during a T=1 exchange.";

            case 190:
                return "The APDU command length is wrong.";

            case 247:
                return "The checksum byte (TCK) of the ATR is invalid (reader in PC/SC - ISO mode).";

            case 248:
                return "The first byte (TS) of the ATR is invalid (reader in PC/SC - ISO mode).";

            case 253:
                return "Parity error during a microprocessor exchange.";

            case 254:
                return "The card is not present or it is mute.";

        }
        return "Unknown status";
    }
}
