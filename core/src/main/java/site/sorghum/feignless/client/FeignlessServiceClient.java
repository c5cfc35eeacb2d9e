/*
 * Contract that takes one RemoteCommunicateData call and returns a RemoteCommunicateData reply.
 */
package site.sorghum.feignless.client;

import site.sorghum.feignless.pojo.RemoteCommunicateData;

public interface FeignlessServiceClient {

    RemoteCommunicateData invoke(RemoteCommunicateData remoteCommunicateData);

}
