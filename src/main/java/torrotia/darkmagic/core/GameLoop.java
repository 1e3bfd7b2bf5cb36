/*
 * Runs the fixed-rate main loop. Each frame it waits for the next frame slot, updates the
 * frame-rate reading, advances the game by gameStepsPerFrame ticks while playing each tick's
 * sounds, polls input, and then renders. Start codes go to the game first and, outside key-binding
 * mode, also drive zoom, mute, pause, single-step, graphics reload and the test area. Ticks, sound
 * and input run while holding GameContext.lock, and rendering runs after the lock is released.
 */
package torrotia.darkmagic.core;

import torrotia.darkmagic.core.event.global.LoadRegionEvent;
import torrotia.darkmagic.core.event.scenario.PurpleManEvent;
import torrotia.darkmagic.core.graphics.Renderer;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.input.Input;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.darkmagic.core.matter.agent.player.BlueWizard;
import torrotia.darkmagic.core.matter.agent.player.PurpleMan;
import torrotia.darkmagic.core.sound.Sound;
import lombok.RequiredArgsConstructor;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import java.util.stream.IntStream;

@RequiredArgsConstructor
public class GameLoop {

    private final Supplier<Boolean> shouldContinue;
    private final GameLogicInterface game;
    private final Renderer renderer;
    private final Sound sound;
    private final Input input;
    /**
     * Ticks run per frame. togglePause flips this between 1 and 0, and at 0 the loop keeps polling
     * input and rendering without advancing the game.
     */
    private int gameStepsPerFrame = 1;
    /**
     * Last measured frame rate passed to the renderer; it stays 0 unless DISPLAY_FPS is on.
     */
    private float fps;

    public void start() {
        long lastTime = System.nanoTime();
        int targetFps = GlobalConstants.TARGET_FPS;
        BiConsumer<Long, Long> fpsCounter = fpsCounter(targetFps);
        while (shouldContinue.get()) {
            // The wait happens before thisTime is read, so the measured interval includes the
            // sleep.
            syncFrameRate(targetFps, lastTime);
            long thisTime = System.nanoTime();
            fpsCounter.accept(thisTime, lastTime);
            lastTime = thisTime;

            synchronized (GameContext.lock) {
                IntStream.range(0, gameStepsPerFrame).forEach(step -> {
                    game.oneTick();
                    game.getSoundInstructions().forEach(sound::play);
                });
                input.poll(this::startInput, game::endInput);
            }
            render();
        }
    }

    private void render() {
        renderer.render(game, fps);
    }

    private void startInput(Input.InputCode code) {
        game.startInput(code);
        // In key-binding mode the game has already received the code above, but none of the loop's
        // own shortcuts fire.
        if(GameContext.keyBindingsMode) {
            return;
        }
        switch (code) {
            case UI_ZOOM_OUT:
                renderer.setScale(renderer.getScale() - 1);
                break;
            case UI_ZOOM_IN:
                renderer.setScale(renderer.getScale() + 1);
                break;
            case UI_MUTE_SOUND:
                // Toggle: any positive volume becomes 0, and 0 becomes full volume 1.
                sound.setMasterVolume(sound.getMasterVolume() > 0.f ? 0.f : 1.f);
                break;
            case SC_TEST_AREA:
                __test_area();
                return;
            case SC_HOTLOAD_GRAPHICS:
                renderer.reload();
                return;
            case UI_PAUSE:
                togglePause();
                System.out.println("gameStepsPerFrame = " + gameStepsPerFrame);
                break;
            case UI_TICK:
                // Single step: advances exactly one tick and renders at once with an fps of 0,
                // which also works while paused.
                game.oneTick();
                renderer.render(game, 0.f);
                break;
        }
    }

    /**
     * Sleeps in 1 ms steps until about one frame after lastNanos. With the target of 35 the
     * interval is 1E9/35 ≈ 28,571,428 ns, so the wait ends near 27.57 ms after the last frame.
     */
    private void syncFrameRate(float fps, long lastNanos) {
        // take 1ms off target interval for pessimistic hot loop rather than letting sleep take longer
        long targetNanos = lastNanos + (long) (1E9f / fps) - 1_000_000;
        try {
            while (System.nanoTime() < targetNanos) {
                Thread.sleep(1);
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private void togglePause() {
        this.gameStepsPerFrame = gameStepsPerFrame == 0 ? 1 : 0;
    }

    private void __test_area() {
        // A PurpleMan player only triggers its scenario event. Any other player is replaced by a
        // fresh BlueWizard with maxed progress, persisted state is cleared, and the test region is
        // loaded.
        ControllableAgent player = GameContext.logic.getPlayer();
        if(player instanceof PurpleMan) {
            new PurpleManEvent(GameContext.objectMapper.createObjectNode()).trigger(player);
            return;
        }
        player = new BlueWizard(StaticSpriteAsset.wiz_red_2.config.getMapped("wiz-2-1", Collections.emptyMap()));
        GameContext.logic.setPlayer(player);
        player.getProgress().setMax();
        player.getProgress().milestones.add("$$You stepped out of the game and into the test area.$$");
        GameContext.persistService.clear();
        new LoadRegionEvent("${maps}/regions/testregion2", null).trigger(player);
    }

    /**
     * With the display off the counter does nothing. Otherwise every everyXFrame-th call sets fps
     * from that single frame's interval, not an average. The loop passes the target rate, so at 35
     * it updates about once a second, and a 28,571,428 ns interval gives fps ≈ 35.
     */
    private BiConsumer<Long, Long> fpsCounter(int everyXFrame) {
        if (!GlobalConstants.DISPLAY_FPS) {
            return (n, l) -> {
            };
        } else {
            AtomicInteger triggerEveryFrame = new AtomicInteger(0);
            return (now, last) -> {
                if (triggerEveryFrame.incrementAndGet() >= everyXFrame) {
                    triggerEveryFrame.set(0);
                    fps = (1E9f / (now - last));
                }
            };
        }
    }


}
