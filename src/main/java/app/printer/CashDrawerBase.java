package app.printer;

import com.bxl.services.posprinter.PosPrinterState;

import device.cashdrawer.CashDrawer;

// printer with a cash drawer port
public abstract class CashDrawerBase extends PosPrinterBase {

	/**
	 * Null until initService is called; a later call replaces it.
	 */
	private CashDrawer drawer;

	public CashDrawerBase(String model, PosPrinterState state, String address, String port) {
		super(model, state, address, port);
	}

	// attaches the state of the drawer service that claimed the port
	public void initService(CashDrawer drawer) {
		this.drawer = drawer;
	}
}
