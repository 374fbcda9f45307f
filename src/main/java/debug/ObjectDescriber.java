package debug;

import strings.StringTable;

/**
 * Helper class to generate a human-readable description of an object.
 */
public class ObjectDescriber {

    public static void appendDescription(Object obj, StringBuilder builder) {
        if (obj == null) {
            builder.append(StringTable.get(3529));
        } else {
            String className = obj.getClass().getSimpleName();

            if (className.length() <= 0) {
                className = obj.getClass().getName();
                int index = className.lastIndexOf('.');
                if (index > 0) {
                    className = className.substring(index + 1);
                }
            }

            // append the class name and the id
            builder.append(className);
            builder.append('{');
            builder.append(Integer.toHexString(System.identityHashCode(obj)));
        }
    }
}
