/*
 * Forwards a tap on a file row to its adapter: kind 0 passes the file's path to the select
 * callback, and any other kind passes it to the remove callback.
 */
package app.playlist;

import android.view.View;

import java.io.File;

public final class FileClickListener implements View.OnClickListener
{
	public final int kind;
	public final FilePlaylistAdapter owner;
	public final File file;

	public FileClickListener(FilePlaylistAdapter owner, File file, int kind)
	{
		this.kind = kind;
		this.owner = owner;
		this.file = file;
	}

	@Override
	public final void onClick(View view)
	{
		switch (kind)
		{
			case 0:
			{
				FilePlaylistAdapter owner = this.owner;
				File file = this.file;
				owner.selectListener.onItemSelected(file.getPath());
				return;
			}
			default:
			{
				FilePlaylistAdapter owner = this.owner;
				File file = this.file;
				owner.removeListener.onItemSelected(file.getPath());
				return;
			}
		}
	}
}
