/*
 * A named, sized entry that can be ticked; ChoiceList looks these up by name.
 */
package app.model;

public class FileChoice {
  public FileChoice(String _name, long _size) {
    name = _name;
    size = _size;
  }

  public String name;
  public long size;
  public boolean checked = false;

  public long getSize() {
    return size;
  }

  public void setChecked(boolean _checked) {
    checked = _checked;
  }

}
