package device.cashdrawer;

import app.printer.core.PrinterService;

import jpos.JposConst;
import jpos.JposException;

/**
 * Cash drawer service: claim succeeds only when the entry's bus and address match this device and
 * the command handler accepts the drawer state.
 */
public abstract class CashDrawerBase extends PrinterService
{
  @Override public void checkHealth(int level) throws JposException
  {
    // Only the internal level is handled; any other level fails before the health text is touched.
    if(level != JposConst.JPOS_CH_INTERNAL)
      throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified health check level is not supported by the UnifiedPOS Service.");

    // The health text reflects the cached drawer flag and sends no query to the hardware.
    if(((CashDrawer)getDeviceState()).isDrawerOpen())
      getDeviceState().setCheckHealthText("The drawer is open.\nInternal HCheck: Complete");
    else
      getDeviceState().setCheckHealthText("The drawer is closed.\nInternal HCheck: Complete");
  }

  @Override public void claim(int timeout) throws JposException
  {
    if(getClaimed())
      throw new JposException(JposConst.JPOS_E_ILLEGAL, "This device is already claimed");

    String deviceBus = (String)getEntry().getPropertyValue("deviceBus");
    String address = (String)getEntry().getPropertyValue("address");

    // The address is compared only for non-USB buses; on USB any address passes as long as the bus
    // name matches.
    if(!deviceBus.equals(getDeviceBus()) || (!deviceBus.equals("USB") && !address.equals(getDeviceAddress())) || getExecutor() == null)
      throw new JposException(JposConst.JPOS_E_ILLEGAL, "This device cannot be claimed for exclusive access.");

    // Ownership is taken before the listener is attached and handed back if attaching fails, so a
    // failed claim leaves no owner behind.
    transport.setDrawerPort(this);

    if(!attachDrawerListener())
    {
      transport.setDrawerPort(null);
      throw new JposException(JposConst.JPOS_E_ILLEGAL, "This device cannot be claimed for exclusive access.");
    }

    getDeviceState().setClaimed(true);
    getDeviceState().setPowerState(JposConst.JPOS_PS_ONLINE);
  }

  // Associa o manipulador de comandos da gaveta de dinheiro (CashDrawer) ao estado do dispositivo
  protected boolean attachDrawerListener() {
    // Verifica se o manipulador de comandos é do tipo correto e se o nome do produto é "CashDrawer"
    if(!(getCommandHandler() instanceof app.printer.CashDrawerBase) || !getProductName().equals("CashDrawer"))
      return false;
    // Inicializa o manipulador de comandos com o estado da gaveta
    ((app.printer.CashDrawerBase)getCommandHandler()).initService((CashDrawer)getDeviceState());
    // Returns false without side effects when the handler or product name does not match, which
    // makes claim roll back.
    return true;
  }

  @Override public void release() throws JposException
  {
    if(!getClaimed())
      throw new JposException(JposConst.JPOS_E_ILLEGAL, "The application does not have exclusive access to the device.");

    // Disabling comes before the claimed flag is cleared, so the device is never left enabled
    // while unclaimed.
    setDeviceEnabled(false);
    // The drawer state no longer follows the printer's status once released.
    transport.setDrawerPort(null);

    getDeviceState().setClaimed(false);
    getDeviceState().setPowerState(JposConst.JPOS_PS_OFF_OFFLINE);
  }
}
