/*
 * Carries one unit of output: a code, the bytes to send, and either an acknowledgement flag or a
 * direct IO mode. The first two constructors build command packets with direct IO mode 0. The
 * third builds a direct IO packet marked by code -1. Fields are final, but the byte array is kept
 * by reference, so a caller changing it afterwards changes the packet.
 */
package app.printer.core;

public class PrintPacket {

    private final int code;
    private final byte[] data;
    private final boolean acknowledged;
    private final int directIOMode;

    /**
     * Command packet that is not acknowledged and uses direct IO mode 0.
     */
    public PrintPacket(int code, byte[] data) {
        this.code = code;
        this.data = data;
        this.acknowledged = false;
        this.directIOMode = 0;
    }

    public PrintPacket(int code, byte[] data, boolean acknowledged) {
        this.code = code;
        this.data = data;
        this.acknowledged = acknowledged;
        this.directIOMode = 0;
    }

    /**
     * Direct IO bytes; the worker sets the reader's direct IO mode when it sends them.
     */
    public PrintPacket(byte[] data, int directIOMode) {
        // Code -1 tells a direct IO packet apart from a command packet. Such a packet is never
        // acknowledged.
        this.code = -1;
        this.data = data;
        this.acknowledged = false;
        this.directIOMode = directIOMode;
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

    public int getDirectIOMode() {
        return directIOMode;
    }
}
