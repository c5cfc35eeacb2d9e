/*
 * Provides MD5 and AES helpers plus a timed cache of used communication ids. The AES key is read
 * from feignless.key once, when the class loads, so it must be set before then.
 */
package site.sorghum.feignless.utils;

import cn.hutool.cache.CacheUtil;
import cn.hutool.cache.impl.TimedCache;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.crypto.SecureUtil;
import cn.hutool.crypto.symmetric.AES;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 签名用的摘要、加密，以及防重放的通信ID记录
 */
public class Util {

    /** 调用方与服务端共用的密钥（16 位，系统属性 feignless.key） */
    static final AES AES = SecureUtil.aes(System.getProperty("feignless.key", "site.sorghum.fls").getBytes());

    /** 已用过的通信ID，到期自动清除 */
    static final TimedCache<String, String> NONCE_MAP = CacheUtil.newTimedCache(1000L * 60 * 5);

    static {
        // 守护线程定时清除到期的ID，不妨碍程序退出
        Executors.newSingleThreadScheduledExecutor(ThreadUtil.newNamedThreadFactory("feignless-nonce-", true))
                .scheduleWithFixedDelay(NONCE_MAP::prune, 1, 1, TimeUnit.MINUTES);
    }

    public static String getMd5(String data) {
        return SecureUtil.md5(data);
    }

    public static String encrypt(String data) {
        // Returns the hex of the AES ciphertext; caller and server match only when both use the
        // same key.
        return AES.encryptHex(data);
    }

    public static TimedCache<String, String> getNonceMap() {
        return NONCE_MAP;
    }
}
