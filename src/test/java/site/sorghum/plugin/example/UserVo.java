/*
 * Example value object that uses each kind of annotation: key fields with EasyJoin, a transformed
 * name, a nested user that is walked again, and the map that gathers the results.
 */
package site.sorghum.plugin.example;

import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;
import site.sorghum.plugin.join.aop.DeepTransition;
import site.sorghum.plugin.join.aop.EasyJoin;
import site.sorghum.plugin.join.aop.JoinResMap;
import site.sorghum.plugin.join.aop.Transition;
import site.sorghum.plugin.join.strategy.impl.HtmlEscapeStrategy;

@Data
@NoArgsConstructor
public class UserVo {

    // the user's enabled roles
    @EasyJoin(tableName = "user_role", sourceName = "roles", uniqueKey = "user_id", isList = true,
            field = "role_name", extraWhere = "enabled = 1")
    Integer id;

    /**
     * The escaped name goes into joinResMap under name, while the field keeps its raw text.
     */
    @Transition(strategy = HtmlEscapeStrategy.class)
    String name;

    // mode 0: the dept row under "dept"; mode 1: its columns flat in the map, its leader into leader
    @EasyJoin(tableName = "dept", sourceName = "dept", field = {"id", "dept_name"})
    @EasyJoin(mode = 1, sql = "select id, dept_name, leader from dept where id = #{uniqueKey}", flat = true,
            rpData = @EasyJoin.RpData(dataKey = "leader", fieldName = "leader"))
    Integer deptId;

    /**
     * Carries no annotation of its own; the mode-1 rpData on deptId writes the joined leader here.
     */
    String leader;

    @DeepTransition
    UserVo mentor;

    @JoinResMap
    Map<String, Object> joinResMap;

    /**
     * joinResMap starts null; the tests read it after a join, which supplies the map.
     */
    public UserVo(Integer id, String name, Integer deptId) {
        this.id = id;
        this.name = name;
        this.deptId = deptId;
    }
}
