/*
 * Converts text to printer bytes according to an integer set by setEncoding. A value of 0, the
 * default, keeps the superclass conversion, while 1, 2 and 4 pass the text to EscapeCodec with
 * UTF-8, UTF-16BE or UTF-32BE.
 */
package app.printer;

import app.codec.EscapeCodec;
import com.bxl.services.posprinter.PosPrinterState;

public abstract class EncodingPrinter extends CashDrawerBase
{

	private int encoding = 0;

	public EncodingPrinter(String model, PosPrinterState state, String address, String port)
	{
		super(model, state, address, port);
	}

	@Override
	public byte[] buildTextBytes(String text)
	{
		switch( encoding )
		{
		case 0:
			return super.buildTextBytes(text);
		case 1:
			return EscapeCodec.encodeText(text, null, "UTF-8", null, true);
		case 2:
			return EscapeCodec.encodeText(text, null, "UTF-16BE", null, true);
		case 4:
			return EscapeCodec.encodeText(text, null, "UTF-32BE", null, true);
		// Any other value, including 3, yields null.
		default:
			return null;
		}
	}

	public void setEncoding(int encoding)
	{
		this.encoding = encoding;
	}
}
