package app.model;

/**
 * A request posted on the bus (events 25, 35, 36) about one remote file: its URL, the new URL or
 * file name when it changed, and whether it is handled without telling the user.
 */
public class ChunkRequest {
    public final String url;
    public final String name;
    public final boolean silent;

    public ChunkRequest(String url, boolean silent) {
        this(url, null, silent);
    }

    public ChunkRequest(String url, String name, boolean silent) {
        this.url = url;
        this.name = name;
        this.silent = silent;
    }

}
