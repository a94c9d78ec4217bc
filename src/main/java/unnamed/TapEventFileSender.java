/*
 * Names and limits session event files. Each name is sa_, a random UUID, an underscore, the
 * current millis and .tap. The file-count and batch-size limits come from sessionInfo, or from the
 * base class while it is null.
 */
package unnamed;

import android.content.Context;

import com.crashlytics.android.answers.SessionEvent;

import java.util.UUID;

final class TapEventFileSender extends FileSenderBase<SessionEvent> {
    SessionInfo sessionInfo;

    TapEventFileSender(Context context, Executor executor, FileStore fileStore, FileSenderCallback callback) {
        super(context, executor, fileStore, callback);
    }

    @Override
    protected final String generateFileName() {
        return "sa_" + UUID.randomUUID().toString() + "_" + timeProvider.getCurrentTimeMillis() + ".tap";
    }

    @Override
    protected final int getMaxFileCount() {
        if (this.sessionInfo == null) {
            return super.getMaxFileCount();
        }
        return this.sessionInfo.maxFileCount;
    }

    @Override
    protected final int getMaxBatchSize() {
        if (this.sessionInfo == null) {
            return super.getMaxBatchSize();
        }
        return this.sessionInfo.maxBatchSize;
    }
}
