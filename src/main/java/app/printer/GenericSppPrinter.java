package app.printer;

import com.bxl.services.posprinter.PosPrinterState;

public class GenericSppPrinter extends MsrDriverBase
{

	public GenericSppPrinter(String model, PosPrinterState service, String alias, String connection)
	{
		super(model, service, alias, connection);
		// setLineWidth() must come first because each derived value below reads getLineWidth().
		service.setLineWidth(384);
		service.setLineChars(service.getLineWidth() / 12);
		service.setLineCharsList(service.getLineWidth() / 12 + "," + service.getLineWidth() / 9 + "," + service.getLineWidth() / 9);
		service.setMaxImageSize(service.getLineWidth() + ",2400");
	}
}
