/*
 * Declares a single method that converts any given value into its String text.
 */
package site.sorghum.plugin.join.common;

public interface BaseEasyEnum {

    String transByValue(Object value);

}
