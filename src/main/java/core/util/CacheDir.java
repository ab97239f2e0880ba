package core.util;

import core.AppGlobals;

import java.io.File;

/**
 * Gerencia o diretório de arquivos temporários.
 *
 * O diretório de arquivos temporários é interno.
 *
 * @see core.AppGlobals#appContext
 * Para utilizar esta classe, o contexto do aplicativo deve ser definido
 * em AppGlobals.
 */
public class CacheDir {
    /**
     * Retorna o diretório de arquivos de cache
     *
     * @return File
     */
    public static File getCacheDir() {
        // AppGlobals.appContext must be set before this is called, or the call fails.
        return AppGlobals.appContext.getCacheDir();
    }

}
