package io.smooch.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import io.smooch.core.AuthenticationDelegate;
import io.smooch.core.model.AppUserDto;
import io.smooch.core.service.ClientService;
import io.smooch.core.storage.AppSettings;
import io.smooch.core.utils.AppInfo;
import io.smooch.core.utils.DeviceInfo;
import io.smooch.core.utils.SdkInfo;

import okhttp3.Interceptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * J7: the chat API clients built by RetrofitApiFactory (through its Dagger factories) send their
 * header sets, and TokenRefreshCallback refreshes the token on 401, against a local HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatApiClientTest {

    private HttpServer server;
    private final List<Headers> requests = new CopyOnWriteArrayList<>();
    /** How many of the next requests are answered 401. */
    private final AtomicInteger refusals = new AtomicInteger();
    private final AppInfo appInfo = new AppInfo("Voyage Café", "4.2");

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestHeaders());
            boolean refuse = refusals.getAndDecrement() > 0;
            byte[] body = (refuse ? "{\"error\":\"invalid_auth\"}" : "{\"jwt\":\"fresh\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(refuse ? 401 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/chat";
    }

    /** The factory as the SDK's Dagger graph builds it from the interceptor sets. */
    private RetrofitApiFactory factory(AppSettings settings, ClientService client) {
        Set<Interceptor> auth = new LinkedHashSet<>(Arrays.asList(
                AppIdInterceptorFactory.create(() -> settings).provide(),
                AuthorizationInterceptorFactory.create(() -> settings).provide(),
                UserAgentInterceptorFactory.create(() -> appInfo, DeviceInfo::new).provide(),
                SdkInterceptorFactory.create(() -> new SdkInfo("core", "5.0")).provide()));
        Set<Interceptor> user = new LinkedHashSet<>(Arrays.asList(
                AppNameInterceptorFactory.create(() -> appInfo).provide(),
                ClientIdInterceptorFactory.create(() -> client).provide(),
                PushStatusInterceptorFactory.create(() -> client).provide()));
        return RetrofitApiFactoryProvider.create(() -> auth, () -> user).provide();
    }

    @Test
    public void eachApiSendsItsOwnHeaders() throws Exception {
        RetrofitApiFactory factory = factory(new AppSettings("app-77", "access-1", null, null), new ClientService("client-9", "fcm-token"));

        Object answer = factory.createTokenApi(url()).refreshToken("app-77", "101", new AppUserDto("101", null)).execute().body();
        assertEquals("fresh", ((Map<?, ?>) answer).get("jwt"));
        Headers token = requests.get(0);
        assertEquals("app-77", token.getFirst("x-smooch-appid"));
        assertEquals("Bearer access-1", token.getFirst("Authorization"));
        assertTrue(token.getFirst("User-Agent"), token.getFirst("User-Agent").startsWith("Voyage Cafe/4.2 ("));
        assertEquals("android/core/5.0", token.getFirst("x-smooch-sdk"));
        assertNull(token.getFirst("x-smooch-clientid"));

        factory.createUserApi(url() + "/").getUser("app-77", "101").execute();
        Headers user = requests.get(1);
        assertEquals("Voyage Cafe", user.getFirst("x-smooch-appname"));
        assertEquals("client-9", user.getFirst("x-smooch-clientid"));
        assertEquals("enabled", user.getFirst("x-smooch-push"));
        assertNull(user.getFirst("Authorization"));
        assertNull(user.getFirst("x-smooch-appid"));
    }

    @Test
    public void authorizationIsBasicOnlyForAUserWithoutJwtAndHeadersWithoutValueAreLeftOut() throws Exception {
        factory(new AppSettings("app-77", null, new AppUserDto("101", null), "s3cret"), new ClientService(null, null))
                .createTokenApi(url()).refreshToken("app-77", "101", "{}").execute();
        assertEquals(okhttp3.Credentials.basic("101", "s3cret"), requests.get(0).getFirst("Authorization"));

        RetrofitApiFactory withJwt = factory(new AppSettings("app-77", null, new AppUserDto("101", "jwt-1"), "s3cret"), new ClientService(null, null));
        withJwt.createTokenApi(url()).refreshToken("app-77", "101", "{}").execute();
        assertNull(requests.get(1).getFirst("Authorization"));
        withJwt.createUserApi(url()).getUser("app-77", "101").execute();
        assertNull(requests.get(2).getFirst("x-smooch-clientid"));
        assertEquals("disabled", requests.get(2).getFirst("x-smooch-push"));
    }

    /** Runs the call with a TokenRefreshCallback and waits for its final result. */
    private Object[] callWithRefresh(AuthenticationDelegate delegate, List<String> tokens, String url) throws Exception {
        final Object[] result = new Object[3];
        retrofit2.Callback<Object> callback = new TokenRefreshCallbackCreatorFactory(() -> delegate).provide()
                .create((ok, status, body) -> {
                    result[0] = ok;
                    result[1] = status;
                    result[2] = body;
                }, tokens::add);
        factory(new AppSettings("app-77", null, new AppUserDto("101", "jwt-0"), null), new ClientService("c", null))
                .createUserApi(url).getUser("app-77", "101").enqueue(callback);
        for (int i = 0; i < 500 && result[1] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result;
    }

    @Test
    public void a401RefreshesTheTokenAndSendsTheCallAgain() throws Exception {
        refusals.set(2);
        List<Integer> errors = new ArrayList<>();
        List<String> tokens = new ArrayList<>();
        Object[] result = callWithRefresh((error, callback) -> {
            errors.add(error.getStatus());
            callback.updateToken("jwt-" + errors.size());
        }, tokens, url());
        assertEquals(Arrays.asList(401, 401), errors);
        assertEquals(Arrays.asList("jwt-1", "jwt-2"), tokens);
        assertEquals(true, result[0]);
        assertEquals(200, result[1]);
        assertEquals("fresh", ((Map<?, ?>) result[2]).get("jwt"));
        assertEquals(3, requests.size());
    }

    @Test
    public void refreshStopsAfterFiveRetriesOrWithoutDelegate() throws Exception {
        refusals.set(100);
        List<String> tokens = new ArrayList<>();
        Object[] result = callWithRefresh((error, callback) -> callback.updateToken("jwt"), tokens, url());
        assertEquals(5, tokens.size());
        assertEquals(6, requests.size());
        assertEquals(false, result[0]);
        assertEquals(401, result[1]);
        assertNull(result[2]);

        requests.clear();
        assertEquals(401, callWithRefresh(null, tokens, url())[1]);
        assertEquals(1, requests.size());
        // No answer at all: reported as 500.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        Object[] failed = callWithRefresh(null, tokens, "http://127.0.0.1:" + closedPort + "/chat");
        assertFalse((Boolean) failed[0]);
        assertEquals(500, failed[1]);
    }
}
