package core.util;

import core.AppException;

import java.io.FileReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Permite ler documentos XML, independentemente da implementação.
 *
 * O conteúdo XML é fornecido como String e lido através da classe {@link StringReader}.
 *
 * <pre>
 * InputStream inputStream = getAssets().open("file.xml", AssetManager.ACCESS_STREAMING);
 * int size = inputStream.available();
 * char[] buffer = new char[size];
 * Reader reader = new InputStreamReader(inputStream);
 * reader.read(buffer);
 * try { reader.close(); } catch (Exception e) {/** IGNORED *}
 * reader = null;
 * inputStream = null;
 * XmlReader xmlReader = new XmlReader(new String(buffer));
 * String path = "/book/author[@id='0']";
 * String author = xmlReader.evaluate2(path);
 * xmlReader.close2();
 * buffer = null;
 * xmlReader = null;
 * System.gc();
 * </pre>
 */
public class XmlReader {
    private boolean useDom;
    private boolean cacheEnabled;
    private FileReader fileReader;
    private StringReader stringReader;
    private XPath xpath;
    private Document document;
    private Element rootElement;
    private String rootName;
    private String source;
    private Map<String,String> cache;

    /**
     * The XPath instance is created here, before load runs, because the non-DOM path of load
     * parses with it.
     */
    private XmlReader() {
        setRootName("");
        setXPath(XPathFactory.newInstance().newXPath());
        setCacheEnabled(true);
        setCache(new HashMap<String, String>());
    }

    /**
     * Construtor
     *
     * Inicializa o XmlReader com o conteúdo XML a ser lido
     * e inicializa o leitor pela classe {@link javax.xml.xpath.XPathFactory}
     *
     * @param xml Conteúdo XML
     *
     * @throws AppException
     */
    public XmlReader(String xml) {
        this(xml, false);
    }

    /**
     * Inicializa o XmlReader com o conteúdo XML a ser lido e escolhe
     * o tipo de documento XML.
     *
     * Caso @param useDom seja definido como true, o leitor será definido
     * através da classe {@link DocumentBuilderFactory}, caso contrário
     * será definido pela classe {@link javax.xml.xpath.XPathFactory}
     *
     * @param xml Conteúdo XML
     * @param useDom Define o método de leitura
     *
     * @throws AppException
     */
    public XmlReader(String xml, boolean useDom) {
        this();
        // useDom must be set before load, because load branches on it to choose the parsing path.
        setUseDom(useDom);
        load(xml);
    }

    private void setFileReader(FileReader fileReader) {
        this.fileReader = fileReader;
    }

    private void setStringReader(StringReader stringReader) {
        this.stringReader = stringReader;
    }

    private void setCache(Map<String, String> cache) {
        this.cache = cache;
    }

    private void setXPath(XPath xpath) {
        this.xpath = xpath;
    }

    private void setDocument(Document document) {
        this.document = document;
    }

    private void setRootElement(Element rootElement) {
        this.rootElement = rootElement;
    }

    private Element getRootElement() {
        return rootElement;
    }

    private void setRootName(String rootName) {
        this.rootName = rootName;
    }

    private XPath getXPath() {
        return xpath;
    }

    private void setSource(String source) {
        this.source = source;
    }

    private FileReader getFileReader() {
        return fileReader;
    }

    private StringReader getStringReader() {
        return stringReader;
    }

    private String getSource() {
        return source;
    }

    private boolean isUseDom() {
        return useDom;
    }

    private Document getDocument() {
        return document;
    }

    private boolean isCacheEnabled() {
        return cacheEnabled;
    }

    private Map<String, String> getCache() {
        return cache;
    }

    private void setUseDom(boolean useDom) {
        this.useDom = useDom;
    }

    /**
     * Definir o cache como ativo ou não.
     *
     * O cache deve ser usado para melhorar a performance de leituras.
     * O cache é ativo por padrão.
     *
     * @param useCache Define o uso do cache
     *
     * @return XmlReader
     */
    public XmlReader setCacheEnabled(boolean useCache) {
        cacheEnabled = useCache;
        return this;
    }

    /**
     * Retornar o conteúdo do nó especificado pela query XPath, caso exista um,
     * caso contrário será retornado uma string vazia
     *
     * @param query Query XPath
     * @return String
     * @throws AppException
     */
    public String evaluate2(String query) {
        // Results are cached per exact query string and stored already trimmed. The cache is never
        // cleared, so it reflects the XML given at construction.
        if (isCacheEnabled()) {
            String result = getCache().get(query);
            if (result != null) {
                return result;
            }
        }
        String result = "";
        try {
            // In DOM mode the query runs against the document. Otherwise it runs against the root
            // element found by load, so relative queries start there. A query that matches nothing
            // yields an empty string.
            result = isUseDom() ? (String) getXPath().compile(query).evaluate(getDocument(), XPathConstants.STRING) : getXPath().evaluate(query, getRootElement());
        } catch (Exception e) {
            // Any XPath or evaluation error is rethrown as AppException. This includes an uncached
            // query after close2.
            throw new AppException(e.getMessage(), e.getStackTrace());
        }
        result = result.trim();
        if (isCacheEnabled()) {
            getCache().put(query, result);
        }
        return result;
    }

    /**
     * Fecha a conexão com o arquivo ou stream
     */
    public void close2() {
        if (getFileReader() != null) {
            try { getFileReader().close(); } catch (Exception ignored) {}
            setFileReader(null);
        }
        if (getStringReader() != null) {
            try { getStringReader().close(); } catch (Exception ignored) {}
            setStringReader(null);
        }
        // With the XPath and root element dropped, only cached queries can still be answered after
        // this call.
        setXPath(null);
        setRootElement(null);
        setRootName(null);
    }

    private void load(String xmlStream) {
        try {
            if (isUseDom()) {
                InputSource inputSource = new InputSource(new StringReader(xmlStream));
                DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
                domFactory.setNamespaceAware(false);
                // Desativa entidades externas, quando suportado pelo parser
                try {
                    domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (Exception ignored) {}
                DocumentBuilder builder;
                builder = domFactory.newDocumentBuilder();
                setDocument(builder.parse(inputSource));
                setRootName(getDocument().getDocumentElement().getTagName());
            } else {
                InputSource inputSource = new InputSource(new StringReader(xmlStream));
                Node node = (Node) getXPath().evaluate("/*", inputSource, XPathConstants.NODE);
                setRootName(node.getNodeName());
                setRootElement((Element) node);
            }
            // The source is kept only after a successful parse, and toString returns it.
            setSource(xmlStream);
        } catch (Exception e) {
            // A parse failure is logged and rethrown as AppException, so the constructor never
            // returns a half-loaded reader.
            e.printStackTrace();
            throw new AppException(e.getMessage(), e.getStackTrace());
        }

    }

    @Override
    protected void finalize() {
        try {
            // Releases the readers when the object is collected. Errors are ignored because
            // nothing here could handle them.
            close2();
        } catch (Exception ignored) {};
        try {
            super.finalize();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return getSource() != null ? getSource() : super.toString();
    }

}
