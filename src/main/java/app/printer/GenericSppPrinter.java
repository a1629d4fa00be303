/*
 * Profile for a generic SPP printer: it writes a 384-dot line width into the shared state and
 * derives the text widths and image limits from it.
 */
package app.printer;

import com.bxl.services.posprinter.PosPrinterState;

public class GenericSppPrinter extends MsrDriverBase
{

	public GenericSppPrinter(String model, PosPrinterState state, String address, String port)
	{
		super(model, state, address, port);
		// setLineWidth() must come first because each derived value below reads getLineWidth().
		state.setLineWidth(384);
		state.setLineChars(state.getLineWidth() / 12);
		// Integer division gives "32,42,42" here: 384/12 = 32, and 384/9 = 42.67 becomes 42.
		state.setLineCharsList(state.getLineWidth() / 12 + "," + state.getLineWidth() / 9 + "," + state.getLineWidth() / 9);
		state.setMaxImageSize(state.getLineWidth() + ",2400");
	}
}
