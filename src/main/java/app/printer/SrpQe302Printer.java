package app.printer;

import com.bxl.services.posprinter.PosPrinterState;

public class SrpQe302Printer extends CashDrawerBase
{

	public SrpQe302Printer(PosPrinterState service, String alias, String connection)
	{
		super("SRP-QE302", service, alias, connection);
		// setLineWidth() must come first because each derived value below reads getLineWidth().
		service.setLineWidth(576);
		service.setLineChars(service.getLineWidth() / 12);
		service.setLineCharsList(service.getLineWidth() / 12 + "," + service.getLineWidth() / 9 + "," + service.getLineWidth() / 9);
		service.setMaxImageSize(service.getLineWidth() + ",1662");
	}
}
