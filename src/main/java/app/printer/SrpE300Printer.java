/*
 * Sets up the SRP-E300 on the cash drawer base with a 512-dot line, the character list "42,56,56",
 * and images up to 512 by 1662.
 */
package app.printer;

import com.bxl.services.posprinter.PosPrinterState;

public class SrpE300Printer extends CashDrawerBase {

	public SrpE300Printer(PosPrinterState state, String address, String port) {
		super("SRP-E300", state, address, port);
		state.setLineWidth(512);
		state.setLineChars(state.getLineWidth() / 12);
		state.setLineCharsList(state.getLineWidth() / 12 + "," + state.getLineWidth() / 9 + "," + state.getLineWidth() / 9);
		state.setMaxImageSize(state.getLineWidth() + ",1662");
	}
}
