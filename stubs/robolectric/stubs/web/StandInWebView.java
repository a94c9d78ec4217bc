package stubs.web;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the WebView engine (Robolectric runs no JavaScript): a page "loads" at once, so the
 * app's page-load callbacks run, and the start or a test can call the bridge object the app last
 * handed to a page under a name, with the strings the page would send.
 */
@Implements(WebView.class)
public class StandInWebView extends ShadowWebView {
    private static final Map<String, Object> bridges = new HashMap<>();

    @Implementation
    @Override
    protected void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        bridges.put(name, object);
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        // A "javascript:" call runs in the page already loaded; only a page load reports progress
        if (url.startsWith("javascript:")) performNoPageLoadClientCallbacks();
        else performSuccessfulPageLoadClientCallbacks();
        super.loadUrl(url);
    }

    /**
     * Calls bridge.method as the page's script would, with the strings in args: one per parameter,
     * split at " | " where args holds one, else at white space, the last taking the rest (e.g.
     * "data: {json}" for save(dataUrl, json)).
     */
    public static void call(String bridge, String method, String args) throws Exception {
        // of the methods with that name, the one taking the most of the strings given
        String separator = args.contains(" | ") ? " \\| " : "\\s+";
        int given = args.trim().isEmpty() ? 0 : args.trim().split(separator).length;
        Method best = null;
        for (Method m : bridges.get(bridge).getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() <= given
                    && (best == null || m.getParameterCount() > best.getParameterCount())) {
                best = m;
            }
        }
        if (best == null) throw new NoSuchMethodException(bridge + "." + method);
        best.setAccessible(true);
        Object[] values = best.getParameterCount() == 0 ? new Object[0]
                : java.util.Arrays.copyOf(args.trim().split(separator, best.getParameterCount()), best.getParameterCount(), Object[].class);
        for (int i = 0; i < values.length; i++) {
            Class<?> type = best.getParameterTypes()[i];
            if (type == boolean.class) values[i] = Boolean.parseBoolean((String) values[i]);
            else if (type == int.class) values[i] = Integer.parseInt((String) values[i]);
            else if (type == double.class) values[i] = Double.parseDouble((String) values[i]);
        }
        best.invoke(bridges.get(bridge), values);
    }
}
