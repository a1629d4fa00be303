package app.printer;

import com.bxl.services.posprinter.PosPrinterState;

public class Srp382Printer extends EncodingPrinter {

	public Srp382Printer(PosPrinterState printer, String name, String version) {
		super("SRP-382", printer, name, version);
		// 576 dots per line. 576 / 12 = 48 chars and 576 / 9 = 64 chars. The maximum image size is
		// 576 x 1662.
		printer.setLineWidth(576);
		printer.setLineChars(printer.getLineWidth() / 12);
		printer.setLineCharsList(printer.getLineWidth() / 12 + "," + printer.getLineWidth() / 9 + "," + printer.getLineWidth() / 9);
		printer.setMaxImageSize(printer.getLineWidth() + ",1662");
	}

}
