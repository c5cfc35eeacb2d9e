package site.sorghum.feignless.spring.configuration;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

import site.sorghum.feignless.configuration.FeignlessConfigurationProperties;

/**
 * 绑定feignless前缀的配置
 */
@ConfigurationProperties(prefix = "feignless")
@Configuration
public class SpringFeignlessConfigurationProperties extends FeignlessConfigurationProperties {
}
