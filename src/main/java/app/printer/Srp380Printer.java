package app.printer;

import com.bxl.services.posprinter.PosPrinterState;

public class Srp380Printer extends EncodingPrinter {

	public Srp380Printer(PosPrinterState printer, String name, String version) {
		super("SRP-380", printer, name, version);
		// 512 dots per line. 512 / 12 = 42 chars, and 512 / 9 = 56 chars for the other two fonts.
		// The maximum image size is 512 x 1662.
		printer.setLineWidth(512);
		printer.setLineChars(printer.getLineWidth() / 12);
		printer.setLineCharsList(printer.getLineWidth() / 12 + "," + printer.getLineWidth() / 9 + "," + printer.getLineWidth() / 9);
		printer.setMaxImageSize(printer.getLineWidth() + ",1662");
	}

}
