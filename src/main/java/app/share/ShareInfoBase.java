/*
 * Reads a share-info record with one optional entry: after four-byte alignment, a nonzero int
 * yields a new, empty ShareInfo0Entry and zero yields null. Equality and hashing depend only on
 * that entry.
 */
package app.share;

import app.marshal.Alignment;
import app.marshal.Marshallable;

import app.types.ShareInfoTypes;

import app.packet.PacketStream;

import java.io.IOException;
import java.util.Arrays;

public class ShareInfoBase
implements Marshallable {

    public ShareInfoTypes.ShareInfo0Entry info;

    @Override
    public void skipPadding(PacketStream packet) {
    }

    @Override
    public void read(PacketStream packet)
    throws IOException {
        packet.align(Alignment.FOUR);

        if (packet.readInt() != 0) {
            info = new ShareInfoTypes.ShareInfo0Entry();
        } else {
            info = null;
        }
    }

    @Override
    public void write(PacketStream packet)
    throws IOException {
        if (info != null) {
            packet.readMarshallable(info);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof ShareInfoBase)) {
            return false;
        } else {
            ShareInfoBase other = (ShareInfoBase)obj;
            // Two null entries are equal; otherwise the entry's own equals decides.
            return this.info == other.info || this.info != null && this.info.equals(other.info);
        }
    }

    @Override
    public int hashCode() {
        // Hashes a one-element array, so a null entry gives 31 (31 * 1 + 0).
        return Arrays.hashCode(new Object[]{this.info});
    }

}
