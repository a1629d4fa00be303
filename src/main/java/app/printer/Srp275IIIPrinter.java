/*
 * Configures one printer model by writing line width, characters per line and a colour capability
 * into the shared state. It also maps cut percentages to command bytes.
 */
package app.printer;

import com.bxl.services.posprinter.PosPrinterState;

import jpos.POSPrinterConst;

public class Srp275IIIPrinter extends AbstractBitmapPrinter
{

	public Srp275IIIPrinter(PosPrinterState state, String address, String port)
	{
		super("SRP-275III", state, address, port);
		state.setLineWidth(400);
		state.setLineChars(state.getLineWidth() / 12);
		// Two entries here, not three. If getLineWidth() returned 400, this gives "33,44".
		state.setLineCharsList(state.getLineWidth() / 12 + "," + state.getLineWidth() / 9);
		state.setCapRecColor(3);
	}

	@Override
	public byte[] getCommandFor(int percentage)
	{
		// Only 90 maps to the partial cut and the full-cut constant to the full cut; any other
		// percentage falls through and returns null.
		switch( percentage )
		{
		case 90:
			return PrinterCommands.partialCutCommand;
		case POSPrinterConst.PTR_CP_FULLCUT:
			return PrinterCommands.fullCutCommand;
		}
		return null;
	}

}
