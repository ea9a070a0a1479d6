package crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.StringTokenizer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Abstract AES encryption and decryption cipher.
 */
public abstract class AbstractAesCipher
{
    private static String encryptedPayload =
            "jB5ru3ur45QTRFH0d4sMoQmeEUCizC0GhP4WGMV67ESPZ3ylIEoTpHlkmiM4GqFDtUWEYGkW9QSJT4J5wBohmD6X7XCY9YEpzxVLm35uiGg+h3jGkYr9O3CEd2g9ExUBoJxmnYMUjAakoSJzrEoM9EOrFuPQyag4v3zZgPL3KkFulPu61KIBbm5NkkSnzEhxcMdSC20Zu6rIBKvLfNk2MlgllKwRyW8Anx6K/SaUyz8nHUkGestyzfUsid1xGNCp0X8QqoZBoL3jMVQXABQJMCTzfC3RqNRaMfLJfv2ojZQUInuAkAbeATO7OvjxpooQYlNQeulpSmsUl3PnVDvqAxnCkfe9bWurK9maXRp6WI3wLj7rfXEiApwj3aTBlYNrP1+0j1cSzdXWDmXULbNVT4tnUb4cr52ucCwoKdqptO8qJfwlQ1O6tGi7gvIsc5d9uLNJsK3WdUWFfW/i/eyQDwrUp9HaPrlSmYwioPx9Lt5zzJfNl1wJl6AO+XQGCiU63C7onQvtu1lvwWZBGnC0h2J/RsBqYVhBWOistc/54IiaxnWwug/mvO6uxEvaKYVj9s5G9FMx9+iGWqXkjo3GUmHXflhSfHO5TpGyDVLhkTSKIksjKFofR4h/40jPSFd4fdel/kWs0QOG4f31hoVLyhkifpcbwSwjzHbMsh6BAqC5aDD1PEpNwincNbxe8v5nbB8zi0mV2Ze4QaNNVGnK987GKnDP9MQgJZmZvMLTIvtbiWNXLLAVbcAl7GwjhX6flL2WyQXodtscQ4lGmewNVEGQ4LTPZaH+PDwtBqo3Wkep7If44I8rZWAplMghkY+YkDIq4vd7tKElqPVd7xeQKKW0i75oNddCzCrIRiyX+Hg=\n" +
            "E5QGQd1xDR17kXsxYuhSbkRgs+qxaVs1zhSxhAIQutnARh725R19JmBqGhIl80CjB9DTzL/qipwzGCfl4SxfRa4Wzfj5ciahHZDb3rxa5VbfJxElBu+jzU36/Y8sE2UC3ll2huvXHx+0nvZcLLmcb4UoSMMTng4xJn6mavS9Z4aogeGwa7U01MTA2qlbw8BJxQ5vU9p+rjbHOHfag8t+t4iqEPyxlJ9UAEfGocKwoejY3iGAokVvjL4uBJOihtcF8ge0cPOhvV+2s/eFtveywW2NC432Qhe57c3OLt2UEXWxL7CRGBjUqsH955D54ZMIz3CNqgXDmZhd22i6diVsgH92PLzkQ+CbVa/dp46hIayp+VUZ/uNnaj9rv3Xo0JuTzVofRgiWnq4+m8T1+++UoP7BUjD5KGWnbju3kQwufGxob8EEkBh5S9CpBygv5IlaceanmO7e9HeFRh/65fZFApyEYmJ7U9Wsn7IM2vMR6Kjmbhfz3OkmFYPpf3cyGm0Fyr9rPCEkbBm9S8DGFBWDOmUDB7vP/dvPyYs5CzYGIHPdS6AwedeYxyCftAPxIPsoD3stsP4OT1fJ+86KTH37XNy7IhrrBj7pDK9WvPANzyYHTJgRgvaYTcrr9Siot93CMyDU+4ywxONe2QM3USIdEimgGbawJYlZOcIzJSAsMz/qUsl9gyRh5tYhZXk2AR5sdGzNFawu2WDQGcOIMy1A3tNrNcoG+FxY9QRgINW7iooAqRpBXJ+JYQCltuwv0rVAzjMvEYXALFU2U3I0oiV0fkG/ATG+ADtS0pANqVZBTro=\n" +
            "j1kejzq6HTtZD6gFnesf0DMtRK8N31ReXf/2H8DV8Sy49YjnrmHDAaMfkixP9L5xJuXcoPgmCdrZQ15+JO9yN0qLOVxA+VfWM/Wg+sU/B0rXmHA4U/dd8XEm56pel/Tn1zzT0ctlVrlxQ53rsl04wbazDZg2hg7qmSL1YBBKkja6o55UVlTI9dzh1Xq0RtC+e4HaLWV2C6ftZYGyk7nR+OMVOcfiSfC0EQD+0wvsnCdNMvphBBWc+d12MGcEpZ2gRhVSqIP+peZpN3gJiCl43deynU6JpVV2IYTQfG6OL9ncrVgDXUoHlyQ5KeSoC0vqlU5kiOm1L0ji5v8q3IAGjuLylrsfHq3b3ra33HXu/OcpWClqTulmKEsM93YKcqJi33jveyG8+p8znQHRE2wHuIDCK3s/rMPk1pKZokdnNE201/ZM1hz+mdsrhlao5NVR/Syulib/J7RF4RNQYP/QLXUaf5dMPSVbuUjUqB22YkmTf6nG3MzIO0Ltp9Aus0e43s597n/boLmq4CJRgPm0FlkKpE92Dg0o0SUFgGhCBiWT2/FZv39ZecRK9hvUec+0l3pyCkl7qZLJnZQgSqz8S15GROeztRT1mm8cqO0sbOFApxNhsXojx1aISJR2CI8FyEbuSCyIhbn9ipTKA0DWvsvbFvEeAGVH0tsURfDGlfb0fAMVOJb/cqBBOVxEEOYCu2sEIaL6RHPnyKY/fk20nED9tnzZ1d8X02HjjG6/n3zHRwXBIh0yU4loe83kh2WEbeyJB0H18sILkZKZzjF6AQq3M86UQj/xNGPztH0YnRw3eEYpoPspR48HIrTwHJhEiuRLLoVhkvudevLojMuOUHeuzp7+lNCO7GsbM/h5Lxu7I9gKFFzxhVNehS+Zme+fKFFGUaCfhL3Pq2sjibvwCPmKC6I5xChlQfTR9yoytenPAuYmVh+Of0xXLiYfITouv5DCtnSnEYYHGtJnpP4JOg==\n";

    private String key = null;
    private String iv = null;

    private String firstPart = null;
    private String secondPart = null;

    private String thirdPart = null;

    /**
     * Constructor; use the default encrypted payload to generate the key and
     * the IV, which will be used for all future encryption and decryption
     * operations.
     */
    public AbstractAesCipher()
    {
        this( encryptedPayload );
    }

    /**
     * Constructor for an arbitrary payload.
     *
     * @param payload  an arbitrary payload of three newline-separated parts.
     */
    public AbstractAesCipher( String payload )
    {
        try
        {
            AbstractKeyProvider keyProvider = new AbstractKeyProvider()
            {
                @Override
                public String transformText(String text)
                {
                    return AbstractAesCipher.this.transformText(text);
                }
            };

            // Get the initial key and IV.
            key = keyProvider.getKey();
            iv  = keyProvider.getIv();

            StringTokenizer tokenizer = new StringTokenizer(payload, "\n");
            firstPart  = tokenizer.nextToken();
            secondPart = tokenizer.nextToken();
            thirdPart  = tokenizer.nextToken();

            // Decrypt the three parts of the payload with the initial key and IV.
            firstPart  = decrypt(firstPart );
            secondPart = decrypt(secondPart);
            thirdPart  = decrypt(thirdPart );

            // Decode the three decrypted parts.
            int rounds = 3;
            firstPart  = keyProvider.decodeRepeatedly(firstPart , rounds);
            secondPart = keyProvider.decodeRepeatedly(secondPart, rounds);
            thirdPart  = keyProvider.decodeRepeatedly(thirdPart , rounds);

            // The first part becomes the key and the second part the IV.
            key = firstPart;
            iv  = secondPart;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Abstract member method that subclasses need to implement. It transforms
     * text before it is decoded into key material.
     *
     * @param text  the text to transform.
     *
     * @return  the transformed text.
     */
    public abstract String transformText(String text);

    /**
     * Encrypt the given String using a given Key and IV.
     *
     * @param key          the encryption key.
     * @param iv           the initialization vector.
     * @param plaintext    the String to encrypt.
     *
     * @return  a String containing the encrypted data.
     *
     * @throws UnsupportedEncodingException
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public String encryptString( String key, String iv, String plaintext )
            throws
            UnsupportedEncodingException,
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException
    {
        String ciphertext;

        if (plaintext != null && plaintext.trim().length() != 0) {

            byte[] tmpCiphertext = encryptBytes(key.getBytes(), iv.getBytes(), plaintext.getBytes("UTF-8"));

            // Apply the subclass's wrapping to the encrypted data.
            tmpCiphertext = wrapBytes(tmpCiphertext);

            ciphertext = new String(tmpCiphertext);
        }
        else {
            ciphertext = "";
        }

        return ciphertext;
    }

    /**
     * Any "wrapping" of freshly encrypted data should be included in this
     * method.
     *
     * The encrypted data may get a layer of "protection" around it, such as an
     * encoding, a substitution of characters, or a reversing of the data.
     * Subclasses decide which wrapping, if any, is applied.
     *
     * @param bytes  the encrypted bytes.
     *
     * @return  the wrapped bytes.
     */
    public abstract byte[] wrapBytes( byte[] bytes );

    /**
     * Encrypt the given bytes using a given Key and IV.
     *
     * @param key         the encryption key.
     * @param iv          the initialization vector.
     * @param plainBytes  the bytes to encrypt.
     *
     * @return  a byte[] containing the encrypted data.
     *
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public byte[] encryptBytes( byte[] key, byte[] iv, byte[] plainBytes )
            throws
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException
    {
        return aesCrypt(Cipher.ENCRYPT_MODE, key, iv, plainBytes);
    }

    /**
     * Decrypts an encrypted String using the Key and IV of this object.
     *
     * @param ciphertext  the String to decrypt.
     *
     * @return  the decrypted plaintext data.
     *
     * @throws UnsupportedEncodingException
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public String decrypt( String ciphertext )
            throws
            UnsupportedEncodingException,
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException
    {
        return decryptString(key, iv, ciphertext);
    }

    /**
     * Decrypts an encrypted String using a given Key and IV.
     *
     * @param key         the encryption key.
     * @param iv          the initialization vector.
     * @param ciphertext  the String to decrypt.
     *
     * @return  the decrypted plaintext data.
     *
     * @throws UnsupportedEncodingException
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public String decryptString( String key, String iv, String ciphertext )
            throws
            UnsupportedEncodingException,
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException
    {
        String plaintext;

        if (ciphertext != null && ciphertext.trim().length() != 0) {

            byte[] unwrappedCipherBytes = unwrapBytes(ciphertext.getBytes());

            byte[] tmpPlainBytes =
                    decryptBytes(key.getBytes(), iv.getBytes(), unwrappedCipherBytes);

            plaintext = new String( tmpPlainBytes, "UTF-8" );
        }
        else
            plaintext = "";

        return plaintext;
    }

    /**
     * Any "unwrapping" of previously encrypted pieces of data should be
     * included in this method.
     *
     * The previously encrypted data may have a layer of "protection" around
     * it, such as an encoding, a substitution of characters, or a reversing of
     * the data. Subclasses invert that wrapping, if necessary.
     *
     * @param bytes  the wrapped encrypted bytes.
     *
     * @return  the unwrapped encrypted bytes.
     */
    public abstract byte[] unwrapBytes( byte[] bytes );

    /**
     * Decrypts an encrypted byte[] using a given Key and IV.
     *
     * @param key           the encryption key.
     * @param iv            the initialization vector.
     * @param cipherBytes   the byte[] to decrypt.
     *
     * @return  a byte[] containing the decrypted plaintext data.
     *
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public byte[] decryptBytes( byte[] key, byte[] iv, byte[] cipherBytes )
            throws
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException
    {
        return aesCrypt(Cipher.DECRYPT_MODE, key, iv, cipherBytes);
    }

    /**
     * Encrypt a String using the private Key and IV for this object.
     *
     * @param plaintext  a String to encrypt.
     *
     * @return a String containing the encrypted data.
     *
     * @throws UnsupportedEncodingException
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public String encrypt( String plaintext )
            throws
            UnsupportedEncodingException,
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException
    {
        return encryptString(key, iv, plaintext);
    }

    /**
     * Perform the actual AES operation -- encrypt or decrypt -- depending on the *mode*.
     *
     * @param mode       the cipher mode; use Cipher.DECRYPT_MODE or Cipher.ENCRYPT_MODE.
     * @param keyBytes   the key bytes.
     * @param ivBytes    the IV bytes.
     * @param inputBytes the input bytes to encrypt or decrypt.
     *
     * @return byte array containing the encrypted or decrypted data
     *
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    private byte[] aesCrypt( int mode, byte[] keyBytes, byte[] ivBytes, byte[] inputBytes)
            throws
              InvalidAlgorithmParameterException,
              InvalidKeyException,
              NoSuchAlgorithmException,
              BadPaddingException,
              IllegalBlockSizeException,
              NoSuchPaddingException
    {
        SecretKeySpec secretKey;
        Cipher cipher;

        // Create the secret key.
        secretKey = new SecretKeySpec(keyBytes, "AES");

        // Get an AES cipher.
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        // Create the IV.
        IvParameterSpec aesIv = new IvParameterSpec(ivBytes);

        // Use the given mode, along with the key and the IV.
        cipher.init(mode, secretKey, aesIv);

        return cipher.doFinal(inputBytes);
    }

}
