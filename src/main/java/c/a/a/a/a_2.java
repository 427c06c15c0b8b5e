package c.a.a.a;

import java.util.HashMap;
import java.util.Map;

public class a_2 {

    /** A map of two header pairs. */
    public static Map<String, String> a(String key1, String value1, String key2, String value2) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(key1, value1);
        map.put(key2, value2);
        return map;
    }
}
