package device.msr;

import app.printer.MsrDriverBase;
import app.printer.core.PrintPacket;
import app.printer.core.PrinterService;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jpos.JposConst;
import jpos.JposException;
import jpos.MSRConst;

/**
 * MSR service: claim runs a fixed request and response sequence over responseQueue, and every read
 * waits up to the claim timeout, or forever when that timeout is 0 or less.
 */
public abstract class MsrBase extends PrinterService
{
  // Variável para armazenar o tempo limite (timeout) de operações
  private int timeout = 0;
  // Fila para respostas recebidas pelo MSR
  private final LinkedBlockingQueue<byte[]> responseQueue = new LinkedBlockingQueue<>();
  // Flag indicando se está em processo de reivindicar o dispositivo
  private boolean claiming = false;

  // Esta função envia um comando para ler um dos tracks (1, 2 ou 3) do leitor MSR
  private boolean sendTrackCommand(int track)
  {
    try
    {
      // Recupera o comando de leitura; o byte 6 recebe o número da trilha em ASCII
      byte[] command = ((MsrDriverBase)getCommandHandler()).getReadTrackCommand();
      ByteBuffer byteBuffer = ByteBuffer.allocate(128);
      // Writes the ASCII digit into byte 6, so track 1 gives '1', which is 49. The command array
      // is changed in place on every call.
      command[6] = (byte)(track + 48);
      commandQueue.put(new PrintPacket(-1, command));

      while(true)
      {
        // With a positive timeout an empty queue returns null and ends the read as a failure;
        // otherwise take blocks until data arrives.
        byte[] serialBytes = timeout > 0 ?
            responseQueue.poll(timeout, TimeUnit.MILLISECONDS) :
            responseQueue.take();

        if(serialBytes == null)
          return false;

        byteBuffer.put(serialBytes);
        // Chunks pile up until more than 10 bytes are buffered; only the first chunk that crosses
        // that size is parsed, and later bytes stay unread.
        if(byteBuffer.position() > 10)
        {
          // A reply with a wrong header or track byte is dropped without error, and the method
          // still returns true.
          if(byteBuffer.get(0) == 0x37 && byteBuffer.get(1) == (byte)0x81 && byteBuffer.get(2) == command[6])
          {
            int footerLength = -1, headerLength = -1;
            int headerStart = -1;
            byte[] header = null;
            byte[] footer = null;

            // O byte 31 separa as duas partes da resposta
            for(int iIndex = 3; iIndex < byteBuffer.position() - 1; iIndex++)
            {
              if(byteBuffer.get(iIndex) == 31)
              {
                // Worked example: separator at index 8 with position 20 gives header length 5,
                // taken from index 3, and footer length 11, starting at index 9.
                headerLength = iIndex - 3;
                headerStart = 3;
                footerLength = byteBuffer.position() - headerLength - 4;
                header = new byte[headerLength];
                footer = new byte[footerLength];
                break;
              }
            }

            // When no separator is found, header and footer stay null and the setters below store
            // null.
            if(headerLength != -1)
            {
              System.arraycopy(byteBuffer.array(), headerStart, header, 0, headerLength);
              System.arraycopy(byteBuffer.array(), headerStart + headerLength + 1, footer, 0, footerLength);
            }

            switch(track)
            {
              case 1: // Área referente ao TRK1 do MSR

                ((MsrDevice)getDeviceState()).setTrack1Header(header);
                ((MsrDevice)getDeviceState()).setTrack1Footer(footer);
                break;

              case 2: // Área referente ao TRK2 do MSR

                ((MsrDevice)getDeviceState()).setTrack2Header(header);
                ((MsrDevice)getDeviceState()).setTrack2Footer(footer);
                break;

              case 3: // Área referente ao TRK3 do MSR

                ((MsrDevice)getDeviceState()).setTrack3Header(header);
                ((MsrDevice)getDeviceState()).setTrack3Footer(footer);
                break;
            }
          }
          // Leaves the loop after the first buffer that passes the size check, whether or not the
          // header matched.
          break;
        }
      }

      return true;
    }
    catch(InterruptedException interruptedException)
    {
      interruptedException.printStackTrace();
      Thread.currentThread().interrupt();
    }
    return false;
  }

  // Lê o status atual do dispositivo MSR. Chamado na fase de inicialização
  private boolean readDeviceStatus() throws InterruptedException
  {
    commandQueue.put(new PrintPacket(-1, ((MsrDriverBase)getCommandHandler()).getReaderStatusCommand()));

    byte[] serialBytes = timeout > 0 ?
        responseQueue.poll(timeout, TimeUnit.MILLISECONDS) :
        responseQueue.take();

    if(serialBytes == null)
      return false;

    // A first byte of 0x01 sets status 2; any other value sets status 1.
    if(serialBytes[0] == 0x01)
      ((MsrDevice)getDeviceState()).setStatus(2);
    else
      ((MsrDevice)getDeviceState()).setStatus(1);

    return true;
  }

  // Lê o modo de trilha configurado no dispositivo MSR. Chamado na fase de inicialização
  private boolean readTrackMode() throws InterruptedException
  {
    commandQueue.put(new PrintPacket(-1, ((MsrDriverBase)getCommandHandler()).getTrackModeCommand()));

    byte[] serialBytes = timeout > 0 ?
        responseQueue.poll(timeout, TimeUnit.MILLISECONDS) :
        responseQueue.take();

    if(serialBytes == null)
      return false;

    // Byte 2 picks the track mode; any unlisted value keeps the previous mode.
    switch(serialBytes[2])
    {
      case 0x42:

        ((MsrDevice)getDeviceState()).setTrackMode(MSRConst.MSR_TR_1);
        break;

      case 0x43:

        ((MsrDevice)getDeviceState()).setTrackMode(MSRConst.MSR_TR_2);
        break;

      case 0x44:

        ((MsrDevice)getDeviceState()).setTrackMode(MSRConst.MSR_TR_3);
        break;

      case 0x45:

        ((MsrDevice)getDeviceState()).setTrackMode(MSRConst.MSR_TR_1_2);
        break;

      case 0x46:

        ((MsrDevice)getDeviceState()).setTrackMode(MSRConst.MSR_TR_2_3);
        break;

      case 0x47:

        ((MsrDevice)getDeviceState()).setTrackMode(MSRConst.MSR_TR_1_2_3);
        break;
    }

    return true;
  }

  // Lê o status do cartão do dispositivo MSR. Chamado na fase de inicialização
  private boolean readCardStatus() throws InterruptedException
  {
    commandQueue.put(new PrintPacket(-1, ((MsrDriverBase)getCommandHandler()).getCardStatusCommand()));
    ByteBuffer byteBuffer = ByteBuffer.allocate(20);

    byte[] serialBytes;
    while(true)
    {
      serialBytes = timeout > 0 ?
          responseQueue.poll(timeout, TimeUnit.MILLISECONDS) :
          responseQueue.take();

      if(serialBytes == null)
        return false;

      // A chunk is cut to what still fits; only bytes 3 and 4 are read below.
      byteBuffer.put(serialBytes, 0, Math.min(serialBytes.length, byteBuffer.remaining()));
      // Waits for at least 11 bytes, because bytes 3 and 4 are read below.
      if(byteBuffer.position() > 10)
        break;
    }

    if(byteBuffer.get(3) == 0x30 && byteBuffer.get(4) == 0x30)
      ((MsrDevice)getDeviceState()).setCardPresent(false);
    else
    {
      ((MsrDevice)getDeviceState()).setCardPresent(true);
      if(byteBuffer.get(3) == 0x30 && byteBuffer.get(4) == 0x31)
        ((MsrDevice)getDeviceState()).setReady(false);
      else if(byteBuffer.get(3) == 0x31 && byteBuffer.get(4) == 0x30)
      {
        ((MsrDevice)getDeviceState()).setReady(true);
        // Tracks are read only for the '1','0' state. The readAllTracks result is ignored, so a
        // track timeout does not fail the card status read.
        readAllTracks();
      }
    }

    return true;
  }

  // Lê todos os 3 tracks do cartão do dispositivo MSR. Chamado na fase de inicialização
  private boolean readAllTracks()
  {
    // Stops at the first track that times out, leaving later tracks unread.
    if(!sendTrackCommand(1)) return false;
    if(!sendTrackCommand(2)) return false;
    if(!sendTrackCommand(3)) return false;

    return true;
  }

  @Override public void checkHealth(int level) throws JposException
  {
    if(!getDeviceEnabled())
      throw new JposException(JposConst.JPOS_E_ILLEGAL, "The device is not enabled.");

    if(level != JposConst.JPOS_CH_INTERNAL)
      throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified health check level is not supported by the UnifiedPOS Service.");

    StringBuffer descBuffer = new StringBuffer();
    String resultText = null;

    switch(((MsrDevice)getDeviceState()).getTrackMode())
    {
      case MSRConst.MSR_TR_1_2_3:
        resultText = "Obtain track 1, 2 and 3.";
        break;
      case MSRConst.MSR_TR_NONE:
        resultText = "Track 1, 2 and 3 read mode command";
        break;
      case MSRConst.MSR_TR_1:
        resultText = "Obtain track 1.";
        break;
      case MSRConst.MSR_TR_2:
        resultText = "Obtain track 2.";
        break;
      case MSRConst.MSR_TR_1_2:
        resultText = "Obtain track 1 and 2.";
        break;
      case MSRConst.MSR_TR_2_3:
        resultText = "Obtain track 2 and 3.";
        break;
      case MSRConst.MSR_TR_3:
        resultText = "Obtain track 3.";
        break;
    }

    if(resultText != null)
      descBuffer.append(resultText);
    // The header line goes first; an unknown track mode leaves only that header.
    descBuffer.insert(0, "Internal HCheck: Complete\n");

    getDeviceState().setCheckHealthText(descBuffer.toString());
  }

  @Override public void claim(int timeout) throws JposException
  {
    // Stored before the claimed check, so even a rejected claim changes the read timeout.
    this.timeout = timeout;

    if(getClaimed())
      throw new JposException(JposConst.JPOS_E_ILLEGAL, "This device is already claimed");

    String deviceBus = (String)getEntry().getPropertyValue("deviceBus");
    String address = (String)getEntry().getPropertyValue("address");

    if(!deviceBus.equals(getDeviceBus()) || (!deviceBus.equals("USB") && !address.equals(getDeviceAddress())) || getExecutor() == null)
      throw new JposException(JposConst.JPOS_E_ILLEGAL, "This device cannot be claimed for exclusive access.");

    transport.setMsrPort(this, responseQueue);
    // The claiming flag is set while the device is initialized and cleared again whether the claim
    // succeeds or fails.
    claiming = true;

    if(!initializeDevice())
    {
      // The owner and queue are cleared on failure so replies no longer reach this service.
      claiming = false;
      transport.setMsrPort(null, null);
      throw new JposException(JposConst.JPOS_E_ILLEGAL, "This device cannot be claimed for exclusive access.");
    }

    getDeviceState().setClaimed(true);
    getDeviceState().setPowerState(JposConst.JPOS_PS_ONLINE);

    claiming = false;
  }

  public boolean isClaiming() {
    return claiming;
  }

  protected boolean initializeDevice()
  {
    // The order is device status, then card status, which may read tracks, then track mode. Any
    // null read aborts the claim.
    if(getCommandHandler() instanceof MsrDriverBase && getProductName().equals("MSR"))
    {
      try
      {
        // Lê o status atual do dispositivo MSR
        if(!readDeviceStatus())
          return false;

        // Lê o status do cartão do dispositivo MSR
        if(!readCardStatus())
          return false;

        // Lê o modo de trilha configurado no dispositivo MSR
        if(!readTrackMode())
          return false;

        ((MsrDriverBase)getCommandHandler()).initService((MsrDevice)getDeviceState());

        return true;
      }
      catch(InterruptedException interruptedException)
      {
        Thread.currentThread().interrupt();
      }
    }

    return false;
  }

  @Override public void release() throws JposException
  {
    if(!getClaimed())
      throw new JposException(JposConst.JPOS_E_ILLEGAL, "The application does not have exclusive access to the device.");

    // Clearing the queue drops late replies so the next claim does not read them as answers to its
    // own requests.
    responseQueue.clear();
    setDeviceEnabled(false);
    // Replies no longer reach this service once it is released.
    transport.setMsrPort(null, null);

    getDeviceState().setClaimed(false);
    getDeviceState().setPowerState(JposConst.JPOS_PS_OFF_OFFLINE);
  }
}
