/*
 * Registers feignless client proxies in Spring. It reads basePackages from the EnableFeignless
 * annotation on the importing class and defines one bean per client interface, created by the
 * handler's newProxy. It also queues the building of each handler's Feign client for later.
 */
package site.sorghum.feignless.spring.configuration;

import cn.hutool.extra.spring.SpringUtil;

import feign.Request;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.cloud.openfeign.FeignClientBuilder;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.type.AnnotationMetadata;

import site.sorghum.feignless.annotions.FeignlessClient;
import site.sorghum.feignless.client.FeignlessClientProxy;
import site.sorghum.feignless.spring.annotions.EnableFeignless;
import site.sorghum.feignless.spring.client.SpringFeignlessServiceClient;

/**
 * 扫描 basePackages 下的 {@link FeignlessClient} 接口，为每个接口注册一个以接口全名命名的代理
 */
public class FeignlessConfiguration implements ImportBeanDefinitionRegistrar {

    @Override
    @SuppressWarnings("unchecked")
    public void registerBeanDefinitions(AnnotationMetadata metadata, BeanDefinitionRegistry registry) {
        String[] basePackages = (String[]) metadata.getAnnotationAttributes(EnableFeignless.class.getName()).get("basePackages");
        // Each handler has no client until its queued runnable runs, so calls made before then
        // fail into fallback or throw.
        FeignlessClientProxy.scan(basePackages).forEach(proxy -> {
            // Feign 客户端要等上下文完成后才能创建
            FeignlessRunnableQueue.addRunnable(() -> proxy.setClient(buildClient(proxy)));
            // Named after the interface, e.g. site.sorghum.feignless.service.DemoService, which
            // callers can use as the qualifier; the supplier makes the proxy when Spring
            // instantiates the bean.
            registry.registerBeanDefinition(proxy.getType().getName(),
                    BeanDefinitionBuilder.genericBeanDefinition((Class<Object>) proxy.getType(), proxy::newProxy).getBeanDefinition());
        });
    }

    static SpringFeignlessServiceClient buildClient(FeignlessClientProxy proxy) {
        FeignlessClient feignlessClient = proxy.getFeignlessClient();
        Request.Options options = new Request.Options(feignlessClient.connectTimeout(), TimeUnit.MILLISECONDS,
                feignlessClient.readTimeout(), TimeUnit.MILLISECONDS, true);
        // contextId keeps a separate Feign context per interface even when two share a
        // serviceName, and a blank serviceUrl leaves the call to load balancing on serviceName.
        return new FeignClientBuilder(SpringUtil.getApplicationContext())
                .forType(SpringFeignlessServiceClient.class, feignlessClient.serviceName())
                .contextId(proxy.getType().getName())
                .url(feignlessClient.serviceUrl())
                .customize(builder -> builder.options(options))
                .build();
    }
}
