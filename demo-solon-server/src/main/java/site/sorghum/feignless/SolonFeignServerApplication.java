/*
 * Starts the Solon demo server; its annotation makes the plugin register proxies for interfaces
 * under site.sorghum.
 */
package site.sorghum.feignless;

import org.noear.solon.Solon;

import site.sorghum.feignless.solon.annotions.EnableFeignless;

@EnableFeignless(basePackages = "site.sorghum")
public class SolonFeignServerApplication {

  public static void main(String[] args) {
    Solon.start(SolonFeignServerApplication.class, args);
  }
}
