package host;

import android.app.Application;

import java.lang.reflect.Method;

/** Starts the stand-ins of stubs/ for the start and the tests: the backend replacement and the stand-in Bluetooth tool. */
public final class StandIns {
    /** Each stand-in class with its static set-up method; it is skipped while its class is not in the build. */
    private static final String[][] INSTALLERS = {
            {"stubs.backend.BackendServer", "install"},
            {"stubs.ble.StandInTool", "install"},
            {"stubs.dialogflow.DialogflowServer", "install"},
    };

    private StandIns() {
    }

    public static void install(Application app) throws Exception {
        for (String[] installer : INSTALLERS) {
            try {
                Class<?> cls = Class.forName(installer[0]);
                for (Method m : cls.getMethods()) {
                    if (m.getName().equals(installer[1])) m.invoke(null, m.getParameterCount() == 1 ? new Object[]{app} : new Object[0]);
                }
            } catch (ClassNotFoundException notYetInTheBuild) {
                // this stand-in is not in the build yet
            }
        }
    }

    /** Calls a static method of the stand-in tool, e.g. sendDistance(2.5). */
    public static void call(String method, Object arg) throws Exception {
        for (Method m : Class.forName("stubs.ble.StandInTool").getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == 1) m.invoke(null, arg);
        }
    }
}
