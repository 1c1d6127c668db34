/*
 * Represents an SMB location as a host, an optional share and an optional backslash-separated
 * path, and converts between that form and UNC strings. Constructors and parse pass paths through
 * normalize, and toUncPath rebuilds the string from the three fields. Equality and hashing use all
 * three fields together.
 */
package app.smb;

import app.util.AndroidCompat;
import app.util.GeneralUtils;

import java.util.Arrays;

public class SmbPath {

    public final String host;
    public final String share;
    public final String path;


    public SmbPath(String host) {
        super();
        this.share = null;
        this.host = host;
        this.path = normalize(null);
    }


    public SmbPath(String host, String share) {
        super();
        this.share = share;
        this.host = host;
        this.path = normalize(null);
    }


    public SmbPath(String host, String share, String path) {
        super();
        this.share = share;
        this.host = host;
        this.path = normalize(path);
    }


    /**
     * The child's path is the parent's path, a backslash and the normalized child, or only the
     * normalized child when the parent has no path. Example: share "data", path "docs" and child
     * "a/b" give path "docs\a\b".
     */
    public SmbPath(SmbPath smbPath, String path) {
        super();
        this.host = smbPath.host;

        // Cannot construct a child path of "just a host"
        if (!AndroidCompat.isNotBlank(smbPath.share)) {
            throw new IllegalArgumentException("Can only make child SmbPath of fully specified SmbPath");
        }
        this.share = smbPath.share;

        if (AndroidCompat.isNotBlank(smbPath.path)) {
            this.path = smbPath.path + '\\' + normalize(path);
        } else {
            this.path = normalize(path);
        }
    }


    /**
     * Strips one or two leading backslashes, then splits into at most three pieces so everything
     * after the share stays in path. Example: "//srv/data/dir/file" becomes "srv\data\dir\file",
     * giving host "srv", share "data" and path "dir\file". The input must be non-empty because
     * charAt(0) is read.
     */
    public static SmbPath parse(String path) {
        String normalized = normalize(path);
        if (normalized.charAt(0) == '\\') {
            if (normalized.charAt(1) == '\\') {
                normalized = normalized.substring(2);
            } else {
                normalized = normalized.substring(1);
            }
        }
        String[] split = normalized.split("\\\\", 3);
        if (split.length == 1) {
            return new SmbPath(split[0]);
        } else if (split.length == 2) {
            return new SmbPath(split[0], split[1]);
        } else {
            return new SmbPath(split[0], split[1], split[2]);
        }
    }


    /**
     * Blank input is returned unchanged; otherwise every forward slash becomes a backslash.
     */
    public static String normalize(String path) {
        if (AndroidCompat.isNotBlank(path)) {
            path = path.replace('/', '\\');
        }
        return path;
    }


    public boolean isSameHost(SmbPath otherSmb) {
        return (otherSmb != null) && GeneralUtils.equalsSafe(host, otherSmb.host);
    }


    public boolean isSameShare(SmbPath otherSmb) {
        return isSameHost(otherSmb) && GeneralUtils.equalsSafe(share, otherSmb.share);
    }

    /**
     * Example: host "srv", share "data" and path "a\b" give "\\srv\data\a\b". The path is appended
     * only when a share is present, and no separator is added before a share that already starts
     * with a backslash.
     */
    public String toUncPath() {
        StringBuilder sb = new StringBuilder();

        sb.append("\\\\");
        sb.append(host);
        if ((share != null) && !share.isEmpty()) {
            if (share.charAt(0) != '\\') {
                sb.append("\\");
            }
            sb.append(share);
            if (AndroidCompat.isNotBlank(path)) {
                sb.append("\\").append(path);
            }
        }

        return sb.toString();
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (SmbPath.class != o.getClass())) {
            return false;
        }
        SmbPath smbPath = (SmbPath) o;
        return GeneralUtils.equalsSafe(host, smbPath.host) &&
                GeneralUtils.equalsSafe(share, smbPath.share) &&
                GeneralUtils.equalsSafe(path, smbPath.path);
    }

    /**
     * Hashes the same three fields that equals compares, so the two stay consistent.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {host, share, path});
    }

    @Override
    public String toString() {
        return toUncPath();
    }


}
