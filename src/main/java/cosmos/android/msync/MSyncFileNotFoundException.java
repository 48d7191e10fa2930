package cosmos.android.msync;

/**
 * O arquivo pedido ao servidor Mobile Sync não existe.
 */
public class MSyncFileNotFoundException extends MobileSyncException {

  private final String path;
  private final String fileName;

  public MSyncFileNotFoundException(String msg, String path, String fileName) {
    super(msg);
    this.path = path;
    this.fileName = fileName;
  }

  public String getPath() {
    return path;
  }

  public String getFileName() {
    return fileName;
  }

  /** ID interno */
  private static final long serialVersionUID = 1L;

}
