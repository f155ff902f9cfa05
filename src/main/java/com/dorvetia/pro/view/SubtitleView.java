/*
 * TextView that shows SRT-style subtitles in step with a media3 Player. setSubSource downloads a
 * subtitle file and parses it into cues keyed by start time. run, reposted every 300 ms while the
 * view is attached, reads the player position and shows the matching cue. Text appears only after
 * both setPlayer and a successful setSubSource; until then run only reschedules itself.
 */
package com.dorvetia.pro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

import androidx.media3.common.Player;

public class SubtitleView extends TextView implements Runnable {
    public Player player;
    public final static class Cue {
        public long endMs;
        public String text;

        public Cue(long endMs, String text) {

            this.endMs = endMs;
            this.text = text;
        }
    }

    /**
     * Keyed by start in milliseconds; the TreeMap keeps ascending start order, which lets run stop
     * scanning early. It is null until a download succeeds.
     */
    public TreeMap<Long, Cue> cues;

    /**
     * Reads hours:minutes:seconds,millis; for example 01:02:03,456 gives 3600000 + 120000 + 3000 +
     * 456 = 3723456 ms. Each part is trimmed, so the spaces around the arrow in a timing line do
     * no harm.
     */
    public static long parseTimestamp(String time) {
        long durationMs = 0;
        durationMs += Long.parseLong(time.split(":")[0].trim()) * 60 * 60 * 1000;//Hour
        durationMs += Long.parseLong(time.split(":")[1].trim()) * 60 * 1000; // Minute
        durationMs += Long.parseLong(time.split(":")[2].split(",")[0].trim()) * 1000; // Second
        durationMs += Long.parseLong(time.split(":")[2].split(",")[1].trim()); // MilliSecond
        return durationMs;
    }

    public static TreeMap<Long, Cue> parseCues(InputStream inputStream) throws IOException {
        LineNumberReader bf = new LineNumberReader(new InputStreamReader(inputStream, "UTF-8"));
        String time = "";
        String counter;
        TreeMap<Long, Cue> cue = new TreeMap<>();
        // Each block is a counter line, consumed by this check, then a timing line, then text
        // lines up to a blank line or end of stream. Further blank lines before a counter are
        // skipped.
        for (; (counter = bf.readLine()) != null /*Skip counter line*/; ) {
            if (counter.trim().equals("")) continue;
            time = bf.readLine();
            String sub = "";
            while (true) {
                String content = bf.readLine();
                if (content != null && !content.trim().equals("")) {
                    // Every text line keeps its trailing newline, so a two-line cue ends with a
                    // line break.
                    sub = sub + content + "\n";
                    continue;
                }
                break;
            }
            long startCueTime = parseTimestamp(time.split("-->")[0]);
            long endCueTime = parseTimestamp(time.split("-->")[1]);
            // A repeated start time replaces the earlier cue, so the later block wins.
            cue.put(startCueTime, new Cue(endCueTime, sub));
        }
        return cue;
    }

    @Override
    public final void run() {
        if (player != null && cues!=null) {
            String text = "";
            long time = player.getCurrentPosition();
            // Stops at the first cue that starts after now and keeps the last started cue whose
            // end is still ahead: with cues at 1000-3000 and 2000-4000, positions 2500 and 3500
            // show the second cue, and 4500 shows empty text.
            for (Map.Entry<Long,Cue> cc: cues.entrySet()){
                if (time < cc.getKey()) break;
                if (time< cc.getValue().endMs)
                    text = cc.getValue().text;
            }
            setText(text);
        }

        // Reposts itself in every case, so the loop continues until onDetachedFromWindow removes
        // it.
        postDelayed(this, 300L);
    }



    /**
     * Blocks the calling thread for the whole download and parse. Any failure is only logged and
     * sets cues to null, replacing earlier subtitles, after which run stops updating the text.
     */
    public void setSubSource(String extCCUrl) {
        InputStream inputStream = null;
        TreeMap<Long, Cue> data = null;
        try {
            URL object = new URL(extCCUrl);
            HttpURLConnection connection = (HttpURLConnection) object.openConnection();
            inputStream = connection.getInputStream();
            data = parseCues(inputStream);
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            try {

                if (inputStream != null)
                    inputStream.close();
            } catch (IOException exc) {
                exc.printStackTrace();
            }
        }
        cues = data;
    }



    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        postDelayed(this, 300L);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(this);
    }

    public void setPlayer(Player player) {
        this.player = player;
    }
}
