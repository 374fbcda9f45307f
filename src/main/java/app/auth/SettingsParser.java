/*
 * Turns a JSON settings response into a table with up to three entries: a required value read from
 * a block object as text, an optional value from the same block, and an optional raw value from a
 * signature object. Any parse failure or missing required part makes the method return null
 * instead of throwing.
 */
package app.auth;

import strings.StringTable;

import java.util.Hashtable;

import org.json.simple.JSONObject;

final class SettingsParser {

    static Hashtable<String, Object> parseSettings(String response) {
        final String endpointKey = StringTable.get(4769);
        final String endpointsKey = StringTable.get(4770);
        final String blockKey = StringTable.get(4771);

        try {
            final Hashtable<String, Object> params = new Hashtable<String, Object>();
            org.json.simple.parser.JSONParser parser = new org.json.simple.parser.JSONParser();
            final JSONObject object = (JSONObject) parser.parse(response);

            // The block object and this entry must both exist; if either is missing, the resulting
            // exception is caught and null is returned.
            params.put(StringTable.get(4772), ((JSONObject) object.get(blockKey)).get(StringTable.get(4773)).toString());

            if (((JSONObject) object.get(blockKey)).get(endpointsKey) != null) {
                params.put(StringTable.get(4774), ((JSONObject) object.get(blockKey)).get(endpointsKey).toString());
            }

            final JSONObject signatureObject = (JSONObject) object.get(StringTable.get(4775));
            if (signatureObject != null && signatureObject.get(endpointKey) != null) {
                // Unlike the two entries above, this one is stored as the parsed JSON value rather
                // than as text.
                params.put(StringTable.get(4776), signatureObject.get(endpointKey));
            }

            return params;
        } catch (Exception e) {
            return null;
        }
    }

}
