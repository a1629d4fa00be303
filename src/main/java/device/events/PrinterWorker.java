package device.events;

import app.printer.PrinterCommands;
import app.printer.core.PrintPacket;
import app.wifip2p.OutputChannel;
import app.printer.PosPrinterBase;
import com.bxl.services.posprinter.PosPrinterService;

import java.util.concurrent.BlockingQueue;

import jpos.events.JposEvent;

/**
 * Sends queued packets to the channel only while the printer state is not 11 and EventDispatcher
 * reports not busy.
 */
public class PrinterWorker implements Runnable
{
  // Serviço da impressora que recebe os comandos
  private final PosPrinterBase printer;
  // A fila de comandos que serão enviados à impressora
  private final BlockingQueue<PrintPacket> commandQueue;
  // A fila que guarda os códigos dos pacotes enviados
  private final BlockingQueue<Integer> resultQueue;
  // Canal de saída para enviar os bytes à impressora
  private final OutputChannel channel;
  // Serviço cujo modo de direct IO vale para a resposta aos bytes de direct IO
  private final PosPrinterService service;

  // Construtor que recebe a referência da impressora, filas de comandos e resultados, e o canal de saída
  public PrinterWorker(PosPrinterBase printer, BlockingQueue<PrintPacket> commandQueue, BlockingQueue<JposEvent> queue, BlockingQueue<Integer> resultQueue, OutputChannel channel, PosPrinterService service) {

    this.printer = printer;
    this.commandQueue = commandQueue;
    // Inicializa a fila de resultados com o valor passado como argumento
    this.resultQueue = resultQueue;

    this.channel = channel;
    this.service = service;
  }

  // O método `run` é o ponto de entrada da execução da thread
  @Override public void run()
  {
    try
    {
      // Este loop mantém a thread executando enquanto ela não for interrompida
      while(!Thread.currentThread().isInterrupted())
      {
        // Processa a fila apenas se o estado da impressora não for 11 e a impressora não estiver ocupada
        if(printer.getPrinterState() != 11 && !EventDispatcher.isBusy())
        {
          // Obtém o tamanho da fila de comandos
          int queueSize = commandQueue.size();

          // Loop que processa cada comando até atingir o tamanho da fila ou uma condição de parada
          for(int i = 0; i < queueSize && !EventDispatcher.isBusy(); i++)
          {
            // Remove o primeiro comando da fila para processamento
            PrintPacket packet = commandQueue.take();

            // Obtém os dados da impressão do pacote atual
            byte[] array = packet.getData();

            // Verifica se o array de dados não é nulo e possui comprimento maior que zero
            if(array != null && array.length > 0)
            {
              // The reply to direct IO bytes follows the replies to the jobs sent before them, so
              // its mode is set once those are taken, before the bytes go out.
              if(packet.getDirectIOMode() > 0)
              {
                while(!resultQueue.isEmpty())
                  Thread.sleep(1);
                service.setDirectIOMode(packet.getDirectIOMode());
              }

              // Envia os dados do array para o canal de comunicação
              channel.send(array);

              // Caso o pacote tenha confirmação, notifique a impressora
              if(packet.isAcknowledged())
                printer.onPacketAcknowledged();

              // Obtém o código associado ao comando
              int code = packet.getCode();

              // Se a verificação por ID estiver ativa na impressora
              if(printer.getState().isPrinterIdEnabled())
              {
                // verifica se o código obtido do pacote é maior que zero
                if(code > 0)
                {
                  // envia o comando de ID da impressora para o canal
                  channel.send(PrinterCommands.printerIdB);
                  // adiciona o código obtido do pacote à fila de resultados para posterior processamento
                  resultQueue.put(code);
                }
              }
            }
          }
        }
      }
    }
    catch(InterruptedException interruptedException) {}
  }
}
