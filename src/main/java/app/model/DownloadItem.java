/*
 * Serializable record pairing a file with a name, size and visibility flag.
 */
package app.model;

import java.io.File;
import java.io.Serializable;

public class DownloadItem implements Serializable {
  /**
   * Leaves size at its default of 0 when no size is passed.
   */
  public DownloadItem(File file, String name, boolean visible) {
    this.file = file;
    this.name = name;
    this.visible = visible;
  }

  public DownloadItem(File file, String name, long size, boolean visible) {
    this.file = file;
    this.name = name;
    this.size = size;
    this.visible = visible;
  }

  public File file;
  public String name;
  public long size;
  public boolean visible;

  public String getName() {
    return name;
  }

  public long getSize() {
    return size;
  }
}
