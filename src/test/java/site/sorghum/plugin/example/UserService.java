package site.sorghum.plugin.example;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

import site.sorghum.plugin.join.aop.AutoJoin;

@Service
public class UserService {

    /**
     * What this returns is joined and transformed by the library before the caller gets it.
     */
    @AutoJoin
    public List<UserVo> listUsers() {
        return users();
    }

    @AutoJoin
    public UserVo findNobody() {
        // A null result exercises how @AutoJoin handles nothing to join.
        return null;
    }

    /**
     * Static, so the same data can be built without the Spring context.
     */
    public static List<UserVo> users() {
        UserVo ann = new UserVo(1, "Ann", 1);
        // The markup gives the escape strategy on name something to change.
        UserVo bob = new UserVo(2, "<b>Bob</b>", 2);
        bob.setMentor(new UserVo(1, "Ann", 1));
        List<UserVo> users = new ArrayList<>();
        users.add(ann);
        users.add(bob);
        return users;
    }
}
