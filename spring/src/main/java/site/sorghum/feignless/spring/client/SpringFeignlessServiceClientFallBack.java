/*
 * Fallback client whose invoke ignores its argument and answers every call with the shared
 * RemoteCommunicateData.EMPTY.
 */
package site.sorghum.feignless.spring.client;

import site.sorghum.feignless.pojo.RemoteCommunicateData;

/**
 * 服务器的FallBack处理，暂不提供任何Fallback操作
 */
public class SpringFeignlessServiceClientFallBack implements SpringFeignlessServiceClient {

    @Override
    public RemoteCommunicateData invoke(RemoteCommunicateData remoteCommunicateData) {
        return RemoteCommunicateData.EMPTY;
    }
}
