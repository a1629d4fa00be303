package app.printer;

import com.bxl.services.posprinter.PosPrinterState;

public class SrpE300Printer extends CashDrawerBase {

	public SrpE300Printer(PosPrinterState printer, String name, String version) {
		super("SRP-E300", printer, name, version);
		// 512 dots per line gives 42 and 56 chars per line. The maximum image size is 512 x 1662.
		printer.setLineWidth(512);
		printer.setLineChars(printer.getLineWidth() / 12);
		printer.setLineCharsList(printer.getLineWidth() / 12 + "," + printer.getLineWidth() / 9 + "," + printer.getLineWidth() / 9);
		printer.setMaxImageSize(printer.getLineWidth() + ",1662");
	}
}
