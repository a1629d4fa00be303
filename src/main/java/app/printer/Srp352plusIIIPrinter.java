package app.printer;

import com.bxl.services.posprinter.PosPrinterState;

public class Srp352plusIIIPrinter extends CashDrawerBase
{

	public Srp352plusIIIPrinter(PosPrinterState state, String address, String port)
	{
		super("SRP-352plusIII", state, address, port);
		// setLineWidth() must come first because each derived value below reads getLineWidth().
		state.setLineWidth(576);
		state.setLineChars(state.getLineWidth() / 12);
		// Integer division: if getLineWidth() returned 576, this would give "48,64,64".
		state.setLineCharsList(state.getLineWidth() / 12 + "," + state.getLineWidth() / 9 + "," + state.getLineWidth() / 9);
		state.setMaxImageSize(state.getLineWidth() + ",1662");
	}
}
