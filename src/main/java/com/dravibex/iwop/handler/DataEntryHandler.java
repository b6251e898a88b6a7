/*
 * Wraps AES and RSA encryption with the standard javax.crypto classes and returns each result in a
 * DataEntryTemper. The temper's methods change its byte array in place and return the same object,
 * so calls chain, for example AESEncrypt(...).base64Encode().noWrap().String(). The String-input
 * AES overloads and the RSA method catch their exceptions and return a temper holding null, while
 * the byte[] AES overloads let them propagate.
 */
package com.dravibex.iwop.handler;

import android.util.Base64;

import com.dravibex.iwop.utils.Base64Helper;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DataEntryHandler {
    private static final String AES = "AES";
    private static final String AES_PADDING = "AES/CBC/PKCS7Padding";
    private static final String RSA = "RSA";
    private static final String RSA_PADDING = "RSA/ECB/OAEPPadding";
    private static final String UTF8 = "utf-8";

    public DataEntryTemper AESEncrypt(byte[] data, String keyStr, String ivStr)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchPaddingException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException {
        // Key and IV bytes come from String.getBytes() in the platform charset; AES accepts only
        // 16, 24 or 32 key bytes and CBC needs a 16-byte IV, and other lengths make init throw.
        SecretKeySpec keySpec = new SecretKeySpec(keyStr.getBytes(), AES);
        Cipher cipher = Cipher.getInstance(AES_PADDING);
        IvParameterSpec iv = new IvParameterSpec(ivStr.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
        return new DataEntryTemper(cipher.doFinal(data));

    }

    public DataEntryTemper AESEncrypt(String data, String keyStr, String ivStr) {
        try {
            // Plain text is encoded as UTF-8 before encryption; any failure is printed and yields
            // a DataEntryTemper with null bytes.
            return AESEncrypt(data.getBytes(UTF8), keyStr, ivStr);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | BadPaddingException
                | IllegalBlockSizeException | InvalidAlgorithmParameterException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return new DataEntryTemper(null);
    }

    public DataEntryTemper AESDecrypt(String data, String keyStr, String ivStr) {
        try {
            // The input must be Base64 text; malformed Base64 makes Base64.decode throw
            // IllegalArgumentException, which is caught with the crypto errors and gives null
            // bytes.
            return AESDecrypt(Base64.decode(data.getBytes(UTF8), Base64.DEFAULT), keyStr, ivStr);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | InvalidKeyException
                | BadPaddingException | InvalidAlgorithmParameterException | UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return new DataEntryTemper(null);
    }

    public DataEntryTemper AESDecrypt(byte[] data, String keyStr, String ivStr)
            throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        IvParameterSpec iv = new IvParameterSpec(ivStr.getBytes());
        SecretKeySpec key = new SecretKeySpec(keyStr.getBytes(), AES);
        //NoSuchPaddingException, NoSuchAlgorithmException
        //解密初始化
        Cipher letter = Cipher.getInstance(AES_PADDING);

        //InvalidAlgorithmParameterException|InvalidKeyException
        letter.init(Cipher.DECRYPT_MODE, key, iv);
        //BadPaddingException|IllegalBlockSizeException
        return new DataEntryTemper(letter.doFinal(data));
    }

    public DataEntryTemper RSAEncryptByPublicKey(byte[] data, String publicKey) {
        byte[] keyBytes = null, encryptedData = null;

        try {
            // publicKey is Base64 of an X.509-encoded public key; the cipher is requested from the
            // provider registered as "BC", and any exception, including data too long for the key,
            // leaves the result null.
            keyBytes = Base64Helper.decode(publicKey);
            KeyFactory keyFactory = KeyFactory.getInstance(RSA);
            PublicKey key = keyFactory.generatePublic(new X509EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance(RSA_PADDING, "BC");
            cipher.init(Cipher.ENCRYPT_MODE, key);

            encryptedData = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new DataEntryTemper(encryptedData);
    }

    /**
     * Holds the bytes between chained steps; the constructor keeps the given array as is, and
     * bytes() returns that same array.
     */
    public static class DataEntryTemper {
        //只是中间层
        byte[] tempByte;

        DataEntryTemper(byte[] temp) {
            tempByte = temp;
        }

        public DataEntryTemper base64Encode() {
            // A null or empty array is left unchanged; otherwise the array is replaced by its
            // Base64 encoding.
            if (tempByte == null || tempByte.length == 0) ;
            else {
                // Base64.DEFAULT inserts line breaks into long output; noWrap removes them.
                tempByte = Base64.encode(tempByte, Base64.DEFAULT);
            }
            return this;
        }

        public DataEntryTemper base64Decode() {
            if (tempByte == null || tempByte.length == 0) ;
            else {
                // DEFAULT decoding also accepts input that contains line breaks.
                tempByte = Base64.decode(tempByte, Base64.DEFAULT);
            }
            return this;
        }

        public byte[] bytes() {
            return tempByte;
        }

        /**
         * Decodes the current bytes as UTF-8 text; the encoding error path returns null.
         */
        public String String() {
            try {
                return new String(tempByte, UTF8);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;
        }

        //去掉换行符
        public DataEntryTemper noWrap() {

            try {
                String encodeResult = new String(tempByte, UTF8);
                // Removes every CR and LF, for example "ab\ncd\r\n" becomes "abcd".
                encodeResult = encodeResult.replaceAll("[\n\r]", "");
                tempByte = encodeResult.getBytes(UTF8);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                tempByte = null;
            }
            return this;
        }

        public DataEntryTemper replaceEscape() {
            try {
                String encodedResult = new String(tempByte, UTF8);
                //将\/ 转为 /
                encodedResult = encodedResult.replace("\\/", "/");
                tempByte = encodedResult.getBytes(UTF8);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                tempByte = null;
            }
            return this;
        }
    }

}
