/*
 * Sets up feignless inside Solon. start always exposes the server's invoke endpoint, which decodes
 * the JSON body, passes it to a FeignlessController and writes the reply back as JSON. Only when
 * the start class carries EnableFeignless does it also scan for client interfaces. In that case it
 * gives each handler a Feign client and puts its proxy in the context under the interface type.
 */
package site.sorghum.feignless.solon;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.ReflectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import feign.Feign;
import feign.Request;
import feign.Retryer;
import feign.jackson.JacksonDecoder;
import feign.jackson.JacksonEncoder;
import feign.solon.FeignConfiguration;
import feign.solon.integration.FeignTarget;

import org.noear.solon.Solon;
import org.noear.solon.core.AopContext;
import org.noear.solon.core.LoadBalance;
import org.noear.solon.core.Plugin;

import site.sorghum.feignless.annotions.FeignlessClient;
import site.sorghum.feignless.client.FeignlessClientProxy;
import site.sorghum.feignless.pojo.RemoteCommunicateData;
import site.sorghum.feignless.server.FeignlessController;
import site.sorghum.feignless.solon.annotions.EnableFeignless;
import site.sorghum.feignless.solon.client.SolonFeignlessServiceClient;
import site.sorghum.feignless.solon.utils.SolonContextUtil;

/**
 * Solon 插件：对外暴露调用入口；启动类带 {@link EnableFeignless} 时，为 {@link FeignlessClient} 接口注册代理
 */
public class XPluginImp implements Plugin {

    @Override
    public void start(AopContext context) {
        FeignlessController controller = new FeignlessController(new SolonContextUtil());
        Solon.app().post("/extend/feignless/invoke/", ctx -> ctx.outputAsJson(JSONUtil.toJsonStr(
                controller.invoke(JSONUtil.toBean(ctx.body(), RemoteCommunicateData.class)))));

        EnableFeignless enableFeignless = Solon.app().source().getAnnotation(EnableFeignless.class);
        if (enableFeignless == null) {
            return;
        }
        FeignlessClientProxy.scan(enableFeignless.basePackages()).forEach(proxy -> {
            // The client is set before the proxy enters the context, so no call can find it unset.
            proxy.setClient(buildClient(proxy.getFeignlessClient()));
            context.wrapAndPut(proxy.getType(), proxy.newProxy());
        });
    }

    static SolonFeignlessServiceClient buildClient(FeignlessClient feignlessClient) {
        // Uses Jackson on both ends, and NEVER_RETRY sends a failed call straight to the proxy's
        // fallback path; the timeouts are in milliseconds.
        Feign.Builder builder = Feign.builder()
                .encoder(new JacksonEncoder())
                .decoder(new JacksonDecoder())
                .retryer(Retryer.NEVER_RETRY)
                .options(new Request.Options(feignlessClient.connectTimeout(), feignlessClient.readTimeout()));
        // A custom configuration is created through its no-arg constructor and may change the
        // builder before the target is fixed.
        if (feignlessClient.solonConfiguration() != void.class) {
            ((FeignConfiguration) ReflectUtil.newInstance(feignlessClient.solonConfiguration())).config(null, builder);
        }
        // A fixed serviceUrl wins over discovery.
        if (StrUtil.isNotBlank(feignlessClient.serviceUrl())) {
            return builder.target(SolonFeignlessServiceClient.class, feignlessClient.serviceUrl());
        }
        String name = feignlessClient.serviceName();
        // 静态服务列表不分组：分组内没有该服务时，再不分组找
        LoadBalance loadBalance = () -> ObjectUtil.defaultIfNull(LoadBalance.get(feignlessClient.solonGroup(), name).getServer(),
                () -> LoadBalance.get(name).getServer());
        // The load balancer lambda runs on each request, so the server is chosen per call.
        return builder.target(new FeignTarget<>(SolonFeignlessServiceClient.class, name, "", loadBalance));
    }
}
