package app.printer;

import com.bxl.services.posprinter.PosPrinterState;

import app.device.smartcard.SmartCardRwReader;

public class SppR210Printer extends MsrDriverBase
{

	/**
	 * Null until initService is called; this overload takes a smart card reader, the inherited one
	 * an MsrDevice.
	 */
	private SmartCardRwReader smartCard;

	public SppR210Printer(PosPrinterState state, String address, String port)
	{
		super("SPP-R210", state, address, port);
		// setLineWidth() must come first because each derived value below reads getLineWidth().
		state.setLineWidth(384);
		// With 384 dots this gives 32 characters a line.
		state.setLineChars(state.getLineWidth() / 12);
		// Gives "32,42,42"; 384 / 9 = 42.67 truncates to 42.
		state.setLineCharsList(state.getLineWidth() / 12 + "," + state.getLineWidth() / 9 + "," + state.getLineWidth() / 9);
		// Gives "384,2400".
		state.setMaxImageSize(state.getLineWidth() + ",2400");
	}

	// attaches the state of the smart card service that claimed the reader
	public void initService(SmartCardRwReader smartCard)
	{
		this.smartCard = smartCard;
	}
}
