package app.printer.core;

/**
 * Immutable apart from the byte array, which is stored as given and returned without a copy.
 */
public class PrintPacket {

    private final int code;
    private final byte[] data;
    private final boolean acknowledged;

    /**
     * Packets made this way are always unacknowledged.
     */
    public PrintPacket(int code, byte[] data) {
        this.code = code;
        this.data = data;
        this.acknowledged = false;
    }

    public PrintPacket(int code, byte[] data, boolean acknowledged) {
        this.code = code;
        this.data = data;
        this.acknowledged = acknowledged;
    }

    public byte[] getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
