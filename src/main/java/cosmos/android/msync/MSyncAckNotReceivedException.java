package cosmos.android.msync;

/**
 * Exceção personalizada para Mobile Sync
 */
public class MSyncAckNotReceivedException extends MobileSyncException {

  /**
   * Exceção detentora de uma mensagem a partir do Mobile Sync
   * 
   * @param msg mensagem
   */
  public MSyncAckNotReceivedException(String msg) {
    // As a MobileSyncException, receive() reports this as an authentication error.
    super(msg);
  }

  /** ID interno */
  private static final long serialVersionUID = 1L;

}
