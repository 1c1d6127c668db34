package app.model;

import java.io.File;

/**
 * A file entry with selected and enabled flags, both mutable after construction.
 */
public class PathChoice {
	
	/**
	 * 
	 * @param _file  the file
	 * @param _selected whether the file is selected
	 * @param _enabled whether the entry is enabled
	 */
	public PathChoice(File _file, boolean _selected, boolean _enabled)
    {
        file = _file;
        selected = _selected;
        enabled = _enabled;
    }
	
	public File file;
	public boolean selected;
	public boolean enabled;
}
