/*
 * Holds primitive ASN.1 content as bytes written with tag 28, copying the array both on
 * construction and when encoding. Equality and hashing go by content. toString renders the
 * complete encoding, leading byte and length included, as '#' followed by uppercase hex.
 */
package asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.bouncycastle.asn1.ASN1ParsingException;

public class GetDataListener
    extends Asn1Object
{
    public final byte[] data;

    public GetDataListener(byte[] data)
    {
        this.data = bytes.ByteArrays.clone(data);
    }

    @Override
    public boolean asn1Equals(
        Asn1Object  o)
    {
        if (!(o instanceof GetDataListener))
        {
            return false;
        }

        GetDataListener  other = (GetDataListener)o;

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
        out.writeEncoded(28, bytes.ByteArrays.clone(data));
    }
    
    public static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};


    @Override
    public String toString()
    {
        StringBuffer buffer = new StringBuffer("#");

        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        EncodingOutputStream    aOut = new EncodingOutputStream(bOut);

        try
        {
            // An IOException from the in-memory stream is rethrown as the unchecked
            // ASN1ParsingException.
            aOut.writeObject(this);
        }
        catch (IOException e)
        {
            throw new ASN1ParsingException("internal error encoding BitString");
        }

        byte[] string = bOut.toByteArray();

        // Each byte gives two digits, high nibble first. The shift works on the sign-extended int,
        // and masking with 0xf keeps just the nibble, so (byte)0xA5 yields "A5".
        for (int i = 0; i != string.length; i++ )
        {
            buffer.append(hexDigits[(string[i] >>> 4) & 0xf]);
            buffer.append(hexDigits[string[i] & 0xf]);
        }

        return buffer.toString();
    }
    
    @Override
    public boolean isConstructed()
    {
        return false;
    }
}
