/*
 * Checks fallback on the Spring side against a server whose calls sometimes fail, by re-pointing
 * the demo-server discovery entry between rounds of calls.
 */
package site.sorghum.feignless;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.net.NetUtil;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.cloud.client.DefaultServiceInstance;
import org.springframework.cloud.client.discovery.simple.SimpleDiscoveryProperties;

import site.sorghum.feignless.service.DemoService;

/**
 * Without the load balancer's instance cache, a changed discovery entry applies to the next call.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "spring.cloud.loadbalancer.cache.enabled=false")
@ExtendWith(OutputCaptureExtension.class)
class FeignServerApplicationTest {

    @LocalServerPort
    int port;

    @Autowired
    SimpleDiscoveryProperties discovery;

    /**
     * Selects the proxy bean, which is registered under the interface's full name, instead of the
     * local implementation.
     */
    @Autowired
    @Qualifier("site.sorghum.feignless.service.DemoService")
    DemoService proxy;

    Set<String> answers(int serverPort) {
        discovery.getInstances().put("demo-server", List.of(new DefaultServiceInstance("1", "demo-server", "localhost", serverPort, false)));
        return IntStream.range(0, 40).mapToObj(i -> proxy.hello("A")).collect(Collectors.toSet());
    }

    @Test
    void failuresFallBack(CapturedOutput output) {
        // Forty calls to this server yield both the real answer and fallback; the printed error is
        // the remote exception wrapped in the proxy's IllegalStateException.
        assertEquals(Set.of("Hello A", "fallback"), answers(port));
        assertTrue(output.getOut().contains("error:java.lang.IllegalStateException: java.lang.RuntimeException: 随机异常"));

        // No server listens on a fresh free port, so every call falls back.
        assertEquals(Set.of("fallback"), answers(NetUtil.getUsableLocalPort()));
    }
}
