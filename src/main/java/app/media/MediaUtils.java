package app.media;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import app.model.DownloadItem;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaUtils {
    public static Uri resolveUri(Context context, Uri uri) {
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            try {
                // Any exception from getFilePath is printed and the original content URI is
                // returned unchanged.
                uri = getFilePath(context, uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("file".equals(uri.getScheme())) {
            uri = Uri.parse(Uri.decode(uri.toString())
                    .replace("file://", ""));
        }
        return uri;
    }

    public static boolean endsWithIgnoreCase(String string, String suffix) {
        int length = suffix.length();
        // Compares the last suffix.length() characters ignoring case. A suffix longer than string
        // gives a negative start, so the result is false and nothing is thrown.
        return string.regionMatches(true, string.length() - length, suffix, 0, length);
    }

    /**
     * Recurses into subdirectories, adding each directory entry before its contents, and skips
     * entries named torrents or playlists at every level. A missing or unreadable directory gives
     * an empty list.
     */
    public static List<DownloadItem> listMediaFiles(File downloadsDir, List<DownloadItem> items) {
        File[] listFiles = downloadsDir.listFiles();
        List<DownloadItem> mediaFiles = new ArrayList<DownloadItem>();
        if (listFiles != null) {
            for (File path : listFiles) {
                DownloadItem downloadItem;
                if (path != null) {
                    String fileName = path.getName();
                    if (!fileName.equals("torrents") && !fileName.equals("playlists")) {
                        if (path.isDirectory()) {
                            mediaFiles.add(new DownloadItem(path, fileName, true));
                            mediaFiles.addAll(listMediaFiles(path, items));
                        } else {
                            downloadItem = null;
                            // A passed-in item is reused only when it is not visible and has the
                            // same path; otherwise a new item is built with the file's length.
                            for (int i = 0; i < items.size(); i++) {
                                DownloadItem item = items.get(i);
                                if (!item.visible && item.file.getPath().equals(path.getPath())) {
                                    downloadItem = item;
                                    break;
                                }
                            }
                            if (downloadItem == null) {
                                downloadItem = new DownloadItem(path, fileName, path.length(),
                                        false);
                            }
                            mediaFiles.add(downloadItem);
                        }
                    }
                }
            }
        }
        return mediaFiles;
    }

    public static String getExtension(String file) {
        String ext;
        // A query string is cut off first: a/b.mp3?x=1 gives .mp3 and a/b?x=1 gives null. Results
        // keep the leading dot.
        int questionIndex = file.lastIndexOf("?");
        if (questionIndex != -1) {
            int extensionStart = file.lastIndexOf(".", questionIndex);
            if (extensionStart != -1 && extensionStart < questionIndex) {
                return file.substring(extensionStart, questionIndex);
            }
            return null;
        }
        int extensionStart2 = file.lastIndexOf(".");
        if (extensionStart2 != -1) {
            ext = file.substring(extensionStart2);
        } else {
            ext = null;
        }
        return ext;
    }

    public static Uri getFilePath(Context context, Uri uri) {
        String selection = null;
        String[] selectionArgs = null;
        // DocumentsContract needs API 19, so older devices and non-document URIs go straight to
        // the scheme checks below.
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(
                context.getApplicationContext(), uri)) {
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Only the part after the first ':' of the document id is used, appended to the
                // external storage root. An id with no ':' makes split[1] throw.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                return Uri.parse(Environment.getExternalStorageDirectory() + "/" + split[1]);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // The document id is parsed as a number and appended to the public downloads URI,
                // so a non-numeric id throws NumberFormatException.
                uri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"),
                        Long.valueOf(DocumentsContract.getDocumentId(uri)));
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String[] split2 = DocumentsContract.getDocumentId(uri).split(":");
                String type = split2[0];
                // The type prefix picks the MediaStore table, and the part after ':' becomes the
                // _id selection argument. An unknown type keeps the document URI but still applies
                // that selection.
                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                selection = "_id=?";
                selectionArgs = new String[]{split2[1]};
            }
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] strArr = {"_data"};
            try {
                Cursor cursor = context.getContentResolver().query(uri, strArr,
                        selection, selectionArgs, null);
                try {
                    // Reads _data from the first row, and uri is unchanged when there are no rows.
                    // A null cursor throws here; the inner catch rethrows it and the outer catch
                    // returns uri.
                    int column_index = cursor.getColumnIndexOrThrow("_data");
                    if (cursor.moveToFirst()) {
                        uri = Uri.parse(cursor.getString(column_index));
                    }
                    if (cursor != null) {
                        cursor.close();
                        return uri;
                    }
                    return uri;
                } catch (Throwable th) {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Throwable th2) {
                        }
                    }
                    throw th;
                }
            } catch (Exception e) {
                return uri;
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return Uri.parse(uri.getPath());
        } else {
            return null;
        }
    }
}
