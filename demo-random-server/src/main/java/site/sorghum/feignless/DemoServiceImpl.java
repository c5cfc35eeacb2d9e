/*
 * Registers a Spring bean named demoService whose hello either throws or returns a greeting, while
 * sayHello prints one to standard output.
 */
package site.sorghum.feignless;

import cn.hutool.core.util.RandomUtil;

import org.springframework.stereotype.Service;

import site.sorghum.feignless.service.DemoService;

@Service("demoService")
public class DemoServiceImpl implements DemoService {

    @Override
    public String hello(String name) {
        // Fails at random
        if (RandomUtil.randomBoolean()) {
            // About half of all calls end here, as an unchecked exception reaching the caller.
            throw new RuntimeException("随机异常");
        }
        return "Hello " + name;
    }

    @Override
    public void sayHello(String name) {
        System.out.println("Hello " + name);
    }

}
