package device.cashdrawer;

import app.printer.core.DeviceState;

/**
 * Holds the drawer state that the service reads for health checks; it starts closed.
 */
public class CashDrawer extends DeviceState
{
  // O valor inicial da variável drawerOpen é definido como false
  private boolean drawerOpen = false;

  // Método para configurar o estado da gaveta do dinheiro (aberto ou fechado)
  public void setDrawerOpen(boolean open) {
    // No event is raised here; callers only change the cached flag.
    drawerOpen = open;
  }

  // Método para verificar se a gaveta está aberta
  public boolean isDrawerOpen() {
    return drawerOpen;
  }
}
