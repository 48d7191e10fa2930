package cosmos.android.msync;

/**
 * Interface para listener de progresso do Mobile Sync
 */
public interface IMSyncListener {
  /**
   * Receives task names and progress counts during Mobile Sync transfers.
   */
  public void setTask(String task);

  public void setProgress(int min, int max, int position);
}
