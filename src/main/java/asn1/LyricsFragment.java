/*
 * Represents an octet string whose full contents sit in octets, encoded in constructed,
 * indefinite-length form as a series of segment octet strings. Built from raw bytes, it has no
 * segments, and elements() cuts the contents into 1000-byte DerOctetString pieces. Built from
 * segments, it keeps them and joins their octets into octets. encode and encodedLength both walk
 * elements(), so they count and write the same pieces.
 */
package asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class LyricsFragment
    extends OctetStringBase
{
    public LyricsFragment(byte[] string)
    {
        super(string);
    }
    
    /**
     * Joins the octets of each segment in order. A segment that is not a DerOctetString, including
     * a nested LyricsFragment, raises IllegalArgumentException naming its class, and an empty
     * array gives empty contents.
     */
    private static byte[] concatOctets(OctetStringBase[] string)
        throws IOException
    {
        ByteArrayOutputStream    bOut = new ByteArrayOutputStream();
        
        for (int i = 0; i != string.length; i++)
        {
            try
            {
                bOut.write(((DerOctetString)string[i]).octets);
            }
            catch (ClassCastException e)
            {
                throw new IllegalArgumentException(
                        string[i].getClass().getName() + " found in input should only contain DEROctetString");
            }
            catch (IOException e)
            {
                throw new IllegalArgumentException("exception converting octets " + e.toString());
            }
        }
        
        return bOut.toByteArray();
    }
    
    public OctetStringBase[] segments;
    
    public LyricsFragment(OctetStringBase[] segments) throws IOException
    {
        super(concatOctets(segments));

        this.segments = segments;
    }
     
       
    /**
     * return the DER octets that make up this string.
     */
    public Enumeration elements()
    {
        // For example, 2500 bytes give pieces of 1000, 1000 and 500, and empty contents give no
        // elements.
        if (segments == null)
        {
            Vector vec = new Vector();
            
            for (int offset = 0; offset < octets.length; offset += 1000)
            {
                int end = (offset + 1000) > octets.length ? octets.length : offset + 1000;
                
                byte[] nStr = new byte[end - offset];
                
                System.arraycopy(octets, offset, nStr, 0, nStr.length);
                
                vec.addElement(new DerOctetString(nStr));
            }
            
            return vec.elements();
        }
        
        // Enumerates the stored segments array in place; each elements() call starts a fresh
        // counter at zero.
        return new Enumeration()
        {
            public int                 counter = 0;
            
            @Override
            public boolean hasMoreElements()
            {
                return (counter < segments.length);
            }

            @Override
            public Object nextElement()
            {
                return segments[counter++];
            }
        };
    }


    @Override
    public void encode(
        EncodingOutputStream out)
        throws IOException
    {
        // Writes leading byte 36 and the 0x80 marker, then each element, then two zero
        // end-of-contents bytes; encodedLength counts the same 2 + elements + 2.
        out.writeByte(36);
        out.writeByte(0x80);

        Enumeration         e = elements();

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

        for (Enumeration e = elements(); e.hasMoreElements();)
        {
            length += ((Encodable)e.nextElement()).toAsn1Object().encodedLength();
        }

        return 2 + length + 2;
    }

    @Override
    public boolean isConstructed()
    {
        return true;
    }
    
    /**
     * Returns the internal array itself, so callers see, and can change, this object's contents.
     */
    @Override
    public byte[] getOctets()
    {
        return octets;
    }
    
}
