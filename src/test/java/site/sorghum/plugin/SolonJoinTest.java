/*
 * Checks that transition and join work when their beans come from a Solon application started
 * inside the test rather than from Spring.
 */
package site.sorghum.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.noear.solon.Solon;

import site.sorghum.plugin.example.SolonExample;
import site.sorghum.plugin.example.UserService;
import site.sorghum.plugin.example.UserVo;
import site.sorghum.plugin.join.operator.JoinService;
import site.sorghum.plugin.join.operator.TransitionService;

class SolonJoinTest {

    @Test
    void solonJoinsThroughItsOwnContext() {
        Solon.start(SolonExample.class, new String[0]);
        try {
            // Bob's name holds HTML so that the escaped copy in the result map can be checked.
            UserVo bob = Solon.context().getBean(TransitionService.class).transition(new UserVo(2, "<b>Bob</b>", 2));
            assertEquals("Web <UI>", ((Map<?, ?>) bob.getJoinResMap().get("dept")).get("dept_name"));
            assertEquals("&lt;b&gt;Bob&lt;/b&gt;", bob.getJoinResMap().get("name"));

            // No mode is given, so the mode-0 annotations apply and the dept row sits under dept
            // instead of being flattened.
            List<UserVo> users = Solon.context().getBean(JoinService.class).join(UserService.users());
            assertEquals(2, ((List<?>) users.get(0).getJoinResMap().get("roles")).size());
            assertEquals("R&D", ((Map<?, ?>) users.get(0).getJoinResMap().get("dept")).get("dept_name"));
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the Solon app running.
            Solon.stopBlock(false, 0);
        }
    }
}
