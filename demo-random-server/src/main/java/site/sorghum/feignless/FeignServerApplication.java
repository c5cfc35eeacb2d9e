/*
 * Starts the Spring Boot demo server with feignless enabled, scanning site.sorghum for client
 * interfaces to proxy.
 */
package site.sorghum.feignless;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

import site.sorghum.feignless.spring.annotions.EnableFeignless;

@SpringBootApplication
@EnableFeignless(basePackages = "site.sorghum")
public class FeignServerApplication {

    public static void main(String[] args){
        SpringApplication.run(FeignServerApplication.class, args);
    }
}
