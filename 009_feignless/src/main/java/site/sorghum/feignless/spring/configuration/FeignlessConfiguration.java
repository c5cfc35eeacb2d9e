package site.sorghum.feignless.spring.configuration;

import cn.hutool.core.util.ClassUtil;
import cn.hutool.extra.spring.SpringUtil;

import feign.Request;

import java.util.Arrays;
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
        Arrays.stream(basePackages)
                .flatMap(basePackage -> ClassUtil.scanPackageByAnnotation(basePackage, FeignlessClient.class).stream())
                .distinct()
                .forEach(type -> {
                    FeignlessClientProxy proxy = new FeignlessClientProxy(type);
                    // Feign 客户端要等上下文完成后才能创建
                    FeignlessRunnableQueue.addRunnable(() -> proxy.setClient(buildClient(type)));
                    registry.registerBeanDefinition(type.getName(),
                            BeanDefinitionBuilder.genericBeanDefinition((Class<Object>) type, proxy::newProxy).getBeanDefinition());
                });
    }

    static SpringFeignlessServiceClient buildClient(Class<?> type) {
        FeignlessClient feignlessClient = type.getAnnotation(FeignlessClient.class);
        Request.Options options = new Request.Options(feignlessClient.connectTimeout(), TimeUnit.MILLISECONDS,
                feignlessClient.readTimeout(), TimeUnit.MILLISECONDS, true);
        return new FeignClientBuilder(SpringUtil.getApplicationContext())
                .forType(SpringFeignlessServiceClient.class, feignlessClient.serviceName())
                .contextId(type.getName())
                .url(feignlessClient.serviceUrl())
                .customize(builder -> builder.options(options))
                .build();
    }
}
