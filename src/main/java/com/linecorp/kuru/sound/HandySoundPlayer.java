/*
 * Wraps one MediaPlayer for a single sound file or asset, and tracks its state in Status so each
 * call acts only from a suitable state. Playback restarts from a fresh player: stop, completion
 * and play all lead to reload, which releases the old MediaPlayer and prepares a new one from the
 * same path with the owner's mute setting applied. Failures are logged, not thrown. NULL is an
 * uninitialized instance on which every method returns without acting.
 */
package com.linecorp.kuru.sound;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;

import com.linecorp.kuru.KuruContext;
import com.linecorp.kuru.attribute.Releasable;
import com.linecorp.kuru.utils.AssetHelper;
import com.linecorp.kuru.utils.KuruLogging;

import java.io.File;

public class HandySoundPlayer implements MediaPlayer.OnCompletionListener, Releasable {
    private KuruSoundExtension owner;
    private String path;
    private boolean looping;

    private MediaPlayer player;
    /**
     * Has no player and stays UNINITIALIZED, so every method on it returns early;
     * KuruSoundExtension hands it out for unknown ids.
     */
    public static HandySoundPlayer NULL = new HandySoundPlayer();
    Status status = Status.UNINITIALIZED;

    private void reload() {
        KuruLogging.PROFILER.tick();

        try {
            if(player!=null) {
                // the old player is stopped and released before it is replaced
                player
                        .setOnCompletionListener(i -> i.release());

                // The listener is swapped first, so the old player's completion releases that
                // player instead of calling back into onCompletion and reloading again.
                player.stop();
                player.release();
            }

            player = new MediaPlayer();
            player.reset();

            // Assets are read through a file descriptor whose start offset and length mark the
            // sound inside the packed asset file; other paths are opened as file URIs.
            if(AssetHelper.isAsset(path)) {
                AssetFileDescriptor afd = KuruContext.INSTANCE.context.getAssets().openFd(AssetHelper.getAssetPath(path));
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else {
                player.setDataSource(KuruContext.INSTANCE.context, Uri.fromFile(new File(path)));
            }
            // Prepares synchronously, so the player is ready to start when reload returns; the
            // completion listener is attached only after that.
            player.prepare();
            player.setOnCompletionListener(this);

            if(owner.mute) {
                player.setVolume(0.0f, 0.0f);
            }

        } catch (Exception e) {
            KuruLogging.K_LOG.warn(e);
        } finally {
            KuruLogging.PROFILER.tockWithDebug("reload");
        }
    }

    public boolean isPlaying() {
        return status.isPlaying();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A looping sound that is still playing is left alone; otherwise the finished player is
        // replaced and the state returns to IDLE so play can start it again.
        if(looping && status.isPlaying()) {
            return;
        }

        reload();
        setStatus(Status.IDLE);
    }

    public void pause() {
        if(!status.isPlaying()) {
            return;
        }

        try {
            player.pause();
            setStatus(Status.PAUSE);
        } catch (Exception e) {
            KuruLogging.K_LOG.warn(e);
        }
    }

    public void play(boolean looping) {
        if(status.isUninitialized()) {
            return;
        }
        this.looping = looping;

        // stop turns a PLAYING or PAUSE player into a freshly loaded one, so play starts from the
        // beginning.
        stop();
        player.setLooping(looping);

        if(player.isPlaying() && isPlaying()) {
            return;
        }

        try {
            KuruLogging.PROFILER.tick();
            player.start();
            setStatus(Status.PLAYING);
        } catch (Exception e) {
            KuruLogging.K_LOG.warn(e);
        }
    }

    @Override
    public void release() {
        if(status.isUninitialized()) {
            return;
        }

        try {
            stop();
            player.release();
        } catch (Exception e) {
            KuruLogging.K_LOG.warn(e);
        } finally {
            // Runs even when stop or release throws, so the player is dropped and later calls
            // return early as UNINITIALIZED.
            player = null;
            setStatus(Status.UNINITIALIZED);
        }
    }

    public void resume() {
        // Only a paused player resumes; from IDLE, play must be used.
        if(!status.paused()) {
            return;
        }

        try {
            player.start();
            setStatus(Status.PLAYING);
        } catch (Exception e) {
            KuruLogging.K_LOG.warn(e);
        }
    }

    public void setStatus(Status status) {
        // Same-state calls are ignored, so only real transitions are logged.
        if(this.status == status) {
            return;
        }

        KuruLogging.CUR_LOG.debug(String.format("%s, [%s] -> [%s]", path, this.status, status));
        this.status = status;
    }

    public void stop() {
        // There is nothing to stop before loading or while idle.
        if(status.isUninitialized() || status.isIdle()) {
            return;
        }

        try {
            KuruLogging.PROFILER.tick();
            player.stop();
            // A stopped MediaPlayer has to be prepared again before it can start, so it is
            // replaced by a reloaded one.
            reload();
        } catch (Exception e) {
            KuruLogging.K_LOG.warn(e);
        }

        // Reached even if stopping failed, so the status ends IDLE either way.
        setStatus(Status.IDLE);
    }

    public void updateMute() {
        if(status.isUninitialized()) {
            return;
        }

        try {
            KuruLogging.K_LOG.debug("=== mute " + owner.mute);
            // Both channels are set to full volume (1) or silence (0).
            float vol = owner.mute ? 0 : 1;
            player.setVolume(vol, vol);
        } catch (Exception e) {
            KuruLogging.K_LOG.warn(e);
        }
    }
    public HandySoundPlayer() {

    }
    public HandySoundPlayer(KuruSoundExtension owner, String path) {
        KuruLogging.PROFILER.tick();

        try {
            this.owner = owner;
            this.path = path;
            // reload logs its own failures, so the status becomes IDLE here even when loading
            // failed.
            reload();
            setStatus(Status.IDLE);
        } catch (Exception e) {
            KuruLogging.K_LOG.warn(e);
            player = null;
        } finally {
            KuruLogging.PROFILER.tockWithDebug("HandySoundPlayer.build " + path);
        }
    }

    /**
     * KuruSoundExtension.getStatus returns the declaration order: UNINITIALIZED 0, IDLE 1, PLAYING
     * 2, PAUSE 3. Reordering the constants changes those values.
     */
    enum Status {
        UNINITIALIZED,
        IDLE,
        PLAYING,
        PAUSE,
        ;

        public boolean isIdle() {
            return this == IDLE;
        }

        public boolean isPlaying() {
            return this == PLAYING;
        }

        public boolean isUninitialized() {
            return this == UNINITIALIZED;
        }

        public boolean paused() {
            return this == PAUSE;
        }
    }
}
