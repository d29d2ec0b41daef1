/*
 * Decrypts bytes with AES in ECB mode with PKCS5 padding, returning the plaintext or null if
 * decryption fails.
 */
package util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    /**
     * AES解密
     *
     * @param data 待处理数据
     * @param key 密钥
     * @return byte[]
     */
    public static byte[] decryptAes(byte[] data, byte[] key) {
        SecretKeySpec k = new SecretKeySpec(key, "AES");
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, k);
            return cipher.doFinal(data);
        } catch (Exception e) {
            // Any failure, such as an unsupported key length or bad padding, is printed and turned
            // into a null result.
            e.printStackTrace();
            return null;
        }
    }
}
