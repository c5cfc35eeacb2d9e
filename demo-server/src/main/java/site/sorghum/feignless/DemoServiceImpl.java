/*
 * Spring bean named demoService implementing DemoService; hello returns the greeting "Hello " plus
 * the name, and sayHello prints that same text instead.
 */
package site.sorghum.feignless;

import org.springframework.stereotype.Service;

import site.sorghum.feignless.service.DemoService;

@Service("demoService")
public class DemoServiceImpl implements DemoService {

    @Override
    public String hello(String name){
        return "Hello " + name;
    }

    @Override
    public void sayHello(String name) {
        System.out.println("Hello " + name);
    }
}
