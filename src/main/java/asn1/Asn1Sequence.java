/*
 * Encodes a sequence in indefinite-length form: a leading byte, the 0x80 length marker, each
 * element's own encoding in order, then two zero end-of-contents bytes. encodedLength mirrors this
 * layout, so elements of 3 and 5 bytes give 2 + 8 + 2 = 12.
 */
package asn1;

import java.io.IOException;
import java.util.Enumeration;

import encoding.EncodableVector;

public class Asn1Sequence
    extends Asn1SequenceBase
{
    public Asn1Sequence()
    {
    }

    public Asn1Sequence(EncodableVector sequence)
    {
        super(sequence);
    }

    @Override
    public void encode(EncodingOutputStream out) throws IOException
    {
        out.writeByte(48);
        out.writeByte(0x80);

        Enumeration         e = getObjects();

        while (e.hasMoreElements())
        {
            out.writeObject((Encodable)e.nextElement());
        }

        out.writeByte(0);
        out.writeByte(0);
    }

    @Override
    public int encodedLength() throws IOException
    {
        int length = 0;

        for (Enumeration e = getObjects(); e.hasMoreElements();)
        {
            length += ((Encodable)e.nextElement()).toAsn1Object().encodedLength();
        }

        return 2 + length + 2;
    }
}
