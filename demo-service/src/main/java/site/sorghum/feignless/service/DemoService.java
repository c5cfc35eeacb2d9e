/*
 * Declares the two-method DemoService contract, annotated as a client of service "demo-server" in
 * group "demo" with timeouts of 1000 and DemoFallbackService as fallback.
 */
package site.sorghum.feignless.service;

import site.sorghum.feignless.annotions.FeignlessClient;

@FeignlessClient(serviceName = "demo-server",
        solonGroup = "demo",
        targetBeanName = "demoService",
        readTimeout = 1000,
        connectTimeout = 1000,
        fallback = DemoFallbackService.class)
public interface DemoService {

    String hello(String name);

    void sayHello(String name);
}
