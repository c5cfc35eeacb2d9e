package site.sorghum.feignless.spring;

import org.springframework.context.annotation.ComponentScan;

/**
 * spring的自动配置类，主要用于扫描包
 */
@ComponentScan("site.sorghum.feignless")
public class AutoConfiguration {
}
