/*
 * Shows a modal dialog where the user edits graphics, simulation, sound, HUD and mouse options
 * held by the GameOptions singleton. The constructor builds every component in buildLayout, copies
 * the current option values into them in loadSettings, and then shows the dialog. Nothing is
 * written back while the user edits. Only the OK button collects every control's state and passes
 * it in one saveSettings call, then opens a restart notice. Combo-box selections map to values by
 * position, so the option arrays built in buildLayout and the index tables in loadSettings must
 * stay in the same order.
 */
package ui.performance;

import app.ui.menu.MainFrame;
import app.settings.DisplayManager;
import app.settings.GameOptions;
import app.core.AppContext;
import app.util.MessageDialog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

import org.xith3d.render.config.DisplayMode;
import org.xith3d.render.config.FSAA;

/**
 * Acts as its own listener for button clicks and window events. All the window callbacks are
 * empty, so closing the dialog from its title bar keeps the default JDialog close behaviour and
 * saves nothing.
 */
public final class PerformanceConfigDialog extends JDialog implements ActionListener, WindowListener
{
    /**
     * Supplies the list of display modes. A combo index is used directly as a mode index, both
     * when loading the current mode and when saving the chosen one.
     */
    private DisplayManager displayManager;

    private JButton cancelButton;

    private JButton okButton;



    /**
     * Each checkbox is filled from a GameOptions flag in loadSettings and read back only when OK
     * is pressed.
     */
    private JCheckBox vsyncBox;

    private JCheckBox displayListBox;

    private JCheckBox vboBox;

    /**
     * Holds FsaaOption items in the order returned by fsaaOptions, which is why the OK handler
     * casts its selected item back to FsaaOption.
     */
    private JComboBox fsaaCombo;

    private JComboBox resolutionCombo;

    /**
     * Holds the strings from fpsLimitOptions; the chosen string, including the non-numeric first
     * entry, is saved unchanged.
     */
    private JComboBox maxFpsCombo;



    private JCheckBox easyCollisionBox;

    private JCheckBox superEasyCollisionBox;

    private JCheckBox easyThrustBox;

    /**
     * Holds the Integer sizes 20, 30, 50, 75 and 100; loadSettings maps the stored size onto one
     * of these positions with a switch.
     */
    private JComboBox octreeSizeCombo;

    /**
     * Holds eight Integer limits from 10 to 500; their positions must match the contact-number
     * switch in loadSettings.
     */
    private JComboBox contactNumberCombo;

    private JCheckBox showTimerBox;

    private JCheckBox useResetAsCrashBox;

    private JCheckBox smokeOwnHeliBox;

    private JCheckBox smokeVideoHeliBox;

    private JCheckBox smokeRemoteHeliBox;

    private JCheckBox noSafetyZoneBox;

    private JCheckBox onlineCollisionBox;

    private JCheckBox useAmbientSoundBox;

    private JCheckBox elasticBladesPitchBox;

    private JCheckBox elasticBladesCyclicBox;

    private JCheckBox dynamicBladeNormalsBox;

    private JLabel resolutionLabel;

    private JLabel antialiasingLabel;

    private JLabel vsyncLabel;

    private JLabel maxFpsLabel;

    private JLabel useDisplayListLabel;

    private JLabel useVboLabel;

    private JLabel useEasyCollisionLabel;

    private JLabel useEasyThrustLabel;

    private JLabel useSuperEasyCollisionLabel;

    private JLabel octreeSizeLabel;

    private JLabel contactNumberLabel;

    private JLabel showTimerLabel;

    private JLabel useResetAsCrashLabel;

    private JLabel smokeOwnHeliLabel;

    private JLabel smokeVideoHeliLabel;

    private JLabel smokeRemoteHeliLabel;
    
    private JLabel noSafetyZoneLabel;
    
    private JLabel onlineCollisionLabel;
    
    private JLabel useAmbientSoundLabel;
    
    private JLabel elasticBladesPitchLabel;
    
    private JLabel elasticBladesCyclicLabel;
    
    private JLabel dynamicBladeNormalsLabel;   
    
    private JLabel hideMouseLabel;  
    
    private JLabel deactiveScreenSaverLabel;
    
     private JCheckBox hideMouseBox; 
    
     private JCheckBox deactiveScreenSaverBox;
     
     /**
      * Localized text for every title, label and button, taken from the application context when
      * the dialog is created.
      */
     private ResourceBundle messages;

    /**
     * Owner window; its settings decide which optional controls are shown, and its location and
     * preferred size are used to place the dialog.
     */
    private MainFrame mainWindow;

    /**
     * Builds the components before loading values because loadSettings writes straight into the
     * fields that buildLayout creates. Calling loadSettings first would hit null fields.
     * buildLayout makes the dialog modal, so the setVisible call at the end does not return until
     * the dialog is hidden or disposed.
     */
    public PerformanceConfigDialog(MainFrame mainWindow, DisplayManager displayManager)
    {
        super(mainWindow);
        
        this.mainWindow = mainWindow;
      
        this.displayManager = displayManager;
        
        // The bundle must be in place before buildLayout, which reads every caption from it.
        messages = AppContext.getInstance().getBundle();

        buildLayout();
        loadSettings();

        setVisible(true);
    }

    /**
     * Copies the stored options into the controls. A fixed-list combo falls back to a default when
     * the stored value is not in its list. FSAA keeps the model's first item, the frame limit goes
     * to the first entry, the octree size to index 1 and the contact limit to index 2.
     */
    private void loadSettings()
    {
        // Relies on the reported index lying within the modes that buildLayout added to the combo.
        resolutionCombo.setSelectedIndex(displayManager.getCurrentModeIndex());

        //Fullscreen anti-aliasing
        FSAA fsaa = GameOptions.getInstance().getFsaa();
        // fsaaOptions builds new wrapper objects, so the match compares the wrapped FSAA values by
        // reference, not the wrappers themselves. The loop stops at the first hit.
        FsaaOption[] fsaaOptions = fsaaOptions();
        for (int i = 0; i < fsaaOptions.length; i++)
        {
            if (fsaaOptions[i].getFsaa() == fsaa)
            {
                fsaaCombo.setSelectedIndex(i);
                break;
            }
        }

        //Vertical synchronization
        vsyncBox.setSelected(GameOptions.getInstance().isVsync());

        //FPS-Limitation
        maxFpsCombo.setSelectedIndex(0);
        // The selection was reset to index 0 just before this, so an unlisted value leaves the
        // first entry shown. The stored text is trimmed and compared case-insensitively. For
        // example, a stored " 60" selects index 4, and "UNLIMITED" selects index 0.
        String maxFps = GameOptions.getInstance().getFpsLimit().trim();
        String[] maxFpsOptions = fpsLimitOptions();
        for (int i = 0; i < maxFpsOptions.length; i++)
        {
            if (maxFpsOptions[i].compareToIgnoreCase(maxFps) == 0)
            {
                maxFpsCombo.setSelectedIndex(i);
                break;
            }
        }

        //Use display lists
        displayListBox.setSelected(GameOptions.getInstance().isUseDisplayList());

        //Use VBO
        vboBox.setSelected(GameOptions.getInstance().isUseVbo());


        //Enable basic collision algorithm
        easyCollisionBox.setSelected(GameOptions.getInstance().isEasyCollision());


        //Enable super easy collision algorithm
        superEasyCollisionBox.setSelected(GameOptions.getInstance().isSuperEasyCollision());

        //Enable easy thrust algorithm
        easyThrustBox.setSelected(GameOptions.getInstance().isEasyThrust());


        //Octree size
        int octreeIndex = 1;
        // Turns the stored size into a combo position matching the array set in buildLayout; for
        // example, 75 selects index 3. Any other size keeps the preset index 1, which shows 30,
        // and pressing OK would then store 30.
        switch (GameOptions.getInstance().getOctreeSize())
        {
            case 20 : octreeIndex = 0;break;
            case 30 : octreeIndex = 1;break;
            case 50 : octreeIndex = 2;break;
            case 75 : octreeIndex = 3;break;
            case 100: octreeIndex = 4;break;
        }
        octreeSizeCombo.setSelectedIndex(octreeIndex);

        //Max. Contact Number
        int contactIndex = 2;
        // Same mapping for the contact limit: 200 selects index 4. An unlisted value such as 60
        // keeps the preset index 2 and shows 50.
        switch (GameOptions.getInstance().getMaxContacts())
        {
            case 10 : contactIndex = 0;break;
            case 20 : contactIndex = 1;break;
            case 50 : contactIndex = 2;break;
            case 100: contactIndex = 3;break;
            case 200: contactIndex = 4;break;
            case 300: contactIndex = 5;break;
            case 400: contactIndex = 6;break;
            case 500: contactIndex = 7;break;           
        }
        contactNumberCombo.setSelectedIndex(contactIndex);

        // The remaining checkboxes copy their stored flags one to one; each has a matching
        // argument in the saveSettings call.
        showTimerBox.setSelected(GameOptions.getInstance().isShowTimer());
 
        useResetAsCrashBox.setSelected(GameOptions.getInstance().isUseResetAsCrash());

        smokeOwnHeliBox.setSelected(GameOptions.getInstance().isSmokeOwnHeli());
 
        smokeVideoHeliBox.setSelected(GameOptions.getInstance().isSmokeVideoHeli());

        smokeRemoteHeliBox.setSelected(GameOptions.getInstance().isSmokeRemoteHeli());
        noSafetyZoneBox.setSelected(GameOptions.getInstance().isNoSafetyZone());
        onlineCollisionBox.setSelected(GameOptions.getInstance().isOnlineCollision());
        useAmbientSoundBox.setSelected(GameOptions.getInstance().isUseAmbientSound());
        elasticBladesPitchBox.setSelected(GameOptions.getInstance().isElasticBladesPitch());
        elasticBladesCyclicBox.setSelected(GameOptions.getInstance().isElasticBladesCyclic());
        dynamicBladeNormalsBox.setSelected(GameOptions.getInstance().isDynamicBladeNormals());
        hideMouseBox.setSelected(GameOptions.getInstance().isHideMouse());
        deactiveScreenSaverBox.setSelected(GameOptions.getInstance().isDeactiveScreenSaver());
    }

    /**
     * Creates and arranges every component: four tabs, each with GridBagLayout columns holding
     * titled group panels, and an OK/Cancel row beneath. Controls hidden when the owner's
     * show-all-options setting is off are still created and filled. loadSettings and the OK
     * handler therefore read them either way.
     */
    private void buildLayout()
    {
        // Being modal and on top keeps the owner unusable while options are edited. Modality is
        // also what makes the constructor's setVisible call block.
        this.setAlwaysOnTop(true);
        this.setModal(true);

        getContentPane().setLayout(new GridBagLayout());
        this.setTitle(messages.getString("performanceConfig"));
        // Registers the empty window callbacks; they add no behaviour on open or close.
        this.addWindowListener(this);

        //Tab Layouts
            JPanel performanceTab = new JPanel();
                performanceTab.setLayout(new GridBagLayout());
                JPanel performanceLeft = new JPanel();
                    performanceLeft.setLayout(new GridBagLayout());
                JPanel performanceRight = new JPanel();
                    performanceRight.setLayout(new GridBagLayout());
                performanceTab.add(performanceLeft, gridConstraints(0, 0));
                performanceTab.add(performanceRight, gridConstraints(1, 0));

            JPanel openGlTab = new JPanel();
                openGlTab.setLayout(new GridBagLayout());
                JPanel openGLLeft = new JPanel();
                    openGLLeft.setLayout(new GridBagLayout());
                JPanel openGlRight = new JPanel();
                    openGlRight.setLayout(new GridBagLayout());
                openGlTab.add(openGLLeft, gridConstraints(0, 0));
                // The right column, which holds the display-list and VBO group, is attached only
                // when all options are shown. Otherwise those two checkboxes are never visible but
                // still keep and save their loaded values.
                if (mainWindow.getSettings().isShowAllOptions())
                {
                    openGlTab.add(openGlRight, gridConstraints(1, 0));
                }

            JPanel algorithmsTab = new JPanel();
                algorithmsTab.setLayout(new GridBagLayout());
                JPanel algorithmsLeft = new JPanel();
                    algorithmsLeft.setLayout(new GridBagLayout());
                JPanel algorithmsRight = new JPanel();
                    algorithmsRight.setLayout(new GridBagLayout());
                algorithmsTab.add(algorithmsLeft, gridConstraints(0, 0));
                algorithmsTab.add(algorithmsRight, gridConstraints(1, 0));
                
             // The mouse tab has only a left column.
             JPanel mouseTab = new JPanel();                   
                 mouseTab.setLayout(new GridBagLayout());                
                 JPanel mouseLeft = new JPanel();
                    mouseLeft.setLayout(new GridBagLayout());
                 mouseTab.add(mouseLeft, gridConstraints(0, 0));
               

            JTabbedPane tabs = new JTabbedPane();
                tabs.setFocusable(false);
                tabs.addTab(messages.getString("tabPerformance"), performanceTab);
                tabs.addTab(messages.getString("tabOpenGL"), openGlTab);
                // The algorithms tab is added only when all options are shown. When it is hidden,
                // its controls are still saved with the values loadSettings gave them.
                if (mainWindow.getSettings().isShowAllOptions())
                {
                    tabs.addTab(messages.getString("tabAlgorithms"), algorithmsTab);
                }
                tabs.addTab(messages.getString("mouse"), mouseTab);
             

        //viewConfig
        JPanel viewConfig = new JPanel();
            viewConfig.setBorder(BorderFactory.createTitledBorder(messages.getString("viewConfig")));         
            viewConfig.setLayout(new GridBagLayout());

            //resolution
            resolutionLabel = new JLabel();
            // Each component is only created here; text, models and listeners are set further
            // down, all before loadSettings runs.
            resolutionCombo = new JComboBox<>();

					
            //antialiasing
            antialiasingLabel = new JLabel();
            fsaaCombo = new JComboBox<>();

            //Vertical synchronization
            vsyncLabel = new JLabel();
            vsyncBox = new JCheckBox();

            //maxFPS
            maxFpsLabel = new JLabel();
            maxFpsCombo = new JComboBox<>();

            useDisplayListLabel = new JLabel();
            useVboLabel = new JLabel();
            useAmbientSoundLabel = new JLabel();

            useEasyThrustLabel = new JLabel();
            octreeSizeLabel = new JLabel();
            useSuperEasyCollisionLabel = new JLabel();

            useEasyCollisionLabel = new JLabel();

            displayListBox = new JCheckBox();
            vboBox = new JCheckBox();

            easyCollisionBox = new JCheckBox();
            superEasyCollisionBox = new JCheckBox();
            easyThrustBox = new JCheckBox();
            octreeSizeCombo = new JComboBox<>();
            contactNumberCombo = new JComboBox<>();
            contactNumberLabel = new JLabel();
            showTimerBox = new JCheckBox();
 
            useResetAsCrashBox = new JCheckBox();
            
            noSafetyZoneBox = new JCheckBox();
            
            onlineCollisionBox = new JCheckBox();
            useAmbientSoundBox = new JCheckBox();

            okButton = new JButton();
            cancelButton = new JButton();

            smokeOwnHeliBox = new JCheckBox();
            smokeVideoHeliBox = new JCheckBox();
            smokeRemoteHeliBox = new JCheckBox();
            
            elasticBladesCyclicBox = new JCheckBox();
            elasticBladesPitchBox = new JCheckBox();
            dynamicBladeNormalsBox = new JCheckBox();

            smokeOwnHeliLabel = new JLabel();
            smokeVideoHeliLabel = new JLabel();
            smokeRemoteHeliLabel = new JLabel();

            
            elasticBladesPitchLabel = new JLabel();
            elasticBladesCyclicLabel = new JLabel();
            dynamicBladeNormalsLabel = new JLabel();

            noSafetyZoneLabel = new JLabel();
            useResetAsCrashLabel = new JLabel();
            onlineCollisionLabel = new JLabel();
            showTimerLabel = new JLabel();
            
            hideMouseLabel = new JLabel();
            deactiveScreenSaverLabel = new JLabel();
            
	            hideMouseBox = new JCheckBox();
    	        deactiveScreenSaverBox = new JCheckBox();

        //Resolution settings
        resolutionLabel.setText(messages.getString("resolution"));

        // Adds one entry per display mode in mode order, so the combo index equals the index used
        // by getCurrentModeIndex and getMode.
        resolutionCombo.setModel(new DefaultComboBoxModel());
        for(int i = 0; i< displayManager.getModeCount(); i++)
        {
           resolutionCombo.addItem(displayManager.getModeName(i));
        }
        // The resolution row is placed only when all options are shown, leaving row 0 of this
        // panel empty otherwise. The hidden combo still carries the current mode into
        // saveSettings.
        if (mainWindow.getSettings().isShowAllOptions())
        {
            viewConfig.add(resolutionLabel, gridConstraints(0, 0));
            viewConfig.add(resolutionCombo, gridConstraints(1, 0));
        }

        //Antialiasing
        antialiasingLabel.setText(messages.getString("antialiasing"));
        viewConfig.add(antialiasingLabel, gridConstraints(0, 1));

        // The entries are drawn by the default renderer, which shows each FsaaOption through its
        // toString.
        fsaaCombo.setModel(new DefaultComboBoxModel(fsaaOptions()));
        viewConfig.add(fsaaCombo, gridConstraints(1, 1));

           //Vertical synchronization
           vsyncLabel.setText(messages.getString("vsync"));
           viewConfig.add(vsyncLabel, gridConstraints(0, 2));

           // A zero border and margin with right alignment keep the box flush with the right edge
           // of its value column; each checkbox below repeats these steps.
           vsyncBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
           vsyncBox.setMargin(new Insets(0, 0, 0, 0));
           vsyncBox.setHorizontalAlignment(SwingConstants.RIGHT);
           // Checkbox actions reach actionPerformed but match neither button, so toggling a box
           // saves nothing until OK.
           vsyncBox.addActionListener(this);
           viewConfig.add(vsyncBox, gridConstraints(1, 2));
        //FPS-Limitation
        maxFpsLabel.setText(messages.getString("maxFPS"));
        viewConfig.add(maxFpsLabel, gridConstraints(0, 3));

        // Uses the same array that loadSettings searches, so both see identical positions.
        maxFpsCombo.setModel(new DefaultComboBoxModel(fpsLimitOptions()));
        viewConfig.add(maxFpsCombo, gridConstraints(1, 3));

        // The display group sits in the left column of the OpenGL tab, which is always shown.
        openGLLeft.add(viewConfig, gridConstraints(0, 0));

        JPanel openGLConfig = new JPanel();
            openGLConfig.setBorder(BorderFactory.createTitledBorder(messages.getString("openGLConfig")));
            openGLConfig.setLayout(new GridBagLayout());

            //Use display list
            useDisplayListLabel.setText(messages.getString("useDisplayList"));
            openGLConfig.add(useDisplayListLabel, gridConstraints(0, 0));

            displayListBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            displayListBox.setMargin(new Insets(0, 0, 0, 0));
            displayListBox.setHorizontalAlignment(SwingConstants.RIGHT);
            displayListBox.addActionListener(this);
            openGLConfig.add(displayListBox, gridConstraints(1, 0));

            //VBO
            useVboLabel.setText(messages.getString("useVBO"));
            openGLConfig.add(useVboLabel, gridConstraints(0, 1));

            vboBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            vboBox.setMargin(new Insets(0, 0, 0, 0));
            vboBox.setHorizontalAlignment(SwingConstants.RIGHT);
            vboBox.addActionListener(this);
            openGLConfig.add(vboBox, gridConstraints(1, 1));
            
        openGlRight.add(openGLConfig, gridConstraints(0, 0));
        
        
            // mouseLeft already got a GridBagLayout during tab setup; here it gains a titled
            // border, and its layout is set again.
            mouseLeft.setBorder(BorderFactory.createTitledBorder(messages.getString("mouseConfig")));
            mouseLeft.setLayout(new GridBagLayout());
            
			// hideMouse 
			hideMouseLabel.setText(messages.getString("hideMouse"));                   
			mouseLeft.add(hideMouseLabel, gridConstraints(0, 0));          
			   
			hideMouseBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			hideMouseBox.setMargin(new Insets(0, 0, 0, 0));
			hideMouseBox.setHorizontalAlignment(SwingConstants.RIGHT);
			hideMouseBox.addActionListener(this);
			mouseLeft.add(hideMouseBox, gridConstraints(1, 0));
        
             //deactiveScreenSaver
			 deactiveScreenSaverLabel.setText(messages.getString("deactiveScreenSaver"));
			 mouseLeft.add(deactiveScreenSaverLabel, gridConstraints(0, 1));
			 
			 deactiveScreenSaverBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			 deactiveScreenSaverBox.setMargin(new Insets(0, 0, 0, 0));
			 deactiveScreenSaverBox.setHorizontalAlignment(SwingConstants.RIGHT);
			 deactiveScreenSaverBox.addActionListener(this);
			 mouseLeft.add(deactiveScreenSaverBox, gridConstraints(1, 1));
           
			// The smoke and blade groups fill the performance tab's left column; sound, HUD and
			// the first algorithm group fill its right column.
			JPanel smokeConfigPanel = new JPanel();
                smokeConfigPanel.setBorder(BorderFactory.createTitledBorder(messages.getString("smokeConfig")));
                smokeConfigPanel.setLayout(new GridBagLayout());
                
                smokeOwnHeliLabel.setText(messages.getString("smokeOwnHeli"));
                smokeConfigPanel.add(smokeOwnHeliLabel, gridConstraints(0, 0));
                
                smokeOwnHeliBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
                smokeOwnHeliBox.setMargin(new Insets(0, 0, 0, 0));
                smokeOwnHeliBox.setHorizontalAlignment(SwingConstants.RIGHT);
                smokeOwnHeliBox.addActionListener(this);
                smokeConfigPanel.add(smokeOwnHeliBox, gridConstraints(1, 0));
                
                
                smokeVideoHeliLabel.setText(messages.getString("smokeVideoHeli"));
                smokeConfigPanel.add(smokeVideoHeliLabel, gridConstraints(0, 1));
                smokeVideoHeliBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
                smokeVideoHeliBox.setMargin(new Insets(0, 0, 0, 0));
                smokeVideoHeliBox.setHorizontalAlignment(SwingConstants.RIGHT);
                smokeVideoHeliBox.addActionListener(this);
                smokeConfigPanel.add(smokeVideoHeliBox, gridConstraints(1, 1));
                smokeRemoteHeliLabel.setText(messages.getString("smokeRemoteHeli"));
                smokeConfigPanel.add(smokeRemoteHeliLabel, gridConstraints(0, 2));
                smokeRemoteHeliBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
                smokeRemoteHeliBox.setMargin(new Insets(0, 0, 0, 0));
                smokeRemoteHeliBox.setHorizontalAlignment(SwingConstants.RIGHT);
                smokeRemoteHeliBox.addActionListener(this);
                smokeConfigPanel.add(smokeRemoteHeliBox, gridConstraints(1, 2));
            // Smoke is stacked in row 0 of the left column, and blades follow in row 1.
            performanceLeft.add(smokeConfigPanel, gridConstraints(0, 0));


            JPanel bladeConfigPanel = new JPanel();

                bladeConfigPanel.setBorder(BorderFactory.createTitledBorder(messages.getString("bladeConfig")));
                bladeConfigPanel.setLayout(new GridBagLayout());

                dynamicBladeNormalsLabel.setText(messages.getString("dynamicBladeNormals"));
                bladeConfigPanel.add(dynamicBladeNormalsLabel, gridConstraints(0, 0));

                dynamicBladeNormalsBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
                dynamicBladeNormalsBox.setMargin(new Insets(0, 0, 0, 0));
                dynamicBladeNormalsBox.setHorizontalAlignment(SwingConstants.RIGHT);
                dynamicBladeNormalsBox.addActionListener(this);
                bladeConfigPanel.add(dynamicBladeNormalsBox, gridConstraints(1, 0));

                elasticBladesPitchLabel.setText(messages.getString("elasticBladesPitch"));
                bladeConfigPanel.add(elasticBladesPitchLabel, gridConstraints(0, 1));

                elasticBladesPitchBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
                elasticBladesPitchBox.setMargin(new Insets(0, 0, 0, 0));
                elasticBladesPitchBox.setHorizontalAlignment(SwingConstants.RIGHT);
                elasticBladesPitchBox.addActionListener(this);
                bladeConfigPanel.add(elasticBladesPitchBox, gridConstraints(1, 1));

                elasticBladesCyclicLabel.setText(messages.getString("elasticBladesCyclic"));
                bladeConfigPanel.add(elasticBladesCyclicLabel, gridConstraints(0, 2));

                elasticBladesCyclicBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
                elasticBladesCyclicBox.setMargin(new Insets(0, 0, 0, 0));
                elasticBladesCyclicBox.setHorizontalAlignment(SwingConstants.RIGHT);
                elasticBladesCyclicBox.addActionListener(this);
                bladeConfigPanel.add(elasticBladesCyclicBox, gridConstraints(1, 2));

            performanceLeft.add(bladeConfigPanel, gridConstraints(0, 1));

            JPanel soundConfig = new JPanel();
                soundConfig.setBorder(BorderFactory.createTitledBorder(messages.getString("soundConfig")));
                soundConfig.setLayout(new GridBagLayout());
                //UseAmbientSound
                useAmbientSoundLabel.setText(messages.getString("useAmbientSound"));
                soundConfig.add(useAmbientSoundLabel, gridConstraints(0, 0));

                useAmbientSoundBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
                useAmbientSoundBox.setMargin(new Insets(0, 0, 0, 0));
                useAmbientSoundBox.setHorizontalAlignment(SwingConstants.RIGHT);
                useAmbientSoundBox.addActionListener(this);
                soundConfig.add(useAmbientSoundBox, gridConstraints(1, 0));

            performanceRight.add(soundConfig, gridConstraints(0, 0));
            
            
            
        JPanel hudConfig = new JPanel(); 

            hudConfig.setBorder(BorderFactory.createTitledBorder(messages.getString("hudConfig")));
            hudConfig.setLayout(new GridBagLayout());

            showTimerLabel.setText(messages.getString("showTimer"));
            hudConfig.add(showTimerLabel, gridConstraints(0, 0));

            showTimerBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            showTimerBox.setMargin(new Insets(0, 0, 0, 0));
            showTimerBox.setHorizontalAlignment(SwingConstants.RIGHT);
            showTimerBox.addActionListener(this);
            hudConfig.add(showTimerBox, gridConstraints(1, 0));

        // The right column stacks sound in row 0, HUD in row 1 and the first algorithm group in
        // row 2.
        performanceRight.add(hudConfig, gridConstraints(0, 1));

        // This group lives on the performance tab, which is always shown, unlike the second group
        // with the same title key on the algorithms tab.
        JPanel algorithmConfig = new JPanel();

            algorithmConfig.setBorder(BorderFactory.createTitledBorder(messages.getString("algorithmConfig")));
            algorithmConfig.setLayout(new GridBagLayout());

            noSafetyZoneLabel.setText(messages.getString("noSafetyZone"));
            algorithmConfig.add(noSafetyZoneLabel, gridConstraints(0, 0));

            noSafetyZoneBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            noSafetyZoneBox.setMargin(new Insets(0, 0, 0, 0));
            noSafetyZoneBox.setHorizontalAlignment(SwingConstants.RIGHT);
            noSafetyZoneBox.addActionListener(this);
            algorithmConfig.add(noSafetyZoneBox, gridConstraints(1, 0));

            useResetAsCrashLabel.setText(messages.getString("useResetAsCrash"));
            algorithmConfig.add(useResetAsCrashLabel, gridConstraints(0, 1));

            useResetAsCrashBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            useResetAsCrashBox.setMargin(new Insets(0, 0, 0, 0));
            useResetAsCrashBox.setHorizontalAlignment(SwingConstants.RIGHT);
            useResetAsCrashBox.addActionListener(this);
            algorithmConfig.add(useResetAsCrashBox, gridConstraints(1, 1));

            onlineCollisionLabel.setText(messages.getString("onlineCollision"));
            algorithmConfig.add(onlineCollisionLabel, gridConstraints(0, 2));

            onlineCollisionBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            onlineCollisionBox.setMargin(new Insets(0, 0, 0, 0));
            onlineCollisionBox.setHorizontalAlignment(SwingConstants.RIGHT);
            onlineCollisionBox.addActionListener(this);
            algorithmConfig.add(onlineCollisionBox, gridConstraints(1, 2));

           

        performanceRight.add(algorithmConfig, gridConstraints(0, 2));

        // The second panel titled from the same key holds the thrust and collision switches and
        // the two numeric limits. It sits on the algorithms tab, which may be hidden.
        JPanel algorithmsConfig = new JPanel();
            algorithmsConfig.setBorder(BorderFactory.createTitledBorder(messages.getString("algorithmConfig")));
            algorithmsConfig.setLayout(new GridBagLayout());

            //useEasyThrust
            useEasyThrustLabel.setText(messages.getString("useEasyThrust"));
            algorithmsConfig.add(useEasyThrustLabel, gridConstraints(0, 0));

            easyThrustBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            easyThrustBox.setMargin(new Insets(0, 0, 0, 0));
            easyThrustBox.setHorizontalAlignment(SwingConstants.RIGHT);
            easyThrustBox.addActionListener(this);
            algorithmsConfig.add(easyThrustBox, gridConstraints(1, 0));

            //useEasyCollision
            useEasyCollisionLabel.setText(messages.getString("useEasyCollision"));
            algorithmsConfig.add(useEasyCollisionLabel, gridConstraints(0, 1));

            easyCollisionBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            easyCollisionBox.setMargin(new Insets(0, 0, 0, 0));
            easyCollisionBox.setHorizontalAlignment(SwingConstants.RIGHT);
            easyCollisionBox.addActionListener(this);
            algorithmsConfig.add(easyCollisionBox, gridConstraints(1, 1));

            //superEasyCollision
            useSuperEasyCollisionLabel.setText(messages.getString("useSuperEasyCollision"));
            algorithmsConfig.add(useSuperEasyCollisionLabel, gridConstraints(0, 2));

            superEasyCollisionBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            superEasyCollisionBox.setMargin(new Insets(0, 0, 0, 0));
            superEasyCollisionBox.setHorizontalAlignment(SwingConstants.RIGHT);
            superEasyCollisionBox.addActionListener(this);
            algorithmsConfig.add(superEasyCollisionBox, gridConstraints(1, 2));

            //octreeSize
            octreeSizeLabel.setText(messages.getString("octreeSize"));
            algorithmsConfig.add(octreeSizeLabel, gridConstraints(0, 3));

            // The item order must match the octree switch in loadSettings. The values are boxed
            // Integers so the OK handler can cast the selection straight to Integer.
            octreeSizeCombo.setModel(new DefaultComboBoxModel(new Integer[]{20, 30, 50, 75, 100}));
            algorithmsConfig.add(octreeSizeCombo, gridConstraints(1, 3));

            //maxContactNumber
            contactNumberLabel.setText(messages.getString("contactNumber"));
            algorithmsConfig.add(contactNumberLabel, gridConstraints(0, 4));

            // These eight limits occupy positions 0 to 7, the targets of the contact-number switch
            // in loadSettings.
            contactNumberCombo.setModel(new DefaultComboBoxModel(new Integer[]{10, 20, 50, 100, 200, 300, 400, 500}));
            algorithmsConfig.add(contactNumberCombo, gridConstraints(1, 4));

        // This is the only group on the algorithms tab.
        algorithmsLeft.add(algorithmsConfig, gridConstraints(0, 0));

        JPanel buttonPanel = new JPanel();
            okButton.setText(messages.getString("buttonOK"));
            okButton.addActionListener(this);
            // Both buttons get the same 140 by 23 pixel minimum and preferred size. The panel's
            // default FlowLayout honours preferred sizes, so the two match.
            okButton.setMinimumSize(new Dimension(140, 23));
            okButton.setPreferredSize(new Dimension(140, 23));
            buttonPanel.add(okButton);

            cancelButton.setText(messages.getString("buttonCancel"));
            cancelButton.addActionListener(this);
            buttonPanel.add(cancelButton);
            cancelButton.setMinimumSize(new Dimension(140, 23));
            cancelButton.setPreferredSize(new Dimension(140, 23));

        // Tabs go in row 0 and buttons in row 1 of the content pane, both stretched horizontally
        // by gridConstraints.
        getContentPane().add(tabs, gridConstraints(0, 0));
        getContentPane().add(buttonPanel, gridConstraints(0, 1));
        
        // Pressing Enter inside the dialog activates OK, which saves.
        getRootPane().setDefaultButton(okButton);
        // Centres the dialog on the owner using preferred sizes. With the owner at (100, 50)
        // preferring 800 by 600, and the dialog preferring 400 by 300, the location is (100 + 400
        // - 200, 50 + 300 - 150) = (300, 200). This setLocation replaces the position chosen by
        // setLocationRelativeTo.
        Point parentPosition = mainWindow.getLocation();
        Dimension parentSize = mainWindow.getPreferredSize();
        setLocationRelativeTo(mainWindow);
        setLocation(parentPosition.x +parentSize.width/2-getPreferredSize().width/2
                ,parentPosition.y + parentSize.height/2-getPreferredSize().height/2);
        pack();
    }

    /**
     * Returns fresh wrappers on every call in the fixed order off, 16x, 8x, 4x, 2x. Both the combo
     * model and the search in loadSettings rely on this order, so index 2 always means 8x.
     */
    private static FsaaOption[] fsaaOptions()
    {
        FsaaOption fsaaOff = new FsaaOption(FSAA.OFF);
        FsaaOption fsaa16x = new FsaaOption(FSAA.ON_16X);
        FsaaOption fsaa8x = new FsaaOption(FSAA.ON_8X);
        FsaaOption fsaa4x = new FsaaOption(FSAA.ON_4X);
        FsaaOption fsaa2x = new FsaaOption(FSAA.ON_2X);
        return new FsaaOption[]{fsaaOff, fsaa16x, fsaa8x, fsaa4x, fsaa2x};
    }

    /**
     * Frame-limit choices as text. The first entry is the fallback that loadSettings selects; the
     * other ten are numbers, saved as their text.
     */
    private static String[] fpsLimitOptions()
    {
        return new String[]{"unlimited", "25", "30", "50", "60", "75", "100", "150", "200", "250", "300"};
    }

    /**
     * Handles only the two buttons. OK builds the display mode from the resolution index, unwraps
     * the FSAA option, and passes every control's state to saveSettings in a fixed argument order.
     * It then shows a restart notice and closes. Cancel just closes.
     */
    public final void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == okButton)
        {           
            // The combo index is passed straight to getMode, which relies on the combo and the
            // display manager listing modes in the same order.
            DisplayMode selectedMode = displayManager.getMode(resolutionCombo.getSelectedIndex());
            // Width and height go into a two-element array in that order, as the first
            // saveSettings argument.
            int[] resolution = {selectedMode.getWidth(), selectedMode.getHeight()};
            int frequency = selectedMode.getFrequency();
            int bitsPerPixel = selectedMode.getBPP();
            FSAA fsaa = ((FsaaOption)fsaaCombo.getSelectedItem()).getFsaa();
            GameOptions options = GameOptions.getInstance();
            options.saveSettings(resolution,
                                    bitsPerPixel,
                                    frequency,
                                    fsaa,
                                    vsyncBox.isSelected(),
                                    maxFpsCombo.getSelectedItem().toString(),
                                    displayListBox.isSelected(),
                                    vboBox.isSelected(),
                                    easyCollisionBox.isSelected(),
                                    superEasyCollisionBox.isSelected(),
                                    easyThrustBox.isSelected(),
                                    (Integer)octreeSizeCombo.getSelectedItem(),
                                    (Integer)contactNumberCombo.getSelectedItem(),
                                    showTimerBox.isSelected(),
                                    useResetAsCrashBox.isSelected(),
                                    smokeOwnHeliBox.isSelected(),
                                    smokeVideoHeliBox.isSelected(),
                                    smokeRemoteHeliBox.isSelected(),
                                    noSafetyZoneBox.isSelected(),
                                    onlineCollisionBox.isSelected(),
                                    useAmbientSoundBox.isSelected(),
                                    elasticBladesPitchBox.isSelected(),
                                    elasticBladesCyclicBox.isSelected(),
                                    dynamicBladeNormalsBox.isSelected(),
                                    hideMouseBox.isSelected(),
                                    deactiveScreenSaverBox.isSelected()
                                    );
            // The notice is created with this dialog as its owner before dispose runs.
            new MessageDialog(PerformanceConfigDialog.this, messages.getString("restartRequired"));
            dispose();
        }
        else if (e.getSource() == cancelButton)
        {
            // Discards all edits, since nothing was written to GameOptions while the dialog was
            // open.
            dispose();
        }
    }

    /**
     * Returns a new constraint for cell (x, y) with equal weights, 5-pixel top and bottom and
     * 2-pixel side insets, horizontal fill and a leading-edge anchor. Every panel in the dialog
     * uses it, so changing it restyles the whole layout.
     */
    private static GridBagConstraints gridConstraints(int x, int y)
    {
        GridBagConstraints cons = new GridBagConstraints();
        cons.gridx = x;
        cons.gridy = y;
        cons.weightx = 1;
        cons.weighty = 1;
        cons.insets = new Insets(5, 2, 5, 2);
        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.anchor = GridBagConstraints.LINE_START;
        return cons;
    }

    /**
     * The WindowListener interface requires these callbacks, and they do nothing. Closing from the
     * title bar therefore saves nothing, just like Cancel.
     */
    public final void windowOpened(WindowEvent e)
    {

    }

    public final void windowClosing(WindowEvent e)
    {
       
    }

    public final void windowClosed(WindowEvent e)
    {
       
    }

    public final void windowIconified(WindowEvent e)
    {

    }

    public final void windowDeiconified(WindowEvent e)
    {

    }

    public final void windowActivated(WindowEvent e)
    {

    }

    public final void windowDeactivated(WindowEvent e)
    {

    }
}
