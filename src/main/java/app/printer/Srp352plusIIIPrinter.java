package app.printer;

import com.bxl.services.posprinter.b_2;

public class Srp352plusIIIPrinter extends CashDrawerBase
{

	public Srp352plusIIIPrinter(b_2 service, String alias, String connection)
	{
		super("SRP-352plusIII", service, alias, connection);
		// n() must come first because each derived value below reads j0().
		service.n(576);
		service.l(service.j0() / 12);
		// Integer division: if j0() returned 576, this would give "48,64,64".
		service.h(service.j0() / 12 + "," + service.j0() / 9 + "," + service.j0() / 9);
		service.f(service.j0() + ",1662");
	}
}
