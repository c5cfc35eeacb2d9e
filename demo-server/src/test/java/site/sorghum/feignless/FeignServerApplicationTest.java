/*
 * Tests the Spring demo server end to end. It calls through the proxy, which is pointed back at
 * this server, and it sends raw posts to the invoke endpoint that the request checks must refuse.
 * It also makes many concurrent proxy calls.
 */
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
    TestRestTemplate rest;

    DemoService proxy;

    @BeforeEach
    void pointDemoServerHere(@Autowired List<DemoService> services) {
        discovery.getInstances().put("demo-server", List.of(new DefaultServiceInstance("1", "demo-server", "localhost", port, false)));
        // Picks the proxy among the DemoService beans by skipping the local implementation.
        proxy = services.stream().filter(s -> !(s instanceof DemoServiceImpl)).findFirst().orElseThrow();
    }

    /**
     * Signs first, then swaps the args: with tamperedArg equal to arg the signature stays valid,
     * otherwise the sign check fails. The id doubles as the nonce, and age moves the timestamp
     * back in milliseconds.
     */
    RemoteCommunicateData post(String method, String arg, long age, String tamperedArg) {
        RemoteCommunicateData request = RemoteCommunicateData.builder().id(arg).targetType(DemoService.class.getName())
                .targetName("demoService").method(method).args(new Object[]{arg}).timestamp(System.currentTimeMillis() - age).build();
        request.generateSign(true);
        request.setArgs(new Object[]{tamperedArg});
        return rest.postForObject("/extend/feignless/invoke/", request, RemoteCommunicateData.class);
    }

    @Test
    void servesThroughProxy(CapturedOutput output) {
        assertEquals("Hello A", proxy.hello("A"));
        proxy.sayHello("B");
        // sayHello returns nothing, so its effect is looked for in the server's output.
        assertTrue(output.getOut().contains("Hello B"));
    }

    @Test
    void refusesIllegalRequests(CapturedOutput output) {
        RemoteCommunicateData accepted = post("hello", "Replayed", 0, "Replayed");
        assertEquals("Replayed", accepted.getId());
        assertEquals("Hello Replayed", accepted.getReturnData());
        // Uses the same id as the accepted call, so it is refused as a replayed nonce even though
        // the method differs.
        assertRefused(post("sayHello", "Replayed", 0, "Replayed"), "nonce is illegal");
        assertRefused(post("sayHello", "Signed", 0, "Tampered"), "sign is illegal");
        // Six minutes old, with a valid sign and a fresh id.
        assertRefused(post("sayHello", "Old", 1000 * 60 * 6, "Old"), "timestamp is illegal");
        assertRefused(post(" ", "Blank", 0, "Blank"), "method is blank");
        // Passes the request checks and fails only at the controller's method lookup.
        assertRefused(post("missing", "Missing", 0, "Missing"), "NoSuchMethodException");
        // None of the refused sayHello calls ran.
        assertFalse(output.getOut().contains("Hello "));
    }

    void assertRefused(RemoteCommunicateData response, String reason) {
        assertFalse(response.getSuccess());
        assertTrue(response.getThrowable().contains(reason));
    }

    @Test
    void bearsConcurrentCalls() {
        AtomicLong hellos = new AtomicLong();
        ThreadUtil.concurrencyTest(20, () -> {
            // 20 threads times 200 calls gives the 4000 correct answers expected, each call
            // carrying its own random id.
            for (int i = 0; i < 200; i++) {
                hellos.addAndGet("Hello Word".equals(proxy.hello("Word")) ? 1 : 0);
            }
        });
        assertEquals(4000, hellos.get());
    }
}
