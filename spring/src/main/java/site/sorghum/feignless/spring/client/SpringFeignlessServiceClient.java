/*
 * Client interface that posts a RemoteCommunicateData as the request body and reads the reply back
 * as the same type.
 */
package site.sorghum.feignless.spring.client;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

import site.sorghum.feignless.client.FeignlessServiceClient;
import site.sorghum.feignless.pojo.RemoteCommunicateData;

/**
 * 调用服务端调用接口的客户端
 */
public interface SpringFeignlessServiceClient extends FeignlessServiceClient {
    /**
     * This path matches the controller's mapping, so calls reach its invoke.
     */
    @PostMapping("/extend/feignless/invoke/")
    RemoteCommunicateData invoke(@RequestBody RemoteCommunicateData remoteCommunicateData);
}
