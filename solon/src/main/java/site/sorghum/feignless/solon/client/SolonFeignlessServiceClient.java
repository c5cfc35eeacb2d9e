/*
 * Declares the one Feign call that Solon clients make: the request is posted as JSON to the
 * server's invoke path and the reply is decoded back.
 */
package site.sorghum.feignless.solon.client;

import feign.Headers;
import feign.RequestLine;

import site.sorghum.feignless.client.FeignlessServiceClient;
import site.sorghum.feignless.pojo.RemoteCommunicateData;

/**
 * 调用服务端调用接口的客户端
 */
public interface SolonFeignlessServiceClient extends FeignlessServiceClient {
    @RequestLine("POST /extend/feignless/invoke/")
    @Headers("Content-Type: application/json")
    RemoteCommunicateData invoke(RemoteCommunicateData remoteCommunicateData);
}
