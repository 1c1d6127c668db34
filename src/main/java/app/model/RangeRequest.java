package app.model;

/**
 * One GET request read by HttpRequestParser.parseRequests: the decoded path and the Range start
 * and end (0 and 0 without a Range header).
 */
public class RangeRequest {
    public final String file;
    public final long start;
    public final long end;

    public RangeRequest(String file, long start, long end) {
        this.file = file;
        this.start = start;
        this.end = end;
    }
}
