package download;

import android.net.Uri;

import com.media.library.models.PlaylistItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import app.sort.ItemComparator;
import app.model.ByteRange;
import app.ui.PlaylistController;

public class PartScanner extends Thread {

    public static final int DEFAULT_FLAG = 0;
    public final PlaylistController listener;
    public final ArrayList<PlaylistItem> parts;
    public final String folder;
    
    public PartScanner(ArrayList<PlaylistItem> parts, PlaylistController listener, String folder) {
    	this.parts = parts;
    	this.listener = listener;
        this.folder = folder;
    }
    
    @Override
    public void run() {
        ArrayList<String> availablePartsPath = new ArrayList<>();
        ArrayList<String> pendingPartsPath = new ArrayList<>();
        File dir = new File(folder);
    	File[] children = dir.listFiles();
        String path;
        // Keyed by File, so each name, length and parsed total is read once even when several
        // items scan the same children.
        HashMap<File, String> fileNames = new HashMap<>();
        HashMap<File, Long> fileSizes = new HashMap<>();
        HashMap<File, Long> fileParts = new HashMap<>();
        
        // Nothing is reported when the folder cannot be listed or parts is null. Any exception in
        // the loop also skips the listener call.
        if (children != null && parts != null) try {
	        for (int i = 0; i < parts.size(); i++) {
                path = parts.get(i).getPath();
                if (path.startsWith("https://torrent/")) {
                    String filePath = folder + path.substring(path.lastIndexOf("\n") + 1);
                    if (new File(filePath).exists()) {
                        availablePartsPath.add(path);
                    }
                } else {
                    if (!(new File(path).exists())) {
                        // This decoded last segment after "/" is compared with the folder entry
                        // names.
                        String fileName = path.substring(path.lastIndexOf("/") + 1);
                        fileName = Uri.decode(fileName);
                        String firstFile = fileName + "-ml0_";
                        for (File file : children) {
                            String fileNameCache = fileNames.get(file);
                            if (fileNameCache == null) {
                                fileNameCache = file.getName();
                                fileNames.put(file, fileNameCache);
                            }
                            // The first matching child in listing order decides the item. An exact
                            // name match marks it available, while a first part is examined. In
                            // both cases the scan of children stops.
                            if (fileNameCache.equals(fileName)) {
                                availablePartsPath.add(path);
                                break;
                            }
                            if (fileNameCache.startsWith(firstFile)) { // e.g. video.mkv-ml0_50000000
                                Long expectedSize = fileParts.get(file);
                                if (expectedSize == null) {
                                    try {
                                        // Skipping the name and "-ml0_" leaves the expected total,
                                        // for example 50000000 for "video.mkv-ml0_50000000". An
                                        // unparsable name gives 0, is not cached, and leaves the
                                        // item in neither list.
                                        expectedSize = Long.parseLong(fileNameCache.substring(fileName.length() + 5));
                                        fileParts.put(file, expectedSize);
                                    } catch (Exception ignored) {
                                        expectedSize = 0L;
                                    }
                                }
                                if (expectedSize > 0) {
                                    Long fileSize = fileSizes.get(file);
                                    if (fileSize == null) {
                                        fileSize = file.length();
                                        fileSizes.put(file, fileSize);
                                    }
                                    // A first part shorter than the total needs the other parts to
                                    // make up the rest. One equal to the total is pending as it
                                    // stands, and a longer one is left in neither list.
                                    if (fileSize < expectedSize) {
                                        String partPrefix = fileName + "-ml"; // e.g. video.mkv-ml
                                        String fileNameCache2;
                                        int offsetInt;
                                        long offsetLong;
                                        ArrayList<ByteRange> offsets = new ArrayList<>();
                                        int fileNameLength2 = fileName.length();
                                        // Scan for parts to resume for this whole file
                                        for (File file2 : children) {
                                            fileNameCache2 = fileNames.get(file2);
                                            if (fileNameCache2 == null) {
                                                fileNameCache2 = file2.getName();
                                                fileNames.put(file2, fileNameCache2);
                                            }
                                            // Every other entry starting with the name plus "-ml"
                                            // is taken as a part whose offset follows "-ml". Names
                                            // that do not parse, such as other "-ml0_" first
                                            // parts, are logged and left out.
                                            if (fileNameCache2.startsWith(partPrefix) && !fileNameCache2.equals(fileNameCache)) { // e.g. video.mkv-ml4096
                                                Long fileSize2 = fileSizes.get(file2);
                                                if (fileSize2 == null) {
                                                    fileSize2 = file2.length();
                                                    fileSizes.put(file2, fileSize2);
                                                }
                                                try {
                                                    offsetInt = fileNameLength2 + 3;
                                                    try {
                                                        offsetLong = Long.parseLong(fileNameCache2.substring(offsetInt));
                                                        offsets.add(new ByteRange(offsetLong, fileSize2));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                        // Coverage starts at the first part's size and grows
                                        // through the sorted ranges that begin at or before it.
                                        // Example: with a 100-byte first part of a 300-byte file
                                        // and parts (100,150) and (200,100), coverage becomes 250.
                                        // The second part overlaps by 50 bytes, so its other 50
                                        // bytes bring coverage to 300, and the item is pending.
                                        // Long is immutable, so += only rebinds the local, and the
                                        // cached size stays the first part's length.
                                        Collections.sort(offsets, ItemComparator.byOffset);
                                        for (final ByteRange file2 : offsets) {
                                            if (file2.offset <= fileSize) {
                                                if (file2.offset < fileSize) {
                                                    final long overlap = fileSize - file2.offset;
                                                    if (file2.length > overlap) {
                                                        fileSize += file2.length - overlap;
                                                    }
                                                } else {
                                                    fileSize += file2.length;
                                                }
                                            }
                                        }
                                        // Both values are boxed Long, so they are compared with
                                        // equals.
                                        if (fileSize.equals(expectedSize)) {
                                            pendingPartsPath.add(path);
                                        }
                                    } else if (fileSize.equals(expectedSize)) {
                                        pendingPartsPath.add(path);
                                    }
                                }
                                break;
                            }
                        }
                    } else {
                        availablePartsPath.add(path);
                    }
                }
	        }
            listener.onPathsChanged(availablePartsPath, pendingPartsPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
