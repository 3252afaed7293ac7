package com.lannero.drinkwaterreminder.database;

import android.content.Context;

import app.data.local.SchemaOpenHelperDelegate;
import app.support.OutlineSupport;

import d.s.g_2;
import d.s.h_2;
import d.s.i_2;
import d.s.j_2;
import d.s.m;
import d.s.o;
import d.u.a.f.d_2;

import java.util.concurrent.Executor;

public abstract class AppDatabase extends i_2 {

    public static AppDatabase instance;

    /**
     * Builds the singleton on the first call only; later calls return it and ignore the context
     * passed in.
     */
    public static AppDatabase getDatabase(final Context context) {
        if (instance == null) {
            // The application context is kept so the database never holds an activity.
            Context applicationContext = context.getApplicationContext();
            i_2.c_2 migrations = new i_2.c_2();
            i_2.b_2 truncate = i_2.b_2.TRUNCATE;
            i_2.b_2 writeAheadLogging = i_2.b_2.WRITE_AHEAD_LOGGING;
            // Checked before any reflection, so a missing context fails early.
            if (applicationContext == null) {
                throw new IllegalArgumentException("Cannot provide null context for the database.");
            }
            Executor ioExecutor = d.c.a.a.a.d_5;
            d_2 factory = new d_2();
            d.s.a configuration = new d.s.a(applicationContext, "waterDrinkReminderDB", factory, migrations, null, true,
                    truncate, ioExecutor, ioExecutor, false, true, false, null, null, null);

            // the generated implementation class is looked up by name next to this class
            String packageName = AppDatabase.class.getPackage().getName();
            String canonicalName = AppDatabase.class.getCanonicalName();
            boolean emptyPackage = packageName.isEmpty();
            // For this class this yields AppDatabase_Impl; a nested class would become
            // Outer_Inner_Impl.
            String implName = (!emptyPackage ? canonicalName.substring(packageName.length() + 1) : canonicalName)
                    .replace('.', '_') + "_Impl";
            Object created;
            try {
                // Needs an accessible no-argument constructor, and every reflection failure is
                // rethrown as a RuntimeException.
                created = Class.forName(packageName.isEmpty() ? implName : packageName + "." + implName).newInstance();
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(OutlineSupport.newBuilder("cannot find implementation for ")
                        .append(AppDatabase.class.getCanonicalName()).append(". ").append(implName)
                        .append(" does not exist").toString());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(OutlineSupport.newBuilder("Cannot access the constructor")
                        .append(AppDatabase.class.getCanonicalName()).toString());
            } catch (InstantiationException e) {
                throw new RuntimeException(OutlineSupport.newBuilder("Failed to create an instance of ")
                        .append(AppDatabase.class.getCanonicalName()).toString());
            }
            i_2 database = (i_2) created;
            AppDatabase_Impl impl = (AppDatabase_Impl) database;
            j_2 openHelperCallback = new j_2(configuration, new SchemaOpenHelperDelegate(impl, 1),
                    "b66465e7f4db7f3f956676d0f999f7f6", "bdc6fcbcdb0f902af4810e4b1495a2cc");
            Context configContext = configuration.b;
            String configName = configuration.c;
            if (configContext == null) {
                throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
            }
            d.u.a.c_2.b_2 helperConfiguration = new d.u.a.c_2.b_2(configContext, configName, openHelperCallback);
            d.u.a.c_2 openHelper = configuration.a.a(helperConfiguration);
            database.d_5 = openHelper;
            if (openHelper instanceof m) {
                ((m) openHelper).f = configuration;
            }
            // True only when the configured journal mode equals WRITE_AHEAD_LOGGING; the result is
            // applied to the helper and stored on the database.
            boolean walEnabled = true;
            if (configuration.g != writeAheadLogging) {
                walEnabled = false;
            }
            database.d_5.a(walEnabled);
            database.h = configuration.e;
            database.b_4 = configuration.h;
            database.c = new o(configuration.i);
            database.f = configuration.f;
            database.g = walEnabled;
            if (configuration.j) {
                g_2 tracker = database.e;
                new h_2(configuration.b, configuration.c, tracker, tracker.d.b_4);
            }
            // Assigned only after full setup, so a failure above leaves instance null and the next
            // call retries.
            instance = (AppDatabase) database;
        }
        return instance;
    }

}
