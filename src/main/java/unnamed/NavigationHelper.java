package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.activities.LandingActivity;
import com.synefen.smartmeasure.utils.ScreensMeta;

import java.util.Map;

/**
 * Screen changes shared by several screens.
 */
public final class NavigationHelper {

    /**
     * Clears the session and opens landing with the sign-in overlay as the only screen.
     */
    public static void logout(Activity activity) {
        new UserSession(activity.getApplicationContext()).clearSession();
        SMApp.refreshLoginState();
        Intent intent = new Intent(activity, LandingActivity.class);
        intent.putExtra("LOGOUT", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * Shows the screen's fragment in the container, its parameters (strings) as arguments, and
     * puts the change on the back stack.
     */
    public static void pushScreen(ScreensMeta.Screens screen, int container, FragmentManager fragmentManager, Map<String, Object> params) {
        try {
            Fragment fragment = (Fragment) Class.forName(screen.className).newInstance();
            Bundle args = new Bundle();
            for (Map.Entry<String, Object> param : params.entrySet()) {
                args.putString(param.getKey(), String.valueOf(param.getValue()));
            }
            fragment.setArguments(args);
            fragmentManager.beginTransaction().replace(container, fragment).addToBackStack(screen.title).commit();
        } catch (ReflectiveOperationException e) {
            AppLogger.logError("NavigationHelper", "cannot open " + screen.className, e);
        }
    }
}
