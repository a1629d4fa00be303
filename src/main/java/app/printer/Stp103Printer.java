package app.printer;

import com.bxl.services.posprinter.PosPrinterState;

public class Stp103Printer extends CashDrawerBase
{

	public Stp103Printer(PosPrinterState state, String address, String port)
	{
		super("STP-103III", state, address, port);
		// setLineWidth() must come first because each derived value below reads getLineWidth().
		state.setLineWidth(384);
		// With 384 dots this gives 32 characters a line.
		state.setLineChars(state.getLineWidth() / 12);
		// Gives "32,42,42"; 384 / 9 = 42.67 truncates to 42.
		state.setLineCharsList(state.getLineWidth() / 12 + "," + state.getLineWidth() / 9 + "," + state.getLineWidth() / 9);
		// Gives "384,1662".
		state.setMaxImageSize(state.getLineWidth() + ",1662");
	}
}
