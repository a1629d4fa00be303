package app.printer;

import com.bxl.services.posprinter.PosPrinterState;

public class Srp330IIPrinter extends CashDrawerBase
{

	public Srp330IIPrinter(PosPrinterState state, String address, String port)
	{
		super("SRP-330II", state, address, port);
		// setLineWidth() must come first because each derived value below reads getLineWidth().
		state.setLineWidth(512);
		state.setLineChars(state.getLineWidth() / 12);
		// Integer division: if getLineWidth() returned 512, this would give "42,56,56".
		state.setLineCharsList(state.getLineWidth() / 12 + "," + state.getLineWidth() / 9 + "," + state.getLineWidth() / 9);
		state.setMaxImageSize(state.getLineWidth() + ",1662");
	}
}
