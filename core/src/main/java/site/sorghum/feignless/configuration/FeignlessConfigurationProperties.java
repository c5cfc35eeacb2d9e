package site.sorghum.feignless.configuration;

/**
 * feignless 的配置项，各框架的配置类继承它
 */
public class FeignlessConfigurationProperties {
}
