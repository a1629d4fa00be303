/*
 * Sets up the SRP-380 with a 512-dot line: dividing by 12 and by 9 gives the character list
 * "42,56,56", and images may reach 512 by 1662.
 */
package app.printer;

import com.bxl.services.posprinter.PosPrinterState;

public class Srp380Printer extends EncodingPrinter {

	public Srp380Printer(PosPrinterState state, String address, String port) {
		super("SRP-380", state, address, port);
		state.setLineWidth(512);
		state.setLineChars(state.getLineWidth() / 12);
		state.setLineCharsList(state.getLineWidth() / 12 + "," + state.getLineWidth() / 9 + "," + state.getLineWidth() / 9);
		state.setMaxImageSize(state.getLineWidth() + ",1662");
	}

}
