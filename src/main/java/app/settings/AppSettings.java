package app.settings;

import app.paths.AppPaths;

/**
 * The settings of the trainings, of the flight path display and the last
 * training mode. Every value is kept under its own key, so that dialogs with
 * choices of different lengths never read each other's index.
 */
public final class AppSettings extends XmlSettings {

    /**
     * Created on the first call of getInstance; every later call returns this same object, so all
     * training dialogs read and write one shared set of values.
     */
    private static AppSettings instance;

    /**
     * Held in this object only and never stored under a key, so every start begins with false.
     */
    private boolean changed;

    private AppSettings() {
        // All values below live in this one file in the data directory; each key string names one
        // entry in it.
        super(AppPaths.getDataDirectory() + "TrainingSettings.xml");
        this.changed = false;
    }

    public static AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    /**
     * Marks the flight path settings as changed by the user.
     */
    public final void setChanged(boolean changed) {
        // Only this method changes the flag after construction; nothing else in the class sets or
        // clears it.
        this.changed = changed;
    }

    public final boolean isChanged() {
        return this.changed;
    }

    // Hover training
    public final boolean getCollectiveControl() {
        // Hover keys carry the prefix "Hover" and promenade keys "Promenade", so the two trainings
        // keep separate control choices although their getters look alike.
        return this.getFlag("HoverCollectiveControl", false);
    }

    public final void setCollectiveControl(boolean value) {
        this.setBoolean("HoverCollectiveControl", value);
    }

    public final boolean getCyclicNickControl() {
        return this.getFlag("HoverCyclicNickControl", false);
    }

    public final void setCyclicNickControl(boolean value) {
        this.setBoolean("HoverCyclicNickControl", value);
    }

    public final boolean getCyclicRollControl() {
        return this.getFlag("HoverCyclicRollControl", false);
    }

    public final void setCyclicRollControl(boolean value) {
        this.setBoolean("HoverCyclicRollControl", value);
    }

    public final boolean getRudderControl() {
        return this.getFlag("HoverRudderControl", false);
    }

    public final void setRudderControl(boolean value) {
        this.setBoolean("HoverRudderControl", value);
    }

    public final int getArTimeIndex() {
        // The key, not the method name, is what the file holds: this index is stored as
        // HoverHeadingIndex. Renaming the key would make saved files fall back to 0.
        return this.getInt("HoverHeadingIndex", false, 0);
    }

    public final void setArTimeIndex(int value) {
        this.setInt("HoverHeadingIndex", value);
    }

    public final int getArSpeedIndex() {
        // Stored as HoverTurnRateIndex; keep the key when renaming the method, or saved choices
        // are lost.
        return this.getInt("HoverTurnRateIndex", false, 0);
    }

    public final void setArSpeedIndex(int value) {
        this.setInt("HoverTurnRateIndex", value);
    }

    public final int getArViewIndex() {
        return this.getInt("HoverViewIndex", false, 0);
    }

    public final void setArViewIndex(int value) {
        this.setInt("HoverViewIndex", value);
    }

    public final int getArHeightIndex() {
        return this.getInt("HoverHeightIndex", false, 0);
    }

    public final void setArHeightIndex(int value) {
        this.setInt("HoverHeightIndex", value);
    }

    public final boolean isArInverted() {
        return this.getFlag("HoverInverted", false);
    }

    public final void setArInverted(boolean value) {
        this.setBoolean("HoverInverted", value);
    }

    public final int getControlAlgorithm() {
        // Unlike the indices, the fallback here is 3, so without a stored value the algorithm is 3
        // and not the first entry.
        return this.getInt("HoverControlAlgorithm", false, 3);
    }

    public final void setControlAlgorithm(int value) {
        this.setInt("HoverControlAlgorithm", value);
    }

    // Promenade training
    public final boolean isPromenadeCollectiveControl() {
        return this.getFlag("PromenadeCollectiveControl", false);
    }

    public final void setPromenadeCollectiveControl(boolean value) {
        this.setBoolean("PromenadeCollectiveControl", value);
    }

    public final boolean isPromenadeCyclicNickControl() {
        return this.getFlag("PromenadeCyclicNickControl", false);
    }

    public final void setPromenadeCyclicNickControl(boolean value) {
        this.setBoolean("PromenadeCyclicNickControl", value);
    }

    public final boolean isPromenadeCyclicRollControl() {
        return this.getFlag("PromenadeCyclicRollControl", false);
    }

    public final void setPromenadeCyclicRollControl(boolean value) {
        this.setBoolean("PromenadeCyclicRollControl", value);
    }

    public final boolean isPromenadeRudderControl() {
        return this.getFlag("PromenadeRudderControl", false);
    }

    public final void setPromenadeRudderControl(boolean value) {
        this.setBoolean("PromenadeRudderControl", value);
    }

    public final boolean isPromenadeInverted() {
        return this.getFlag("PromenadeInverted", false);
    }

    public final void setPromenadeInverted(boolean value) {
        this.setBoolean("PromenadeInverted", value);
    }

    public final int getPromenadeHeightIndex() {
        // Stored as PromenadeDistanceIndex although the getter speaks of height; the key is what
        // must stay stable.
        return this.getInt("PromenadeDistanceIndex", false, 0);
    }

    public final void setPromenadeHeightIndex(int value) {
        this.setInt("PromenadeDistanceIndex", value);
    }

    public final int getPromenadeViewMode() {
        return this.getInt("PromenadeViewMode", false, 0);
    }

    public final void setPromenadeViewMode(int value) {
        this.setInt("PromenadeViewMode", value);
    }

    public final int getPromenadeTurnRateIndex() {
        return this.getInt("PromenadeTurnRateIndex", false, 0);
    }

    public final void setPromenadeTurnRateIndex(int value) {
        this.setInt("PromenadeTurnRateIndex", value);
    }

    public final int getPromenadeControlAlgorithm() {
        // Same fallback of 3 as the hover algorithm, but under its own key, so the two trainings
        // can differ.
        return this.getInt("PromenadeControlAlgorithm", false, 3);
    }

    public final void setPromenadeControlAlgorithm(int value) {
        this.setInt("PromenadeControlAlgorithm", value);
    }

    // Autorotation training
    public final int getHeightIndex() {
        // The autorotation getters have generic names such as getHeightIndex and isInverted; only
        // the key prefix "Autorotation" keeps them apart from the other trainings' height and
        // inversion values.
        return this.getInt("AutorotationHeightIndex", false, 0);
    }

    public final void setHeightIndex(int value) {
        this.setInt("AutorotationHeightIndex", value);
    }

    public final boolean isInverted() {
        return this.getFlag("AutorotationInverted", false);
    }

    public final void setInverted(boolean value) {
        this.setBoolean("AutorotationInverted", value);
    }

    public final int getAngleIndex() {
        return this.getInt("AutorotationAngleIndex", false, 0);
    }

    public final void setAngleIndex(int value) {
        this.setInt("AutorotationAngleIndex", value);
    }

    public final int getDurationIndex() {
        return this.getInt("AutorotationDurationIndex", false, 0);
    }

    public final void setDurationIndex(int value) {
        this.setInt("AutorotationDurationIndex", value);
    }

    public final int getVelocityIndex() {
        return this.getInt("AutorotationVelocityIndex", false, 0);
    }

    public final void setVelocityIndex(int value) {
        this.setInt("AutorotationVelocityIndex", value);
    }

    // Balloon training
    public final int getBalloonSizeIndex() {
        // Stored as BalloonSpacing; getter and key differ, and the key must stay for existing
        // files.
        return this.getInt("BalloonSpacing", false, 0);
    }

    public final void setBalloonSizeIndex(int value) {
        this.setInt("BalloonSpacing", value);
    }

    public final int getBalloonArea() {
        return this.getInt("BalloonArea", false, 0);
    }

    public final void setBalloonArea(int value) {
        this.setInt("BalloonArea", value);
    }

    public final int getBalloonNumber() {
        return this.getInt("BalloonNumber", false, 0);
    }

    public final void setBalloonNumber(int value) {
        this.setInt("BalloonNumber", value);
    }

    public final int getBalloonRopeGrade() {
        return this.getInt("BalloonRopeGrade", false, 0);
    }

    public final void setBalloonRopeGrade(int value) {
        this.setInt("BalloonRopeGrade", value);
    }

    public final int getBalloonRopeLength() {
        return this.getInt("BalloonRopeLength", false, 0);
    }

    public final void setBalloonRopeLength(int value) {
        this.setInt("BalloonRopeLength", value);
    }

    // Cargo training
    public final int getRopeHookPosition() {
        // Cargo and basket both keep hook position, rope length, difficulty, grade, number and
        // object values; the prefixes "Cargo" and "Basket" keep their indices apart even where the
        // dialogs offer lists of different lengths.
        return this.getInt("CargoHookPosition", false, 0);
    }

    public final void setRopeHookPosition(int value) {
        this.setInt("CargoHookPosition", value);
    }

    public final int getRopeLength() {
        return this.getInt("CargoRopeLength", false, 0);
    }

    public final void setRopeLength(int value) {
        this.setInt("CargoRopeLength", value);
    }

    public final int getRopeDifficulty() {
        return this.getInt("CargoDifficulty", false, 0);
    }

    public final void setRopeDifficulty(int value) {
        this.setInt("CargoDifficulty", value);
    }

    public final int getRopeGrade() {
        return this.getInt("CargoRopeGrade", false, 0);
    }

    public final void setRopeGrade(int value) {
        this.setInt("CargoRopeGrade", value);
    }

    public final int getRopeNumber() {
        // Stored as CargoObjectNumber, not under a key named after the getter.
        return this.getInt("CargoObjectNumber", false, 0);
    }

    public final void setRopeNumber(int value) {
        this.setInt("CargoObjectNumber", value);
    }

    public final int getRopeArea() {
        return this.getInt("CargoArea", false, 0);
    }

    public final void setRopeArea(int value) {
        this.setInt("CargoArea", value);
    }

    public final int getRopeObject() {
        return this.getInt("CargoObject", false, 0);
    }

    public final void setRopeObject(int value) {
        this.setInt("CargoObject", value);
    }

    public final int getHeliportCount() {
        return this.getInt("CargoHeliportCount", false, 0);
    }

    public final void setHeliportCount(int value) {
        this.setInt("CargoHeliportCount", value);
    }

    public final int getHeliportDistance() {
        return this.getInt("CargoHeliportDistance", false, 0);
    }

    public final void setHeliportDistance(int value) {
        this.setInt("CargoHeliportDistance", value);
    }

    public final int getHeliportType() {
        return this.getInt("CargoHeliportType", false, 0);
    }

    public final void setHeliportType(int value) {
        this.setInt("CargoHeliportType", value);
    }

    // Rope training
    public final int getRopeLengthIndex() {
        // The rope training keys differ from the getter names: the variant is stored as
        // RopeAttachIndex and the step mode as RopeGradeIndex. Only the keys bind saved files.
        return this.getInt("RopeLengthIndex", false, 0);
    }

    public final void setRopeLengthIndex(int value) {
        this.setInt("RopeLengthIndex", value);
    }

    public final int getVariantIndex() {
        return this.getInt("RopeAttachIndex", false, 0);
    }

    public final void setVariantIndex(int value) {
        this.setInt("RopeAttachIndex", value);
    }

    public final int getStepModeIndex() {
        return this.getInt("RopeGradeIndex", false, 0);
    }

    public final void setStepModeIndex(int value) {
        this.setInt("RopeGradeIndex", value);
    }

    // Cage training
    public final int getCageSize() {
        // The only training value here whose fallback is 1 rather than 0.
        return this.getInt("CageSize", false, 1);
    }

    public final void setCageSize(int value) {
        this.setInt("CageSize", value);
    }

    public final int getCageLevel() {
        return this.getInt("CageLevel", false, 0);
    }

    public final void setCageLevel(int value) {
        this.setInt("CageLevel", value);
    }

    // Basket training
    public final int getHookPositionIndex() {
        // The basket getters have generic names such as getLengthIndex and getGradeIndex; all
        // their keys begin with "Basket".
        return this.getInt("BasketHookPosition", false, 0);
    }

    public final void setHookPositionIndex(int value) {
        this.setInt("BasketHookPosition", value);
    }

    public final int getLengthIndex() {
        return this.getInt("BasketRopeLength", false, 0);
    }

    public final void setLengthIndex(int value) {
        this.setInt("BasketRopeLength", value);
    }

    public final int getDifficultyIndex() {
        return this.getInt("BasketDifficulty", false, 0);
    }

    public final void setDifficultyIndex(int value) {
        this.setInt("BasketDifficulty", value);
    }

    public final int getGradeIndex() {
        return this.getInt("BasketRopeGrade", false, 0);
    }

    public final void setGradeIndex(int value) {
        this.setInt("BasketRopeGrade", value);
    }

    public final int getNumberIndex() {
        return this.getInt("BasketObjectNumber", false, 0);
    }

    public final void setNumberIndex(int value) {
        this.setInt("BasketObjectNumber", value);
    }

    public final int getObjectIndex() {
        return this.getInt("BasketObject", false, 0);
    }

    public final void setObjectIndex(int value) {
        this.setInt("BasketObject", value);
    }

    public final int getSizeIndex() {
        return this.getInt("BasketSize", false, 0);
    }

    public final void setSizeIndex(int value) {
        this.setInt("BasketSize", value);
    }

    public final int getCountIndex() {
        return this.getInt("BasketCount", false, 0);
    }

    public final void setCountIndex(int value) {
        this.setInt("BasketCount", value);
    }

    public final int getStretchIndex() {
        return this.getInt("BasketStretch", false, 0);
    }

    public final void setStretchIndex(int value) {
        this.setInt("BasketStretch", value);
    }

    // Reaction training
    public final int getReactionHeight() {
        return this.getInt("ReactionHeight", false, 0);
    }

    public final void setReactionHeight(int value) {
        this.setInt("ReactionHeight", value);
    }

    public final int getReactionOrientation() {
        return this.getInt("ReactionOrientation", false, 0);
    }

    public final void setReactionOrientation(int value) {
        this.setInt("ReactionOrientation", value);
    }

    // No-pitch training
    public final int getNoPitchHeightIndex() {
        return this.getInt("NoPitchHeightIndex", false, 0);
    }

    public final void setNoPitchHeightIndex(int value) {
        this.setInt("NoPitchHeightIndex", value);
    }

    public final boolean isNoPitchOnlyHeight() {
        return this.getFlag("NoPitchOnlyHeight", false);
    }

    public final void setNoPitchOnlyHeight(boolean value) {
        this.setBoolean("NoPitchOnlyHeight", value);
    }

    // Flight path
    public final boolean isFlightPathActive() {
        // Setting a flight path value here does not set the changed flag; only setChanged does.
        return this.getFlag("FlightPathActive", false);
    }

    public final void setFlightPathActive(boolean value) {
        this.setBoolean("FlightPathActive", value);
    }

    public final int getVariableIndex() {
        return this.getInt("FlightPathVariable", false, 0);
    }

    public final void setVariableIndex(int value) {
        this.setInt("FlightPathVariable", value);
    }

    public final int getColormapIndex() {
        return this.getInt("FlightPathColormap", false, 0);
    }

    public final void setColormapIndex(int value) {
        this.setInt("FlightPathColormap", value);
    }

    public final int getFrequencyIndex() {
        return this.getInt("FlightPathFrequency", false, 0);
    }

    public final void setFrequencyIndex(int value) {
        this.setInt("FlightPathFrequency", value);
    }

    public final int getFlightPathNumberIndex() {
        return this.getInt("FlightPathNumber", false, 0);
    }

    public final void setFlightPathNumberIndex(int value) {
        this.setInt("FlightPathNumber", value);
    }

    public final int getFlightPathSizeIndex() {
        return this.getInt("FlightPathSize", false, 0);
    }

    public final void setFlightPathSizeIndex(int value) {
        this.setInt("FlightPathSize", value);
    }

    public final int getTypeIndex() {
        return this.getInt("FlightPathType", false, 0);
    }

    public final void setTypeIndex(int value) {
        this.setInt("FlightPathType", value);
    }

    // Start/stop key
    public final int getLastMode() {
        // 0 until a mode has been stored.
        return this.getInt("LastTrainingMode", false, 0);
    }

    public final void setLastMode(int value) {
        this.setInt("LastTrainingMode", value);
    }
}
