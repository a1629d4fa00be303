package app.printer;

import com.bxl.services.posprinter.b_2;

public class SppR310Printer extends MsrDriverBase
{

	public SppR310Printer(b_2 service, String alias, String connection)
	{
		super("SPP-R310", service, alias, connection);
		// n() runs before the j0() reads below, so every derived value follows it.
		service.n(576);
		service.l(service.j0() / 12);
		// Integer division: if j0() returned 576, this would give "48,64,64".
		service.h(service.j0() / 12 + "," + service.j0() / 9 + "," + service.j0() / 9);
		service.f(service.j0() + ",2400");
	}
}
