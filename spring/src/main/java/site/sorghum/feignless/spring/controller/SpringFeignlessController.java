/*
 * Exposes the server entry point as a Spring REST endpoint: POST bodies are bound to
 * RemoteCommunicateData and handed to the inherited FeignlessController logic.
 */
package site.sorghum.feignless.spring.controller;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

import site.sorghum.feignless.pojo.RemoteCommunicateData;
import site.sorghum.feignless.server.FeignlessController;
import site.sorghum.feignless.spring.utils.SpringContextUtil;

/**
 * 对外暴露的调用入口
 */
@RestController
public class SpringFeignlessController extends FeignlessController {

    public SpringFeignlessController() {
        // The parent gets a SpringContextUtil made with new, not injected by Spring.
        super(new SpringContextUtil());
    }

    /**
     * This override only adds the Spring mappings; the work stays in super.invoke.
     */
    @Override
    @PostMapping("/extend/feignless/invoke/")
    public RemoteCommunicateData invoke(@RequestBody RemoteCommunicateData remoteCommunicateData) {
        return super.invoke(remoteCommunicateData);
    }
}
