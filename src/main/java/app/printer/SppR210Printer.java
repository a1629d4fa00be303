package app.printer;

import com.bxl.services.posprinter.PosPrinterState;

import app.device.smartcard.SmartCardRwReader;

public class SppR210Printer extends MsrDriverBase
{

	private SmartCardRwReader smartCard;

	public SppR210Printer(PosPrinterState service, String alias, String connection)
	{
		super("SPP-R210", service, alias, connection);
		// setLineWidth() must come first because each derived value below reads getLineWidth().
		service.setLineWidth(384);
		service.setLineChars(service.getLineWidth() / 12);
		service.setLineCharsList(service.getLineWidth() / 12 + "," + service.getLineWidth() / 9 + "," + service.getLineWidth() / 9);
		service.setMaxImageSize(service.getLineWidth() + ",2400");
	}

	// attaches the state of the smart card service that claimed the reader
	public void initService(SmartCardRwReader smartCard)
	{
		this.smartCard = smartCard;
	}
}
