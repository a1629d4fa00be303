/*
 * Sets up the SRP-E302 on the cash drawer base with a 576-dot line, the character list "48,64,64",
 * and images up to 576 by 1662.
 */
package app.printer;

import com.bxl.services.posprinter.PosPrinterState;

public class SrpE302Printer extends CashDrawerBase {

	public SrpE302Printer(PosPrinterState state, String address, String port) {
		super("SRP-E302", state, address, port);
		state.setLineWidth(576);
		state.setLineChars(state.getLineWidth() / 12);
		state.setLineCharsList(state.getLineWidth() / 12 + "," + state.getLineWidth() / 9 + "," + state.getLineWidth() / 9);
		state.setMaxImageSize(state.getLineWidth() + ",1662");
	}
}
