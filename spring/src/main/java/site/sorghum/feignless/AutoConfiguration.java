package site.sorghum.feignless;

import org.springframework.context.annotation.ComponentScan;

/* 
 * 本类使用 @ComponentScan 扫描 site.sorghum.feignless 包下的组件
 */
@ComponentScan(basePackages = { "site.sorghum.feignless" })
public class AutoConfiguration {

}
