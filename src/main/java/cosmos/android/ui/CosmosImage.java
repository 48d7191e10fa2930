/*
 * Plain holder for one image's settings: an id, a minimum screen width and height, an image path,
 * a render type, x and y alignment, and resize and proportional flags. There is no logic; each
 * getter returns what its setter last stored. Until they are set, ints stay 0, booleans false and
 * strings null.
 */
package cosmos.android.ui;

public class CosmosImage {

  private String FId;
  private int FMinScrWidth;
  private int FMinScrHeight;
  private String FImgPath;
  private int FRenderType;
  private int FXAlign;
  private int FYAlign;
  /**
   * Both flags stay false until their setters are called.
   */
  private boolean FResize;
  private boolean FProportional;

  public String getId() {
    return FId;
  }

  public void setId(String id) {
    FId = id;
  }

  public int getMinScrWidth() {
    return FMinScrWidth;
  }

  public void setMinScrWidth(int minScrWidth) {
    FMinScrWidth = minScrWidth;
  }

  public int getMinScrHeight() {
    return FMinScrHeight;
  }

  public void setMinScrHeight(int minScrHeight) {
    FMinScrHeight = minScrHeight;
  }

  public String getImgPath() {
    return FImgPath;
  }

  public void setImgPath(String imgPath) {
    FImgPath = imgPath;
  }

  public int getRenderType() {
    return FRenderType;
  }

  public void setRenderType(int renderType) {
    FRenderType = renderType;
  }

  public int getXAlign() {
    return FXAlign;
  }

  public void setXAlign(int xAlign) {
    FXAlign = xAlign;
  }

  public int getYAlign() {
    return FYAlign;
  }

  public void setYAlign(int yAlign) {
    FYAlign = yAlign;
  }

  public boolean getResize() {
    return FResize;
  }

  public void setResize(boolean resize) {
    FResize = resize;
  }

  public boolean getProportional() {
    return FProportional;
  }

  public void setProportional(boolean proportional) {
    FProportional = proportional;
  }

}
