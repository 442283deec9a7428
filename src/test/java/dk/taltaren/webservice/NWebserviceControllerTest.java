/*
 * Checks that a POST whose response never arrives fails with SocketTimeoutException and reaches
 * the server only once. A local server socket accepts connections, counts them and reads each
 * request without answering. TIME_OUT is static and shared with other tests, so it is lowered for
 * this test and restored in tearDown.
 */
package dk.taltaren.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import dk.taltaren.webservice.parser.NJSONObject;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NWebserviceControllerTest {
    private final int timeOut = NWebserviceConstants.TIME_OUT;

    @After
    public void tearDown() {
        NWebserviceConstants.TIME_OUT = timeOut;
    }

    @Test
    public void postThatTimesOutReadingIsNotSentAgain() throws Exception {
        final AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free port. The socket is bound to loopback only, and
        // try-with-resources closes it at the end. Closing it makes accept throw, which ends the
        // server thread.
        try (final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            Thread slowServer = new Thread(() -> {
                try {
                    while (true) {
                        Socket client = server.accept(); // reads the request, never answers
                        requests.incrementAndGet();
                        InputStream in = client.getInputStream();
                        in.read(new byte[8192]);
                    }
                } catch (Exception closed) {
                }
            });
            slowServer.start();
            // 500 ms keeps the test short. The server never replies, so the read has to time out.
            NWebserviceConstants.TIME_OUT = 500;
            NWebserviceController controller = new NWebserviceController();
            controller.init();
            NJSONObject params = new NJSONObject();
            params.put("email", "ole@example.dk");
            try {
                controller.curlHttpPost("http://127.0.0.1:" + server.getLocalPort() + "/api/clients/add.json", params);
                fail("the server never answers");
            } catch (SocketTimeoutException expected) {
            }
            // The short pause gives a resent request time to be accepted before the count is read.
            // A count of 2 would mean the POST was retried.
            Thread.sleep(200);
            assertEquals(1, requests.get());
        }
    }
}
