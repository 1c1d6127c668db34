/*
 * Handles raw HTTP GET requests for the local proxy. appendData gathers socket bytes in a fixed
 * 144800-byte buffer until a request ending in a blank line is present, and returns that request
 * while keeping what follows it. parseRequest then rewrites host and port in that text, takes the
 * decoded file name and the start of any Range header, and can reset an out-of-range start to 0.
 * parseRequests is a static, text-only variant that turns several request strings into
 * RangeRequest entries with both ends of the range.
 */
package app.proxy;

import android.net.Uri;

import app.model.RangeRequest;

import java.util.ArrayList;
import java.util.List;

public class HttpRequestParser {

    /**
     * Result of parseRequest: the file name, the Range start or 0, whether that start was
     * rewritten to 0, and the request text after all rewrites.
     */
    public static class RequestInfo {
        public String fileName;
        public long seekTarget;
        public boolean rangeRewritten;
        public String request;
    }
    
    public String host;
    public int proxyPort = -1;
    public int serverPort;
    public byte[] buffer = new byte[144800];
    public int bufferLength = 0;
    
    public HttpRequestParser(String host, int proxyPort, String reserved, int serverPort) {
        this.host = host;
        this.proxyPort = proxyPort;
        this.serverPort = serverPort;
    }
    
    /**
     * Each string that has GET followed by an HTTP/ marker yields one RangeRequest, and the
     * decoded file keeps its leading slash. "GET /a%20b.mp3 HTTP/1.1" with "Range: bytes=100-200"
     * adds /a b.mp3, 100, 200; "bytes=100-" gives an end of 0, and a request with no Range header
     * gives 0 and 0.
     */
    public static void parseRequests(String[] requests, List<RangeRequest> result) {
        for (String request : requests) {
            int requestIndex = request.indexOf("GET ");
            if (requestIndex != -1) {
                int start = requestIndex + "GET ".length();
                int end = request.indexOf(" HTTP/", start);
                if (end != -1 && end > start) {
                    String file = request.substring(start, end);
                    file = Uri.decode(file);
                    long rangeOffset = 0;
                    long rangeEnd = 0;
                    String rangeText = "Range: bytes=";
                    int rangeIndex = request.indexOf(rangeText);
                    if (rangeIndex != -1) {
                        rangeIndex = rangeIndex + rangeText.length();
                        end = request.indexOf("-", rangeIndex);
                        if (end != -1 && end > rangeIndex) {
                            try {
                                rangeOffset = Long.parseLong(request.substring(rangeIndex, end));
                                int endStop = end + "-".length();
                                while (endStop < request.length() && Character.isDigit(request.charAt(endStop))) {
                                    endStop++;
                                }
                                String endText = request.substring(end + "-".length(), endStop);
                                rangeEnd = endText.isEmpty() ? 0 : Long.parseLong(endText);
                            } catch (Exception e) {
                                // A start that is not a number drops this request from the result
                                // entirely.
                                continue;
                            }
                        }
                    }
                    result.add(new RangeRequest(file, rangeOffset, rangeEnd));
                }
            }
        }
    }
    
    public HttpRequestParser.RequestInfo parseRequest(byte[] data, long fileSize, boolean forceReplaceLocalhost) {
        HttpRequestParser.RequestInfo requestInfo = new RequestInfo();
        requestInfo.request = new String(data);
        requestInfo.request = requestInfo.request.replace("127.0.0.1", this.host);
        if (this.proxyPort == -1) {
            requestInfo.request = requestInfo.request.replace(":" + this.serverPort, "");
        } else {
            requestInfo.request = requestInfo.request.replace(":" + this.serverPort, ":" + this.proxyPort);
        }
        
        int getIndex = requestInfo.request.indexOf("GET ") + "GET ".length();
        int httpIndex = requestInfo.request.indexOf(" HTTP/", getIndex);
        String fileName = requestInfo.request.substring(getIndex, httpIndex);
        
        // For GET /dir/a%20b.mp3 the name becomes a b.mp3, or dir/a b.mp3 when
        // forceReplaceLocalhost is set; a name with no slash is kept undecoded.
        if (fileName.contains("/")) {
            if (!forceReplaceLocalhost) {
                fileName = fileName.substring(fileName.lastIndexOf("/") + "/".length());
            } else {
                fileName = fileName.substring("/".length());
            }
            fileName = Uri.decode(fileName);
        }
        
        requestInfo.fileName = fileName;
        String rangeText = "Range: bytes=";
        
        if (!requestInfo.request.contains(rangeText)) {
            requestInfo.seekTarget = 0;
        } else {
            int rangeStartIndex = requestInfo.request.indexOf(rangeText) + rangeText.length();
            int rangeEndIndex = requestInfo.request.indexOf("-", rangeStartIndex);
            String chunkRange = requestInfo.request.substring(rangeStartIndex, rangeEndIndex);
            
            try {
                requestInfo.seekTarget = Long.valueOf(chunkRange);
                // A start at or past the end of the file is reset: with fileSize 1000, bytes=1500-
                // becomes bytes=0-, and rangeRewritten is set. A fileSize of 0 or less skips this
                // check.
                if (requestInfo.seekTarget >= fileSize && fileSize > 0) {
                    String oldRequest = requestInfo.request;
                    requestInfo.request = oldRequest.replaceAll(rangeText + chunkRange, rangeText + 0);
                    requestInfo.seekTarget = 0;
                    requestInfo.rangeRewritten = true;
                }
            } catch (Exception e) {
                requestInfo.seekTarget = 0;
                e.printStackTrace();
            }
        }
        
        return requestInfo;
    }
    
    /**
     * Returns the first complete request, or null while none has reached its blank line. If "GET
     * /x HTTP/1.1", a blank line and "GET /y" are buffered, the first request is returned and "GET
     * /y" stays for the next call.
     */
    public byte[] appendData(byte[] data, int length) {
        // When the new data would reach the buffer's capacity, everything buffered so far is
        // dropped before the copy.
        if (this.bufferLength + length >= this.buffer.length) {
            this.buffer = new byte[144800];
            this.bufferLength = 0;
        }
        
        System.arraycopy(data, 0, this.buffer, this.bufferLength, length);
        this.bufferLength += length;
        
        List<byte[]> requests = new ArrayList<>();
        // The whole buffer, unused zero bytes included, is decoded with the platform charset and
        // searched as text.
        String fullData = new String(this.buffer);
        int getIndex = fullData.indexOf("GET ");
        if (getIndex != -1) {
            int requestEnd = fullData.indexOf("\r\n\r\n", getIndex);
            if (requestEnd != -1) {
                requestEnd += "\r\n\r\n".length();
                String requestBody = fullData.substring(getIndex, requestEnd);
                byte[] parsedBytes = new byte[requestBody.getBytes().length];
                System.arraycopy(this.buffer, getIndex, parsedBytes, 0, parsedBytes.length);
                requests.add(parsedBytes);
                int parsedLength = getIndex + parsedBytes.length;
                // Bytes after the request are kept only when no "<html>" string appears from that
                // point on.
                if (this.bufferLength > parsedLength && fullData.indexOf("<html>", parsedLength) == -1) {
                    parsedBytes = new byte[this.bufferLength - parsedLength];
                    System.arraycopy(this.buffer, parsedLength, parsedBytes, 0, parsedBytes.length);
                    requests.add(parsedBytes);
                }
                // The buffer is emptied after each complete request, keeping any bytes that follow it.
                this.buffer = new byte[144800];
                this.bufferLength = 0;
                if (requests.size() > 1) {
                    byte[] remaining = requests.get(1);
                    System.arraycopy(remaining, 0, this.buffer, 0, remaining.length);
                    this.bufferLength = remaining.length;
                }
            }
        }

        if (requests.size() > 0) {
            data = requests.get(0);
        } else {
            data = null;
        }
        
        return data;
    }
}
