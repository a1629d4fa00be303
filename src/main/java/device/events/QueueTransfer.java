package device.events;

import app.printer.core.PrintPacket;

import java.util.concurrent.BlockingQueue;

/**
 * Moves packets one by one from source to target in FIFO order until the thread is interrupted.
 */
public class QueueTransfer implements Runnable
{
  // A fila de origem de onde os pacotes de dados serão transferidos
  private final BlockingQueue<PrintPacket> sourceQueue;
  // A fila de destino para onde os pacotes de dados serão transferidos
  private final BlockingQueue<PrintPacket> targetQueue;

  public QueueTransfer(BlockingQueue<PrintPacket> queueFrom, BlockingQueue<PrintPacket> queueTo) {
    // Inicializa a fila de origem com o valor passado como argumento
    sourceQueue = queueFrom;
    // Inicializa a fila de destino com o valor passado como argumento
    targetQueue = queueTo;
  }

  // O método `run` continua processando pacotes até que a thread seja interrompida
  @Override public void run()
  {
    try
    {
      // Loop principal que continuará executando enquanto a thread não for interrompida e a fila de origem não for nula
      while(!Thread.currentThread().isInterrupted() && sourceQueue != null)
      {
        // Verifica se a fila de origem não está vazia
        if(!sourceQueue.isEmpty())
        {
          // Retira o primeiro pacote da fila de origem e o armazena em `packet`
          PrintPacket packet = sourceQueue.take();

          // Insere o pacote na fila de destino
          targetQueue.put(packet);
        }
      }
    }
    catch(InterruptedException interruptedException) {}
  }
}
