package device.events;

import app.device.smartcard.SmartCardRwBase;
import app.printer.core.DeviceState;
import com.bxl.services.posprinter.PosPrinterService;
import device.cashdrawer.CashDrawerBase;
import device.msr.MsrBase;

import java.util.EventObject;
import java.util.concurrent.BlockingQueue;

import jpos.POSPrinterConst;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;

/**
 * Single consumer that forwards queued events to each service's callbacks and tracks the printer's
 * busy state from error and status codes.
 */
public class EventDispatcher implements Runnable
{
  // Indica se a impressora está ocupada (tampa aberta, sem papel ou offline)
  private static volatile boolean busy = false;
  // Indica se a tampa da impressora está aberta ou fechada
  private boolean coverOpen = false;
  // Indica se a impressora está sem papel
  private boolean paperEmpty = false;
  // Indica se o dispositivo está em linha (online) ou fora de linha (offline)

  private boolean offline = false;
  // Fila de eventos para processar ações relacionadas à gaveta e demais dispositivos
  private final BlockingQueue<JposEvent> eventQueue;

  // Construtor que recebe a fila de eventos para processamento
  public EventDispatcher(BlockingQueue<JposEvent> queue) {
    eventQueue = queue;
  }

  // Retorna se a impressora está ocupada
  public static boolean isBusy() {
    return busy;
  }

  @Override
  public void run() {
    try {
      // Loop até que a thread seja interrompida
      while (!Thread.currentThread().isInterrupted() && eventQueue != null) {
        // Verifica se a fila de eventos não está vazia
        if (eventQueue == null || eventQueue.isEmpty()) {
          // Se a fila estiver vazia, continua para a próxima iteração
          continue;
        }

        // Obtém o primeiro evento da fila
        EventObject event = eventQueue.take();

        // Se o evento se originou da gaveta
        if (event.getSource() instanceof CashDrawerBase) {
          // Gaveta

          // Se o tipo de evento é StatusUpdateEvent (estado da gaveta mudou)
          if (event instanceof StatusUpdateEvent) {
            // Repassa o evento de status da gaveta para a aplicação
            ((CashDrawerBase) event.getSource()).getCallbacks().fireStatusUpdateEvent((StatusUpdateEvent) event);
          }
        }
        // Se for o MSR
        else if (event.getSource() instanceof MsrBase) {
          // MSR

          // Se o tipo de evento é DataEvent
          if (event instanceof DataEvent) {
            // Dispara o evento Data para o dispositivo MSR
            ((MsrBase) event.getSource()).getCallbacks().fireDataEvent((DataEvent) event);

            // Obtenha o estado atual do MSR
            DeviceState msrState = ((MsrBase) event.getSource()).getDeviceState();

            // Se o MSR está configurado para congelar eventos
            if (msrState.isFreezeEvents()) {
              // Desabilita o MSR
              msrState.setDeviceEnabled(false);
            }
          }
          // Se o tipo de evento é StatusUpdateEvent
          else if (event instanceof StatusUpdateEvent) {
            // Dispara o evento StatusUpdate para o dispositivo MSR
            ((MsrBase) event.getSource()).getCallbacks().fireStatusUpdateEvent((StatusUpdateEvent) event);
          }
        }
        // Se a fonte do evento for a impressora
        else if (event.getSource() instanceof PosPrinterService) {

          // Se o evento é do tipo ErrorEvent relacionado à impressora
          if (event instanceof ErrorEvent) {
            // Propaga o evento de erro para a aplicação
            ((PosPrinterService) event.getSource()).getCallbacks().fireErrorEvent((ErrorEvent) event);

            // Verifica se o código de erro indica que a impressora está offline
            if (((ErrorEvent) event).getErrorCodeExtended() == 217) {
              // Se sim, define a variável de controle para indicar que a impressora está offline
              offline = true;
            } else if (((ErrorEvent) event).getErrorCodeExtended() == 54) {
              // Se o código de erro for 54, indica que a impressora _não_ está offline
              offline = false;
            }

            // Verifica se o código de erro indica que a cobertura da impressora está aberta
            if (((ErrorEvent) event).getErrorCodeExtended() == POSPrinterConst.JPOS_EPTR_COVER_OPEN) {
              // Se sim, define a variável de controle para indicar que a cobertura está aberta
              coverOpen = true;
            } else if (((ErrorEvent) event).getErrorCodeExtended() == 12) {
              // Se o código de erro for 12, indica que a cobertura da impressora _não_ está aberta
              coverOpen = false;
            }

            // Verifica se o código de erro indica que a impressora está sem papel
            if (((ErrorEvent) event).getErrorCodeExtended() == POSPrinterConst.JPOS_EPTR_REC_EMPTY) {
              // Se sim, define a variável de controle para indicar que a impressora está sem papel
              paperEmpty = true;
            } else if (((ErrorEvent) event).getErrorCodeExtended() == 26) {
              // Se o código de erro for 26, indica que a impressora _não_ está sem papel
              paperEmpty = false;
            }

            // Verifica se a impressora não está mais ocupada, ou seja, todas as condições estão falsas
            if (!coverOpen && !paperEmpty && !offline) {
              // Se todas as condições são falsas, a impressora não está mais ocupada
              busy = false;
            } else {
              // Se alguma condição for verdadeira, a impressora continua ocupada
              busy = true;
            }
          }
          // Se o evento é do tipo OutputCompleteEvent relacionado à impressora
          else if (event instanceof OutputCompleteEvent) {
            // Propaga o evento de conclusão de saída para a aplicação
            ((PosPrinterService) event.getSource()).getCallbacks().fireOutputCompleteEvent((OutputCompleteEvent) event);
          }
          // Se o evento é do tipo StatusUpdateEvent relacionado à impressora
          else if (event instanceof StatusUpdateEvent) {
            // Propaga o evento de atualização de status para a aplicação
            ((PosPrinterService) event.getSource()).getCallbacks().fireStatusUpdateEvent((StatusUpdateEvent) event);

            // Se o status indicar que a impressora está fora de linha, define como off-line
            if (((StatusUpdateEvent) event).getStatus() == 53) {
              offline = true;
            } else if (((StatusUpdateEvent) event).getStatus() == 54) {
              offline = false;
            }

            // Se o status indicar que a cobertura da impressora está aberta, define como aberta
            if (((StatusUpdateEvent) event).getStatus() == POSPrinterConst.PTR_SUE_COVER_OPEN) {
              coverOpen = true;
            } else if (((StatusUpdateEvent) event).getStatus() == POSPrinterConst.PTR_SUE_COVER_OK) {
              coverOpen = false;
            }

            // Se o status indicar que a impressora está sem papel, define como sem papel
            if (((StatusUpdateEvent) event).getStatus() == POSPrinterConst.PTR_SUE_REC_EMPTY) {
              paperEmpty = true;
            } else if (((StatusUpdateEvent) event).getStatus() == POSPrinterConst.PTR_SUE_REC_PAPEROK) {
              paperEmpty = false;
            }

            // Se todos os três estados (capa aberta, sem papel e fora de linha) forem falsos,
            // a impressora não está mais ocupada
            if (!coverOpen && !paperEmpty && !offline) {
              busy = false;
            } else {
              // Se qualquer um dos estados for verdadeiro, a impressora continua ocupada
              busy = true;
            }
          }
          // Se o evento é do tipo DirectIOEvent relacionado à impressora
          else if (event instanceof DirectIOEvent) {
            // Propaga o evento de entrada/saída direta para a aplicação
            ((PosPrinterService) event.getSource()).getCallbacks().fireDirectIOEvent((DirectIOEvent) event);
          }
        }
        // Se a fonte do evento for o leitor de smart card
        else if (event.getSource() instanceof SmartCardRwBase) {

          // Se o evento é do tipo DataEvent relacionado ao leitor de smart card
          if (event instanceof DataEvent) {
            // Propaga o evento de dados para a aplicação
            ((SmartCardRwBase) event.getSource()).getCallbacks().fireDataEvent((DataEvent) event);
            // This continue only skips the status check, because a data event cannot also be a
            // status event.
            continue;
          }

          // Se o evento é do tipo StatusUpdateEvent relacionado ao leitor de smart card
          if (event instanceof StatusUpdateEvent) {
            // Propaga o evento de atualização de status para a aplicação
            ((SmartCardRwBase) event.getSource()).getCallbacks().fireStatusUpdateEvent((StatusUpdateEvent) event);
          }
        }
      }
    } catch (InterruptedException ignored) {
      // Caso a thread seja interrompida enquanto aguarda pelo evento, ignora a exceção InterruptedException
    }
  }
}
