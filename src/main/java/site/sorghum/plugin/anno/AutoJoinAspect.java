/*
 * Spring AOP advice that runs after any method annotated with AutoJoin returns normally, passing
 * its non-null return value to the injected TransitionService; thrown exceptions skip it.
 */
package site.sorghum.plugin.anno;

import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

import site.sorghum.plugin.join.operator.TransitionService;

@Aspect
@Component
/*
通知order越小，那么这个通知说执行的时机就越靠前，若在进入方法时，"越早"执行的通知就要越晚结束；
或者，用程序的语言来类比的话，这个order越小，“函数调用栈”就越靠下面。*/
@Order(Ordered.HIGHEST_PRECEDENCE + 1000)
public class AutoJoinAspect {
    @Autowired
    TransitionService transitionService;

    @AfterReturning(
            value = "@annotation(site.sorghum.plugin.join.aop.AutoJoin)",
            returning = "result")
    public Object afterReturning(Object result) throws Throwable {

        // Null results skip the transition call, so a method returning null comes back unchanged.
        if (result != null) {
            transitionService.transition(result);
        }

        // After-returning advice cannot replace the caller's result, so any change transition
        // makes must happen on this same object.
        return result;
    }

}
