/*
 * Registers the DemoService implementation under the Solon service name demoService, either
 * returning or printing a greeting.
 */
package site.sorghum.feignless;

import org.noear.solon.aspect.annotation.Service;

import site.sorghum.feignless.service.DemoService;

@Service(name = "demoService")
public class DemoServiceImpl implements DemoService {
    @Override
    public String hello(String name) {
        // A null name still concatenates, giving "Hello null".
        return "Hello " + name;
    }

    @Override
    public void sayHello(String name) {
        System.out.println("Hello " + name);
    }
}
