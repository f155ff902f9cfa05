/*
 * Stand-in of the stream host of the stand-in channel and movie data: each live stream is a short
 * progressive WAV made for the request (a channel the data marks off air has none), subtitles are
 * the SRT data files, posters and credit pictures are PNGs in a colour made from their path.
 */
package com.dorvetia.stub;

import com.sun.net.httpserver.HttpExchange;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class Streams {
    private Streams() {
    }

    static void handle(HttpExchange ex, String path) throws Exception {
        if (path.startsWith("/live/") && path.endsWith(".wav") && !path.contains("offair")) {
            int seconds = Integer.parseInt(LocalServer.query(ex).getOrDefault("seconds", "10"));
            LocalServer.send(ex, 200, "audio/wav", wav(seconds, path.hashCode()));
        } else if ((path.startsWith("/posters/") || path.startsWith("/img/")) && path.endsWith(".png")) {
            LocalServer.send(ex, 200, "image/png", picture(path));
        } else if (path.startsWith("/subs/")) {
            LocalServer.send(ex, 200, "application/x-subrip", LocalServer.data(path.substring(6)));
        } else {
            LocalServer.send(ex, 404, "text/plain", "no stream " + path);
        }
    }

    /** A 60x90 picture in one colour made from its path. */
    static byte[] picture(String path) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(60, 90, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (path.hashCode() & 0xBFBFBF);
        for (int y = 0; y < 90; y++) {
            for (int x = 0; x < 60; x++) image.setRGB(x, y, rgb);
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** 8 kHz mono 16-bit PCM: a quiet tone whose pitch follows the seed. */
    static byte[] wav(int seconds, int seed) {
        int rate = 8000;
        int samples = rate * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(samples * 2);
        double hz = 200 + Math.floorMod(seed, 600);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (1000 * Math.sin(2 * Math.PI * hz * i / rate)));
        }
        return b.array();
    }
}
