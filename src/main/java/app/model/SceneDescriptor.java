package app.model;

import Messages.SceneDescriptionMessage;

import java.util.ArrayList;
import java.util.Iterator;

import org.openmali.vecmath2.Point3f;

import app.util.MessageDialog;
import app.dialog.LoadingDialog;
import app.plasma.world.HeliRenderLoop;
import app.resources.PathResolver;
import app.settings.StartPosition;

/**
 * This class represents a descriptor of the scene.
 * 
 *
 */
public final class SceneDescriptor 
{

    /**
     * The environment.
     */
	private Environment environment =null;
	
	/**
	 * The collection of utilities.
	 */
	private ArrayList utilities = new ArrayList();
	
	/**
	 * Set the environment object.
	 * @param e
	 */
	public final void setEnvironment(final Environment e) {
		environment = e;
	}
	
	/**
	 * Returns the environment object.
	 * @return <B>Environment</B>
	 */
	public final Environment getEnvironment() {
		return environment;
	}
	
	/**
	 * Clear the utilities.
	 */
	public final void clearUtilities() {
		utilities.clear();
	}
	
	/**
	 * Adds a utility.
	 * @param utility
	 */
	public final void addUtility(final UtilityItem utility) {
		utilities.add(utility);
	}
	
	/**
	 * Convert the contents of this object to a corresponding message.
	 * @param startPositionId
	 * @return <B>SceneDescriptionMessage</B>
	 */
	public final SceneDescriptionMessage toMessage(final short startPositionId, final HeliRenderLoop loop) {
		// The environment must be set before this call, because its file and type are read without
		// a null check.
		final SceneDescriptionMessage message = new SceneDescriptionMessage();
		
		// Set the environment file.
		message.environmentFile = environment.getFile();
		message.environmentType = environment.getType();
		
		// Set the utilities.
		final int size = utilities.size();
		
		// The five utility arrays are parallel: index i in each holds the same utility, in list
		// order.
		message.utilityFile = new String[size];
		message.utilityType = new String[size];
		
		message.utilityPosX = new float[size];
		message.utilityPosY = new float[size];
		message.utilityPosZ = new float[size];
		
		int i = 0;
		UtilityItem utility;
		final Iterator iter = utilities.listIterator();
		
		while (iter.hasNext()) {
			utility = (UtilityItem) iter.next();
			message.utilityFile[i] = utility.getName();
			message.utilityType[i] = utility.getType();
			message.utilityPosX[i] = utility.getPosition()[0];
			message.utilityPosY[i] = utility.getPosition()[1];
			message.utilityPosZ[i] = utility.getPosition()[2];
			++i;
		}
		
		// Set the start position.		
		Point3f position;
		StartPosition startPosition;
		final String envFile = environment.getFile();
		final String envType = environment.getType();
		
		// Get the full path of the position file.
		final String path = PathResolver.getEnvironmentPath(envFile, envType);
		
		// If no path resolves, or the file has no position for startPositionId, the start position
		// falls back to (4, 0, -5).
		if (path != null) {
			startPosition = new StartPosition(path);
			position = startPosition.getPosition(startPositionId);
			
			// Set the position.
			if (position != null) {
				message.startPositionX = position.getX();
				message.startPositionY = position.getY();
				message.startPositionZ = position.getZ();
			}
			
			// Set a default position if no matching position was found.
			else {
				message.startPositionX = 4.0f;
				message.startPositionY = 0.0f;
				message.startPositionZ = -5.0f;
			}
		}
		
		// Set a default position if no position file exists.
		else {
			message.startPositionX = 4.0f;
			message.startPositionY = 0.0f;
			message.startPositionZ = -5.0f;
		}
		
		return message;
	}
	
	/**
	 * Parse the supplied scene description message and update the contents of this object.
	 * @param message
	 */
	public final void fromMessage(final SceneDescriptionMessage message) {
		// Every utility array in the message must be at least as long as utilityFile. Existing
		// utilities are replaced, not merged.
		environment = new Environment(message.environmentFile, message.environmentType);
		
		// Clear the utilities.
		utilities.clear();
		
		// Add the new utilities.
		UtilityItem utility;
		
		for (int i = 0; i < message.utilityFile.length; ++i) {
			utility = new UtilityItem(message.utilityFile[i], message.utilityType[i],
					message.utilityPosX[i], message.utilityPosY[i], message.utilityPosZ[i]);
			utilities.add(utility);			
		}
	}
	
	/**
	 * Load this map.
	 * @param loop
	 * @return <B>boolean</B>
	 */
	public final boolean load(final HeliRenderLoop loop) {
		final LoadingDialog dialog = new LoadingDialog(loop.getMainFrame(), "Scene", "from Server");
		dialog.setVisible(true);

		loop.setLoading(true);

		if (environment != null) {
			// The dialog is given 80 here and advanced by 10 once the pending utilities are
			// loaded.
			final boolean loaded = loop.loadAirport(environment.getFile(), environment.getType(), dialog, 80);

			// Only a failed scene load returns false, and the user is told which file is missing.
			if (!loaded) {
				dialog.setVisible(false);

				final String text = new StringBuilder("The online simulation requires the scene ").append(environment.getFile()).append(",\n which is not available. Install the required file and reconnect.").toString();

				new MessageDialog(loop.getMainFrame(), text);
				return false;
			}
			
			if (utilities != null) {
				for (int i = 0; i < utilities.size(); i++) {
					loop.addPendingUtility((UtilityItem) utilities.get(i));
				}
			}

			dialog.advance(10);

			loop.loadPendingEntities();

			dialog.setVisible(false);

			return loaded;
		}

		// Without an environment nothing is loaded, loading is switched off again and the result
		// is still true.
		dialog.setVisible(false);
		loop.setLoading(false);
		return true;
	}
	
}
