/*
 * Formats the inherited info entry as a SHARE_INFO_0 debug string.
 */
package app.share;

public class ShareInfo0
extends ShareInfoBase {

    @Override
    public String toString() {
        return String.format("SHARE_INFO_0{shi0_netname: %s}", info);
    }

}
