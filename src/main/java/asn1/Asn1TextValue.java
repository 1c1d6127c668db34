/*
 * Holds primitive ASN.1 content as bytes written with tag 26. Unlike Asn1ByteValue, the
 * constructor keeps the caller's array without copying, so later changes to that array change this
 * value. Equality and hashing go by content, and toString converts the bytes through
 * ByteStrings.fromByteArray.
 */
package asn1;

import java.io.IOException;

public class Asn1TextValue
    extends Asn1Object
{
    public final byte[] data;

    public Asn1TextValue(byte[] data)
    {
        this.data = data;
    }

    @Override
    public boolean asn1Equals(
        Asn1Object  o)
    {
        if (!(o instanceof Asn1TextValue))
        {
            return false;
        }

        Asn1TextValue  other = (Asn1TextValue)o;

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
        out.writeEncoded(26, data);
    }

    @Override
    public String toString()
    {
        return bytes.ByteStrings.fromByteArray(data);
    }
    
    @Override
    public boolean isConstructed()
    {
        return false;
    }
}
