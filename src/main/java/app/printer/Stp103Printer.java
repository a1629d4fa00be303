package app.printer;

import com.bxl.services.posprinter.PosPrinterState;

public class Stp103Printer extends CashDrawerBase
{

	public Stp103Printer(PosPrinterState service, String alias, String connection)
	{
		super("STP-103III", service, alias, connection);
		// setLineWidth() must come first because each derived value below reads getLineWidth().
		service.setLineWidth(384);
		service.setLineChars(service.getLineWidth() / 12);
		service.setLineCharsList(service.getLineWidth() / 12 + "," + service.getLineWidth() / 9 + "," + service.getLineWidth() / 9);
		service.setMaxImageSize(service.getLineWidth() + ",1662");
	}
}
