package app.printer;

import com.bxl.services.posprinter.PosPrinterState;

public class Srp340IIPrinter extends CashDrawerBase
{

	public Srp340IIPrinter(PosPrinterState service, String alias, String connection)
	{
		super("SRP-340II", service, alias, connection);
		// setLineWidth() must come first because each derived value below reads getLineWidth().
		service.setLineWidth(512);
		service.setLineChars(service.getLineWidth() / 12);
		// Integer division: if getLineWidth() returned 512, this would give "42,56,56".
		service.setLineCharsList(service.getLineWidth() / 12 + "," + service.getLineWidth() / 9 + "," + service.getLineWidth() / 9);
		service.setMaxImageSize(service.getLineWidth() + ",1662");
	}
}
