package app.wifip2p;

/**
 * Where the printer worker writes the bytes for the printer.
 */
public interface OutputChannel {

	void send(byte[] data);
}
