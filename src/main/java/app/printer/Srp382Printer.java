/*
 * Sets up the SRP-382 with a 576-dot line: dividing by 12 and by 9 gives the character list
 * "48,64,64", and images may reach 576 by 1662.
 */
package app.printer;

import com.bxl.services.posprinter.PosPrinterState;

public class Srp382Printer extends EncodingPrinter {

	public Srp382Printer(PosPrinterState state, String address, String port) {
		super("SRP-382", state, address, port);
		state.setLineWidth(576);
		state.setLineChars(state.getLineWidth() / 12);
		state.setLineCharsList(state.getLineWidth() / 12 + "," + state.getLineWidth() / 9 + "," + state.getLineWidth() / 9);
		state.setMaxImageSize(state.getLineWidth() + ",1662");
	}

}
