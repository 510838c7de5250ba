// Stand-in for the engine's background music player (no media): it records what it is told; the
// ends of a track and its progress come from MusicPlayObserver calls made by an example or a test
// through getObserver(), as a real player's decoder would make them.
package com.tencent.cloud.tuikit.engine.room;

import java.io.File;

public class TUIMusicPlayer {
    public static final int ERR_MUSIC_NOT_FOUND = -4001;

    public interface MusicPlayObserver {
        void onStart(int errCode);

        void onPlayProgress(long progressMs, long durationMs);

        void onComplete(int errCode);
    }

    private MusicPlayObserver observer;
    public String url;
    public long positionMs;
    public double pitch;
    public int volume = 100;
    public boolean paused;

    /** Starts a track: a local file or an http(s) URL; anything else fails to start. */
    public void startPlayMusic(String url, MusicPlayObserver observer) {
        this.observer = observer;
        this.url = url;
        positionMs = 0;
        paused = false;
        boolean found = url != null && (url.startsWith("http://") || url.startsWith("https://") || new File(url).isFile());
        observer.onStart(found ? 0 : ERR_MUSIC_NOT_FOUND);
    }

    public void seekMusicToPosInMS(long ms) {
        positionMs = ms;
    }

    public void setMusicPitch(double pitch) {
        this.pitch = pitch;
    }

    public void setMusicVolume(int volume) {
        this.volume = volume;
    }

    public void pausePlayMusic() {
        paused = true;
    }

    public void resumePlayMusic() {
        paused = false;
    }

    public void stopPlayMusic() {
        url = null;
        observer = null;
    }

    /** The observer of the track playing now, or null. */
    public MusicPlayObserver getObserver() {
        return observer;
    }
}
