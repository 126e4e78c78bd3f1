package com.sybemex.forecastsdk.ui;

import android.app.Application;

import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sybemex.forecastsdk.controllers.ApplicationContextManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * A weather data server on loopback for the forecast SDK's screens, which the SDK is pointed at, with the SDK's
 * saved and device locations as a new process has them (none).
 */
public final class WeatherDataServer {

    private WeatherDataServer() {
    }

    public static HttpServer start(String path, HttpHandler handler) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(path, handler);
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContextManager.getInstance().setContext(app);
        Field cached = BSFavLocManager.class.getDeclaredField("locations");
        cached.setAccessible(true);
        cached.set(BSFavLocManager.getInstance(), null);
        Field device = BSDeviceManager.class.getDeclaredField("deviceLocation");
        device.setAccessible(true);
        device.set(BSDeviceManager.getInstance(), null);
        // What setVelocitySDKUrls does with the Remote Config "BaseUrl", which needs Firebase.
        SDKConfiguration.setBaseUrl("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + "/velocity");
        return server;
    }

    public static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
