/*
 * Robolectric tests for WebClient against an HttpServer on a free local port, with one handler per
 * case: echo, gzip, a 308 redirect, a Location on a 201, a redirect loop and a slow reply. setUp
 * starts the server and builds base from the actual port, and each handler reads base at request
 * time, after it has been set. client() grants INTERNET before each WebClient is built. Every
 * check goes through downloadString2.
 */
package core.net;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.example.app.Host;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import core.AppException;
import core.AppGlobals;

/**
 * Contra um servidor HTTP deste teste, em 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class WebClientTest {

    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        AppGlobals.appContext = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port; the real port is read after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // responde o método, o cabeçalho X-Pedido e o corpo recebido, uma linha cada
        server.createContext("/eco", exchange -> {
            // The whole request body is read before replying so that a POST body can be echoed.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Resposta", "sim");
            reply(exchange, 200, exchange.getRequestMethod() + "\r\n" + exchange.getRequestHeaders().getFirst("X-Pedido") + "\r\n" + body + "\n");
        });
        server.createContext("/gzip", exchange -> {
            // String.valueOf turns a missing header into "null", which does not contain gzip.
            boolean gzip = String.valueOf(exchange.getRequestHeaders().getFirst("Accept-Encoding")).contains("gzip");
            byte[] text = (gzip ? "compactado" : "simples").getBytes(StandardCharsets.UTF_8);
            if (gzip) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                    out.write(text);
                }
                text = zipped.toByteArray();
                // Content-Encoding tells the client that the body must be decompressed.
                exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            }
            // Both bodies are non-empty, so the reply is sent with a fixed length.
            exchange.sendResponseHeaders(200, text.length);
            exchange.getResponseBody().write(text);
            exchange.close();
        });
        server.createContext("/movido", exchange -> {
            // A 308 points the client to /eco, and the test expects the client to follow it.
            exchange.getResponseHeaders().add("Location", base + "/eco");
            reply(exchange, 308, "");
        });
        server.createContext("/criado", exchange -> {
            // A Location on a 201 is not a redirect, so the client must return this body.
            exchange.getResponseHeaders().add("Location", base + "/eco");
            reply(exchange, 201, "criado");
        });
        server.createContext("/laco", exchange -> {
            // The redirect points back to itself, so following it never ends; the test expects the
            // client to give up with an error.
            exchange.getResponseHeaders().add("Location", base + "/laco");
            reply(exchange, 308, "");
        });
        server.createContext("/lento", exchange -> {
            try {
                // Sleeps longer than the 200 ms timeouts that the tests set.
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
            reply(exchange, 200, "tarde");
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // For HttpServer a length of -1 means no body and 0 would mean chunked, so empty replies
        // pass -1.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static WebClient client() {
        // o INTERNET declarado no manifesto é concedido na instalação: a parte do host
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        return new WebClient();
    }

    @Test
    public void getAndPostWithHeadersAndParams() {
        // Header names match ignoring case: the later x-pedido replaces X-Pedido, so the server
        // echoes abc.
        WebClient get = client().setUri(base + "/eco").addHeader("X-Pedido", "um").addHeader("x-pedido", "abc");
        // The server sends GET, abc and an empty body on CRLF lines. The client joins the lines
        // with \n, so the result is GET\nabc\n with no final newline.
        assertEquals("GET\nabc\n", get.downloadString2());
        boolean found = false;
        // Names are compared ignoring case because the server may change their case.
        for (WebClient.ResponseHeader header : get.getResponseHeaders()) {
            found |= header.getName().equalsIgnoreCase("X-Resposta") && header.getValue().equals("sim");
        }
        assertTrue(found);

        // Parameters are form-encoded in UTF-8 with + for spaces, so São Paulo becomes
        // S%C3%A3o+Paulo; a parameter with an empty name appends its value as it is.
        WebClient post = client().setUri(base + "/eco").setMethod(WebClient.HttpMethod.POST)
                .addParam("nome", "Ana Maria").addParam("cidade", "São Paulo").addParam("", "cru=1&x");
        // No X-Pedido header was sent, so the echoed header line reads null.
        assertEquals("POST\nnull\nnome=Ana+Maria&cidade=S%C3%A3o+Paulo&cru=1&x", post.downloadString2());
    }

    @Test
    public void gzipAndLocationRedirect() {
        // By default the client asks for gzip and decompresses the reply; with gzip turned off the
        // server sends plain text.
        assertEquals("compactado", client().setUri(base + "/gzip").downloadString2());
        assertEquals("simples", client().setUri(base + "/gzip").setGzipEnabled(false).downloadString2());
        WebClient moved = client().setUri(base + "/movido");
        // The 308 is followed to /eco, and getUri then reports the new address.
        assertEquals("GET\nnull\n", moved.downloadString2());
        assertEquals(base + "/eco", moved.getUri());
        // um Location sem status 3xx não é seguido; um laço termina em erro
        assertEquals("criado", client().setUri(base + "/criado").setMethod(WebClient.HttpMethod.POST).addParam("a", 1).downloadString2());
        // The loop ends with the default error result, an empty string.
        assertEquals("", client().setUri(base + "/laco").downloadString2());
    }

    @Test
    public void errorsArePrintedOrThrown() throws Exception {
        // Before client() has granted INTERNET, building a WebClient throws.
        assertThrows(AppException.class, WebClient::new);
        // The 1000 ms handler misses the 200 ms timeout. By default the failure gives an empty
        // string; with setThrowOnError(false) the same failure throws, as the next line asserts.
        assertEquals("", client().setUri(base + "/lento").setTimeout(200).downloadString2());
        assertThrows(AppException.class, () -> client().setUri(base + "/lento").setTimeout(200).setThrowOnError(false).downloadString2());
        int closed;
        // Binds a socket and closes it again, leaving a local port that nothing listens on, so
        // connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closed = socket.getLocalPort();
        }
        assertEquals("", client().setUri("http://127.0.0.1:" + closed + "/").downloadString2());
        assertThrows(AppException.class, () -> client().setUri("http://127.0.0.1:" + closed + "/").setThrowOnError(false).downloadString2());
        // parâmetros só vão num POST
        assertThrows(AppException.class, () -> client().setUri(base + "/eco").addParam("a", 1).setThrowOnError(false).downloadString2());
    }

}
