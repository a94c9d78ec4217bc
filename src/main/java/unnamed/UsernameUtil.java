package unnamed;

import com.synefen.smartmeasure.domain.UserModel;

import java.util.Locale;

/**
 * The sign-in service's user name: the lower-case e-mail, a dash and the country code, e.g.
 * "ann@example.com-de". Sign-up, login and password change build it the same way.
 */
public final class UsernameUtil {

    public static String getUsername(UserModel user) {
        return user.userName.toLowerCase(Locale.ROOT) + "-" + user.country;
    }

    public static String getUsername(String userName, UserSession session) {
        return userName.toLowerCase(Locale.ROOT) + "-" + session.getCountry();
    }
}
