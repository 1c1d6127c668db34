package app.model;

/**
 * One row of the folder and image pickers (FolderPickerDialog, ImagePickerDialog): the file's
 * full path, the name the row shows, and whether it is a folder (a click opens it) or a file (a
 * click selects it).
 */
public class FileEntry {
	public final String path;
	public final String name;
	public final boolean directory;

	public FileEntry(String path, String name, boolean directory) {
		this.path = path;
		this.name = name;
		this.directory = directory;
	}
}
