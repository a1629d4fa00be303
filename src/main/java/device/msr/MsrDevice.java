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
  // Variável para o cabeçalho da trilha 1
  private byte[] track1Header = null;
  // Variável para o cabeçalho da trilha 2
  private byte[] track2Header = null;
  // Variável para o cabeçalho da trilha 3
  private byte[] track3Header = null;
  // Variável para o rodapé da trilha 1
  private byte[] track1Footer = null;
  // Variável para o rodapé da trilha 2
  private byte[] track2Footer = null;
  // Variável para o rodapé da trilha 3
  private byte[] track3Footer = null;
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

  // Método para armazenar o cabeçalho do Track 1
  public void setTrack1Header(byte[] trackData) {
    this.track1Header = trackData;
  }

  // Método para atualizar o estado de "presença do cartão"
  public void setCardPresent(boolean isPresent) {
    this.cardPresent = isPresent;
  }

  // Método para armazenar o rodapé do Track 1
  public void setTrack1Footer(byte[] trackData) {
    this.track1Footer = trackData;
  }

  // Método para definir o status interno do dispositivo MSR
  public void setStatus(int status) {
    this.status = status;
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

  public void setTrack2Header(byte[] track2Header) {
    this.track2Header = track2Header;
  }

  public void setTrack2Footer(byte[] track2Footer) {
    this.track2Footer = track2Footer;
  }

  public void onStatusResponse(byte[] data) {}

  public void onCommandResponse(byte[] data) {}

  public void setTrack3Header(byte[] track3Header) {
    this.track3Header = track3Header;
  }

  public void setTrack3Footer(byte[] track3Footer) {
    this.track3Footer = track3Footer;
  }

  // Método para obter o status do dispositivo MSR
  public int getStatus() {
    return status;
  }

  // Método para obter o cabeçalho da trilha 1
  public byte[] getTrack1Header() {
    return track1Header;
  }

  // Método para obter o rodapé da trilha 1
  public byte[] getTrack1Footer() {
    return track1Footer;
  }

  // Método para obter o cabeçalho da trilha 2
  public byte[] getTrack2Header() {
    return track2Header;
  }

  // Método para obter o rodapé da trilha 2
  public byte[] getTrack2Footer() {
    return track2Footer;
  }

  // Método para obter o cabeçalho da trilha 3
  public byte[] getTrack3Header() {
    return track3Header;
  }

  // Método para obter o rodapé da trilha 3
  public byte[] getTrack3Footer() {
    return track3Footer;
  }
}
