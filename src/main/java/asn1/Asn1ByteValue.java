/*
 * Holds a primitive ASN.1 value as a byte array and writes it with tag 21 through
 * EncodingOutputStream.writeEncoded. The array is copied on construction, and equality and hashing
 * compare contents. encodedLength counts one leading byte, the length field and the content.
 */
package asn1;

import java.io.IOException;

public class Asn1ByteValue
    extends Asn1Object
{
    public final byte[] data;

    public Asn1ByteValue(byte[] data)
    {
        this.data = bytes.ByteArrays.clone(data);
    }

    @Override
    public boolean asn1Equals(
        Asn1Object  o)
    {
        if (!(o instanceof Asn1ByteValue))
        {
            return false;
        }

        Asn1ByteValue  other = (Asn1ByteValue)o;

        return bytes.ByteArrays.areEqual(this.data, other.data);
    }

    @Override
    public int hashCode()
    {
        return bytes.ByteArrays.hashCode(data);
    }

    @Override
    public int encodedLength()
    {
        return 1 + LengthUtil.lengthFieldSize(data.length) + data.length;
    }

    @Override
    public void encode(
        EncodingOutputStream out)
        throws IOException
    {
        out.writeEncoded(21, data);
    }

    @Override
    public boolean isConstructed()
    {
        return false;
    }
}
