package core;

import android.content.Context;

import core.database.DatabaseConfig;

/**
 * Estado do processo compartilhado pelo framework. A Activity, o Receiver e o MessagingManager
 * preenchem o contexto e o nome do pacote do aplicativo.
 */
public class AppGlobals {

    public static Context appContext;

    public static String packageName;

    public static int sessionCount;

    public static DatabaseConfig databaseConfig;

    public static boolean serviceRunning;

    public static boolean repeatingScheduled;

}
