package app.settings;

import app.paths.AppPaths;

/**
 * The camera options of the pilot view. Each getter is documented with the
 * camera value it supplies, in the order {@link
 * app.plasma.registry.OrbitCamera#configure} takes them; the defaults are
 * the camera's own.
 */
public final class SceneSettings extends XmlSettings {

    /**
     * Every instance is bound to the same file in the data directory.
     */
    public SceneSettings() {
        super(AppPaths.getDataDirectory() + "SceneSettings.xml");
    }

    /** Whether the view zooms by itself. */
    public final boolean isAutoZoom() {
        return this.getFlag("AutoZoom", false);
    }

    /** Whether the view turns after the helicopter. */
    public final boolean isAutoYaw() {
        return this.getFlag("AutoYaw", false);
    }

    /** Whether the view tilts after the helicopter. */
    public final boolean isAutoPitch() {
        return this.getFlag("AutoPitch", false);
    }

    /** The largest turning speed of the view. */
    public final float getMaxYawSpeed() {
        return this.getFloat("MaxYawSpeed", false, 1.0f);
    }

    /** The largest tilting speed of the view. */
    public final float getMaxPitchSpeed() {
        return this.getFloat("MaxPitchSpeed", false, 1.0f);
    }

    /** The damping of the turning. */
    public final float getYawDamping() {
        return this.getFloat("YawDamping", false, 0.01f);
    }

    /** The damping of the tilting. */
    public final float getPitchDamping() {
        return this.getFloat("PitchDamping", false, 0.01f);
    }

    /** How strongly the zoom follows the distance. */
    public final float getZoomAdjust() {
        return this.getFloat("ZoomAdjust", false, 2.0f);
    }

    /** The part of the view the helicopter may leave sideways before the view turns. */
    public final float getYawZone() {
        return this.getFloat("YawZone", false, 0.5f);
    }

    /** The part of the view the helicopter may leave upwards before the view tilts. */
    public final float getPitchZone() {
        return this.getFloat("PitchZone", false, 0.5f);
    }

    /** The field of view in radians. */
    public final float getFieldOfView() {
        // 0.43633232 radians is 25 degrees, the same as the default of getMaxFieldOfView.
        return this.getFloat("FieldOfView", false, 0.43633232f);
    }

    /** Whether the view follows at all. */
    public final boolean isViewEnabled() {
        // This is the only flag here that defaults to on.
        return this.getFlag("ViewEnabled", true);
    }

    /** Whether the view movements are smoothed. */
    public final boolean isSmoothingEnabled() {
        return this.getFlag("Smoothing", false);
    }

    /** The smoothing of the zoom. */
    public final float getZoomSmoothing() {
        return this.getFloat("ZoomSmoothing", false, 0.2f);
    }

    /** The smoothing of the turning and tilting. */
    public final float getAngleSmoothing() {
        return this.getFloat("AngleSmoothing", false, 0.2f);
    }

    /** Whether the visible width grows with the distance. */
    public final boolean isScaleWithDistance() {
        return this.getFlag("ScaleWithDistance", false);
    }

    /** The distance up to which the visible width is kept. */
    public final float getFixedDistance() {
        return this.getFloat("FixedDistance", false, 75.0f);
    }

    /** The narrowest field of view in degrees. */
    public final float getMinFieldOfView() {
        // Unlike getFieldOfView, this value and the widest one are in degrees. Nothing here keeps
        // the narrowest below the widest.
        return this.getFloat("MinFieldOfView", false, 5.0f);
    }

    /** The widest field of view in degrees. */
    public final float getMaxFieldOfView() {
        return this.getFloat("MaxFieldOfView", false, 25.0f);
    }

    /** Whether the camera follows the helicopter instead of standing at the pilot. */
    public final boolean isFollowEnabled() {
        return this.getFlag("FollowEnabled", false);
    }

    /** How the camera follows: -1 cockpit, 0 chase, 1 at height, 2 on the ground. */
    public final int getFollowMode() {
        // Any other stored number is returned as it is; this class does not check the range.
        return this.getInt("FollowMode", false, 0);
    }

    /** The follow distance in tenths of a metre. */
    public final int getFollowDistance() {
        // With the default of 50 the follow distance is 5 metres.
        return this.getInt("FollowDistance", false, 50);
    }
}
