/*
 * Robolectric tests for file, string and network helpers: temp files under the app cache, copying
 * a raw resource, string trimming and capitalizing, and the connectivity check.
 * AppGlobals.appContext is set first so the helpers work on the directories and resources of the
 * Robolectric application.
 */
package core.files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.example.app.Host;
import com.example.app.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import core.AppException;
import core.AppGlobals;
import core.net.NetworkChecker;
import core.util.CacheDir;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        app = RuntimeEnvironment.getApplication();
        AppGlobals.appContext = app;
    }

    @Test
    public void tempFilesUnderTheCacheAreDeleted() throws Exception {
        // Leading and trailing slashes in the folder name are dropped, so the file lands in
        // cache/fotos as foto-<digits>.png.
        File photo = FileUtils.createTempFile("/fotos/", "foto", "png");
        assertEquals(new File(app.getCacheDir(), "fotos"), photo.getParentFile());
        assertTrue(photo.getName().matches("foto-\\d+\\.png"));
        // The default temp file uses the prefix core and the extension tmp inside CacheDir.
        File plain = FileUtils.createDefaultTempFile();
        assertEquals(CacheDir.getCacheDir(), plain.getParentFile());
        assertTrue(plain.getName().matches("core-\\d+\\.tmp"));
        // The fotos folder must already exist for this stream to open.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[] {1, 2, 3});
        }
        assertArrayEquals(new byte[] {1, 2, 3}, FileUtils.readFileBytes(photo));
        // createNewFile returns true, so createDefaultTempFile only produced a name and did not
        // create the file.
        assertTrue(plain.createNewFile());
        // deleteTempFiles removes both files, including the one in the fotos subfolder.
        FileUtils.deleteTempFiles();
        assertFalse(photo.exists());
        assertFalse(plain.exists());
        // Reading a file that no longer exists raises AppException.
        assertThrows(AppException.class, () -> FileUtils.readFileBytes(photo));
    }

    @Test
    public void copyRawResource() {
        // The copia folder does not exist yet, so copyRawResource has to create it.
        File target = new File(app.getFilesDir(), "copia/icone.png");
        assertTrue(FileUtils.copyRawResource(R.drawable.ic_launcher, target));
        byte[] bytes = FileUtils.readFileBytes(target);
        // A PNG file's signature holds the letters PNG in bytes 1 to 3.
        assertEquals("PNG", new String(bytes, 1, 3));
    }

    @Test
    public void stringUtils() {
        // substringBetween trims the text it finds and returns an empty string when either
        // delimiter is missing.
        assertEquals("x", StringUtils.substringBetween("a[ x ]b", "[", "]"));
        assertEquals("", StringUtils.substringBetween("a[ x b", "[", "]"));
        assertEquals("", StringUtils.substringBetween("a x ]b", "[", "]"));
        // With false, every letter after the first in a word is lowercased; with true those
        // letters stay as given. The double space is kept in both cases.
        assertEquals("Hello  World", StringUtils.capitalizeWords("hELLO  world", false));
        assertEquals("HELLO  World", StringUtils.capitalizeWords("hELLO  world", true));
        // trimAffixes removes repeated occurrences at both ends; the three-argument form takes a
        // separate prefix and suffix.
        assertEquals("a/b", StringUtils.trimAffixes("//a/b//", "/"));
        assertEquals("meio", StringUtils.trimAffixes("<<meio>>", "<", ">"));
        assertEquals("App Exemplo", StringUtils.getString(R.string.app_name));
    }

    @Test
    public void networkChecker() {
        assertTrue(new NetworkChecker().isConnected());
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, isConnected reports false, while Robolectric's default
        // network counts as connected.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(new NetworkChecker().isConnected());
    }

}
