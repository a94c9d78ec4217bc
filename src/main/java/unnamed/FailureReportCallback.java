/*
 * Guava Function used as a failure callback: casts its input to Exception, passes it to
 * LightToolboxPresenter.logPowerError and returns null.
 */
package unnamed;

import com.google.common.base.Function;

final class FailureReportCallback implements Function {

        private final LightDetailFragment fragment;

        @Override
        public final Object apply(Object o) {
            LightToolboxPresenter.logPowerError((Exception) o);
            return null;
        }

        FailureReportCallback(LightDetailFragment fragment) {
            this.fragment = fragment;
        }

    }
