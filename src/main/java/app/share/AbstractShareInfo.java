/*
 * Reads a share-info container from a packet stream. After aligning to four bytes, it reads an
 * info level that must be 0 and an enum level that must equal it. A final int then decides whether
 * value gets a new, empty ShareInfoLevel (nonzero) or null (zero). A level mismatch throws
 * UnmarshalException, an IOException subtype, before value is touched.
 */
package app.share;

import app.marshal.Alignment;
import app.marshal.Marshallable;

import app.packet.PacketStream;

import java.io.IOException;
import java.rmi.UnmarshalException;

public abstract class AbstractShareInfo<T extends ShareInfoLevelBase>
implements Marshallable {

    public T value;

    @Override
    public void read(PacketStream packet)
    throws IOException {
        packet.align(Alignment.FOUR);

        int infoLevel = packet.readInt();
        if (infoLevel != 0) {
            throw new UnmarshalException(String.format("Expected info level %d, got: %d", 0, infoLevel));
        }

        int enumLevel = packet.readInt();
        if (enumLevel != infoLevel) {
            throw new UnmarshalException(String.format("Expected info level %d to match enum level, got: %d", infoLevel, enumLevel));
        }

        if (packet.readInt() != 0) {
            //noinspection unchecked
            value = (T) new ShareInfoLevelBase.ShareInfoLevel();
        } else {
            value = null;
        }
    }

    @Override
    public void skipPadding(PacketStream packet) {
    }

    @Override
    public void write(PacketStream packet)
    throws IOException {
        if (value != null) {
            packet.readMarshallable(value);
        }
    }

    /**
     * Fixes T to ShareInfoLevel, the only type read ever assigns to value.
     */
    public static class ShareInfoConcrete
    extends AbstractShareInfo<ShareInfoLevelBase.ShareInfoLevel> {

    }

}
