package app.printer;

import com.bxl.services.posprinter.b_2;

public class SppR400Printer extends MsrDriverBase
{

	public SppR400Printer(b_2 service, String alias, String connection)
	{
		super("SPP-R400", service, alias, connection);
		// n() runs before the j0() reads below, so every derived value follows it.
		service.n(832);
		service.l(service.j0() / 12);
		// Integer division: if j0() returned 832, this would give "69,92,92".
		service.h(service.j0() / 12 + "," + service.j0() / 9 + "," + service.j0() / 9);
		service.f(service.j0() + ",2400");
	}
}
