package app.training.ui;

import java.awt.Frame;

import org.openmali.vecmath2.Matrix3f;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Vector3f;

import app.heli.update.ObjectUpdater;
import app.plasma.registry.SceneManager;
import app.plasma.world.HeliRenderLoop;
import app.plasma.world.RenderContext;
import app.scene.marker.StartPointer;
import app.settings.AppSettings;

final public class RotatingBody extends Controller2 implements CameraMode {
	private boolean wasRunning;
	private float rotationSpeed;	
	private float[] speedOptions = {0.5f, 1.0f, 1.5f, 2.0f, 2.5f, 3.0f, 3.5f, 4.0f, 6.0f, 8.0f, 10.0f, 15.0f, 20.0f};	
	private float[] angleOptions = {0.0f, 1.5707964f, 3.1415927f, 4.712389f, 5.4977875f, 0.7853982f, 2.3561945f, 3.926991f};
	private float[] rotationSpeedOptions = {0.0f, 0.10471976f, 0.20943952f, 0.31415927f, 0.41887903f, 0.5235988f, 0.62831855f};
	private HoverConfigDialog settingsDialog;
	
	final public boolean enable() {
		ControlManager.getInstance().trackPrimary(true);
		ControlManager.getInstance().reportPosition();
		
		ControlManager.getInstance().setPaused(true);
		
		return true;
	}
	
	final public void stop() {
		ControlManager.getInstance().trackPrimary(false);
		
		StartPointer.getInstance().hide();
		
		ControlManager.getInstance().setPaused(false);
	}

	public RotatingBody(final Point3f position, final Vector3f velocity, final Vector3f acceleration, final Matrix3f rotation, final Vector3f objectPlacement) {
		super(position, velocity, acceleration, rotation, objectPlacement);
		
		super.engaged=AppSettings.getInstance().isRotationEngaged();
		super.locked=AppSettings.getInstance().isRotationLocked();
		super.stabilized=AppSettings.getInstance().isRotationStabilized();
		super.armed=AppSettings.getInstance().isRotationArmed();
		
		super.trim=this.speedOptions[AppSettings.getInstance().getRotationTrimIndex()];
		super.inverted=AppSettings.getInstance().getRotationInverted();
		super.headingOffset=this.angleOptions[AppSettings.getInstance().getRotationHeadingIndex()];
		this.rotationSpeed=this.rotationSpeedOptions[AppSettings.getInstance().getRotationSpeedIndex()];
		
		super.scaleShift=AppSettings.getInstance().getRotationScaleShift();
		
		if (super.scene!=null && super.scene instanceof ObjectUpdater)
			((ObjectUpdater)super.scene).updateObject();
			
		super.updateTargetHeight();		
		super.updateTargetHeading();
		
		super.recomputeCoefficients();
		
		this.wasRunning=false;
	}
	
	final public void update() {
		super.updateMotion();
		
		super.currentHeading+=super.gain * this.rotationSpeed;
		
		// keep the heading within [-pi, pi]
		if (super.currentHeading>3.1415927f)
			super.currentHeading-=6.2831855f;
		
		if (super.currentHeading<-3.1415927f)
			super.currentHeading+=6.2831855f;
	}

	final public void start(final Frame frame, final HeliRenderLoop renderLoop) {
		RenderContext.getInstance().pause();
	
		if (this.settingsDialog==null)
			this.settingsDialog=new HoverConfigDialog(frame, renderLoop, this.speedOptions, this.angleOptions, this.rotationSpeedOptions);
		
		this.settingsDialog.refresh();
		this.settingsDialog.setVisible(true);

		RenderContext.getInstance().resume();

		this.wasRunning=this.settingsDialog.isActive();

		super.engaged=this.settingsDialog.isOptionOneSelected();
		super.locked=this.settingsDialog.isOptionThreeSelected();
		super.stabilized=this.settingsDialog.isOptionTwoSelected();		
		super.armed=this.settingsDialog.isOptionFourSelected();

		super.trim=this.settingsDialog.sliderPanel.getHeightValue();
		super.inverted=this.settingsDialog.sliderPanel.getViewDirection();
		
		super.headingOffset=this.settingsDialog.sliderPanel.getTime();		
		this.rotationSpeed=this.settingsDialog.sliderPanel.getSpeed();

		super.scaleShift=this.settingsDialog.extraPanel.getScaleShift();
		
		if (super.scene!=null && super.scene instanceof ObjectUpdater)
			((ObjectUpdater)super.scene).updateObject();
			
		super.updateTargetHeight();		
		super.updateTargetHeading();
		
		super.recomputeCoefficients();
		
		if (this.wasRunning) {
			this.wasRunning=false;
			
			// switch control mode
			ControlManager.getInstance().switchMode(0);
		
			// store change
			SceneManager.getInstance().requestSave();
		}
		else
			ControlManager.getInstance().setModeActive(0, this.wasRunning);
		
		if (renderLoop.getSelectedHelicopter() != null)
			renderLoop.getSelectedHelicopter().getView().refresh();
	}
}
