/*
 * Drives the proxy with lambda clients, and checks that a key set through feignless.key rejects
 * signatures made with the built-in one.
 */
package site.sorghum.feignless.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cn.hutool.crypto.SecureUtil;

import org.junit.jupiter.api.Test;

import site.sorghum.feignless.annotions.FeignlessClient;
import site.sorghum.feignless.pojo.RemoteCommunicateData;

class FeignlessClientProxyTest {

    static {
        // Set in a static block so it is in place before Util loads and reads it.
        System.setProperty("feignless.key", "0123456789abcdef");
    }

    @FeignlessClient(serviceName = "number-server")
    interface NumberService {
        int twice(int number);
    }

    @Test
    void convertsReturnOrThrowsRemoteReasonWithoutFallback() {
        FeignlessClientProxy handler = new FeignlessClientProxy(NumberService.class);
        NumberService proxy = handler.newProxy();
        // The reply succeeds only if the proxy signed the request, and its "6" must come back as
        // int 6.
        handler.setClient(request -> RemoteCommunicateData.builder().success(request.checkSign()).returnData("6").build());
        assertEquals(6, proxy.twice(3));
        // With no success flag and no fallback, the remote text becomes the IllegalStateException
        // message.
        handler.setClient(request -> RemoteCommunicateData.builder().throwable("remote reason").build());
        assertEquals("remote reason", assertThrows(IllegalStateException.class, () -> proxy.twice(3)).getMessage());
    }

    @Test
    void refusesSignOfBuiltInKeyWhenKeyIsSet() {
        RemoteCommunicateData request = RemoteCommunicateData.builder().timestamp(1).build();
        request.setSign(SecureUtil.md5(SecureUtil.aes("site.sorghum.fls".getBytes()).encryptHex(request.toString())));
        assertFalse(request.checkSign());
    }
}
