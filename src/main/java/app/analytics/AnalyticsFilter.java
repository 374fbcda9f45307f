package app.analytics;

import com.google.android.gms.common.util.ArrayUtils;

import strings.StringTable;

import android.os.Bundle;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import filters.PatternSets;

/**
 * Decides which analytics events and parameters may be sent.
 */
public final class AnalyticsFilter {

    private final static Set<String> blockedEvents = new HashSet<>(Arrays.asList(
        StringTable.get(377),
        StringTable.get(378),
        StringTable.get(379),
        StringTable.get(380),
        StringTable.get(381),
        StringTable.get(382),
        StringTable.get(383),
        StringTable.get(384),
        StringTable.get(385),
        StringTable.get(386),
        StringTable.get(387),
        StringTable.get(388),
        StringTable.get(389),
        StringTable.get(390),
        StringTable.get(391)
    ));

    /**
     * Event names that isAllowedEvent always refuses. The match is exact and case-sensitive.
     */
    private final static List<String> blockedNames = Arrays.asList(
        StringTable.get(392),
        StringTable.get(393),
        StringTable.get(394),
        StringTable.get(395),
        StringTable.get(396),
        StringTable.get(397),
        StringTable.get(398)
    );

    private final static List<String> excludedNames = Arrays.asList(
         StringTable.get(399),
         StringTable.get(400),
         StringTable.get(401)
    );

    /**
     * If a parameter bundle holds any of these keys, the event is refused, whatever the value is.
     */
    private final static List<String> bundleKeys = Arrays.asList(
            StringTable.get(402),
            StringTable.get(403)
    );

    /**
     * The two pattern sets are merged into one list. Values are checked against it by exact
     * equality, not as regular expressions.
     */
    private final static List<String> excludedParams = Arrays.asList(
            ArrayUtils.concat(new String[][]{PatternSets.primary, PatternSets.secondary})
    );

    /**
     * These are regular expressions. String.matches needs the whole value to match, not just part
     * of it.
     */
    private final static List<String> excludedPatterns = Arrays.asList(
            StringTable.get(404),
            StringTable.get(405)
    );

    /**
     * Checks if the event name is allowed to be sent.
     * @param name Event name
     * @return true if it is allowed
     */
    public static boolean isAllowedName(String name) {

        if(excludedNames.contains(name)) {
            return false;
        }

        return true;
    }

    /**
     * Checks if the event is allowed to be sent.
     *
     * @param eventName The name of the event to be logged.
     * @param params    The parameters of the event.
     * @return true if the event is allowed
     */
    public static boolean isAllowedEvent(String eventName, Bundle params) {
        if (blockedNames.contains(eventName)) {
            return false;
        }

        // A null bundle skips the key check, so only the name decides.
        if (params != null) {
            for (String key : bundleKeys) {
                if (params.containsKey(key)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Checks if the param is allowed to be sent.
     *
     * @param name  The name of the parameter
     * @param value The value of the parameter
     * @return true if the parameter is allowed to be sent.
     */
    public static boolean isAllowedParam(String name, String value) {

        // For these values only the parameter name decides. The exclusion list and the patterns
        // are not consulted. Any other value must be non-null, because it reaches value.matches.
        if(StringTable.get(406).equals(value) || StringTable.get(408).equals(value)) {
            return name.equals(StringTable.get(407)) || name.equals(StringTable.get(411));
        } else if(StringTable.get(409).equals(value)) {
            return name.equals(StringTable.get(407)) || name.equals(StringTable.get(410));
        } else if (excludedParams.contains(value)) {
            return false;
        }

        for (String excludedPattern : excludedPatterns) {
            if (value.matches(excludedPattern)) {
                return false;
            }
        }

        return true;
    }

    /**
     * For one particular name, checks whether the event may be sent and puts a value
     * chosen by the event into its parameters.
     *
     * @param event  The name of the event
     * @param params The parameters of the event
     * @return true if sending event is allowed.
     */
    public static boolean tagParams(String event, String name, Bundle params) {

        // Names other than this one are not handled here, and the event passes unchanged.
        if(!StringTable.get(412).equals(name)) {
            return true;
        }

        if(!isAllowedName(event)) {
            return false;
        }

        // Unlike isAllowedEvent, a null bundle refuses the event here, because the tag is written
        // into the bundle.
        if(params == null) {
            return false;
        }

        for (String key : bundleKeys) {
            if (params.containsKey(key)) {
                return false;
            }
        }

        // Only three events get a tag, written into the caller's bundle. Any other event that gets
        // this far is refused.
        if (event.equals(StringTable.get(413))) {
            params.putString(StringTable.get(416), StringTable.get(417));
            return true;
        } else if (event.equals(StringTable.get(415))) {
            params.putString(StringTable.get(416), StringTable.get(419));
            return true;
        } else if (event.equals(StringTable.get(414))) {
            params.putString(StringTable.get(416), StringTable.get(418));
            return true;
        }

        return false;
    }

    /**
     * Puts a flag into the parameters when both the event and the name match.
     *
     * @param event  The name of the event
     * @param params The parameters of the event
     */
    public static void addFlag(String event, String name, Bundle params) {

        if(!StringTable.get(420).equals(event)) {
            return;
        }

        if(!StringTable.get(421).equals(name)) {
            return;
        }

        // params is not null-checked. It must be non-null when both the event and the name match.
        params.putLong(StringTable.get(422), 1);
    }
}
