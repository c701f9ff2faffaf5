package pl.wm.mobilneapi.network.callbacks;

import pl.wm.mobilneapi.network.MClient;
import pl.wm.mobilneapi.network.callbacks.wrapers.MDbVersion;
import pl.wm.mobilneapi.util.Versions;

/**
 * The server's newest content database; update is true when it is newer than the installed one.
 */
public abstract class MVersionCallback<T extends MDbVersion> extends MBaseCallback<T> {

    protected abstract void isUpdate(boolean update, T version);

    @Override
    protected void onMSuccess(T version) {
        String dbName = MClient.get().getConfiguration().getDatabaseName();
        isUpdate(version.version > Versions.getDatabaseVersion(dbName), version);
    }
}
