package pl.com.salsoft.sqlitestudioremote;

import android.content.Context;
import android.util.Log;

// Stand-in for the SQLiteStudio remote debugging service: no remote access here, it only logs start and stop.
public class SQLiteStudioService {

    private static final SQLiteStudioService INSTANCE = new SQLiteStudioService();

    public static SQLiteStudioService instance() {
        return INSTANCE;
    }

    public void start(Context context) {
        Log.i("SQLiteStudioService", "started");
    }

    public void stop() {
        Log.i("SQLiteStudioService", "stopped");
    }
}
