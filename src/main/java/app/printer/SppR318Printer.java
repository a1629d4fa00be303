package app.printer;

import com.bxl.services.posprinter.PosPrinterState;

public class SppR318Printer extends MsrDriverBase
{

	public SppR318Printer(PosPrinterState state, String address, String port)
	{
		super("SPP-R318", state, address, port);
		// setLineWidth() runs before the getLineWidth() reads below, so every derived value follows it.
		state.setLineWidth(576);
		state.setLineChars(state.getLineWidth() / 12);
		// Integer division: if getLineWidth() returned 576, this would give "48,64,64".
		state.setLineCharsList(state.getLineWidth() / 12 + "," + state.getLineWidth() / 9 + "," + state.getLineWidth() / 9);
		state.setMaxImageSize(state.getLineWidth() + ",2400");
	}
}
