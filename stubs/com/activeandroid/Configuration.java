// Stands in for ActiveAndroid's Configuration (not served by Maven Central): database name,
// version and model classes, by default from the manifest meta-data AA_DB_NAME, AA_DB_VERSION
// and AA_MODELS (comma-separated class names).
package com.activeandroid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Configuration {

    final Context context;
    final String databaseName;
    final int databaseVersion;
    final List<Class<? extends Model>> modelClasses;

    private Configuration(Context context, String databaseName, int databaseVersion, List<Class<? extends Model>> modelClasses) {
        this.context = context;
        this.databaseName = databaseName;
        this.databaseVersion = databaseVersion;
        this.modelClasses = modelClasses;
    }

    public static class Builder {

        private final Context context;
        private String databaseName;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setDatabaseName(String databaseName) {
            this.databaseName = databaseName;
            return this;
        }

        @SuppressWarnings("unchecked")
        public Configuration create() {
            Bundle meta = null;
            try {
                meta = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (meta == null) meta = new Bundle();
            String name = databaseName != null ? databaseName : meta.getString("AA_DB_NAME", "Application.db");
            List<Class<? extends Model>> models = new ArrayList<Class<? extends Model>>();
            String list = meta.getString("AA_MODELS");
            // Without AA_MODELS no model class is registered, so no tables get created, whereas
            // ActiveAndroid then scans the app's classes for Model subclasses.
            if (list != null) {
                for (String className : list.split(",")) {
                    try {
                        models.add((Class<? extends Model>) Class.forName(className.trim(), false, context.getClassLoader()));
                    } catch (ClassNotFoundException e) {
                        Log.w("ActiveAndroid", "model class not found: " + className);
                    }
                }
            }
            return new Configuration(context, name, meta.getInt("AA_DB_VERSION", 1), models);
        }
    }
}
