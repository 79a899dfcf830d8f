// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer (bilibili ijkplayer-java, a native
// player no registry serves). A player is a host, so this one makes no sound: it "plays" the data source
// it is given over time. prepareAsync reads the source's head (a local path or an http(s) URL) and takes
// the duration from the WAV header, else from the length at 128 kbit/s; like ijkplayer it starts on
// prepared. The position advances with real time x speed; seek, pause/start, speed, looping and
// completion behave as on the real player. Callbacks arrive on the creating thread's looper (else the
// main looper), as ijkplayer's event handler delivers them.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class IjkMediaPlayer implements IMediaPlayer {
    private static final ScheduledExecutorService CLOCK = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "IjkMediaPlayer-clock");
        t.setDaemon(true);
        return t;
    });

    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private volatile OnPreparedListener onPrepared;
    private volatile OnCompletionListener onCompletion;
    /**
     * onBufferingUpdate and onInfo are stored but never called here. ijkplayer reports buffering
     * percentages and info events, such as MEDIA_INFO_BUFFERING_START and
     * MEDIA_INFO_BUFFERING_END, while it plays.
     */
    private volatile OnBufferingUpdateListener onBufferingUpdate;
    private volatile OnSeekCompleteListener onSeekComplete;
    private volatile OnErrorListener onError;
    private volatile OnInfoListener onInfo;

    private String dataSource;
    private volatile boolean released;
    private boolean preparing, prepared, playing, looping;
    private long durationMs;
    private long basePosMs;
    private long startNanos;
    private float speed = 1f;
    private ScheduledFuture<?> endTask;

    public IjkMediaPlayer() {
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        onPrepared = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        onCompletion = l;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        onBufferingUpdate = l;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        onSeekComplete = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        onError = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        onInfo = l;
    }

    public synchronized void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        if (released || preparing || prepared) {
            throw new IllegalStateException("setDataSource in a wrong state");
        }
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("empty data source");
        }
        dataSource = path;
    }

    public synchronized void prepareAsync() throws IllegalStateException {
        if (released || dataSource == null || preparing || prepared) {
            throw new IllegalStateException("prepareAsync in a wrong state");
        }
        preparing = true;
        final String source = dataSource;
        Thread t = new Thread(() -> {
            try {
                long duration = probeDuration(source);
                synchronized (IjkMediaPlayer.this) {
                    if (released) {
                        return;
                    }
                    preparing = false;
                    prepared = true;
                    durationMs = duration;
                    basePosMs = 0;
                    run();
                }
                post(() -> {
                    OnPreparedListener l = onPrepared;
                    if (l != null) {
                        l.onPrepared(IjkMediaPlayer.this);
                    }
                });
            } catch (Exception e) {
                synchronized (IjkMediaPlayer.this) {
                    preparing = false;
                }
                post(() -> {
                    OnErrorListener l = onError;
                    if (l != null) {
                        l.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                    }
                });
            }
        }, "IjkMediaPlayer-prepare");
        t.setDaemon(true);
        t.start();
    }

    public synchronized void start() throws IllegalStateException {
        if (released || !prepared || playing) {
            return;
        }
        if (basePosMs >= durationMs) {
            basePosMs = 0;
        }
        run();
    }

    public synchronized void pause() throws IllegalStateException {
        if (playing) {
            basePosMs = position();
            playing = false;
            cancelEnd();
        }
    }

    public synchronized boolean isPlaying() {
        return playing && !released;
    }

    public synchronized void seekTo(long msec) throws IllegalStateException {
        if (released || !prepared) {
            return;
        }
        basePosMs = Math.max(0, Math.min(msec, durationMs));
        if (playing) {
            run();
        }
        post(() -> {
            OnSeekCompleteListener l = onSeekComplete;
            if (l != null) {
                l.onSeekComplete(IjkMediaPlayer.this);
            }
        });
    }

    public synchronized long getCurrentPosition() {
        return prepared ? position() : 0;
    }

    public synchronized long getDuration() {
        return prepared ? durationMs : 0;
    }

    public synchronized void setSpeed(float s) {
        if (playing) {
            basePosMs = position();
        }
        speed = s > 0 ? s : 1f;
        if (playing) {
            run();
        }
    }

    public synchronized void setLooping(boolean looping) {
        this.looping = looping;
    }

    public synchronized void release() {
        released = true;
        playing = false;
        cancelEnd();
        onPrepared = null;
        onCompletion = null;
        onBufferingUpdate = null;
        onSeekComplete = null;
        onError = null;
        onInfo = null;
    }

    /** Plays from basePosMs now and arranges the end of the stream. */
    private void run() {
        playing = true;
        startNanos = System.nanoTime();
        cancelEnd();
        long left = (long) Math.ceil((durationMs - basePosMs) / speed);
        endTask = CLOCK.schedule(this::reachEnd, Math.max(0, left), TimeUnit.MILLISECONDS);
    }

    private void reachEnd() {
        synchronized (this) {
            if (released || !playing) {
                return;
            }
            if (position() < durationMs) {
                basePosMs = position();
                run();
                return;
            }
            if (looping) {
                basePosMs = 0;
                run();
                return;
            }
            basePosMs = durationMs;
            playing = false;
        }
        post(() -> {
            OnCompletionListener l = onCompletion;
            if (l != null) {
                l.onCompletion(IjkMediaPlayer.this);
            }
        });
    }

    private long position() {
        if (!playing) {
            return basePosMs;
        }
        long played = (long) ((System.nanoTime() - startNanos) / 1_000_000L * speed);
        return Math.min(durationMs, basePosMs + played);
    }

    private void cancelEnd() {
        if (endTask != null) {
            endTask.cancel(false);
            endTask = null;
        }
    }

    private void post(Runnable r) {
        handler.post(() -> {
            if (!released) {
                r.run();
            }
        });
    }

    /** Milliseconds of sound in the source: from a WAV header (byte rate, data size), else from the length. */
    private static long probeDuration(String source) throws IOException {
        InputStream in;
        long length;
        HttpURLConnection http = null;
        if (source.startsWith("http://") || source.startsWith("https://")) {
            http = (HttpURLConnection) new URL(source).openConnection();
            http.setConnectTimeout(10000);
            http.setReadTimeout(10000);
            if (http.getResponseCode() >= 400) {
                http.disconnect();
                throw new IOException("HTTP " + http.getResponseCode() + " for " + source);
            }
            length = http.getContentLengthLong();
            in = http.getInputStream();
        } else {
            File file = new File(source.startsWith("file://") ? source.substring(7) : source);
            if (!file.isFile()) {
                throw new IOException("no such file " + source);
            }
            length = file.length();
            in = new FileInputStream(file);
        }
        try {
            // Only the first 4096 bytes are searched for WAV chunks. A WAV whose data chunk begins
            // later, for example after a large metadata chunk, falls back to the byte-length
            // estimate, whereas the real player decodes it and gets its true duration.
            byte[] head = new byte[4096];
            int n = 0;
            int r;
            while (n < head.length && (r = in.read(head, n, head.length - n)) > 0) {
                n += r;
            }
            if (http != null) {
                // a stream is taken in whole, as the player buffers it while playing
                byte[] rest = new byte[8192];
                long total = n;
                while ((r = in.read(rest)) > 0) {
                    total += r;
                }
                length = total;
            } else if (length < 0) {
                length = n;
            }
            long wav = wavDuration(head, n, length);
            if (wav >= 0) {
                return wav;
            }
            if (length <= 0) {
                throw new IOException("empty source " + source);
            }
            // The real player decodes the stream for its duration; here a non-WAV source's
            // duration is length over 16000 bytes per second. For example, 1,600,000 bytes gives
            // 1,600,000 * 1000 / 16000 = 100000 ms, whatever the real bitrate of the file.
            return length * 1000 / 16000;
        } finally {
            in.close();
            if (http != null) {
                http.disconnect();
            }
        }
    }

    /**
     * A WAV's duration here comes from the data chunk size over the fmt byte rate, not from
     * decoding. For example, a byte rate of 176400 and a data size of 1,764,000 give 10000 ms. A
     * size of 0 or 0xFFFFFFFF is replaced by the bytes after the chunk header, so a 1,764,044-byte
     * file with data at offset 36 gives the same 1,764,000 bytes.
     */
    private static long wavDuration(byte[] b, int n, long length) {
        if (n < 12 || !"RIFF".equals(new String(b, 0, 4)) || !"WAVE".equals(new String(b, 8, 4))) {
            return -1;
        }
        long byteRate = 0;
        int p = 12;
        while (p + 8 <= n) {
            String id = new String(b, p, 4);
            long size = le32(b, p + 4);
            if ("fmt ".equals(id) && p + 20 <= n) {
                byteRate = le32(b, p + 16);
            } else if ("data".equals(id)) {
                if (size == 0 || size == 0xFFFFFFFFL || p + 8 + size > length) {
                    size = length - (p + 8);
                }
                return byteRate > 0 ? size * 1000 / byteRate : -1;
            }
            p += 8 + (int) size + (int) (size & 1);
        }
        return -1;
    }

    private static long le32(byte[] b, int p) {
        return (b[p] & 0xFFL) | (b[p + 1] & 0xFFL) << 8 | (b[p + 2] & 0xFFL) << 16 | (b[p + 3] & 0xFFL) << 24;
    }
}
