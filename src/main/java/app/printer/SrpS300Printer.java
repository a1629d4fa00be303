package app.printer;

import com.bxl.services.posprinter.PosPrinterState;

public class SrpS300Printer extends CashDrawerBase
{

	public SrpS300Printer(PosPrinterState service, String alias, String connection)
	{
		super("SRP-S300", service, alias, connection);
		// setLineWidth() must come first because each derived value below reads getLineWidth().
		service.setLineWidth(512);
		service.setLineChars(service.getLineWidth() / 12);
		service.setLineCharsList(service.getLineWidth() / 12 + "," + service.getLineWidth() / 9 + "," + service.getLineWidth() / 9);
		service.setMaxImageSize(service.getLineWidth() + ",1662");
	}
}
