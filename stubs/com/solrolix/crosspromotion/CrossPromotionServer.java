/*
 * Stand-in for the studio's cross-promotion server (see README): it takes the install reports of
 * InstallReferrerStatistic on this machine, where stubs/hosts points the server's name, and records
 * and prints each referrer.
 */
package com.solrolix.crosspromotion;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class CrossPromotionServer {
	public static final int PORT = 8102;
	private final BlockingQueue<String> referrers = new LinkedBlockingQueue<String>();
	private final HttpServer server;

	public CrossPromotionServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		server.createContext("/referrer/install", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				InputStream body = exchange.getRequestBody();
				Scanner scanner = new Scanner(body, "utf-8").useDelimiter("\\A");
				String form = scanner.hasNext() ? scanner.next() : "";
				for (String pair : form.split("&")) {
					if (pair.startsWith("referrer=")) {
						String referrer = URLDecoder.decode(pair.substring("referrer=".length()), "utf-8");
						System.out.println("install referrer: " + referrer);
						referrers.add(referrer);
					}
				}
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			}
		});
		server.start();
	}

	/**
	 * The next referrer reported, or null when none comes within the given seconds.
	 */
	public String nextReferrer(long seconds) throws InterruptedException {
		return referrers.poll(seconds, TimeUnit.SECONDS);
	}

	public void stop() {
		server.stop(0);
	}
}
