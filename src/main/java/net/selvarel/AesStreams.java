/*
 * Encrypts and decrypts whole byte streams in one step through a pluggable BytesCipher, with
 * AesCipher as the AES/CBC/PKCS5Padding implementation. EncryptingOutputStream collects every
 * written byte in memory and only encrypts and forwards them to the wrapped stream on close.
 * DecryptingInputStream reads its source to the end on first access, decrypts the full ciphertext
 * at once, and then serves reads from an in-memory copy. Both sides make a single doFinal call, so
 * the whole payload must fit in memory and nothing is written or readable until that step runs.
 */
package net.selvarel;

import android.annotation.SuppressLint;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesStreams {

    /**
     * Whole-array transform used by both streams; encrypt and decrypt must be inverses for a
     * stream written by EncryptingOutputStream to read back through DecryptingInputStream.
     */
    public interface BytesCipher {
        public byte[] encrypt(byte[] text) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
                IllegalBlockSizeException, NoSuchPaddingException;

        public byte[] decrypt(byte[] codetext) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
                IllegalBlockSizeException, NoSuchPaddingException;
    }

    /**
     * Output is all-or-nothing: the wrapped stream receives no bytes until close, and then
     * receives one encrypted block covering everything written.
     */
    public static class EncryptingOutputStream extends java.io.OutputStream {

        protected final java.io.OutputStream out;
        protected final java.io.ByteArrayOutputStream buffer;
        protected final BytesCipher cipher;

        public EncryptingOutputStream(java.io.OutputStream out, BytesCipher cipher) {
            this.out = out;
            this.cipher = cipher;
            this.buffer = new java.io.ByteArrayOutputStream();
        }

        @Override
        public void close() throws IOException {
            // Any cipher failure is wrapped in an IOException, and the finally block closes the
            // wrapped stream even when encryption or writing fails.
            try {
                buffer.close();
                // Here codetext holds the buffered plain bytes and text receives the encrypted
                // result; with AesCipher's padding, 20 buffered bytes become 32 and 32 become 48.
                byte[] codetext = buffer.toByteArray();
                byte[] text = cipher.encrypt(codetext);
                out.write(text);
            } catch (Exception e) {
                throw new IOException(e);
            } finally {
                out.close();
            }
        }

        /**
         * Does nothing because no bytes can be forwarded before the final encryption in close.
         */
        @Override
        public void flush() {
        }

        @Override
        public void write(int oneByte) {
            // Bytes only accumulate in memory, and the buffer keeps growing until close.
            buffer.write(oneByte);
        }

        @Override
        public void write(byte[] buffer) throws IOException {
            this.buffer.write(buffer);
        }

        @Override
        public void write(byte[] buffer, int offset, int count) {
            this.buffer.write(buffer, offset, count);
        }
    }

    /**
     * Decrypts its entire source lazily; every read-side method calls load first, so the first
     * such call blocks until the source reaches end of stream.
     */
    public static class DecryptingInputStream extends InputStream {

        /**
         * Null until load succeeds; afterwards it holds the decrypted bytes, and all reads, skips,
         * marks and resets are delegated to it.
         */
        protected ByteArrayInputStream decrypted;
        protected final InputStream source;
        protected final BytesCipher cipher;

        public DecryptingInputStream(InputStream source, BytesCipher cipher) {
            this.source = source;
            this.cipher = cipher;
        }

        @Override
        public int available() throws IOException {
            // Forces the full load, so the result is the count of decrypted bytes left rather than
            // what the source has buffered.
            load();
            return decrypted.available();
        }

        @Override
        public void close() throws IOException {
            // Closes the source even if it was never read, and closes the decrypted buffer only if
            // load ran.
            if (source != null)
                source.close();
            if (decrypted != null)
                decrypted.close();
        }

        /**
         * Form of load for mark and markSupported, whose signatures cannot throw IOException; a
         * failure is printed and leaves decrypted null.
         */
        void loadQuietly(){
            try {
                load();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        void load() throws IOException {
            // The null check makes loading happen once; later calls reuse the cached plaintext.
            if (decrypted == null) {
                ByteArrayOutputStream codetextStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[256];
                int pos;
                // Copies the source in 256-byte chunks until read returns -1, so the whole
                // ciphertext is held before decryption starts.
                while ((pos = source.read(buffer)) >= 0)
                    codetextStream.write(buffer, 0, pos);
                codetextStream.close();
                try {
                    // The complete ciphertext is needed because padding is only checked on the
                    // final block; input that is not a multiple of 16 bytes or fails the padding
                    // check surfaces here as an IOException wrapping the cipher exception.
                    byte[] text = cipher.decrypt(codetextStream.toByteArray());
                    decrypted = new ByteArrayInputStream(text);
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }
        }

        @Override
        public synchronized void mark(int readlimit) {
            loadQuietly();
            // If loading failed, the mark is skipped without any error.
            if (decrypted != null)
                decrypted.mark(readlimit);
        }

        @Override
        public boolean markSupported() {
            loadQuietly();
            // False when the data could not be loaded; otherwise ByteArrayInputStream always
            // supports marks.
            return decrypted != null && decrypted.markSupported();
        }

        @Override
        public int read() throws IOException {
            load();
            return decrypted.read();
        }

        public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
            load();
            return decrypted.read(buffer, byteOffset, byteCount);
        }

        @Override
        public synchronized void reset() throws IOException {
            load();
            // With no prior mark, ByteArrayInputStream resets to the start of the decrypted data.
            decrypted.reset();
        }

        @Override
        public long skip(long byteCount) throws IOException {
            load();
            return decrypted.skip(byteCount);
        }
    }

    /**
     * Holds one key and one IV and lazily builds a separate Cipher for each direction, reusing it
     * on every later call.
     */
    public static class AesCipher implements BytesCipher {

        final byte[] key;
        final byte[] iv;

        public AesCipher(String key, String iv) throws IOException {
            // Lengths are checked on the UTF-8 bytes, not the characters, so a 16-character ASCII
            // string gives a 16-byte key while each non-ASCII character counts as two or more
            // bytes.
            this.key = key.getBytes("utf-8");
            this.iv = iv.getBytes("utf-8");
            // 16, 24 and 32 bytes are the AES-128, AES-192 and AES-256 key sizes, and 16 is the
            // AES block size that a CBC IV must match.
            if (this.key.length != 16 && this.key.length != 24 && this.key.length != 32)
                throw new IOException("Aes key length must be 16/24/32");
            if (this.iv.length != 16)
                throw new IOException("Aes iv length must be 16");
        }

        public AesCipher(byte[] key, byte[] iv) throws IOException {
            // The arrays are kept by reference and only read when a Cipher is first built, so
            // changes the caller makes before the first encrypt or decrypt call take effect.
            this.key = key;
            this.iv = iv;
            if (this.key.length != 16 && this.key.length != 24 && this.key.length != 32)
                throw new IOException("Aes key length must be 16/24/32");
            if (this.iv.length != 16)
                throw new IOException("Aes iv length must be 16");
        }

        Cipher decryptCipher;

        void initDecryptCipher() throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
            // Built on the first decrypt and then reused; doFinal returns a Cipher to its
            // initialized state, so each call starts again from the same IV.
            if (decryptCipher == null) {
                SecretKeySpec sKeySpec = new SecretKeySpec(key, "AES");
                IvParameterSpec sIvParams = new IvParameterSpec(iv);
                Cipher sCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                sCipher.init(Cipher.DECRYPT_MODE, sKeySpec, sIvParams);
                decryptCipher = sCipher;
            }
        }

        @Override
        public byte[] decrypt(byte[] codetext) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
                IllegalBlockSizeException, NoSuchPaddingException {
            initDecryptCipher();
            byte[] text = decryptCipher.doFinal(codetext);
            return text;
        }

        Cipher encryptCipher;

        @SuppressLint("TrulyRandom")
        void initEncryptCipher() throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
            // Built the same lazy way in ENCRYPT_MODE; keeping the two Ciphers apart means
            // alternating calls never reinitialize either one.
            if (encryptCipher == null) {
                SecretKeySpec sKeySpec = new SecretKeySpec(key, "AES");
                IvParameterSpec sIvParams = new IvParameterSpec(iv);
                Cipher sCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                sCipher.init(Cipher.ENCRYPT_MODE, sKeySpec, sIvParams);
                encryptCipher = sCipher;
            }
        }

        @Override
        public byte[] encrypt(byte[] text) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
                IllegalBlockSizeException, NoSuchPaddingException {
            initEncryptCipher();
            // Output is the input length rounded up to the next multiple of 16, plus a whole extra
            // block when the input is already aligned: 0 bytes give 16, 15 give 16, 16 give 32.
            byte[] codetext = encryptCipher.doFinal(text);
            return codetext;
        }

    }
}
