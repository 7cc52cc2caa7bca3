/*
 * Exercises the library inside a Spring Boot context over the example H2 data: the @AutoJoin
 * proxy, JoinService and TransitionService on lists, sets and nested objects, JoinOperator with
 * hand-built JoinParam objects, the EasyJoin options and the Transition strategies. The nested
 * types are fixtures whose annotations the tests read. The dept and roles helpers pull results out
 * of a UserVo's join map.
 */
package site.sorghum.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;

import site.sorghum.plugin.example.SpringExample;
import site.sorghum.plugin.example.UserService;
import site.sorghum.plugin.example.UserVo;
import site.sorghum.plugin.join.aop.EasyJoin;
import site.sorghum.plugin.join.aop.JoinResMap;
import site.sorghum.plugin.join.aop.Transition;
import site.sorghum.plugin.join.aop.TransitionMap;
import site.sorghum.plugin.join.common.BaseEasyEnum;
import site.sorghum.plugin.join.common.JoinParam;
import site.sorghum.plugin.join.exception.JoinAnnoException;
import site.sorghum.plugin.join.operator.JoinOperator;
import site.sorghum.plugin.join.operator.JoinService;
import site.sorghum.plugin.join.operator.TransitionService;
import site.sorghum.plugin.join.strategy.BaseStrategy;
import site.sorghum.plugin.join.strategy.impl.EnumTransStrategy;
import site.sorghum.plugin.join.strategy.impl.UrlEncodeStrategy;

/**
 * UpperStrategy is imported so that it exists as a bean; NoBeanStrategy is left out, and the
 * NoBean case relies on that.
 */
@SpringBootTest(classes = SpringExample.class)
@Import(SpringJoinTest.UpperStrategy.class)
class SpringJoinTest {

    @Autowired
    UserService userService;
    @Autowired
    JoinService joinService;
    @Autowired
    TransitionService transitionService;
    @Autowired
    JoinOperator joinOperator;

    /**
     * Typed target for dept rows. It has its own EasyJoin and join map, so a Dept reached through
     * continueJoin can be joined again.
     */
    @Data
    @NoArgsConstructor
    public static class Dept {
        Integer id;
        String deptName;
        String leader;
        /**
         * Joins the parent dept by id into the key parent; DeptHolder's continueJoin reaches this,
         * and dept 2's parent resolves to R&D.
         */
        @EasyJoin(targetClass = Dept.class, sourceName = "parent")
        Integer parentId;
        @JoinResMap
        Map<String, Object> joinResMap;
    }

    @Data
    public static class DeptHolder {
        /**
         * Mode 0 stores a typed Dept under dept, a key named after the class, and then joins that
         * Dept again. Mode 1 asks for a flat result from typed rows, which the test expects to
         * fail.
         */
        @EasyJoin(targetClass = Dept.class, continueJoin = true)
        @EasyJoin(mode = 1, targetClass = Dept.class, flat = true)
        Integer deptId = 2;
        @JoinResMap
        Map<String, Object> joinResMap;
    }

    @Data
    @AllArgsConstructor
    public static class Team {
        /**
         * On a field of object type the annotation holds no key; the tests show that the lead and
         * each member of the set get joined themselves.
         */
        @EasyJoin
        UserVo lead;
        @EasyJoin
        Set<UserVo> members;
        @JoinResMap
        Map<String, Object> joinResMap;
    }

    /**
     * Enum that EnumTransStrategy uses through extraClass on Styled.level.
     */
    public enum Level implements BaseEasyEnum {
        LOW, HIGH;

        @Override
        public String transByValue(Object value) {
            // The value is read as an index into values(), so 1 gives HIGH. Any number other than
            // 0 or 1 throws ArrayIndexOutOfBoundsException, and a value that is not a number
            // throws NumberFormatException.
            return values()[Integer.parseInt(value.toString())].name();
        }
    }

    // the app's own strategy bean
    public static class UpperStrategy implements BaseStrategy<String> {
        @Override
        public Object trans(String tObj, String[] param, Class<?>[] classes) {
            // Upper-cases the field value, so x1 becomes X1; it is imported as a bean at the class
            // head, so the library can obtain it.
            return tObj.toUpperCase();
        }
    }

    /**
     * Never registered as a bean, so using it through NoBean must fail with JoinAnnoException.
     */
    public static class NoBeanStrategy implements BaseStrategy<Object> {
        @Override
        public Object trans(Object tObj, String[] param, Class<?>[] classes) {
            return tObj;
        }
    }

    @Data
    public static class Styled {
        /**
         * originSetNull clears the field after the encoded value goes to the map. A space becomes
         * %20 while & is kept, giving a%20b&c.
         */
        @Transition(strategy = UrlEncodeStrategy.class, originSetNull = true)
        String query = "a b&c";
        /**
         * Level turns 1 into HIGH, which is stored under level.
         */
        @Transition(strategy = EnumTransStrategy.class, extraClass = Level.class)
        Integer level = 1;
        /**
         * The result goes back into the field and not into the map, which is why the map ends up
         * with two entries.
         */
        @Transition(strategy = UpperStrategy.class, originSetValue = true, mapSetValue = false)
        String code = "x1";
        @TransitionMap
        Map<String, Object> map;
    }

    @Data
    public static class NoBean {
        @Transition(strategy = NoBeanStrategy.class)
        String text = "t";
        @TransitionMap
        Map<String, Object> map;
    }

    @Data
    public static class NoMap {
        /**
         * A Transition with no TransitionMap field to hold its result; the test expects
         * JoinAnnoException.
         */
        @Transition
        String text = "t";
    }

    /**
     * Reads one column of the dept row that a mode-0 join stored as a Map under dept.
     */
    static Object dept(UserVo user, String key) {
        return ((Map<?, ?>) user.getJoinResMap().get("dept")).get(key);
    }

    static Object roles(UserVo user) {
        // Maps each role row to its role_name in the order the rows come back, so the results
        // compare against plain lists.
        return ((List<Map<?, ?>>) user.getJoinResMap().get("roles")).stream().map(r -> r.get("role_name")).toList();
    }

    @Test
    void autoJoinFillsReturnedUsers() {
        // The call passes through the @AutoJoin proxy, so the returned list is already joined and
        // transformed.
        List<UserVo> users = userService.listUsers();
        UserVo ann = users.get(0), bob = users.get(1);
        assertEquals(List.of("admin", "dev"), roles(ann));
        assertEquals("R&D", dept(ann, "dept_name"));
        // Bob gets only dev because UserVo's join filters on enabled = 1; compare the unfiltered
        // batchJoinList below.
        assertEquals(List.of("dev"), roles(bob));
        assertEquals("Web <UI>", dept(bob, "dept_name"));
        // The escaped name goes to the map while the field keeps the raw HTML.
        assertEquals("&lt;b&gt;Bob&lt;/b&gt;", bob.getJoinResMap().get("name"));
        assertEquals("<b>Bob</b>", bob.getName());
        // The mentor is reached through @DeepTransition and is joined as well.
        assertEquals("R&D", dept(bob.getMentor(), "dept_name"));
        // A null return passes through the proxy unchanged.
        assertNull(userService.findNobody());
    }

    @Test
    void joinServiceJoinsListAndPicksModeOnOne() {
        List<UserVo> users = joinService.join(UserService.users());
        assertEquals(List.of("admin", "dev"), roles(users.get(0)));
        assertEquals("Web <UI>", dept(users.get(1), "dept_name"));

        // Mode 1 picks the second dept annotation: the columns go flat into the map and leader is
        // copied by rpData.
        UserVo bob = joinService.join(new UserVo(2, "Bob", 2), 1);
        assertEquals("Web <UI>", bob.getJoinResMap().get("dept_name"));
        assertEquals("Bob", bob.getLeader());
    }

    @Test
    void joinServiceWalksSetsAndTheNestedObjectsOfEveryElement() {
        Team first = new Team(new UserVo(1, "Ann", 1), Set.of(new UserVo(2, "Bob", 2)), null);
        Team second = new Team(new UserVo(2, "Bob", 2), Set.of(new UserVo(1, "Ann", 1)), null);
        // Both teams go in one list, and each team's lead and each member of its set are joined.
        joinService.join(List.of(first, second));
        assertEquals("Web <UI>", dept(second.getLead(), "dept_name"));
        assertEquals(List.of("admin", "dev"), roles(second.getMembers().iterator().next()));

        UserVo ann = new UserVo(1, "Ann", 1);
        // Set.of is immutable, yet ann gets filled, so the elements are changed in place and not
        // replaced.
        joinService.join(Set.of(ann));
        assertEquals("R&D", dept(ann, "dept_name"));
        // a nested object left null is skipped
        Team team = joinService.join(new Team(null, Set.of(new UserVo(2, "Bob", 2)), null));
        assertEquals(List.of("dev"), roles(team.getMembers().iterator().next()));
        // TransitionService skips the null lead in the same way.
        team = transitionService.transition(new Team(null, Set.of(new UserVo(2, "Bob", 2)), null));
        assertEquals(List.of("dev"), roles(team.getMembers().iterator().next()));
    }

    @Test
    void transitionServiceTakesMode() {
        UserVo bob = transitionService.transition(new UserVo(2, "<b>Bob</b>", 2), 1);
        assertEquals("Bob", bob.getLeader());
        assertEquals("Web <UI>", bob.getJoinResMap().get("dept_name"));
        assertEquals("&lt;b&gt;Bob&lt;/b&gt;", bob.getJoinResMap().get("name"));
    }

    @Test
    void joinOperatorRunsParamsBuiltInCode() {
        // The same join written with method references, with rows mapped to Dept. sourceName is
        // unset, so the result lands under dept.
        JoinParam<UserVo, Dept> byGetter = new JoinParam<UserVo, Dept>().valueKey(UserVo::getDeptId).tableName("dept")
                .uniqueKey(Dept::getId).field(Dept::getDeptName).targetClass(Dept.class);
        UserVo ann = joinOperator.joinOne(byGetter, new UserVo(1, "Ann", 1));
        assertEquals("R&D", ((Dept) ann.getJoinResMap().get("dept")).getDeptName());
        // batchJoinOne fills each element of the list with its own row.
        List<UserVo> users = joinOperator.batchJoinOne(byGetter, UserService.users());
        assertEquals("Web <UI>", ((Dept) users.get(1).getJoinResMap().get("dept")).getDeptName());

        // The name-based form; unlike UserVo's annotation it has no extraWhere, so Bob's roles
        // below include guest.
        JoinParam<UserVo, Map> byName = new JoinParam<UserVo, Map>().valueKey("id").tableName("user_role")
                .uniqueKey("user_id").field("role_name").sourceName("roles").targetClass(Map.class);
        assertEquals(List.of("admin", "dev"), roles(joinOperator.joinList(byName, new UserVo(1, "Ann", 1))));
        users = joinOperator.batchJoinList(byName, UserService.users());
        assertEquals(List.of("admin", "dev"), roles(users.get(0)));
        assertEquals(List.of("dev", "guest"), roles(users.get(1)));
    }

    @Test
    void easyJoinOptions() {
        // custom sql with many keys, flat with rpData
        List<UserVo> users = joinService.join(UserService.users(), 1);
        // Flat mode puts the row's columns straight into the map.
        assertEquals("R&D", users.get(0).getJoinResMap().get("dept_name"));
        assertEquals("Bob", users.get(1).getLeader());

        // typed rows, joined again through continueJoin
        Dept dept = (Dept) transitionService.<DeptHolder>transition(new DeptHolder()).getJoinResMap().get("dept");
        assertEquals("Web <UI>", dept.getDeptName());
        assertEquals("R&D", ((Dept) dept.getJoinResMap().get("parent")).getDeptName());

        // flat needs Map rows
        assertThrows(JoinAnnoException.class, () -> transitionService.transition(new DeptHolder(), 1));

        // no row: nothing to flatten, copy or join again
        assertNull(joinService.<UserVo>join(new UserVo(9, "Nobody", 9), 1).getLeader());
        DeptHolder none = new DeptHolder();
        none.setDeptId(9);
        // A missing row leaves dept null in the map and raises no exception.
        assertNull(transitionService.<DeptHolder>transition(none).getJoinResMap().get("dept"));
    }

    @Test
    void transitionStrategies() {
        Styled styled = transitionService.transition(new Styled());
        assertEquals("a%20b&c", styled.getMap().get("query"));
        assertNull(styled.getQuery());
        assertEquals("HIGH", styled.getMap().get("level"));
        assertEquals("X1", styled.getCode());
        // Only query and level are in the map; code was written back to its field.
        assertEquals(2, styled.getMap().size());

        // null stays null
        Styled blank = new Styled();
        blank.setQuery(null);
        assertNull(transitionService.<Styled>transition(blank).getMap().get("query"));
        // A null name is not escaped, so the name entry is null.
        assertNull(transitionService.<UserVo>transition(new UserVo(9, null, 9)).getJoinResMap().get("name"));

        assertThrows(JoinAnnoException.class, () -> transitionService.transition(new NoBean()));
        assertThrows(JoinAnnoException.class, () -> transitionService.transition(new NoMap()));
    }
}
