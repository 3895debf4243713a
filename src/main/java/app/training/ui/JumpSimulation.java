package app.training.ui;

import java.awt.Frame;

import org.openmali.vecmath2.Matrix3f;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Vector3f;

import app.heli.control.update.ObjectUpdater;
import app.plasma.hud.HudWindow;
import app.plasma.registry.SceneManager;
import app.plasma.world.PauseManager;
import app.plasma.world.HeliRenderLoop;
import app.settings.AppSettings;

/**
 * Controller whose start values come from the settings or from the configuration dialogue.
 */
public final class JumpSimulation extends Controller implements CameraMode
{
	private HeliRenderLoop renderLoop;
	private HudWindow hudWindow=null;
	/**
	 * Each array is indexed by a settings index and also handed to ArConfigDialog. An out-of-range
	 * index throws.
	 */
	private float[] heights={200.0f,100.0f,90.0f,80.0f,70.0f,60.0f,50.0f,40.0f,30.0f};
	private float[] durations={0.1f,0.5f,1.0f,1.5f,2.0f,3.0f};
	// velocities in m/s:
	private float[] velocities={0.0f,5.0f/3.6f,10.0f/3.6f,15.0f/3.6f,20.0f/3.6f,30.0f/3.6f,40.0f/3.6f};
	// angles in rad
	private float[] angles={0.0f, 1.5707964f, 3.1415927f, 4.712389f, 5.4977875f, 0.7853982f, 2.3561945f, 3.926991f};
	// phase values:
	private float limit;
	private float startSpeed;
	private float elapsed;
	/** set from the confirmation state of the configuration dialogue */
	private boolean confirmed;
	/** the elapsed time at the trigger, negative before the trigger */
	private float triggerTime;
	/** the sink rate at the touchdown */
	private float sinkRate;
	private ArConfigDialog setupDialog;
	
	/**
	 * Creates the HUD once, hidden, at position 200, 200. Later calls reuse it until stop clears
	 * it.
	 */
	private void ensureHud()
	{
		if (hudWindow==null)
		{
			hudWindow=new HudWindow();
			hudWindow.setVisible(false);
			SceneManager.getInstance().addWidgetAt(hudWindow, 200.0f, 200.0f);
		}
	}
	
	@Override public boolean enable()
	{
		// disable camera mode
		ControlManager.getInstance().setPaused(true);
		return true;
	}
	
	@Override public void stop()
	{
		// restore camera mode
		ControlManager.getInstance().setPaused(false);
		// remove the hud window
		if (hudWindow!=null)
			SceneManager.getInstance().removeWidget(hudWindow);
		// Cleared so that the next reset or trigger creates a new window.
		hudWindow=null;
	}
	
	/**
	 * The constructor creates the object and initializes the variables from the settings.
	 * @param inPos the current helicopter position
	 * @param inVel the current helicopter velocity
	 * @param inAngVel the current helicopter's angular velocity
	 * @param inRot the current helicopter rotation
	 * @param inMagHeading the current helicopter heading
	 */
	public JumpSimulation(Point3f inPos, Vector3f inVel, Vector3f inAngVel, Matrix3f inRot, Vector3f inMagHeading)
	{
		super(inPos, inVel, inAngVel, inRot, inMagHeading);
		throttle=false;
		throttleDown=false;
		forward=false;
		backward=false;
		// These start values come from the settings. start() replaces them with the dialogue's
		// values.
		height=heights[AppSettings.getInstance().getHeightIndex()];
		inverted=AppSettings.getInstance().isInverted();
		headingOffset=angles[AppSettings.getInstance().getAngleIndex()];
		scaleShift=3;
		limit=durations[AppSettings.getInstance().getDurationIndex()];
		startSpeed=velocities[AppSettings.getInstance().getVelocityIndex()];
		if ((model!=null)&&(model instanceof ObjectUpdater))
			((ObjectUpdater)model).reset();
		updateTargetHeight();
		updateTargetHeading();
		recomputeCoefficients();
		confirmed=false;
		elapsed=0.0f;
		// create the hud window:
		ensureHud();
	}
	
	public final void setRenderLoop(HeliRenderLoop inLoop){renderLoop=inLoop;}
	
	/**
	 * This function is called on every rendering frame.
	 */
	@Override public void update()
	{
		updateMotion();
		elapsed+=timeStep;
		// terminate five seconds after the trigger:
		if ((triggerTime>=0.0f)&&(elapsed>triggerTime+5.0f))
			model.terminate();
	}
	
	/**
	 * Returns 4 while elapsed time is below the limit and 1 afterwards.
	 */
	public int getPhase()
	{
		if (elapsed<limit)
			return 4;
		else
			return 1;
	}
	
	public float getVelocity(){return startSpeed;}
	public float getLimit(){return limit;}
	@Override public void reset(){elapsed=0.0f;triggerTime=-1.0f;sinkRate=0.0f;ensureHud();}
	
	public void start(Frame inOwner, HeliRenderLoop inLoop)
	{
		// The pause spans the modal dialogue, because setVisible blocks until the dialogue closes.
		PauseManager.getInstance().pause();
		if (setupDialog==null)
			setupDialog=new ArConfigDialog(inOwner, inLoop, heights, durations, velocities, angles);
		setupDialog.refreshTitle();
		setupDialog.setVisible(true);
		PauseManager.getInstance().resume();
		// copy data to controller
		throttle=false;
		throttleDown=false;
		forward=false;
		backward=false;
		height=setupDialog.arPanel.getHeightValue();
		inverted=setupDialog.arPanel.isInverted();
		headingOffset=setupDialog.arPanel.getViewDirection();
		scaleShift=3;
		limit=setupDialog.arPanel.getTime();
		startSpeed=setupDialog.arPanel.getSpeed();
		if ((model!=null)&&(model instanceof ObjectUpdater))
			((ObjectUpdater)model).reset();
		updateTargetHeight();
		updateTargetHeading();
		recomputeCoefficients();
		// switch the camera mode only when the dialogue was confirmed:
		confirmed=setupDialog.isActive();
		if (confirmed)
		{
			confirmed=false;
			ControlManager.getInstance().switchMode(ControlManager.MODE_AUTOROTATION);
			SceneManager.getInstance().requestSave();
		}
		else
			ControlManager.getInstance().setModeEnabled(ControlManager.MODE_AUTOROTATION, confirmed);
		// The collider is reset whether or not the dialogue was confirmed.
		if (inLoop.getSelectedHelicopter()!=null)
			inLoop.getSelectedHelicopter().getCollider().resetState();
	}
	
	public void trigger()
	{
		// Fires only once per reset, while triggerTime is still negative, and only after 0.5 s.
		// The sink rate negates the vertical velocity, so Y = -3 gives 3.
		if ((triggerTime<0.0f)&&(elapsed>0.5))
		{
			triggerTime=elapsed;
			sinkRate=-velocity.getY();
			// show the sink rate
			if (hudWindow==null)
				ensureHud();
			hudWindow.display(sinkRate, renderLoop);
			ControlManager.getInstance().recordAutorotation();
		}
	}
}
