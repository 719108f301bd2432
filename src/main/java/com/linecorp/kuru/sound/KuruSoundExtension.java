/*
 * Manages a numbered set of sound players on one shared background thread. Every public method
 * except getStatus posts its work to that thread's Handler, so MediaPlayer calls run one at a time
 * in the order they were made. load alone blocks until its player is built and then returns the
 * new id. Players are kept in playerMap by id, and an unknown id maps to HandySoundPlayer.NULL, so
 * calls on it do nothing.
 */
package com.linecorp.kuru.sound;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;

import com.linecorp.kuru.KuruContext;
import com.linecorp.kuru.utils.KuruLogging;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import unnamed.LazyStream;

public class KuruSoundExtension {

    public static Handler handler;
    public static AudioManager audioManager;

    static {
        // Started once, when the class loads; its looper runs all player work and vibration
        // requests.
        HandlerThread thread = new HandlerThread("KaleSoundThread");
        thread.start();
        handler = new Handler(thread.getLooper());

        audioManager = (AudioManager) KuruContext.INSTANCE.context.getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean mute;
    public HashMap<Integer, HandySoundPlayer> playerMap = new HashMap<>();
    private native void register();
    /**
     * Last id handed out by load; ids start at 1 and count up until clear resets this to 0.
     */
    int lastMySoundId = 0;

    public KuruSoundExtension() {
        register();
    }

    private void releaseAll() {
        // Releases every player before emptying the map.
        LazyStream.fromIterable(playerMap.values())
                .forEach(HandySoundPlayer::release);
        synchronized (playerMap) {
            playerMap.clear();
        }
    }

    /**
     * Runs on the sound thread. The latch is counted down in finally, so load returns even when
     * building the player fails, and that id then has no player.
     */
    private void loadPlayer(final String path, int soundId, CountDownLatch cdl) {
        try {
            HandySoundPlayer player = new HandySoundPlayer(this, path);
            synchronized (playerMap) {
                playerMap.put(soundId, player);
            }
        } catch (Exception e) {
            KuruLogging.CUR_LOG.warn(e);
        } finally {
            cdl.countDown();
        }
    }

    private void updateMuteAll() {
        LazyStream.fromIterable(playerMap.values())
                .forEach(HandySoundPlayer::updateMute);
    }

    private void pausePlayer(int soundId) {
        getPlayer(soundId).pause();
    }

    private HandySoundPlayer getPlayer(int soundId) {
        HandySoundPlayer player = playerMap.get(soundId);
        // Unknown ids, including unloaded ones and ones whose load failed, get NULL.
        return player==null ? HandySoundPlayer.NULL : player;
    }

    private void pauseAllPlayers() {
        LazyStream.fromIterable(playerMap.values())
                .forEach(HandySoundPlayer::pause);
    }

    private void playPlayer(int soundId, boolean looping) {
        getPlayer(soundId).play(looping);
    }

    private void resumePlayer(int soundId) {
        getPlayer(soundId).resume();
    }

    private void resumeAllPlayers() {
        LazyStream.fromIterable(playerMap.values())
                .forEach(HandySoundPlayer::resume);
    }

    private void stopPlayer(int soundId) {
        getPlayer(soundId).stop();
    }

    private void stopAllPlayers() {
        LazyStream.fromIterable(playerMap.values())
                .forEach(HandySoundPlayer::stop);
    }

    private void unloadPlayer(int soundId) {
        getPlayer(soundId).release();
        synchronized (playerMap) {
            playerMap.remove(soundId);
        }
    }

    public void clear() {
        handler.post(() -> releaseAll());
        // Reset at once while releaseAll runs later. Because the handler runs posts in order, a
        // load made after clear is handled after the old players are released, so its new id 1 is
        // not wiped.
        lastMySoundId = 0;
    }

    public int getStatus(int soundId) {
        synchronized (playerMap) {
            // Runs on the caller's thread and returns the Status ordinal, so an unknown id reports
            // 0.
            return getPlayer(soundId).status.ordinal();
        }
    }

    public int load(final String path) {
        // Pre-increment makes the first id 1.
        int soundId = ++lastMySoundId;
        CountDownLatch cdl = new CountDownLatch(1);

        KuruLogging.PROFILER.tick();
        try {
            // the player is built on the sound thread; wait until it is ready
            handler.post(() -> loadPlayer(path, soundId, cdl));
            // Blocks the caller until loadPlayer finishes. If called from the sound thread itself,
            // this would wait forever, since the posted task could never run. An interrupted wait
            // is logged, and the id is still returned.
            cdl.await();

        } catch (Exception e) {
            KuruLogging.CUR_LOG.warn(e);
        }

        return soundId;
    }

    public void mute(boolean isMute) {
        // The flag is set at once, so players loaded afterwards pick it up in reload; existing
        // players are updated on the sound thread.
        this.mute = isMute;
        handler.post(() -> updateMuteAll());
    }

    public void pause(int soundId) {
        handler.post(() -> pausePlayer(soundId));
    }

    public void pauseAll() {
        handler.post(() -> pauseAllPlayers());
    }

    public void play(int soundId, boolean looping) {
        handler.post(() -> playPlayer(soundId, looping));
    }

    public void resume(int soundId) {
        handler.post(() -> resumePlayer(soundId));
    }

    public void resumeAll() {
        handler.post(() -> resumeAllPlayers());
    }

    public void stop(int soundId) {
        handler.post(() -> stopPlayer(soundId));
    }

    public void stopAll() {
        handler.post(() -> stopAllPlayers());
    }

    public void unload(int soundId) {
        handler.post(() -> unloadPlayer(soundId));
    }

    @SuppressLint("MissingPermission")
    public void vibrate(int millisec) {
        handler.post(() -> {
            KuruLogging.PROFILER.tick();
            // Runs on the sound thread, like the player calls.
            Vibrator v = (Vibrator) KuruContext.INSTANCE.context.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(millisec);
            KuruLogging.PROFILER.tockWithDebug("vibrate " + millisec);
        });
    }
}
