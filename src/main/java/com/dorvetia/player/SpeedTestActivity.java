/*
 * Runs a network speed test on a full-screen layout built in code. A background worker measures
 * HTTP latency, then download throughput for up to seven seconds, then TCP connect time to a host
 * found in stored preferences. The worker never touches views. It posts Status, Progress and
 * Result runnables to a main-looper handler, and each of them checks the volatile cancelled flag
 * before writing. The worker clears running when it finishes, so OK or the retry button can start
 * a new run only after the previous one is done.
 */
package com.dorvetia.player;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Locale;

public final class SpeedTestActivity extends Activity {

	private static final String TAG = "DorveTiaSpeed";

	private static final String DOWNLOAD_URL = "https://speed.cloudflare.com/__down?bytes=";
	/**
	 * 25 MB in decimal units, which most connections cannot fetch within the time budget, so a run
	 * usually ends on DOWNLOAD_BUDGET_MS rather than at end of stream.
	 */
	private static final long DOWNLOAD_BYTES = 25L * 1000L * 1000L;
	/**
	 * Serves both as the stop condition of the download loop and as the denominator of the
	 * progress bar: 3500 ms elapsed gives 3500*1000/7000 = 500 of 1000.
	 */
	private static final long DOWNLOAD_BUDGET_MS = 7000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Set on the main thread by startTest and cleared on the worker thread, hence volatile.
	 */
	private volatile boolean running;
	/**
	 * Once set, the worker loop and every posted runnable stop updating views; startTest resets
	 * it.
	 */
	private volatile boolean cancelled;

	private TextView resultView;
	private TextView statusView;
	private TextView detailView;
	private TextView retryView;
	private ProgressBar progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} catch (Throwable ignored) {
		}
		setContentView(build());
		startTest();
	}

	@Override
	protected void onDestroy() {
		// Set before pending callbacks are removed, so anything the worker posts afterwards is
		// dropped by the cancelled checks.
		cancelled = true;
		try {
			handler.removeCallbacksAndMessages(null);
		} catch (Throwable ignored) {
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen even mid-test; the worker then sees cancelled via onDestroy.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
			// A new run starts only when idle; during a run the key falls through to default
			// handling.
			if (!running) {
				startTest();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	// ---- UI ----------------------------------------------------------------

	private int dp(float value) {
		// Rounds to the nearest pixel, e.g. 6 dp at density 1.5 gives 9.0 + 0.5, truncated to 9.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	private TextView label(String text, float textDp, int color) {
		TextView view = new TextView(this);
		view.setText(text);
		view.setTextColor(color);
		// Sizes are set in pixels derived from dp, so they follow screen density but not the
		// user's font scale.
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp(textDp));
		return view;
	}

	private String translate(String key, String fallback) {
		return SpeedText.get(this, key, fallback);
	}

	private View build() {
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(0xFF12100E);

		LinearLayout column = new LinearLayout(this);
		column.setOrientation(LinearLayout.VERTICAL);
		column.setGravity(Gravity.CENTER_HORIZONTAL);

		TextView title = label(translate("dorvetia_speed_test", "Test brzine"), 26, 0xFFFFFFFF);
		column.addView(title);

		TextView subtitle = label(
				translate("dorvetia_speed_sub", "Brzina interneta i udaljenost servera liste"),
				12, 0x99FFFFFF);
		LinearLayout.LayoutParams subtitleLayout =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		subtitleLayout.topMargin = dp(6);
		column.addView(subtitle, subtitleLayout);

		resultView = label(translate("dorvetia_speed_ready", "Spremno"), 40, 0xFFF0A63C);
		LinearLayout.LayoutParams resultLayout =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		resultLayout.topMargin = dp(18);
		column.addView(resultView, resultLayout);

		progress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		// A 0..1000 range lets the per-mille value from measureDownload go straight into
		// setProgress.
		progress.setMax(1000);
		LinearLayout.LayoutParams progressLayout =
				new LinearLayout.LayoutParams(dp(340), dp(6));
		progressLayout.topMargin = dp(14);
		column.addView(progress, progressLayout);

		statusView = label("", 12, 0x99FFFFFF);
		LinearLayout.LayoutParams statusLayout =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		statusLayout.topMargin = dp(10);
		column.addView(statusView, statusLayout);

		detailView = label("", 14, 0xE6FFFFFF);
		detailView.setGravity(Gravity.CENTER);
		detailView.setLineSpacing(dp(4), 1.0f);
		LinearLayout.LayoutParams detailLayout =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		detailLayout.topMargin = dp(12);
		column.addView(detailView, detailLayout);

		retryView = label(translate("dorvetia_speed_retry", "Ponovi test"), 13, 0xFFFFFFFF);
		retryView.setPadding(dp(24), dp(10), dp(24), dp(10));
		GradientDrawable retryBackground = new GradientDrawable();
		retryBackground.setColor(0x33F0A63C);
		// A radius far larger than the view's height gives fully rounded pill ends.
		retryBackground.setCornerRadius(dp(999));
		retryView.setBackgroundDrawable(retryBackground);
		retryView.setFocusable(true);
		retryView.setClickable(true);
		retryView.setOnClickListener(new RetryClick(this));
		LinearLayout.LayoutParams retryLayout =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		retryLayout.topMargin = dp(20);
		column.addView(retryView, retryLayout);

		TextView hint = label(
				translate("dorvetia_speed_hint", "OK ponavlja test, Back zatvara"), 11, 0x66FFFFFF);
		LinearLayout.LayoutParams hintLayout =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		hintLayout.topMargin = dp(12);
		column.addView(hint, hintLayout);

		FrameLayout.LayoutParams columnLayout =
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		root.addView(column, columnLayout);

		// Gives the retry control initial D-pad focus so OK on a remote can reach it.
		retryView.requestFocus();
		return root;
	}

	// ---- test --------------------------------------------------------------

	void startTest() {
		// Prevents two workers from sharing the same views and flags.
		if (running) {
			return;
		}
		running = true;
		// Clears an earlier cancellation so the new run's posts are accepted.
		cancelled = false;
		resultView.setText("...");
		detailView.setText("");
		statusView.setText(translate(
				"dorvetia_speed_latency_status", "Mjerim latenciju..."));
		progress.setProgress(0);
		progress.setVisibility(View.VISIBLE);

		Thread worker = new Thread(new Test(this), "dorvetia-speed-test");
		worker.setDaemon(true);
		worker.start();
	}

	/**
	 * Called from the worker thread; hands the text to the main thread unless cancelled.
	 */
	void postStatus(String text) {
		if (cancelled) {
			return;
		}
		handler.post(new Status(this, text));
	}

	void postProgress(double mbps, int progressValue) {
		if (cancelled) {
			return;
		}
		handler.post(new Progress(this, mbps, progressValue));
	}

	/**
	 * A non-null error makes Result show only the no-connection text and drop the numbers.
	 */
	void postResult(double mbps, long latencyMs, long serverMs, String error) {
		handler.post(new Result(this, mbps, latencyMs, serverMs, error));
	}

	/**
	 * Makes two requests for 1000 bytes and keeps the shorter time to the first read, which
	 * includes connection setup. A failed attempt is skipped, so -1 means both failed. For
	 * example, attempts of 180 and 95 ms give 95.
	 */
	long measureLatency() {
		long best = -1L;
		for (int i = 0; i < 2; i++) {
			long start = System.currentTimeMillis();
			InputStream in = null;
			HttpURLConnection connection = null;
			try {
				connection = open(DOWNLOAD_URL + 1000);
				in = connection.getInputStream();
				byte[] buffer = new byte[256];
				in.read(buffer);
				long latency = System.currentTimeMillis() - start;
				if (best < 0L || latency < best) {
					best = latency;
				}
			} catch (Throwable ignored) {
			} finally {
				close(in, connection);
			}
		}
		return best;
	}

	/**
	 * Exceptions from connecting or reading propagate to Test, which reports them as no
	 * connection.
	 */
	double measureDownload() throws Exception {
		HttpURLConnection connection = open(DOWNLOAD_URL + DOWNLOAD_BYTES);
		long start = System.currentTimeMillis();
		long read = 0L;
		long lastReport = 0L;
		InputStream in = null;
		try {
			in = connection.getInputStream();
			byte[] buffer = new byte[32 * 1024];
			while (!cancelled) {
				int n = in.read(buffer);
				// read returns -1 at end of stream; 0 is treated as the end too.
				if (n <= 0) {
					break;
				}
				read += n;
				long elapsed = System.currentTimeMillis() - start;
				// Limits posts to about one every 300 ms. The bar tracks elapsed time against the
				// budget, not bytes, and min caps it at 1000 once the budget is exceeded.
				if (elapsed - lastReport >= 300L) {
					lastReport = elapsed;
					postProgress(speed(read, elapsed),
							(int) Math.min(1000L, elapsed * 1000L / DOWNLOAD_BUDGET_MS));
				}
				// Checked after each read, so a run can pass 7000 ms by up to one read, which the
				// 5000 ms read timeout bounds.
				if (elapsed >= DOWNLOAD_BUDGET_MS) {
					break;
				}
			}
		} finally {
			close(in, connection);
		}
		// Elapsed time includes closing the stream; max keeps the divisor at least 1 ms.
		return speed(read, Math.max(1L, System.currentTimeMillis() - start));
	}

	/**
	 * Returns the TCP connect time in ms to the "host|port" target, or -1 when there is no target,
	 * the target is malformed, or the connect fails within 4000 ms.
	 */
	long measureServer() {
		String target = panelTarget();
		if (target == null) {
			return -1L;
		}
		int separator = target.indexOf('|');
		// Rejects a missing '|' (-1) as well as an empty host (0).
		if (separator <= 0) {
			return -1L;
		}
		String host = target.substring(0, separator);
		int port = Integer.parseInt(target.substring(separator + 1));
		long start = System.currentTimeMillis();
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port), 4000);
			return System.currentTimeMillis() - start;
		} catch (Throwable ignored) {
			return -1L;
		} finally {
			try {
				socket.close();
			} catch (Throwable ignored) {
			}
		}
	}

	/**
	 * Takes the first string value in the "PREF" preferences that is an http or https URL with a
	 * host, packed as "host|port". The map's iteration order is not specified, so when several
	 * URLs are stored the pick is not fixed.
	 */
	private String panelTarget() {
		try {
			Object[] values = getSharedPreferences("PREF", MODE_PRIVATE).getAll().values().toArray();
			for (Object value : values) {
				if (!(value instanceof String)) {
					continue;
				}
				String candidate = ((String) value).trim();
				if (!candidate.startsWith("http://") && !candidate.startsWith("https://")) {
					continue;
				}
				Uri uri = Uri.parse(candidate);
				String host = uri.getHost();
				if (host == null || host.length() == 0) {
					continue;
				}
				int port = uri.getPort();
				if (port <= 0) {
					// Uri.getPort gives -1 when the URL names no port; an https URL without a port
					// yields 443.
					port = "https".equals(uri.getScheme()) ? 443 : 80;
				}
				return host + "|" + port;
			}
		} catch (Throwable ignored) {
		}
		return null;
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Each connect and each read can block for at most 5 s before throwing.
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		connection.setUseCaches(false);
		// Asks for an uncompressed body so the bytes counted match the bytes transferred.
		connection.setRequestProperty("Accept-Encoding", "identity");
		connection.setRequestProperty("User-Agent", "DorveTiaPro-SpeedTest");
		return connection;
	}

	private static void close(InputStream in, HttpURLConnection connection) {
		if (in != null) {
			try {
				in.close();
			} catch (Throwable ignored) {
			}
		}
		if (connection != null) {
			try {
				connection.disconnect();
			} catch (Throwable ignored) {
			}
		}
	}

	static String number(double value) {
		// 12.345 becomes "12.3" under Locale.US and then "12,3"; the fixed locale guarantees a dot
		// for the replace.
		return String.format(Locale.US, "%.1f", value).replace('.', ',');
	}

	/**
	 * Thresholds are inclusive: 25 gives the 4K text, 24.9 the 1080p text.
	 */
	String verdict(double mbps) {
		if (mbps >= 25) {
			return translate("dorvetia_speed_v4k", "Odlicna veza, dovoljno za 4K.");
		}
		if (mbps >= 10) {
			return translate("dorvetia_speed_v1080", "Dovoljno za Full HD (1080p).");
		}
		if (mbps >= 5) {
			return translate("dorvetia_speed_v720", "Dovoljno za HD (720p).");
		}
		if (mbps >= 2) {
			return translate("dorvetia_speed_vsd", "Dovoljno za SD, HD moze stekati.");
		}
		return translate("dorvetia_speed_vbad", "Slaba veza, ocekuju se prekidi i stekanje.");
	}

	private static double speed(long bytes, long millis) {
		if (bytes <= 0L || millis <= 0L) {
			return 0.0;
		}
		// Bits per second divided by one million: 12,500,000 bytes in 5000 ms is 100,000,000 bits
		// / 5 s, which gives 20 Mbps.
		return (bytes * 8.0) / (millis / 1000.0) / 1000000.0;
	}

	static final class RetryClick implements View.OnClickListener {

		private final SpeedTestActivity owner;

		RetryClick(SpeedTestActivity owner) {
			this.owner = owner;
		}

		@Override
		public void onClick(View view) {
			owner.startTest();
		}
	}

	/**
	 * Worker body that runs latency, download and server probe in that order and checks
	 * cancellation between stages. A download failure records an error, but the server probe still
	 * runs and the result is still posted.
	 */
	static final class Test implements Runnable {

		private final SpeedTestActivity owner;

		Test(SpeedTestActivity owner) {
			this.owner = owner;
		}

		@Override
		public void run() {
			double mbps = 0.0;
			long latency = -1L;
			long server = -1L;
			String error = null;
			try {
				latency = owner.measureLatency();
				if (owner.cancelled) {
					// running is cleared before returning so that a later startTest is not
					// blocked.
					owner.running = false;
					return;
				}
				owner.postStatus(owner.translate(
						"dorvetia_speed_download_status", "Mjerim brzinu preuzimanja..."));
				mbps = owner.measureDownload();
			} catch (Throwable failure) {
				error = owner.translate("dorvetia_speed_nointernet", "Nema veze s internetom.");
				Log.e(TAG, "mjerenje", failure);
			}
			if (owner.cancelled) {
				owner.running = false;
				return;
			}
			owner.postStatus(owner.translate(
					"dorvetia_speed_server_status", "Provjeravam server liste..."));
			try {
				server = owner.measureServer();
			} catch (Throwable ignored) {
			}
			// Cleared before the result is posted, so a retry is accepted as soon as the result is
			// on its way.
			owner.running = false;
			if (owner.cancelled) {
				return;
			}
			owner.postResult(mbps, latency, server, error);
		}
	}

	static final class Status implements Runnable {

		private final SpeedTestActivity owner;

		private final String text;

		Status(SpeedTestActivity owner, String text) {
			this.owner = owner;
			this.text = text;
		}

		@Override
		public void run() {
			if (!owner.cancelled) {
				owner.statusView.setText(text);
			}
		}
	}

	static final class Progress implements Runnable {

		private final SpeedTestActivity owner;

		private final double mbps;

		/**
		 * Holds a value on the bar's 0..1000 scale.
		 */
		private final int percent;

		Progress(SpeedTestActivity owner, double mbps, int percent) {
			this.owner = owner;
			this.mbps = mbps;
			this.percent = percent;
		}

		@Override
		public void run() {
			if (owner.cancelled) {
				return;
			}
			owner.resultView.setText(number(mbps) + " Mbps");
			owner.progress.setProgress(percent);
		}
	}

	static final class Result implements Runnable {

		private final SpeedTestActivity owner;

		private final double mbps;

		private final long latency;

		private final long server;

		private final String error;

		Result(SpeedTestActivity owner, double mbps, long latency, long server, String error) {
			this.owner = owner;
			this.mbps = mbps;
			this.latency = latency;
			this.server = server;
			this.error = error;
		}

		@Override
		public void run() {
			if (owner.cancelled) {
				return;
			}
			owner.progress.setProgress(1000);
			owner.statusView.setText("");
			// On error the partial speed is discarded and only the message is shown.
			if (error != null) {
				owner.resultView.setText(owner.translate("dorvetia_speed_noconn", "Nema veze"));
				owner.detailView.setText(error);
				return;
			}
			owner.resultView.setText(number(mbps) + " Mbps");
			StringBuilder info = new StringBuilder();
			info.append(owner.translate("dorvetia_speed_download", "Preuzimanje"))
					.append(": ").append(number(mbps)).append(" Mbps");
			// A latency of -1, which means both attempts failed, omits the line entirely; a
			// missing server time instead shows the not-available text.
			if (latency > 0L) {
				info.append("\n").append(owner.translate("dorvetia_speed_latency", "Latencija"))
						.append(": ").append(latency).append(" ms");
			}
			if (server > 0L) {
				info.append("\n").append(owner.translate("dorvetia_speed_server", "Server liste"))
						.append(": ").append(server).append(" ms");
			} else {
				info.append("\n").append(owner.translate("dorvetia_speed_server", "Server liste"))
						.append(": ").append(owner.translate("dorvetia_speed_server_na", "nije dostupan"));
			}
			info.append("\n\n").append(owner.verdict(mbps));
			owner.detailView.setText(info.toString());
		}
	}
}
