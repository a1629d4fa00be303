package app.printer;

import com.bxl.services.posprinter.PosPrinterState;

public class SppR318Printer extends MsrDriverBase
{

	public SppR318Printer(PosPrinterState service, String alias, String connection)
	{
		super("SPP-R318", service, alias, connection);
		// setLineWidth() runs before the getLineWidth() reads below, so every derived value follows it.
		service.setLineWidth(576);
		service.setLineChars(service.getLineWidth() / 12);
		// Integer division: if getLineWidth() returned 576, this would give "48,64,64".
		service.setLineCharsList(service.getLineWidth() / 12 + "," + service.getLineWidth() / 9 + "," + service.getLineWidth() / 9);
		service.setMaxImageSize(service.getLineWidth() + ",2400");
	}
}
