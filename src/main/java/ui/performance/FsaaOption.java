package ui.performance;

import org.xith3d.render.config.FSAA;

/**
 * An entry of the anti-aliasing combo box.
 */
final class FsaaOption {

    private FSAA fsaa;

    FsaaOption(final FSAA fsaa) {
        this.fsaa = fsaa;
    }

    public final FSAA getFsaa() {
        return this.fsaa;
    }

    @Override
    public final String toString() {
        // The combo box shows this text. fsaa must not be null. Every value other than the four
        // listed, OFF included, reads "off".
        switch (this.fsaa) {
            case ON_2X:
                return "2x";
            case ON_4X:
                return "4x";
            case ON_8X:
                return "8x";
            case ON_16X:
                return "16x";
            default:
                return "off";
        }
    }
}
