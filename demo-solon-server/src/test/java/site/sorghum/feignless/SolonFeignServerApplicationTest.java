/*
 * Starts the Solon demo on a free port, with static discovery pointing demo-server at itself, then
 * checks proxy calls, a refused raw post and fallback.
 */
package site.sorghum.feignless;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.net.NetUtil;
import cn.hutool.http.HttpUtil;

import org.junit.jupiter.api.Test;
import org.noear.solon.Solon;

import site.sorghum.feignless.annotions.FeignlessClient;
import site.sorghum.feignless.service.DemoFallbackService;
import site.sorghum.feignless.service.DemoService;

class SolonFeignServerApplicationTest {

    /**
     * Port 1 is expected to be closed, so calls here fail into DemoFallbackService.
     */
    @FeignlessClient(serviceName = "none", serviceUrl = "http://localhost:1", fallback = DemoFallbackService.class)
    interface UnreachableService extends DemoService {
    }

    @Test
    void servesThroughSolonProxyAndFallsBack() {
        int port = NetUtil.getUsableLocalPort();
        String url = "http://localhost:" + port;
        SolonFeignServerApplication.main(new String[]{"--server.port=" + port, "--solon.cloud.local.discovery.service.demo-server[0]=" + url});

        DemoService proxy = Solon.context().getBean(DemoService.class);
        // The context must hold the proxy under the interface, not the local implementation.
        assertFalse(proxy instanceof DemoServiceImpl);
        assertEquals("Hello A", proxy.hello("A"));
        // A request with no timestamp is refused and answered as unsuccessful JSON, not as an HTTP
        // error.
        assertTrue(HttpUtil.post(url + "/extend/feignless/invoke/", "{\"id\":\"1\",\"targetType\":\"t\",\"method\":\"hello\",\"sign\":\"x\"}")
                .contains("\"success\":false,\"throwable\":\"java.lang.IllegalArgumentException: RemoteCommunicateData's timestamp is illegal.\""));
        assertEquals("fallback", Solon.context().getBean(UnreachableService.class).hello("A"));
    }
}
