package site.sorghum.feignless.annotions;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * 注入一个调用远程服务的客户端代理
 * </p>
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface InjectFeignBean {

    /**
     * 代理服务 Bean 名字
     */
    String targetBeanName() default "";

    /**
     * 代理服务接口
     */
    Class<?> targetBeanType() default Object.class;
}
