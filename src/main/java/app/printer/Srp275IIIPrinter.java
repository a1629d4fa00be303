package app.printer;

import com.bxl.services.posprinter.PosPrinterState;

public class Srp275IIIPrinter extends AbstractBitmapPrinter
{

	public Srp275IIIPrinter(PosPrinterState service, String alias, String connection)
	{
		super("SRP-275III", service, alias, connection);
		service.setLineWidth(400);
		service.setLineChars(service.getLineWidth() / 12);
		// Two entries here, not three. If getLineWidth() returned 400, this gives "33,44".
		service.setLineCharsList(service.getLineWidth() / 12 + "," + service.getLineWidth() / 9);
		service.setCapRecColor(3);
	}

	/**
	 * Only codes 90 and 100 map to cut commands; every other code yields null.
	 */
	@Override
	public byte[] getCommandFor(int command)
	{
		switch( command )
		{
		case 90:
			return PrinterCommands.partialCutCommand;
		case 100:
			return PrinterCommands.fullCutCommand;
		}
		return null;
	}

}
