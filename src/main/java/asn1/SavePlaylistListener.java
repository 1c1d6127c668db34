/*
 * Adapts one of two stream sources to the OctetStringParser interface. type records which: 0 for a
 * StreamParser, 1 for a DefiniteLengthStream, with the source kept in instance. openStream exposes
 * the contents as an InputStream, and readAsn1Object reads everything into an in-memory octet
 * string. getAsn1Object performs the same read but turns IOException into an unchecked
 * ASN1ParsingException.
 */
package asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.asn1.ASN1ParsingException;

public class SavePlaylistListener
    implements OctetStringParser
{
    public final int type;
    public Object instance;
    
    public SavePlaylistListener(StreamParser dataSource)
    {
        type = 0;
        instance = dataSource;
    }
    
    public SavePlaylistListener(DefiniteLengthStream dataSource)
    {
        type = 1;
        instance = dataSource;
    }
   
    /**
     * Return an InputStream representing the contents of the object.
     * 
     * @return the input stream.
     */
    @Override
    public InputStream openStream()
    {
        // Type 0 wraps the parser in a new ConstructedOctetStream on each call; otherwise the
        // DefiniteLengthStream itself is returned as the stream.
        switch (type)
        {
        case 0:
            return new ConstructedOctetStream((StreamParser)instance);
        default:
            return (DefiniteLengthStream)instance; 
        }

    }

    /**
     * Return a read back DERObject representing this STREAMING object.
     * 
     * @return the full object.
     */
    @Override
    public Asn1Object getAsn1Object()
    {
        switch (type)
        {
        case 0:
            try {
                return readAsn1Object();
            }
            catch (IOException e) {
                throw new ASN1ParsingException("IOException converting stream to byte array: " + e.getMessage(), e);
            }
        default:
            try {
                return readAsn1Object();
            }
            catch (IOException e) {
                throw new ASN1ParsingException("IOException converting stream to byte array: " + e.getMessage(), e);
            }
        }
    }
    
    @Override
    public Asn1Object readAsn1Object() throws IOException
    {
        switch (type)
        {
            case 0:
            {
                // Reads to end of stream in 4096-byte chunks. The resulting LyricsFragment has no
                // segments, so encoding it again splits the bytes into 1000-byte pieces.
                InputStream                in = openStream();
                ByteArrayOutputStream    bOut = new ByteArrayOutputStream();
                byte[]                    buf = new byte[4096];
                int                     len;
                
                while ((len = in.read(buf, 0, buf.length)) >= 0)
                {
                    bOut.write(buf, 0, len);
                }
        
                return new LyricsFragment(bOut.toByteArray());
            }
            default:
            {
                // The definite-length source is read out whole through toByteArray into a single
                // DerOctetString.
                DerOctetString  str = new DerOctetString(((DefiniteLengthStream)instance).toByteArray());
                
                return str;
            }
        }
    }
}
