/*
 * Loads channel settings as Properties from the app's assets. It first reads an encoded file,
 * Base64-decodes it and XORs it with a fixed 32-byte key, and falls back to a plain properties
 * file when any step fails. Nothing is cached, so each call reads the assets again.
 */
package com.pelvito.sdk.hook;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 渠道配置读取工具类
 * 优先读取加密配置文件 channel_config.sec，失败时读取明文 channel_config.properties
 */
public final class ChannelSecureConfig {
    private static final String TAG = "ChannelSecureConfig";
    private static final String ASSET_ENCRYPTED = "channel_config.sec";
    private static final String ASSET_PLAIN = "channel_config.properties";
    /**
     * Built once when the class loads; decrypt cycles through it byte by byte.
     */
    private static final byte[] KEY = buildKey();

    /**
     * 构建 32 字节的异或解密密钥
     */
    private static byte[] buildKey() {
        // 占位密钥，需替换为实际密钥
        byte[] key = new byte[32];
        return key;
    }

    private ChannelSecureConfig() {}

    /**
     * 读取渠道配置
     * 优先尝试解密读取，失败则读取明文降级
     */
    public static Properties loadChannelConfig(Activity activity) {
        Properties prop = new Properties();
        // A null activity yields empty Properties, so getProperty then returns "".
        if (activity != null) {
            try {
                // 尝试读取加密文件
                byte[] cipherBytes = readAllBytes(activity.getAssets().open(ASSET_ENCRYPTED));
                String plain = decrypt(cipherBytes);
                prop.load(new StringReader(plain));
            } catch (Exception e) {
                // 如果加密文件不存在或解密失败，尝试读取明文配置（降级兼容）
                Log.w(TAG, "读取加密配置失败，尝试明文: " + e.getMessage());
                // Reached on a missing encoded asset or bad Base64 alike.
                try {
                    InputStream is = activity.getAssets().open(ASSET_PLAIN);
                    prop.load(is);
                    is.close();
                } catch (Exception e2) {
                    Log.e(TAG, "读取明文配置失败", e2);
                }
            }
        }
        return prop;
    }

    /**
     * 快速获取配置值
     */
    public static String getProperty(Activity activity, String key) {
        // Reloads and decodes the assets on every call; a missing key returns "".
        return loadChannelConfig(activity).getProperty(key, "");
    }

    private static byte[] readAllBytes(InputStream is) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // read returns -1 only at end of stream, so a zero-length read keeps looping instead of
        // stopping early.
        while ((n = is.read(buf)) >= 0) {
            bos.write(buf, 0, n);
        }
        is.close();
        return bos.toByteArray();
    }

    /**
     * 解密：Base64 解码后用 KEY 循环异或
     */
    static String decrypt(byte[] encryptedAsBase64Bytes) throws Exception {
        // trim drops a trailing newline or spaces around the Base64 text before decoding.
        String b64 = new String(encryptedAsBase64Bytes, StandardCharsets.UTF_8).trim();
        byte[] cipherData = Base64.decode(b64, Base64.DEFAULT);
        
        byte[] plain = new byte[cipherData.length];
        byte[] key = KEY;
        for (int i = 0; i < cipherData.length; i++) {
            // The key index wraps: byte 33 uses key[1], since 33 % 32 = 1.
            plain[i] = (byte) (cipherData[i] ^ key[i % key.length]);
        }
        return new String(plain, StandardCharsets.UTF_8);
    }
}
