/*
 * Gives one null-or-empty test for values of mixed type, such as a seat id string. The checks run
 * from most specific to least, and an object that matches none of them counts as not empty.
 */
package kr.co.evvavel.jo1.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class ObjectUtils {

    /**
     * True for null and for an empty string, collection, map or array.
     */
    public static boolean isEmpty(Object object) {
        if (object == null) {
            return true;
        }
        if (object instanceof CharSequence) {
            // Only length 0 counts as empty, so a string of spaces is not empty.
            return ((CharSequence) object).length() == 0;
        }
        if (object instanceof Collection) {
            return ((Collection<?>) object).isEmpty();
        }
        if (object instanceof Map) {
            return ((Map<?, ?>) object).isEmpty();
        }
        // Also covers primitive arrays, which are not Object[], by reading their length through
        // reflection.
        if (object.getClass().isArray()) {
            return Array.getLength(object) == 0;
        }
        // Every other type counts as present, even an Integer of 0.
        return false;
    }
}
