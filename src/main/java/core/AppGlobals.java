package core;

import android.content.Context;

import core.database.DatabaseConfig;

/**
 * Estado do processo compartilhado pelo framework. A Activity, o Receiver e o MessagingManager
 * preenchem o contexto e o id da sessão (o pacote do aplicativo).
 */
public class AppGlobals {

    public static Context appContext;

    public static String sessionId;

    public static int sessionCount;

    public static DatabaseConfig cache;

    public static boolean loggingEnabled;

    public static boolean testMode;

}
