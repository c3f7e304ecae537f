/*
 * Contract pairing decryption of bytes to a String with encryption of a String to bytes.
 */
package k.c.a.c.crypto;

public interface StringCipher {
    String decrypt(byte[] data);

    byte[] encrypt(String text);
}
