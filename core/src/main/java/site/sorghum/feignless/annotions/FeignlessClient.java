package site.sorghum.feignless.annotions;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * 声明对远程服务的调用
 * </p>
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface FeignlessClient {

    /**
     * 远程服务名称
     */
    String serviceName();

    /**
     * 远程服务的地址
     */
    String serviceUrl() default "";

    /**
     * 从当前服务器获取实例时的，实例名
     */
    String targetBeanName() default "";

    /**
     * 从当前服务器获取实例时的，实例类描述
     */
    String targetClassName() default "";

    /**
     * Solon提供的远程调用配置分组
     */
    String solonGroup() default "";

    /**
     * Solon提供的远程调用配置项
     */
    Class<?> solonConfiguration() default void.class;

    /**
     * 连接超时（毫秒）
     */
    int connectTimeout() default 10000;

    /**
     * 读取超时（毫秒）
     */
    int readTimeout() default 60000;

    /**
     * 调用失败时的降级实现，默认无
     */
    Class<?> fallback() default void.class;
}
