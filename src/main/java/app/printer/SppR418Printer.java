package app.printer;

import com.bxl.services.posprinter.PosPrinterState;

public class SppR418Printer extends MsrDriverBase
{

	public SppR418Printer(PosPrinterState service, String alias, String connection)
	{
		super("SPP-R418", service, alias, connection);
		// setLineWidth() runs before the getLineWidth() reads below, so every derived value follows it.
		service.setLineWidth(832);
		service.setLineChars(service.getLineWidth() / 12);
		// Integer division: if getLineWidth() returned 832, this would give "69,92,92".
		service.setLineCharsList(service.getLineWidth() / 12 + "," + service.getLineWidth() / 9 + "," + service.getLineWidth() / 9);
		service.setMaxImageSize(service.getLineWidth() + ",2400");
	}
}
