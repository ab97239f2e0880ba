/*
 * Checks XmlReader.evaluate2 on a small two-book document, both in the default mode and in the
 * mode selected by passing true, along with answers from the cache after close2 and errors for bad
 * markup or bad expressions.
 */
package core.util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.AppException;

@RunWith(RobolectricTestRunner.class)
public class XmlReaderTest {

    /**
     * Book 1 has an author and a title padded with spaces, book 2 has only an author, and no book
     * has id 3.
     */
    private static final String XML = "<livraria><livro id='1'><autor>Machado</autor><titulo> Dom Casmurro </titulo></livro>"
            + "<livro id='2'><autor>Clarice</autor></livro></livraria>";

    @Test
    public void evaluateWithAndWithoutDom() {
        XmlReader reader = new XmlReader(XML);
        assertEquals("Clarice", reader.evaluate2("livro[@id='2']/autor"));
        // The padded title is returned trimmed.
        assertEquals("Dom Casmurro", reader.evaluate2("/livraria/livro[1]/titulo"));
        // A path that matches nothing yields an empty string, not an error.
        assertEquals("", reader.evaluate2("livro[@id='3']/autor"));
        assertEquals(XML, reader.toString());

        XmlReader dom = new XmlReader(XML, true);
        assertEquals("Machado", dom.evaluate2("/livraria/livro[@id='1']/autor"));
        // In this mode a path starting at livraria with no leading slash also resolves.
        assertEquals("Clarice", dom.evaluate2("livraria/livro[2]/autor"));
    }

    @Test
    public void cacheAnswersAfterCloseAndMistakesAreRefused() {
        XmlReader reader = new XmlReader(XML);
        assertEquals("Machado", reader.evaluate2("livro/autor"));
        // After close2, an expression already asked is still answered from the cache, while a new
        // one throws.
        reader.close2();
        assertEquals("Machado", reader.evaluate2("livro/autor"));
        assertThrows(AppException.class, () -> reader.evaluate2("livro[2]/autor"));

        // With caching off, even a repeated expression throws once the reader is closed.
        XmlReader uncached = new XmlReader(XML).setCacheEnabled(false);
        assertEquals("Machado", uncached.evaluate2("livro/autor"));
        uncached.close2();
        assertThrows(AppException.class, () -> uncached.evaluate2("livro/autor"));

        // An unclosed autor element is rejected when the reader is built, in both modes.
        assertThrows(AppException.class, () -> new XmlReader("<livro><autor></livro>"));
        assertThrows(AppException.class, () -> new XmlReader("<livro><autor></livro>", true));
        assertThrows(AppException.class, () -> new XmlReader(XML).evaluate2("livro[["));
    }

}
