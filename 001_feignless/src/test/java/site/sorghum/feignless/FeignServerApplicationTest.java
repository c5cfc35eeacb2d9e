package site.sorghum.feignless;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.thread.ThreadUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.cloud.client.DefaultServiceInstance;
import org.springframework.cloud.client.discovery.simple.SimpleDiscoveryProperties;

import site.sorghum.feignless.pojo.RemoteCommunicateData;
import site.sorghum.feignless.service.DemoService;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ExtendWith(OutputCaptureExtension.class)
class FeignServerApplicationTest {

    @LocalServerPort
    int port;

    @Autowired
    SimpleDiscoveryProperties discovery;

    @Autowired
    @Qualifier("site.sorghum.feignless.service.DemoService")
    DemoService proxy;

    @Autowired
    TestRestTemplate rest;

    @BeforeEach
    void pointDemoServerHere() {
        discovery.getInstances().put("demo-server", List.of(new DefaultServiceInstance("1", "demo-server", "localhost", port, false)));
    }

    RemoteCommunicateData post(RemoteCommunicateData request) {
        return rest.postForObject("/extend/feignless/invoke/", request, RemoteCommunicateData.class);
    }

    static RemoteCommunicateData signed(String method, Object... args) {
        RemoteCommunicateData request = RemoteCommunicateData.builder().id(method + System.nanoTime())
                .targetType(DemoService.class.getName()).targetName("demoService").method(method).args(args).build();
        request.generateSign(true);
        return request;
    }

    @Test
    void servesThroughProxyAndRawRequest(CapturedOutput output) {
        assertEquals("Hello A", proxy.hello("A"));
        proxy.sayHello("B");
        assertTrue(output.getOut().contains("Hello B"));

        RemoteCommunicateData request = signed("hello", "A");
        RemoteCommunicateData response = post(request);
        assertEquals(request.getId(), response.getId());
        assertTrue(response.getSuccess());
        assertEquals("Hello A", response.getReturnData());
        assertEquals("java.lang.String", response.getReturnType());
    }

    @Test
    void refusesIllegalRequests(CapturedOutput output) {
        RemoteCommunicateData tampered = signed("sayHello", "Tampered");
        tampered.setArgs(new Object[]{"Other"});
        RemoteCommunicateData old = signed("sayHello", "Old");
        old.setTimestamp(System.currentTimeMillis() - 1000 * 60 * 6);
        old.generateSign(true);
        RemoteCommunicateData blank = signed(" ");
        RemoteCommunicateData replayed = signed("sayHello", "Replayed");
        assertTrue(post(replayed).getSuccess());

        assertRefused(tampered, "sign is illegal");
        assertRefused(old, "timestamp is illegal");
        assertRefused(blank, "method is blank");
        assertRefused(replayed, "nonce is illegal");
        assertRefused(signed("missing"), "NoSuchMethodException");
        assertFalse(output.getOut().contains("Hello Other") || output.getOut().contains("Hello Old"));
        assertEquals(1, output.getOut().split("Hello Replayed", -1).length - 1);
    }

    void assertRefused(RemoteCommunicateData request, String reason) {
        RemoteCommunicateData response = post(request);
        assertFalse(response.getSuccess());
        assertTrue(response.getThrowable().contains(reason), response.getThrowable());
    }

    @Test
    void bearsConcurrentCalls() {
        AtomicLong errors = new AtomicLong();
        ThreadUtil.concurrencyTest(20, () -> {
            for (int i = 0; i < 200; i++) {
                if (!"Hello Word".equals(proxy.hello("Word"))) {
                    errors.incrementAndGet();
                }
            }
        });
        assertEquals(0, errors.get());
    }
}
