package app.printer;

import com.bxl.services.posprinter.PosPrinterState;

public class SrpE302Printer extends CashDrawerBase {

	public SrpE302Printer(PosPrinterState printer, String name, String version) {
		super("SRP-E302", printer, name, version);
		// 576 dots per line gives 48 and 64 chars per line. The maximum image size is 576 x 1662.
		printer.setLineWidth(576);
		printer.setLineChars(printer.getLineWidth() / 12);
		printer.setLineCharsList(printer.getLineWidth() / 12 + "," + printer.getLineWidth() / 9 + "," + printer.getLineWidth() / 9);
		printer.setMaxImageSize(printer.getLineWidth() + ",1662");
	}
}
