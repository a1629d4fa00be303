package app.printer;

import com.bxl.services.posprinter.PosPrinterState;

public class Srp342IIPrinter extends CashDrawerBase
{

	public Srp342IIPrinter(PosPrinterState service, String alias, String connection)
	{
		super("SRP-342II", service, alias, connection);
		// setLineWidth() must come first because each derived value below reads getLineWidth().
		service.setLineWidth(576);
		service.setLineChars(service.getLineWidth() / 12);
		// Integer division: if getLineWidth() returned 576, this would give "48,64,64".
		service.setLineCharsList(service.getLineWidth() / 12 + "," + service.getLineWidth() / 9 + "," + service.getLineWidth() / 9);
		service.setMaxImageSize(service.getLineWidth() + ",1662");
	}
}
