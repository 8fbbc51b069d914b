package cn.iflyos.iace.iflyos;

import cn.iflyos.iace.core.PlatformInterface;

/**
 * Plain stand-in for the voice engine SDK's playback controller: the app reports button presses
 * here. The cloud that would answer them is not there, so a press changes nothing.
 */
public class PlaybackController extends PlatformInterface {

    public void playButtonPressed() {
    }

    public void pauseButtonPressed() {
    }

    public void nextButtonPressed() {
    }

    public void previousButtonPressed() {
    }
}
