package site.sorghum.feignless.solon.annotions;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 启用feignless：启动类带上它时，为 basePackages 下的接口注册代理
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface EnableFeignless {
    /**
     * Packages to scan.
     */
    String[] basePackages() default {};
}
