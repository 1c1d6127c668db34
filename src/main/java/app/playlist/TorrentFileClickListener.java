/*
 * Forwards a tap on a FileOption row to its TorrentFileAdapter: kind 0 passes the option's file
 * path to selectListener, and any other kind passes it to removeListener. The adapter uses kind 0
 * for the row body and 1 for the menu button.
 */
package app.playlist;

import android.view.View;

import app.model.FileOption;

public final class TorrentFileClickListener implements View.OnClickListener
{
	public final int kind;
	public final TorrentFileAdapter owner;
	public final FileOption entry;

	public TorrentFileClickListener(TorrentFileAdapter owner, FileOption entry, int kind)
	{
		this.kind = kind;
		this.owner = owner;
		this.entry = entry;
	}

	@Override
	public final void onClick(View view)
	{
		switch (kind)
		{
			case 0:
			{
				TorrentFileAdapter owner = this.owner;
				FileOption entry = this.entry;
				owner.selectListener.onItemSelected(entry.file.getPath());
				return;
			}
			default:
			{
				TorrentFileAdapter owner = this.owner;
				FileOption entry = this.entry;
				owner.removeListener.onItemSelected(entry.file.getPath());
				return;
			}
		}
	}
}
