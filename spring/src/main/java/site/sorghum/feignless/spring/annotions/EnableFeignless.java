package site.sorghum.feignless.spring.annotions;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

import site.sorghum.feignless.spring.configuration.FeignlessConfiguration;

/**
 * 启用feignless，导入其配置
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(FeignlessConfiguration.class)
public @interface EnableFeignless {
    /**
     * Packages to scan.
     *
     * @return the array of package names to scan
     */
    String[] basePackages() default {};
}
