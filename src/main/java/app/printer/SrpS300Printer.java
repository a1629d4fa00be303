package app.printer;

import com.bxl.services.posprinter.PosPrinterState;

public class SrpS300Printer extends CashDrawerBase
{

	public SrpS300Printer(PosPrinterState state, String address, String port)
	{
		super("SRP-S300", state, address, port);
		// setLineWidth() must come first because each derived value below reads getLineWidth().
		state.setLineWidth(512);
		// With 512 dots, 512 / 12 = 42.67 truncates to 42 characters.
		state.setLineChars(state.getLineWidth() / 12);
		// Gives "42,56,56"; 512 / 9 = 56.89 truncates to 56.
		state.setLineCharsList(state.getLineWidth() / 12 + "," + state.getLineWidth() / 9 + "," + state.getLineWidth() / 9);
		// Gives "512,1662".
		state.setMaxImageSize(state.getLineWidth() + ",1662");
	}
}
