/*
 * Pairs a file with a recursive flag, both public and mutable.
 */
package app.model;

import java.io.File;

public class FileOption
{
	public FileOption(File _file, boolean _recursive)
    {
		file = _file;
		recursive = _recursive;
    }
	
	public File file;
	public boolean recursive;
}
