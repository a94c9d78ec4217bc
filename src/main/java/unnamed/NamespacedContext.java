/*
 * Wraps a Context so its stored data stays apart from the wrapped context's own. Files, cache,
 * external and database paths gain an extra subdirectory, and SharedPreferences names get a
 * namespace prefix.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

final class NamespacedContext extends ContextWrapper {
    private final String namespace;
    private final String subdirectory;

    public NamespacedContext(Context context, String s, String s2) {
        super(context);
        this.namespace = s;
        this.subdirectory = s2;
    }

    @Override
    public final File getDatabasePath(String string) {
        // Only the database path makes its directory with mkdirs; the other directories are
        // returned without being created. For example, name db resolves to <databases
        // dir>/<subdirectory>/db.
        File file = new File(super.getDatabasePath(string).getParentFile(), this.subdirectory);
        file.mkdirs();
        return new File(file, string);
    }

    @Override
    public final SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // mode is ignored. The database opens at the namespaced path, not through the wrapped
        // context.
        return SQLiteDatabase.openOrCreateDatabase(this.getDatabasePath(name), factory);
    }

    @Override
    @TargetApi(value=11)
    public final SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler databaseErrorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(this.getDatabasePath(name).getPath(), factory, databaseErrorHandler);
    }

    @Override
    public final File getFilesDir() {
        return new File(super.getFilesDir(), this.subdirectory);
    }

    @Override
    @TargetApi(value=8)
    public final File getExternalFilesDir(String type) {
        // If the base external directory is null, File treats the parent as absent and the result
        // is a relative path holding only the subdirectory.
        return new File(super.getExternalFilesDir(type), this.subdirectory);
    }

    @Override
    public final File getCacheDir() {
        return new File(super.getCacheDir(), this.subdirectory);
    }

    @Override
    @TargetApi(value=8)
    public final File getExternalCacheDir() {
        return new File(super.getExternalCacheDir(), this.subdirectory);
    }

    @Override
    public final SharedPreferences getSharedPreferences(String name, int mode) {
        // For example, namespace ns and name prefs open the preferences file ns:prefs.
        return super.getSharedPreferences(this.namespace + ":" + name, mode);
    }
}
