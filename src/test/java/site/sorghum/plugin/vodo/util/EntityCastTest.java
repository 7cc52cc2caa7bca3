/*
 * Tests EntityCast and TransferRule on two serializable beans that share name and password and
 * differ in the rest. The cases are a plain cast into a new UserDto, a rule-driven cast into an
 * existing one, and the calls that must throw CommonPluginException.
 */
package site.sorghum.plugin.vodo.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.junit.jupiter.api.Test;

import site.sorghum.plugin.exception.CommonPluginException;

class EntityCastTest {

    @Data
    @AllArgsConstructor
    public static class User implements Serializable {
        private static final long serialVersionUID = 1L;
        String name;
        Integer age;
        String password;
        String city;
    }

    @Data
    @NoArgsConstructor
    public static class UserDto implements Serializable {
        private static final long serialVersionUID = 2L;
        String name;
        Integer years;
        String password;
        String town;
        String label;
    }

    @Test
    void castCopiesSameNamedFieldsIntoNewInstance() {
        // Only same-named fields are copied; age has no field called years, so years stays null.
        UserDto dto = EntityCast.cast(new User("tom", 30, "secret", null), UserDto.class);
        assertEquals("tom", dto.getName());
        assertEquals("secret", dto.getPassword());
        assertNull(dto.getYears());
    }

    @Test
    void castWithRuleRenamesForcesTransfersAndDrops() {
        // Each step covers one target field: age goes to years by getters, city to town by names,
        // label is computed from the whole source, name passes through toUpperCase, and password
        // is left out.
        TransferRule<User, UserDto> rule = TransferRule.of(User.class, UserDto.class)
                .from(User::getAge).to(UserDto::getYears)
                .fromTo("city", "town")
                .forceSet(UserDto::getLabel, u -> u.getName() + "@" + u.getCity())
                .transfer(UserDto::getName, String::toUpperCase)
                .drop(UserDto::getPassword);
        UserDto target = new UserDto();
        target.setTown("kept");
        // A null source value leaves the target's value; the rule's copy behaves the same.
        UserDto dto = EntityCast.cast(new User("tom", 30, "secret", null), target, rule.copy());
        assertSame(target, dto);
        assertEquals("TOM", dto.getName());
        assertEquals(30, dto.getYears());
        assertEquals("kept", dto.getTown());
        // forceSet runs even though city is null, and string concatenation turns it into tom@null.
        assertEquals("tom@null", dto.getLabel());
        assertNull(dto.getPassword());
    }

    @Test
    void ruleAndCastRefuseBadInput() {
        // A from must be followed by its to, so two from calls in a row are rejected, as is a to
        // with no from before it.
        assertThrows(CommonPluginException.class, () -> TransferRule.of(User.class, UserDto.class).from("age").from("city"));
        assertThrows(CommonPluginException.class, () -> TransferRule.of(User.class, UserDto.class).to("years"));
        // An empty field name in drops is refused.
        assertThrows(CommonPluginException.class, () -> TransferRule.of(User.class, UserDto.class).drops("password", ""));
        assertThrows(CommonPluginException.class, () -> EntityCast.cast(null, UserDto.class));
    }
}
