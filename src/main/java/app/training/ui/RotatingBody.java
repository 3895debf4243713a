/*
 * Drives a hover task in which the heading turns at a steady rate. Each update advances the
 * motion, then adds the time step times the rotation speed to the heading and wraps the heading
 * into -π..π. The constructor reads height, inverted flag, heading offset, rotation speed,
 * controlled axes and control algorithm from the saved settings. start replaces them with the
 * choices from a reused modal configuration dialog. enable sets hover tracking, the start pointer
 * and the paused state, and stop undoes them.
 */
package app.training.ui;

import java.awt.Frame;

import org.openmali.vecmath2.Matrix3f;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Vector3f;

import app.heli.control.update.ObjectUpdater;
import app.plasma.registry.SceneManager;
import app.plasma.world.HeliRenderLoop;
import app.plasma.world.PauseManager;
import app.scene.marker.StartPointer;
import app.settings.AppSettings;

final public class RotatingBody extends Controller implements CameraMode {
	private boolean wasRunning;
	private float rotationSpeed;	
	/**
	 * Option tables indexed by saved or chosen list positions. The angles are multiples of π/4 and
	 * the speeds are steps of π/30, in the same units as the heading that update wraps at π.
	 */
	private float[] heightOptions = {0.5f, 1.0f, 1.5f, 2.0f, 2.5f, 3.0f, 3.5f, 4.0f, 6.0f, 8.0f, 10.0f, 15.0f, 20.0f};	
	private float[] angleOptions = {0.0f, 1.5707964f, 3.1415927f, 4.712389f, 5.4977875f, 0.7853982f, 2.3561945f, 3.926991f};
	private float[] rotationSpeedOptions = {0.0f, 0.10471976f, 0.20943952f, 0.31415927f, 0.41887903f, 0.5235988f, 0.62831855f};
	private HoverConfigDialog settingsDialog;
	
	final public boolean enable() {
		ControlManager.getInstance().trackHover(true);
		ControlManager.getInstance().showStartPointer();
		
		ControlManager.getInstance().setPaused(true);
		
		return true;
	}
	
	final public void stop() {
		ControlManager.getInstance().trackHover(false);
		
		StartPointer.getInstance().hide();
		
		ControlManager.getInstance().setPaused(false);
	}

	public RotatingBody(final Point3f position, final Vector3f velocity, final Vector3f acceleration, final Matrix3f rotation, final Vector3f objectPlacement) {
		super(position, velocity, acceleration, rotation, objectPlacement);
		
		super.collectiveControlled=AppSettings.getInstance().getCollectiveControl();
		super.rollControlled=AppSettings.getInstance().getCyclicRollControl();
		super.nickControlled=AppSettings.getInstance().getCyclicNickControl();
		super.rudderControlled=AppSettings.getInstance().getRudderControl();
		
		// Stored indices pick entries from the option tables, so each must lie inside its table: 0
		// to 12 for heights, 0 to 7 for angles and 0 to 6 for speeds.
		super.height=this.heightOptions[AppSettings.getInstance().getArHeightIndex()];
		super.inverted=AppSettings.getInstance().isArInverted();
		super.headingOffset=this.angleOptions[AppSettings.getInstance().getArViewIndex()];
		this.rotationSpeed=this.rotationSpeedOptions[AppSettings.getInstance().getArSpeedIndex()];
		
		super.scaleShift=AppSettings.getInstance().getControlAlgorithm();
		
		if (super.model!=null && super.model instanceof ObjectUpdater)
			((ObjectUpdater)super.model).updateObject();
			
		// Target height, target heading and coefficients are recomputed after height, offset and
		// algorithm change, and start repeats the same sequence.
		super.updateTargetHeight();		
		super.updateTargetHeading();
		
		super.recomputeCoefficients();
		
		this.wasRunning=false;
	}
	
	final public void update() {
		super.updateMotion();
		
		// Example: a speed of 0.31415927 with a step of 0.02 adds about 0.00628 per update. One
		// correction per side is enough while a step adds less than 2π, so a heading of 3.1 plus
		// 0.1 gives 3.2, which wraps to about -3.083.
		super.currentHeading+=super.timeStep * this.rotationSpeed;
		
		// keep the heading within [-pi, pi]
		if (super.currentHeading>3.1415927f)
			super.currentHeading-=6.2831855f;
		
		if (super.currentHeading<-3.1415927f)
			super.currentHeading+=6.2831855f;
	}

	final public void start(final Frame frame, final HeliRenderLoop renderLoop) {
		PauseManager.getInstance().pause();
	
		// The dialog is created once with the option tables and reused, and refresh runs before
		// each showing.
		if (this.settingsDialog==null)
			this.settingsDialog=new HoverConfigDialog(frame, renderLoop, this.heightOptions, this.angleOptions, this.rotationSpeedOptions);
		
		this.settingsDialog.refresh();
		// Modal, so this call blocks until the dialog is hidden, with the simulation paused around
		// it.
		this.settingsDialog.setVisible(true);

		PauseManager.getInstance().resume();

		// Holds the confirmation, while the settings below are copied from the dialog in either
		// case.
		this.wasRunning=this.settingsDialog.isActive();

		super.collectiveControlled=this.settingsDialog.isCollectiveSelected();
		super.rollControlled=this.settingsDialog.isCyclicRollSelected();
		super.nickControlled=this.settingsDialog.isCyclicNickSelected();		
		super.rudderControlled=this.settingsDialog.isRudderSelected();

		super.height=this.settingsDialog.parametersPanel.getHeightValue();
		super.inverted=this.settingsDialog.parametersPanel.isInverted();
		
		super.headingOffset=this.settingsDialog.parametersPanel.getViewDirection();		
		this.rotationSpeed=this.settingsDialog.parametersPanel.getSpeed();

		super.scaleShift=this.settingsDialog.algorithmPanel.getValue();
		
		if (super.model!=null && super.model instanceof ObjectUpdater)
			((ObjectUpdater)super.model).updateObject();
			
		super.updateTargetHeight();		
		super.updateTargetHeading();
		
		super.recomputeCoefficients();
		
		// A confirmed dialog switches to hover mode and requests a save. Otherwise hover mode is
		// disabled, because wasRunning is false in that branch.
		if (this.wasRunning) {
			this.wasRunning=false;
			
			// switch control mode
			ControlManager.getInstance().switchMode(ControlManager.MODE_HOVER);
		
			// store change
			SceneManager.getInstance().requestSave();
		}
		else
			ControlManager.getInstance().setModeEnabled(ControlManager.MODE_HOVER, this.wasRunning);
		
		// Resets the selected helicopter's collider state after the change, only when a helicopter
		// is selected.
		if (renderLoop.getSelectedHelicopter() != null)
			renderLoop.getSelectedHelicopter().getCollider().resetState();
	}
}
