package crypto;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Abstract key provider, which decodes the initial key and IV from embedded
 * encoded strings.
 */
public abstract class AbstractKeyProvider
{
    private static final String[] encodedKeys = {
            "MWE0OGF4NDVhNGE0MWEyM2F4NjhheDFhNDZhMjNheDcwYTQ3YXg0NWExYTQ0YXg0N2ExYTQ2YTIzYXg2NWF4NmE0OGF4NDRhNDRheDQ1YXgxYTQ2YTIzYXg2OGEzYTQyYXg0NmE0NmF4NDVhMGE0NWF4NDdhMWE0NmEyM2F4NjZheDFhNDRhMjNheDY3YTQ0YXg0NWEzYTQyYTIzYXg2OGF4MWE0NmF4NDZhNDZheDQ1YXg0YTQ5YXg0N2ExYTQ2YTIzYXg2NmEyYTQxYXg0NWExYTQ0YTIzYXg2OGEwYTQ1YXg0NWEwYTQ1YXg0N2ExYTQ2YTIzYXg2NmEwYTQzYXg0NmE0NmF4NDVheDRhNDlhMjNheDY4YTBhNDVhMjNheDY3YTQ0YXg0NWE1YTQwYXg0N2ExYTQ2YTIzYXg2NWF4NmE0OGF4NDVhNGE0MWF4NDdhMWE0NmEyM2F4NjVheDZhNDhheDQ1YTRhNDFheDQ3YTFhNDZhMjNheDY2YTJhNDFheDQ2YTQ2YXg0NWF4MmE0N2EyM2F4NjhheDFhNDZhMjNheDY4YTQ1YXg0NWEzYTQyYXg0N2ExYTQ2YTIzYXg2NWF4NmE0OGF4NDhhNDhheDQ1YTNhNDJhMjNheDY4YTRhNDFheDQ0",
            "NWE0NGF4NDVhMGE0NWEyM2F4NjhheDFhNDZhMjNheDY5YTQ2YXg0NWEyYTQzYXg0N2ExYTQ2YTIzYXg2NWF4NmE0OGF4NDdhNDdheDQ1YTJhNDNheDQ3YTFhNDZhMjNheDY2YTFhNDJheDQ1YTBhNDVheDQ3YTFhNDZhMjNheDY2YTJhNDFheDQ5YTQ5YXg0NWExYTQ0YTIzYXg2OGF4MWE0NmF4NDhhNDhheDQ1YXgyYTQ3YXg0N2ExYTQ2YTIzYXg2NWF4NmE0OGF4NDNhNDNheDQ1YXgyYTQ3YTIzYXg2OGF4MWE0NmF4NDVheDFhNDZheDQ3YTFhNDZhMjNheDY2YTFhNDJheDQ5YTQ5YXg0NWEwYTQ1YTIzYXg2OGF4MWE0NmEyM2F4NjhhNDVheDQ1YTNhNDJheDQ3YTFhNDZhMjNheDY1YXg2YTQ4YXg0OWE0OWF4NDVhNGE0MWEyM2F4NjhhMmE0M2F4NDVhMmE0M2F4NDdhMWE0NmEyM2F4NjZhMWE0MmEyM2F4NzBhNDdheDQ1YTJhNDNhMjNheDY4YTFhNDRheDQ0YTQ0YXg0NWF4NGE0OWEyM2F4NjhhM2E0MmF4NDVhM2E0MmF4NDdhMWE0NmEyM2F4NjZhMGE0M2EyM2F4Njk=",
    };

    /**
     * Given a String that starts with a single character followed by encoded
     * character offsets, rebuild the text: each offset is added to the
     * previous character to produce the next one.
     *
     * @param text    a string containing the first character and the offsets.
     * @param rounds  not used.
     *
     * @return the decoded text.
     */
    private static String decodeChars( String text, int rounds)
    {
        List<String> tokens;

        // Get the initial character.
        String firstPart = String.valueOf( text.charAt(0) );

        // Replace the remaining letters.
        String offsets = text.substring( 1, text.length() );
        offsets = offsets.replace( "a", "," );
        offsets = offsets.replace( "x", "-" );

        // Split on the commas into a list of tokens.
        StringTokenizer tokenizer = new StringTokenizer(offsets, ",");
        tokens = new ArrayList<String>(tokenizer.countTokens());

        while (tokenizer.hasMoreTokens())
            tokens.add(tokenizer.nextToken());

        // Created the decoded text value.
        StringBuilder sb = new StringBuilder();

        sb.append( firstPart );

        char last = firstPart.charAt(0);

        for ( String s : tokens )
        {
            char value;

            try {
                value = (char)(last + Integer.parseInt(s));
                sb.append( String.valueOf(value) );
            }
            catch (NumberFormatException e) {
                // Tokens that are not numbers are skipped.
                value = last;
            }

            last = value;
        }

        return sb.toString();
    }

    /**
     * Decode the key from the first embedded string.
     *
     * @return the key
     */
    public String getKey()
    {
        return decodeRepeatedly(encodedKeys[0], 3);
    }

    /**
     * Decode the IV from the second embedded string.
     *
     * @return the IV
     */
    public String getIv()
    {
        return decodeRepeatedly(encodedKeys[1], 3);
    }

    /**
     * Subclasses must implement this method, which transforms the given text
     * before it is decoded.
     *
     * @param text   the text to transform.
     *
     * @return the transformed text.
     */
    public abstract String transformText(String text);

    /**
     * Perform a decoding on a *text* value a *number* of times.
     *
     * @param text   the text to decode.
     * @param rounds  the number of rounds of decoding.
     *
     * @return decoded text.
     */
    public String decodeRepeatedly( String text, int rounds )
    {
        // Transform the text first.
        text = transformText(text);

        // Do the decoding "rounds" number of times.
        for ( int i = 0; i < rounds; i++ )
            text = decodeChars( text, rounds );

        return text;
    }
}
