package app.printer;

import com.bxl.services.posprinter.PosPrinterState;

public class Srp352plusIIIPrinter extends CashDrawerBase
{

	public Srp352plusIIIPrinter(PosPrinterState service, String alias, String connection)
	{
		super("SRP-352plusIII", service, alias, connection);
		// setLineWidth() must come first because each derived value below reads getLineWidth().
		service.setLineWidth(576);
		service.setLineChars(service.getLineWidth() / 12);
		// Integer division: if getLineWidth() returned 576, this would give "48,64,64".
		service.setLineCharsList(service.getLineWidth() / 12 + "," + service.getLineWidth() / 9 + "," + service.getLineWidth() / 9);
		service.setMaxImageSize(service.getLineWidth() + ",1662");
	}
}
