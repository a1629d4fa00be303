package app.printer;

import com.bxl.services.posprinter.b_2;

public class Srp350IIIPrinter extends CashDrawerBase
{

	public Srp350IIIPrinter(b_2 service, String alias, String connection)
	{
		super("SRP-350III", service, alias, connection);
		// n() must come first because each derived value below reads j0().
		service.n(512);
		service.l(service.j0() / 12);
		// Integer division: if j0() returned 512, this would give "42,56,56".
		service.h(service.j0() / 12 + "," + service.j0() / 9 + "," + service.j0() / 9);
		service.f(service.j0() + ",1662");
	}
}
