package app.printer;

/**
 * Printer command set combining the methods from PrinterCommands2.
 */
public interface PrinterPort extends PrinterCommands2 {

}
