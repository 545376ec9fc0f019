/*
 * Performs RSA encryption and decryption with PKCS#1 v1.5 padding in fixed-size blocks, plus
 * SHA1withRSA signing and verification, with keys passed as Base64 text (X.509 for public keys,
 * PKCS#8 for private keys). encrypt, decrypt, sign and verify decode keys with Android's Base64
 * and pick the key provider by API level. encryptByPublicKey and decryptByPrivateKey decode keys
 * through BaseServer.decode and use the default provider. sign swaps '+' and '/' for '-' and '_',
 * and verify decodes signatures as URL-safe, so sign's output can go straight to verify. encrypt
 * and sign log failures and return null; the other four throw.
 */
package com.jaltevia.core;

import android.os.Build;
import android.util.Base64;

import com.jaltevia.log.LogFactory;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加密、解密、签名、验签工具类
 */
public class RSAUtils {

    /**
     * Plaintext bytes per RSA call: a 128-byte (1024-bit) modulus minus the 11 bytes PKCS#1 v1.5
     * padding needs. These sizes assume a 1024-bit key; with another key size the 128-byte
     * decryption chunks no longer line up with the ciphertext blocks.
     */
    private static final int MAX_ENCRYPT_BLOCK = 117;
    /**
     * Ciphertext bytes per RSA block for a 1024-bit key, so decryption input is cut into 128-byte
     * pieces.
     */
    private static final int MAX_DECRYPT_BLOCK = 128;
    /**
     * Read from the native string table when this class is first loaded, so Params.init() must
     * already have run. Otherwise CONSTVALUE is null and class initialization fails.
     */
    private static final String UTF8_CHARSET = Params.CONSTVALUE[159];
    private static final String SIGN_ALGORITHMS = "SHA1WithRSA";//签名算法

    /**
     * 私钥解密
     *
     * @param encryptedData 密文
     * @param privateKeyStr 私钥(BASE64编码)
     * @return 原文
     * @throws Exception 抛出异常
     */
    public static byte[] decrypt(byte[] encryptedData, String privateKeyStr) throws Exception {
        byte[] cryptBytes = Base64.decode(privateKeyStr, Base64.NO_WRAP);
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(cryptBytes);
        PrivateKey privateKey;
        // On Android 9 and later the platform restricts asking the Bouncy Castle ("BC") provider
        // for RSA by name, so the default provider is used there. Older releases request BC
        // explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            privateKey = KeyFactory.getInstance("RSA").generatePrivate(pkcs8KeySpec);//android 9.0解码不同
        } else {
            privateKey = KeyFactory.getInstance("RSA", "BC").generatePrivate(pkcs8KeySpec);
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        int inputLen = encryptedData.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        // 对数据分段解密
        while (inputLen - offSet > 0) {
            if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
                cache = cipher.doFinal(encryptedData, offSet, MAX_DECRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(encryptedData, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            // The offset is recomputed from the count of finished blocks, so only the last pass
            // may read fewer bytes than a full block.
            offSet = i * MAX_DECRYPT_BLOCK;
        }
        byte[] decryptedData = out.toByteArray();
        out.close();
        return decryptedData;
    }
    /**
     * 公钥加密
     *
     * @param originalByte 原始数据
     * @param publicKeyStr 公匙
     * @return 加密后的数据
     */
    public static String encrypt(byte[] originalByte, String publicKeyStr){
        try {
            byte[] publicKeyBytes = Base64.decode(publicKeyStr, Base64.NO_WRAP);
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKeyBytes);
            PublicKey publicKey;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                publicKey = KeyFactory.getInstance("RSA").generatePublic(x509KeySpec);//android 9.0解码不同
            } else {
                publicKey = KeyFactory.getInstance("RSA", "BC").generatePublic(x509KeySpec);
            }
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            int inputLen = originalByte.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;

            // 对数据分段加密
            while (inputLen - offSet > 0) {
                if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                    cache = cipher.doFinal(originalByte, offSet, MAX_ENCRYPT_BLOCK);
                } else {
                    cache = cipher.doFinal(originalByte, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                offSet = i * MAX_ENCRYPT_BLOCK;
            }
            byte[] encryptedData = out.toByteArray();
            out.close();
            // Only '+' and '/' are swapped, so '=' padding remains. An empty input yields an empty
            // string, not null.
            return Base64.encodeToString(encryptedData, Base64.NO_WRAP).replace('+', '-').replace('/', '_');
        } catch (Exception e) {
            // Any failure, such as a malformed key or a missing provider, is logged and reported
            // as null, so callers must check the result.
            LogFactory.getLogger().error("occur exception: " + e);
            return null;
        }
    }

    /**
     * <p>
     * 公钥加密
     * </p>
     *
     * @param data
     *            源数据
     * @param publicKey
     *            公钥(BASE64编码)
     * @return 加密后的数据
     * @throws Exception 抛出异常
     */
    public static byte[] encryptByPublicKey(byte[] data, String publicKey)
            throws Exception {
        // Key text goes through BaseServer.decode instead of Android's Base64, and the default
        // provider is used on every API level.
        byte[] keyBytes = BaseServer.decode(publicKey);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicK = keyFactory.generatePublic(x509KeySpec);
        // 对数据加密
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicK);
        int inputLen = data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        // 对数据分段加密
        while (inputLen - offSet > 0) {
            if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                cache = cipher.doFinal(data, offSet, MAX_ENCRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(data, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            offSet = i * MAX_ENCRYPT_BLOCK;
        }
        byte[] encryptedData = out.toByteArray();
        out.close();
        return encryptedData;
    }

    /**
     * <p>
     * 私钥解密
     * </p>
     *
     * @param encryptedData
     *            已加密数据
     * @param privateKey
     *            私钥(BASE64编码)
     * @return 解密后的数据
     * @throws Exception 抛出异常
     */
    public static byte[] decryptByPrivateKey(byte[] encryptedData,
                                             String privateKey) throws Exception {
        byte[] keyBytes = BaseServer.decode(privateKey);
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PrivateKey privateK = keyFactory.generatePrivate(pkcs8KeySpec);
        keyFactory.getAlgorithm();
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateK);
        int inputLen = encryptedData.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        // 对数据分段解密
        while (inputLen - offSet > 0) {
            if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
                cache = cipher.doFinal(encryptedData, offSet, MAX_DECRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(encryptedData, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            offSet = i * MAX_DECRYPT_BLOCK;
        }
        byte[] decryptedData = out.toByteArray();
        out.close();
        return decryptedData;
    }

    /**
     * 签名
     * @param content         待签名内容
     * @param privateKeyStr     私钥
     * @return 签名后的值，发生异常返回null
     */
    public static String sign(String content, String privateKeyStr) {
        try {
            PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKeyStr, Base64.NO_WRAP));
            PrivateKey privateKey;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                privateKey = KeyFactory.getInstance("RSA").generatePrivate(pkcs8KeySpec);//android 9.0解码不同
            } else {
                privateKey = KeyFactory.getInstance("RSA", "BC").generatePrivate(pkcs8KeySpec);
            }
            java.security.Signature signature = java.security.Signature.getInstance(SIGN_ALGORITHMS);
            signature.initSign(privateKey);
            // The content becomes bytes through the charset from the native table, and verify uses
            // the same one, so both hash identical bytes.
            signature.update(content.getBytes(UTF8_CHARSET));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP).replace('+', '-').replace('/', '_');
        } catch (Exception e) {
            LogFactory.getLogger().error("occur exception: " + e);
            return null;
        }
    }

    /**
     * 验签
     * @param src        待签名数据
     * @param publicKeyStr    公钥
     * @param sign          签名值
     * @return 验签通过返回true，否则false
     */
    public static boolean verify(String src, String publicKeyStr, String sign) throws Exception {
        // Unlike sign, this decodes the key with Base64.DEFAULT. A malformed key or signature
        // throws instead of returning false.
        byte[] publicKeyBytes = Base64.decode(publicKeyStr, Base64.DEFAULT);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKeyBytes);
        PublicKey publicKey;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            publicKey = KeyFactory.getInstance("RSA").generatePublic(x509KeySpec);//android 9.0解码不同
        } else {
            publicKey = KeyFactory.getInstance("RSA", "BC").generatePublic(x509KeySpec);
        }
        Signature signature = Signature.getInstance(RSAUtils.SIGN_ALGORITHMS);
        signature.initVerify(publicKey);
        signature.update(src.getBytes(RSAUtils.UTF8_CHARSET));
        // Returns false when the signature does not match the content. URL_SAFE decoding accepts
        // the '-' and '_' that sign writes.
        return signature.verify(Base64.decode(sign, Base64.URL_SAFE));
    }
    private RSAUtils() {

    }

}
