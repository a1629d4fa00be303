package device.msr;

import app.printer.core.DeviceState;

/**
 * Cached MSR state filled in during claim, and the tracks of the last swipe. Track fields hold the
 * arrays exactly as given, or null when parsing found no separator.
 */
public class MsrDevice extends DeviceState
{
  // Indica se o cartão está pronto para leitura das trilhas
  private boolean ready = false;
  // Variável para o status interno Msr
  private int status = 1;
  // Variável para o buffer interno para a trilha 1
  private byte[] track1Data = null;
  // Variável para o buffer interno de dados alternativos recebidos da trilha 1
  private byte[] track1Alt = null;
  // Variável para o buffer interno para a trilha 3
  private byte[] track3Data = null;
  // Variável para o buffer interno para a trilha 2
  private byte[] track2Data = null;
  // Variável para o buffer interno de dados alternativos recebidos da trilha 2
  private byte[] track2Alt = null;
  // Variável para o buffer interno de dados alternativos recebidos da trilha 3
  private byte[] track3Alt = null;
  // Variável para o modo de trilha atual
  private int trackMode = 0;
  // Variável para a presença do cartão
  private boolean cardPresent = false;
  // Trilhas 1, 2 e 3 do último cartão passado
  private byte[] track1Read = new byte[0];
  private byte[] track2Read = new byte[0];
  private byte[] track3Read = new byte[0];

  public int getTrackMode() {
    return trackMode;
  }

  public boolean isReady() {
    return ready;
  }

  public boolean isCardPresent() {
    return cardPresent;
  }

  // Método para definir se o dispositivo MSR está pronto
  public void setReady(boolean ready) {
    this.ready = ready;
  }

  // Método para armazenar dados do Track 1
  public void setTrack1Data(byte[] trackData) {
    this.track1Data = trackData;
  }

  // Método para atualizar o estado de "presença do cartão"
  public void setCardPresent(boolean isPresent) {
    this.cardPresent = isPresent;
  }

  // Método para armazenar dados do Track 2
  public void setTrack2Data(byte[] trackData) {
    this.track2Data = trackData;
  }

  // Método para definir o status interno do dispositivo MSR
  public void setStatus(int message) {
    status = message;
  }

  /**
   * The track callbacks keep the swiped tracks; the other callbacks do nothing here, and
   * subclasses can override them.
   */
  public void onRawResponse(byte[] data) {}

  public void onErrorCode(int errorCode) {}

  public void onTrack3Read(byte[] trackData) {
    track3Read = trackData;
  }

  public void onTrack1Read(byte[] data) {
    track1Read = data;
  }

  public void onTrack2Read(byte[] data) {
    track2Read = data;
  }

  public byte[] getTrack1Read() {
    return track1Read;
  }

  public byte[] getTrack2Read() {
    return track2Read;
  }

  public byte[] getTrack3Read() {
    return track3Read;
  }

  // Método para definir o modo de trilha
  public void setTrackMode(int trackMode) {
    this.trackMode = trackMode;
  }

  public void setTrack1Alt(byte[] track1Alt) {
    this.track1Alt = track1Alt;
  }

  public void setTrack2Alt(byte[] track2Alt) {
    this.track2Alt = track2Alt;
  }

  public void onStatusResponse(byte[] data) {}

  public void onCommandResponse(byte[] data) {}

  public void setTrack3Data(byte[] track3Data) {
    this.track3Data = track3Data;
  }

  public void setTrack3Alt(byte[] track3Alt) {
    this.track3Alt = track3Alt;
  }

  // Método para obter o status do dispositivo MSR
  public int getStatus() {
    return status;
  }

  // Método para obter os dados do buffer da trilha 1
  public byte[] getTrack1Data() {
    return track1Data;
  }

  // Método para obter os dados do buffer da trilha 2
  public byte[] getTrack2Data() {
    return track2Data;
  }

  // Método para obter os dados alternativos recebidos da trilha 1
  public byte[] getTrack1Alt() {
    return track1Alt;
  }

  // Método para obter os dados alternativos recebidos da trilha 2
  public byte[] getTrack2Alt() {
    return track2Alt;
  }

  // Método para obter os dados do buffer da trilha 3
  public byte[] getTrack3Data() {
    return track3Data;
  }

  // Método para obter os dados alternativos recebidos da trilha 3
  public byte[] getTrack3Alt() {
    return track3Alt;
  }
}
