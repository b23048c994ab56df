package com.zenrano.myradiojam;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

/**
 * A loopback HTTP server that serves a small PNG at every path, as application/octet-stream so
 * that URL.getContent() returns the stream on the JVM as it does on Android.
 */
class ServeurImages {

    static final byte[] PNG = png();

    final HttpServer serveur;

    ServeurImages() throws IOException {
        serveur = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        serveur.createContext("/", echange -> {
            echange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            echange.sendResponseHeaders(200, PNG.length);
            echange.getResponseBody().write(PNG);
            echange.close();
        });
        serveur.start();
    }

    String url(String chemin) {
        return "http://127.0.0.1:" + serveur.getAddress().getPort() + "/" + chemin;
    }

    private static byte[] png() {
        try {
            ByteArrayOutputStream octets = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", octets);
            return octets.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

}
