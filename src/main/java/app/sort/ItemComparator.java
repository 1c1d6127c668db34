/*
 * One Comparator class that sorts many kinds of objects, each chosen by the integer kind that is
 * fixed when the instance is built. The static constants hold a single shared instance for each
 * kind from 0 to 14, and callers pass these to sorting or ordered collections. The compare method
 * switches on kind, casts both arguments to that kind's type and compares one field or getter.
 * Passing objects of another type throws ClassCastException.
 */
package app.sort;

import com.media.library.mega.MegaNode;
import com.media.library.models.RemoteDevice;
import com.media.library.models.TorrentFile;


import java.util.Comparator;

import app.tables.Tables;

import org.apache.commons.net.ftp.FTPFile;

import app.model.TorrentHandleEntry;
import app.model.ByteRange;
import app.model.FileOption;
import app.model.HostPort;
import app.model.TransferInfo;



public final class ItemComparator implements Comparator{
	
	/**
	 * Selects the branch in compare. It is final, so each instance keeps one ordering for its
	 * whole life.
	 */
	public final int kind;

	public ItemComparator(int kind){
		this.kind = kind;
	}
	
	public static final ItemComparator byIndex = new ItemComparator(0);
	/**
	 * Both arguments must be of the type that belongs to kind. A null argument fails when it is
	 * cast and then dereferenced or unboxed.
	 */
	@Override public final int compare(Object left, Object right){
		switch (kind){
		case 0:
			Items.Item i1 = (Items.Item) left;
			Items.Item i2 = (Items.Item) right;
			// Sorts in descending order of index. For index 5 on the left and 3 on the right,
			// i2.index < i1.index, so the result is -1 and the item with index 5 comes first.
			return i2.index == i1.index ? 0 : i2.index < i1.index ? -1 : 1;
		

		case 1:
			Integer int1 = (Integer) left;
			Integer int2 = (Integer) right;
			int[] codes = Tables.codes;
			// -1 sorts before any other value
			if (int1.intValue() == -1){
				return int2.intValue() == -1 ? 0 : -1;
			}else{
				// For values other than -1 the order is ascending by difference. For example, 3
				// against 7 gives -4, so 3 comes first.
				return int2.intValue() == -1 ? 1 : int1.intValue() - int2.intValue();
			}
			
		case 2:
			TorrentFile f1 = (TorrentFile) left;
			TorrentFile f2 = (TorrentFile) right;
			return f1.getFilePath().compareTo(f2.getFilePath());

		case 3:
			String p1 = (String) left;
			String p2 = (String) right;
			int slash1 = p1.lastIndexOf("/");
			// When there is no slash, lastIndexOf gives -1, so the substring starts at 0 and the
			// whole string is compared. "a/b/c.txt" yields "c.txt".
			String name1 = p1.substring(slash1 + 1, p1.length());
			int slash2 = p2.lastIndexOf("/");
			String name2 = p2.substring(slash2 + 1, p2.length());
			return name1.compareTo(name2);

		case 4:
			TorrentHandleEntry e1 = (TorrentHandleEntry) left;
			TorrentHandleEntry e2 = (TorrentHandleEntry) right;
			// Ascending by size, compared explicitly rather than by subtraction.
			return e1.size < e2.size ? -1 : (e1.size == e2.size ? 0 : 1);

		case 5:
			FileOption o1 = (FileOption) left;
			FileOption o2 = (FileOption) right;
			return o1.file.compareTo(o2.file);
		
		case 6:
			ByteRange r1 = (ByteRange) left;
			ByteRange r2 = (ByteRange) right;
			// Ascending by offset, so ranges end up in start order.
			return r1.offset < r2.offset ? -1 : (r1.offset == r2.offset ? 0 : 1);
		
		case 7:
			FTPFile file1 = (FTPFile) left;
			FTPFile file2 = (FTPFile) right;
			return file1.getName().compareTo(file2.getName());
			
		case 8:
		    MegaNode n1 = (MegaNode)left;
		    MegaNode n2 = (MegaNode)right;
		    int t1=n1.getType();
                    int t2=n2.getType();
                    // Ascending by type number. Nodes of equal type compare as 0 and keep no name
                    // order here.
                    return t1> t2 ? 1:(t1 < t2 ?-1:0);
		
		case 10:
			FTPFile ftp1 = (FTPFile) left;
			FTPFile ftp2 = (FTPFile) right;
			// Directories before the other entries.
			return (ftp1.isDirectory() ? 0 : 1) - (ftp2.isDirectory() ? 0 : 1);

		case 11:
			HostPort e1p = (HostPort) left;
			HostPort e2p = (HostPort) right;
			// SMB entries carry their type in port: 1 a directory or share, 2 a file.
			return e1p.port - e2p.port;

		case 12:
			TransferInfo t1i = (TransferInfo) left;
			TransferInfo t2i = (TransferInfo) right;
			// Newest first.
			return t2i.timestamp < t1i.timestamp ? -1 : (t2i.timestamp == t1i.timestamp ? 0 : 1);

		case 13:
			RemoteDevice d1 = (RemoteDevice) left;
			RemoteDevice d2 = (RemoteDevice) right;
			// Ignores case, so "Alpha" and "alpha" compare as equal.
			return d1.getName().compareToIgnoreCase(d2.getName());

		case 14:
			// Mega nodes by name (download.DownloadTask sorts by it before grouping by type).
			return ((MegaNode) left).getName().compareToIgnoreCase(((MegaNode) right).getName());

		// Reached by kind 9 and by any kind outside 0 to 14.
		default:
			HostPort p1p = (HostPort) left;
			HostPort p2p = (HostPort) right;
			// Ordinal String comparison, so uppercase hosts sort before lowercase ones.
			return p1p.host.compareTo(p2p.host);
		}
	}
	
	public static final ItemComparator byNullableInt = new ItemComparator(1);
	
	public static final ItemComparator byTorrentPath = new ItemComparator(2);
		
	public static final ItemComparator byBaseName = new ItemComparator(3);
	
	public static final ItemComparator byEntrySize = new ItemComparator(4);
	
	public static final ItemComparator byName = new ItemComparator(5);
	
	public static final ItemComparator byOffset = new ItemComparator(6);
	
	public static final ItemComparator byFtpName = new ItemComparator(7);
	
	public static final ItemComparator byMegaType = new ItemComparator(8);
	
	public static final ItemComparator byHost = new ItemComparator(9);

	public static final ItemComparator byFtpType = new ItemComparator(10);

	public static final ItemComparator byEntryType = new ItemComparator(11);

	public static final ItemComparator byTimestamp = new ItemComparator(12);

	public static final ItemComparator byDeviceName = new ItemComparator(13);

	public static final ItemComparator byMegaName = new ItemComparator(14);
	

}
