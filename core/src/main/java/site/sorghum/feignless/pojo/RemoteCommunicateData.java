/*
 * Holds one remote call and its result, and signs and checks it: generateSign fills an unset
 * timestamp and hashes toString(), and checkIllegal rejects incomplete, stale, repeated or wrongly
 * signed data.
 */
package site.sorghum.feignless.pojo;

import cn.hutool.core.util.StrUtil;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import site.sorghum.feignless.utils.Util;

/**
 * <p>
 * 该类用于充当调用方、目标服务之间的交流
 * </p>
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class RemoteCommunicateData {

    /**
     * 通信ID
     */
    String id;
    /**
     * 代理类型（目标服务的）
     */
    String targetType;
    /**
     * 代理实例名称（目标服务的）
     */
    String targetName;
    /**
     * 调用方法名称
     */
    String method;
    /**
     * 方法参数
     */
    Object[] args;
    /**
     * 是否调用成功
     */
    Boolean success = false;
    /**
     * 返回参数类型
     */
    String returnType;
    /**
     * 返回值数据
     */
    Object returnData;
    /**
     * 异常
     */
    String throwable;
    /**
     * 数字签名
     */
    String sign;

    /**
     * 调用时间
     */
    long timestamp;


    /*** 空数据对象 */
    public static RemoteCommunicateData EMPTY = new RemoteCommunicateData() {{
        success = false;
    }};

    /**
     * Recomputes the sign from the current fields, so it matches only if id, target, method, args
     * and timestamp are unchanged since signing.
     */
    public boolean checkSign() {
        return sign.equals(generateSign());
    }

    public String generateSign() {
        return generateSign(false);
    }

    /**
     * A zero timestamp is set to the current time before hashing, so the first signing fixes it;
     * resetSign false leaves the sign field untouched.
     */
    public String generateSign(boolean resetSign) {

        if (timestamp == 0) {
            timestamp = System.currentTimeMillis();
        }

        String newSign = Util.getMd5(Util.encrypt(toString()));

        if (resetSign) {
            this.sign = newSign;
        }

        return newSign;
    }

    /**
     * Checks run in order: null, method, targetType, id, time, nonce, sign; the first failure
     * throws IllegalArgumentException.
     */
    public static void checkIllegal(RemoteCommunicateData remoteCommunicateData) {

        if (remoteCommunicateData == null) {
            throw new IllegalArgumentException("RemoteCommunicateData is null.");
        }

        if (StrUtil.isBlank(remoteCommunicateData.getMethod())) {
            throw new IllegalArgumentException("RemoteCommunicateData's method is blank.");
        }

        if (StrUtil.isBlank(remoteCommunicateData.getTargetType())) {
            throw new IllegalArgumentException("RemoteCommunicateData's targetType is blank.");
        }

        if (remoteCommunicateData.getId() == null) {
            throw new IllegalArgumentException("RemoteCommunicateData's id is null.");
        }

        // 5分钟内有效
        if (Math.abs(System.currentTimeMillis() - remoteCommunicateData.getTimestamp()) > 1000 * 60 * 5) {
            // Thrown when the timestamp is more than 300000 ms from now in either direction, so a
            // timestamp up to five minutes ahead also passes.
            throw new IllegalArgumentException("RemoteCommunicateData's timestamp is illegal.");
        }

        // The id is recorded before the sign check, so it is used up even if the sign then fails.
        if (Util.getNonceMap().containsKey(remoteCommunicateData.getId())) {
            throw new IllegalArgumentException("RemoteCommunicateData's nonce is illegal.");
        }
        Util.getNonceMap().put(remoteCommunicateData.getId(), remoteCommunicateData.getId(), 1000L * 60 * 5);

        if (!remoteCommunicateData.checkSign()) {
            throw new IllegalArgumentException("RemoteCommunicateData's sign is illegal.");
        }
    }

    @Override
    public String toString() {
        // This text is what gets signed; success, returnType, returnData, throwable and sign are
        // not part of it.
        return id + " " + targetType + " " + targetName + " " + method + " " + Arrays.toString(args) + " " +  timestamp;
    }
}
