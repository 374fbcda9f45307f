package app.device;

import java.util.ArrayList;
import java.util.List;

public final class ArrayFlattener {
    private ArrayFlattener() {
    }

    /**
     * Joins the arrays end to end, in order.
     */
    public static String[] flatten(String[][] arrays) {
        List<String> all = new ArrayList<>();
        for (String[] array : arrays) {
            for (String item : array) {
                all.add(item);
            }
        }
        return all.toArray(new String[0]);
    }
}
