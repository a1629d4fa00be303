package app.printer;

import com.bxl.services.posprinter.b_2;

public class Srp275IIIPrinter extends AbstractBitmapPrinter
{

	public Srp275IIIPrinter(b_2 service, String alias, String connection)
	{
		super("SRP-275III", service, alias, connection);
		service.n(400);
		service.l(service.j0() / 12);
		// Two entries here, not three. If j0() returned 400, this gives "33,44".
		service.h(service.j0() / 12 + "," + service.j0() / 9);
		service.d(3);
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
			return PrinterCommands2.partialCutCommand;
		case 100:
			return PrinterCommands2.fullCutCommand;
		}
		return null;
	}

}
