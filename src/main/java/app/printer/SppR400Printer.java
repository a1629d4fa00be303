package app.printer;

import com.bxl.services.posprinter.PosPrinterState;

public class SppR400Printer extends MsrDriverBase
{

	public SppR400Printer(PosPrinterState state, String address, String port)
	{
		super("SPP-R400", state, address, port);
		// setLineWidth() runs before the getLineWidth() reads below, so every derived value follows it.
		state.setLineWidth(832);
		state.setLineChars(state.getLineWidth() / 12);
		// Integer division: if getLineWidth() returned 832, this would give "69,92,92".
		state.setLineCharsList(state.getLineWidth() / 12 + "," + state.getLineWidth() / 9 + "," + state.getLineWidth() / 9);
		state.setMaxImageSize(state.getLineWidth() + ",2400");
	}
}
