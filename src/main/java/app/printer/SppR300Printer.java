package app.printer;

import com.bxl.services.posprinter.PosPrinterState;

public class SppR300Printer extends MsrDriverBase
{

	public SppR300Printer(PosPrinterState state, String address, String port)
	{
		super("SPP-R300", state, address, port);
		// setLineWidth() must come first because each derived value below reads getLineWidth().
		state.setLineWidth(576);
		// With 576 dots this gives 48 characters a line.
		state.setLineChars(state.getLineWidth() / 12);
		// Gives "48,64,64", since 576 / 9 = 64.
		state.setLineCharsList(state.getLineWidth() / 12 + "," + state.getLineWidth() / 9 + "," + state.getLineWidth() / 9);
		// Gives "576,2400".
		state.setMaxImageSize(state.getLineWidth() + ",2400");
	}
}
