// Stands for the device SDK (me.welvelor.sdk): a small working replacement with only the members the app and the plug-in call.
package me.welvelor.sdk.dispatcher;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/** Passes a message that holds every key of the template with the same value, nested objects key by key too. */
public class MessageFilter implements IMessageFilter {
    private final JSONObject template;

    public MessageFilter(JSONObject template) {
        this.template = template;
    }

    @Override
    public boolean doFilter(String message) {
        try {
            return holds(new JSONObject(message), template);
        } catch (JSONException e) {
            return false;
        }
    }

    private static boolean holds(JSONObject message, JSONObject template) {
        Iterator<String> keys = template.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object want = template.opt(key), got = message.opt(key);
            boolean same = want instanceof JSONObject
                    ? got instanceof JSONObject && holds((JSONObject) got, (JSONObject) want)
                    : want.equals(got) || want instanceof Number && got instanceof Number
                    && ((Number) want).doubleValue() == ((Number) got).doubleValue();
            if (!same) return false;
        }
        return true;
    }
}
