/*
 * Guava Function used as a failure callback: casts its input to Exception, passes it to
 * LightToolboxPresenter.logIntensityError and returns null.
 */
package unnamed;

import com.google.common.base.Function;

final class FailureLogCallback implements Function {

        private final LightDetailFragment fragment;

        @Override
        public final Object apply(Object o) {
            LightToolboxPresenter.logIntensityError((Exception) o);
            return null;
        }

        FailureLogCallback(LightDetailFragment fragment) {
            this.fragment = fragment;
        }

    }
