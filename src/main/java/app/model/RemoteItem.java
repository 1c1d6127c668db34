package app.model;

import com.media.library.mega.MegaNode;
import com.media.library.models.Site;

import java.io.File;

import listing.ListingCallback;

public class RemoteItem {
    public final boolean cached;
    public String path;
    public final boolean folder;
    public Site site;
    public final ListingCallback source;
    public boolean active;
    public final int index;
    public final int priority;
    public final MegaNode megaNode;
    /** Read by download.DownloadTask (Mega): the target file (null: list or fetch), fetch the content instead of listing, and the size limit for partial downloads. */
    public String localPath;
    public boolean fetchContent, limitSize;
    public long maxSizeMb;
    
    /**
     * _portion is not stored, and _name is kept as path.
     */
    public RemoteItem(String url, boolean _cached, String _name, boolean _folder, File _portion, ListingCallback _source, int _priority, MegaNode _megaNode, boolean _active, int _index) {
        // The URL is held only through site; getUrl reads it from there.
        site = new Site(url, false);
        cached = _cached;
        path = _name;
        localPath = _name;
        folder = _folder;
        source = _source;
        priority = _priority;
        megaNode = _megaNode;
        active = _active;
        index = _index;
    }
    
    public String getUrl() {
      return site.getUrl();
    }
}
