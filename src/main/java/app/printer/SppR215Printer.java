package app.printer;

import com.bxl.services.posprinter.PosPrinterState;

public class SppR215Printer extends MsrDriverBase
{

	public SppR215Printer(PosPrinterState service, String alias, String connection)
	{
		super("SPP-R215", service, alias, connection);
		// setLineWidth() must come first because each derived value below reads getLineWidth().
		service.setLineWidth(384);
		service.setLineChars(service.getLineWidth() / 12);
		service.setLineCharsList(service.getLineWidth() / 12 + "," + service.getLineWidth() / 9 + "," + service.getLineWidth() / 9);
		service.setMaxImageSize(service.getLineWidth() + ",2400");
	}
}
