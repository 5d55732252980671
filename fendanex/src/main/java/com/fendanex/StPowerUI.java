/*
 * Builds a Swing window for finding a power and sample-size method: a tree on the left sorts
 * methods four ways (population parameter, outcome, analysis type, sample), and a panel on the
 * right shows one button per method. Leaf nodes carry lists of PDialog entries, and the same
 * PDialog constants are reused under many branches. Selecting a node or editing the filter text
 * runs updateFilter, which walks the selected subtree and keeps each dialog whose label or
 * keywords contain every filter token. It then drops repeated labels and rebuilds the buttons only
 * when the resulting list differs from the one last shown. Clicking a button hands the dialog's
 * name, altname and message to UITools.showDialog, and init must run before the constructor so
 * that stFrame exists.
 */
package com.fendanex;

import com.fendanex.sfi.SFIToolkit;
import com.fendanex.sfi.util.Platform;
import com.fendanex.ui.PlatformNotSupportedException;
import com.fendanex.ui.StFrame;
import com.fendanex.ui.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Static PDialog constants are shared by every tree branch and instance, while each instance owns
 * its own tree, filter field and button panel, plus the cached filter state.
 */
class StPowerUI  {
	static final int ZONESTYLE_BOX = 1;
	static final int ZONESTYLE_LINE = 2;
    /**
     * Each constant is created once and referenced from several leaves, so one object can be
     * gathered many times in a pass. The keyword array widens matching beyond the label, so a
     * token that appears in no label can still select a dialog.
     */
    static final PDialog PD_ONECORR = new PDialog("Fisher's z test comparing one correlation to a reference value", "power_onecorr", new String[] {"onecorrelation"});
    static final PDialog PD_TWOCORR = new PDialog("Fisher's z test comparing two independent correlations", "power_twocorr", new String[] {"twocorrelation"});
    static final PDialog PD_ONEMEAN = new PDialog("Test comparing one mean to a reference value", "power_onemean", new String[] {"onemean"});
    /**
     * The five-argument form keeps the generic name of PD_ONEMEAN and adds an altname and message,
     * which the button passes along unchanged to UITools.showDialog; only the t test and z test
     * branches of the analysis tree use these variants.
     */
    static final PDialog PD_ONEMEAN_TTEST = new PDialog("t test comparing one mean to a reference value", "power_onemean", "power_onemean_ttest", "ttest", new String[] {"onemean", "ttest"});
    static final PDialog PD_ONEMEAN_ZTEST = new PDialog("z test comparing one mean to a reference value", "power_onemean", "power_onemean_ztest", "ztest", new String[] {"onemean", "ztest"});
    static final PDialog PD_ONEPROP_BINOM = new PDialog("Binomial test comparing one proportion to a reference value", "power_oneprop_binom", new String[] {"oneproportion", "binomial"});
    static final PDialog PD_ONEPROP_SCORE = new PDialog("Score test comparing one proportion to a reference value", "power_oneprop_score", new String[] {"oneproportion", "score"});
    static final PDialog PD_ONEPROP_WALD = new PDialog("Wald test comparing one proportion to a reference value", "power_oneprop_wald", new String[] {"oneproportion", "wald"});
    static final PDialog PD_ONEVAR_SD = new PDialog("Chi-squared test comparing one standard deviation to a reference value", "power_onevar_sd", new String[] {"onevariance"});
    static final PDialog PD_ONEVAR_VAR = new PDialog("Chi-squared test comparing one variance to a reference value", "power_onevar_var", new String[] {"onevariance"});
    static final PDialog PD_TWOMEANS = new PDialog("Test comparing two independent means", "power_twomeans", new String[] {"twomeans"});
    static final PDialog PD_TWOMEANS_TTEST = new PDialog("t test comparing two independent means", "power_twomeans", "power_twomeans_ttest", "ttest", new String[] {"twomeans","ttest"});
    static final PDialog PD_TWOMEANS_ZTEST = new PDialog("z test comparing two independent means", "power_twomeans", "power_twomeans_ztest", "ztest", new String[] {"twomeans","ztest"});
    /**
     * Keywords let the token chi2 find this dialog even though its label only says Chi-squared,
     * and chi2 is also a substring of the lrchi2 keyword below.
     */
    static final PDialog PD_TWOPROP_CHI2 = new PDialog("Chi-squared test comparing two independent proportions", "power_twoprop_chi2", new String[] {"twoproportions", "chi", "chi2", "chi squared"});
    static final PDialog PD_TWOPROP_FISHER = new PDialog("Fisher's exact test comparing two independent proportions", "power_twoprop_fisher", new String[] {"twoproportions", "fisher"});
    static final PDialog PD_TWOPROP_LRCHI2 = new PDialog("Likelihood-ratio test comparing two independent proportions", "power_twoprop_lrchi2", new String[] {"twoproportions", "lrchi2"});
    static final PDialog PD_TWOVAR_VAR = new PDialog("F test comparing two independent variances", "power_twovar_var", new String[] {"twovariances"});
    static final PDialog PD_TWOVAR_SD = new PDialog("F test comparing two independent standard deviations", "power_twovar_sd", new String[] {"twovariances"});
    static final PDialog PD_PAIREDMEANS_CORR = new PDialog("Paired test comparing two correlated means, specify correlation between paired observations", "power_pairedmeans_corr", new String[] {"pairedmeans"});
    static final PDialog PD_PAIREDMEANS_SDDIF = new PDialog("Paired test comparing two correlated means, specify standard deviation of the differences", "power_pairedmeans_sddiff", new String[] {"pairedmeans", "sddiff"});
    static final PDialog PD_PAIREDMEANS_CORR_T = new PDialog("Paired t test comparing two correlated means, specify correlation between paired observations", "power_pairedmeans_corr", "power_pairedmeans_corr_t", "ttest", new String[] {"pairedmeans", "ttest"});
    static final PDialog PD_PAIREDMEANS_SDDIF_T = new PDialog("Paired t test comparing two correlated means, specify standard deviation of the differences", "power_pairedmeans_sddiff", "power_pairedmeans_sddiff_t", "ttest", new String[] {"pairedmeans", "sddiff", "ttest"});
    static final PDialog PD_PAIREDMEANS_CORR_Z = new PDialog("Paired z test comparing two correlated means, specify correlation between paired observations", "power_pairedmeans_corr", "power_pairedmeans_corr_z", "ztest", new String[] {"pairedmeans", "ztest"});
    static final PDialog PD_PAIREDMEANS_SDDIF_Z = new PDialog("Paired z test comparing two correlated means, specify standard deviation of the differences", "power_pairedmeans_sddiff", "power_pairedmeans_sddiff_z", "ztest", new String[] {"pairedmeans", "sddiff", "ztest"});
    static final PDialog PD_PAIREDPROP_DISCORD = new PDialog("McNemar's test comparing two correlated proportions, specify discordant proportions", "power_pairedprop_discord", new String[] {"pairedproportions"});
    static final PDialog PD_PAIREDPROP_MARGINAL = new PDialog("McNemar's test comparing two correlated proportions, specify marginal proportions", "power_pairedprop_marginal", new String[] {"pairedproportions"});
    /**
     * Built without keywords, so only its label can match a filter token.
     */
    static final PDialog PD_COX = new PDialog("Cox model comparing one slope to a reference value", "stpower_cox");
    static final PDialog PD_LOGRANK = new PDialog("Log-rank test comparing two survival rates", "stpower_logrank", new String[] {"logrank"});
    static final PDialog PD_EXPONENTIAL = new PDialog("Exponential test comparing two independent hazard rates", "stpower_exponential");
    static final PDialog PD_ONEWAY = new PDialog("One-way analysis of variance", "power_oneway", new String[] {"anova", "oneway"});
    static final PDialog PD_TWOWAY = new PDialog("Two-way analysis of variance", "power_twoway", new String[] {"anova", "twoway"});
    static final PDialog PD_REPEATED = new PDialog("Repeated-measures analysis of variance", "power_repeated", new String[] {"anova", "repeated"});
    /**
     * Static so that a later call to init can find the existing window and reuse it instead of
     * building a second one.
     */
    private static StFrame stFrame = null;
    private TipTree tree;
    /**
     * A DrawPanel, so when filtering leaves it with no buttons it paints a centred notice in place
     * of them.
     */
    private JPanel btnPanel = new DrawPanel();
    /**
     * Loaded once from the classpath and shared as the icon of every button that addButton
     * creates.
     */
    private ImageIcon bullet = new ImageIcon(StPowerUI.class.getResource("/resources/bullet.png"));
    // to keep track of the currently active node
    private DefaultMutableTreeNode currentNode = null;
    /**
     * The node used by the last pass that rebuilt the buttons. Together with cachedFilter it lets
     * updateFilter skip work when neither the node nor the text has changed.
     */
    private DefaultMutableTreeNode cachedNode;
    /**
     * Every insert, removal or change in this field's document calls updateFilter, so filtering
     * runs on each keystroke.
     */
    private JTextField textField = new HintTextField("Filter methods here", false);
    /**
     * Starts as the field's text, which its constructor has just set to empty, so the first
     * updateFilter call proceeds only because cachedNode is still null.
     */
    private String cachedFilter = textField.getText();
	/**
	 * dlgList holds the result of the current filter pass, and dlgCacheList keeps a copy of the
	 * list last turned into buttons, for comparison.
	 */
	ArrayList<PDialog> dlgList = new ArrayList<PDialog>();
	ArrayList<PDialog> dlgCacheList = new ArrayList<PDialog>();
    /**
     * Held as a field so TipTree.getToolTipText can read its horizontal scroll bar.
     */
    private JScrollPane scrollPane;

    /**
     * Always returns 0. If a frame already exists and showIfExists returns true, nothing more
     * happens. Otherwise a new StFrame is created on the calling thread and the UI is built later
     * on the event dispatch thread. Failures are reported through SFIToolkit.error, not thrown.
     */
    public static int init(String[] args) {

        if (stFrame != null && stFrame.showIfExists()) {
            return 0;
        }
        
        try {
            // Assigned before the UI is queued because the constructor reads stFrame.getFrame().
            // If StFrame throws, stFrame keeps its earlier value and no UI is queued.
            stFrame = new StFrame();

            // Swing components are built on the event dispatch thread, so construction runs after
            // init has already returned 0.
            EventQueue.invokeLater(new Runnable() {

                public void run() {
                    try {
                        new StPowerUI();
                    } catch (Exception e) {
                        // Any exception from building the UI is reported with its full stack
                        // trace.
                        SFIToolkit.error(SFIToolkit.stackTraceToString(e));
                    }
                }

            });
        } catch (PlatformNotSupportedException e) {
            // Only the exception's message is reported here.
            SFIToolkit.error(e.getMessage());
        }
        
        return 0;
    }

    /**
     * Create the application.
     */
    public StPowerUI() {
    	
        // Repeats the check from init; when showIfExists returns true the constructor leaves
        // everything unbuilt. Otherwise stFrame must already be set by init, because the next line
        // reads its frame.
        if (stFrame != null && stFrame.showIfExists()) {
            return;
        }

        JFrame frame = stFrame.getFrame();
        frame.setTitle("Power and sample-size analysis");
        frame.setBounds(100, 100, 900, 500);
        frame.getContentPane().setLayout(new BorderLayout(0, 0));
        // Keeps the window large enough for both panes, whose own minimum widths are set below.
        frame.setMinimumSize(new Dimension(520, 350));
        
        // Create a split pane with the tree on the left and the buttons on the right.
        JSplitPane splitPane = new JSplitPane();
        // Continuous layout redraws both panes while the divider is dragged, not only when it is
        // released.
        splitPane.setContinuousLayout(true);                
        frame.getContentPane().add(splitPane);
        
        scrollPane = new JScrollPane();
        // This minimum width, together with the button pane's, limits how far the divider can be
        // dragged either way.
        scrollPane.setMinimumSize(new Dimension(200, 23));
        splitPane.setDividerLocation(290);
         
        JPanel leftPane = new JPanel();
        leftPane.setLayout(new BorderLayout());
        leftPane.add(scrollPane, BorderLayout.CENTER);
        JPanel leftLabelPane = new JPanel();
        leftPane.add(leftLabelPane, BorderLayout.NORTH);
        leftLabelPane.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
        
        JLabel leftPaneLabel = new JLabel("Methods organized by:");
        leftLabelPane.add(leftPaneLabel);
        
        splitPane.setLeftComponent(leftPane);

        DefaultMutableTreeNode root = new DefaultMutableTreeNode(
                "Power and sample size");
        // TipTree registers itself for tooltips, so clipped node labels can show their full text
        // on hover.
        tree = new TipTree(root);

        // Nodes are added before the selection listener is attached, so building the tree triggers
        // no filtering.
        addNodes(root);
        
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                // Each selection change goes through do_tree_valueChanged, which records the node
                // and refilters.
                do_tree_valueChanged(e);
            }
        });        

        tree.setFont(tree.getFont().deriveFont(11f));
        // The root is still visible here, so row 1 is the first category, Population parameter.
        // Selecting it fires the listener, and the initial buttons are filled in before the frame
        // is shown.
        tree.setSelectionRow(1);
        scrollPane.setViewportView(tree);
		// The renderer has no open, closed or leaf icons, so rows show text only, and
		// getToolTipLocation then computes a zero icon offset.
		DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
		renderer.setOpenIcon(null);
		renderer.setClosedIcon(null);
		renderer.setLeafIcon(null);
		tree.setCellRenderer(renderer);
        
        JPanel panel = new JPanel();
        splitPane.setRightComponent(panel);
        panel.setLayout(new BorderLayout(0, 0));
        
        JScrollPane btnScrollPane = new JScrollPane();
        panel.add(btnScrollPane);
        btnScrollPane.setMinimumSize(new Dimension(295, 23));
        // Moves 16 pixels per scroll step instead of the much smaller default.
        btnScrollPane.getVerticalScrollBar().setUnitIncrement(16);
        btnScrollPane.setViewportView(btnPanel);
        // The cast on the next line requires ScrollableFlowLayout to be a FlowLayout; left
        // alignment packs the buttons from the left edge.
        btnPanel.setLayout(new ScrollableFlowLayout());
        FlowLayout flowLayout = (FlowLayout) btnPanel.getLayout();
        flowLayout.setAlignment(FlowLayout.LEFT);

        JPanel filterPanel = new JPanel();
        // A new JPanel's default layout is FlowLayout, which this cast relies on.
        FlowLayout filterLayout = (FlowLayout) filterPanel.getLayout();
        filterLayout.setAlignment(FlowLayout.RIGHT);
        filterPanel.setAlignmentX(Component.RIGHT_ALIGNMENT);
        
        panel.add(filterPanel, BorderLayout.NORTH);
        filterPanel.add(textField);
        
        // The filter field is made wider on Windows than on other platforms.
        if (Platform.isWindows()) {
        	textField.setColumns(25);	
        } else {
        	textField.setColumns(20);
        }

        // Expands the root and the first category while the root is still visible, so row indices
        // still count the root.
        tree.expandRow(0);
        tree.expandRow(1);

        tree.getSelectionModel().setSelectionMode(
                TreeSelectionModel.SINGLE_TREE_SELECTION);
        // The root is expanded again before it is hidden, so its children remain visible as the
        // top rows.
        tree.expandRow(0);
        tree.setShowsRootHandles(true);
        tree.setRootVisible(false);
        // With the root hidden, row 0 is the first category, so the selection stays on Population
        // parameter.
        tree.setSelectionRow(0);

        frame.setVisible(true);
    }
    
    /**
     * Builds a flat, borderless button for one dialog. The button shows its fill and border while
     * hovered or focused, and clicking it opens the dialog through UITools.showDialog. The label
     * already carries html tags, so Swing renders it as HTML.
     */
    void addButton(final PDialog d, JPanel panel, ImageIcon icon) {
        JButton btn = new JButton(d.label);
        btn.setHorizontalAlignment(SwingConstants.LEFT);

        btn.setIcon(icon);
        btn.setFont(btn.getFont().deriveFont(11f));
        
        btn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                //
                // Call the Stata dialog handler here
                //
                UITools.showDialog(d.name, d.altname, d.message);
            }
        });

        // hover button effect
        btn.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                btn.setContentAreaFilled(true);
                btn.setBorderPainted(true);
            }
        
            public void mouseExited(MouseEvent evt) {
                // On exit the button stays highlighted if it has keyboard focus, so leaving with
                // the mouse does not hide the focus cue.
                btn.setContentAreaFilled(btn.hasFocus());
                btn.setBorderPainted(btn.hasFocus());        
            }
        });
        
        btn.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				// Losing focus always clears the highlight, even if the mouse is still over the
				// button.
				btn.setContentAreaFilled(false);
				btn.setBorderPainted(false);        
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				btn.setContentAreaFilled(true);
				btn.setBorderPainted(true);
			}
		});
        
 		// Preferred height depends on the platform, while the width stays 275 to fit the button
 		// scroll pane's 295-pixel minimum.
 		if (Platform.isWindows()) {
 			btn.setPreferredSize(new Dimension(275, 48));	
 		} else if (Platform.isMac()){
 			btn.setPreferredSize(new Dimension(275, 54));
 		} else {
 			btn.setPreferredSize(new Dimension(275, 60));
 		}
 		
        btn.setCursor(new Cursor(Cursor.HAND_CURSOR));
        // Border and fill start off and are turned on only by the hover and focus listeners above.
        btn.setBorderPainted(false); 
        btn.setContentAreaFilled(false); 
        btn.setRolloverEnabled(true);
        panel.add(btn);
    }

    /**
     * Adds the four top-level categories in a fixed order. The constructor's row selections assume
     * Population parameter is first, so reordering them changes the initial selection.
     */
    private void addNodes(DefaultMutableTreeNode root) {
        DefaultMutableTreeNode byTargetParam, byOutcome, byAnalysis, bySample;

        // Category nodes carry a null dialog list and are never turned into buttons themselves;
        // only leaves under them are.
        byTargetParam = addTreeNode(root, new PTreeNode("Population parameter", null));
        addByPopulationParamItems(byTargetParam);

        byOutcome = addTreeNode(root, new PTreeNode("Outcome", null));
        addByOutcomeItems(byOutcome);

		byAnalysis = addTreeNode(root, new PTreeNode("Analysis type", null));
        addByAnalysisItems(byAnalysis);

        bySample = addTreeNode(root, new PTreeNode("Sample", null));
        addBySampleItems(bySample);
    }

    /**
     * Builds the Outcome branch: continuous outcomes split by statistic, then binary and survival
     * outcomes. Each leaf gets its own new list, and a leaf may hold several dialogs, one button
     * each.
     */
    private void addByOutcomeItems(DefaultMutableTreeNode node) {
        DefaultMutableTreeNode corr, means, stddev, variances, binary, survival, anova, cont;
        ArrayList<PDialog> dlgs;

        cont = addTreeNode(node, new PTreeNode("Continuous", null));

        ////////////////
        corr = addTreeNode(cont, new PTreeNode("Correlations", null));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_ONECORR);
        addTreeNode(corr, new PTreeNode("One correlation", dlgs));
        
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_TWOCORR);
        addTreeNode(corr, new PTreeNode("Two independent correlations", dlgs));
        
        //////////////////
        means = addTreeNode(cont, new PTreeNode("Means", null));
        
        anova = addTreeNode(means, new PTreeNode("ANOVA (multiple means)", null));
        
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_ONEWAY);
        addTreeNode(anova, new PTreeNode("Oneway", dlgs));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_TWOWAY);
        addTreeNode(anova, new PTreeNode("Twoway", dlgs));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_REPEATED);
        addTreeNode(anova, new PTreeNode("Repeated measures", dlgs));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_ONEMEAN);
        addTreeNode(means, new PTreeNode("One mean", dlgs));
        
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_TWOMEANS);
        addTreeNode(means, new PTreeNode("Two independent means", dlgs));

        // A leaf with two dialogs produces two buttons when it is reached, one for each way of
        // specifying the paired design.
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_PAIREDMEANS_CORR); dlgs.add(PD_PAIREDMEANS_SDDIF);
        addTreeNode(means, new PTreeNode("Two paired means", dlgs));

        ////////
        stddev = addTreeNode(cont, new PTreeNode("Standard deviations", null));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_ONEVAR_SD);
        addTreeNode(stddev, new PTreeNode("One standard deviation", dlgs));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_TWOVAR_SD);
        addTreeNode(stddev, new PTreeNode("Two independent standard deviations", dlgs));

        ////////
        variances = addTreeNode(cont, new PTreeNode("Variances", null));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_ONEVAR_VAR);
        addTreeNode(variances, new PTreeNode("One variance", dlgs));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_TWOVAR_VAR);
        addTreeNode(variances, new PTreeNode("Two independent variances", dlgs));

        /////
        binary = addTreeNode(node, new PTreeNode("Binary", null));

        // Three tests share this leaf, so the filter decides which of the three buttons appear.
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_ONEPROP_BINOM); dlgs.add(PD_ONEPROP_SCORE); dlgs.add(PD_ONEPROP_WALD);
        addTreeNode(binary, new PTreeNode("One proportion", dlgs));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_TWOPROP_CHI2); dlgs.add(PD_TWOPROP_FISHER); dlgs.add(PD_TWOPROP_LRCHI2);
        addTreeNode(binary, new PTreeNode("Two independent proportions", dlgs));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_PAIREDPROP_DISCORD); dlgs.add(PD_PAIREDPROP_MARGINAL);
        addTreeNode(binary, new PTreeNode("Two paired proportions", dlgs));

        /////////
        survival = addTreeNode(node, new PTreeNode("Survival", null));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_COX);
        addTreeNode(survival, new PTreeNode("One regression slope, Cox model", dlgs));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_EXPONENTIAL);
        addTreeNode(survival, new PTreeNode("Two exponential hazard rates", dlgs));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_LOGRANK);
        addTreeNode(survival, new PTreeNode("Two survival rates, log-rank test", dlgs));
    }

    /**
     * Builds the Sample branch. The paired-means and paired-proportions dialogs appear under three
     * separate paths, so selecting the Sample category gathers each of them three times before
     * removeDuplicates reduces them to one.
     */
    private void addBySampleItems(DefaultMutableTreeNode node) {
        DefaultMutableTreeNode dep_sample, dep_sample_paired, ind_sample, ind_sample_anova, multiple_samples, multiple_samples_anova, one_sample, paired_sample, two_sample, ts_independent, ts_paired;
        ArrayList<PDialog> dlgs;

        dep_sample = addTreeNode(node, new PTreeNode("Dependent samples", null));
        
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_REPEATED);
        addTreeNode(dep_sample, new PTreeNode("Repeated-measures ANOVA", dlgs));

        dep_sample_paired = addTreeNode(dep_sample, new PTreeNode("Paired samples", null));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_PAIREDMEANS_CORR); dlgs.add(PD_PAIREDMEANS_SDDIF);
        // Leaf labels repeat across branches, but each leaf's dialog list is separate, while the
        // PDialog objects themselves are shared.
        addTreeNode(dep_sample_paired, new PTreeNode("Means", dlgs));
        
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_PAIREDPROP_DISCORD); dlgs.add(PD_PAIREDPROP_MARGINAL);
        addTreeNode(dep_sample_paired, new PTreeNode("Proportions", dlgs));

        ///////////////
        ind_sample = addTreeNode(node, new PTreeNode("Independent samples", null));
        
        ind_sample_anova = addTreeNode(ind_sample, new PTreeNode("ANOVA (means)", null));
        
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_ONEWAY);
        addTreeNode(ind_sample_anova, new PTreeNode("Oneway", dlgs));
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_TWOWAY);
        addTreeNode(ind_sample_anova, new PTreeNode("Twoway", dlgs));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_TWOCORR);
        addTreeNode(ind_sample, new PTreeNode("Correlations", dlgs));
        
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_EXPONENTIAL);
        addTreeNode(ind_sample, new PTreeNode("Exponential hazard rates", dlgs));
        
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_TWOMEANS);
        addTreeNode(ind_sample, new PTreeNode("Means", dlgs));
        
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_TWOPROP_CHI2); dlgs.add(PD_TWOPROP_FISHER); dlgs.add(PD_TWOPROP_LRCHI2);
        addTreeNode(ind_sample, new PTreeNode("Proportions", dlgs));
        
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_TWOVAR_SD);
        addTreeNode(ind_sample, new PTreeNode("Standard deviations", dlgs));
        
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_LOGRANK);
        addTreeNode(ind_sample, new PTreeNode("Survival rates, log-rank test", dlgs));
        
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_TWOVAR_VAR);
        addTreeNode(ind_sample, new PTreeNode("Variances", dlgs));

        ///////////////
        multiple_samples = addTreeNode(node, new PTreeNode("Multiple samples", null));
        multiple_samples_anova = addTreeNode(multiple_samples, new PTreeNode("ANOVA", null));
        
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_ONEWAY);
        addTreeNode(multiple_samples_anova, new PTreeNode("Oneway", dlgs));
        
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_TWOWAY);
        addTreeNode(multiple_samples_anova, new PTreeNode("Twoway", dlgs));
        
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_REPEATED);
        addTreeNode(multiple_samples_anova, new PTreeNode("Repeated measures", dlgs));

        ///////////////
        one_sample = addTreeNode(node, new PTreeNode("One sample", null));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_ONECORR);
        addTreeNode(one_sample, new PTreeNode("Correlation", dlgs));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_ONEMEAN);
        addTreeNode(one_sample, new PTreeNode("Mean", dlgs));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_ONEPROP_BINOM); dlgs.add(PD_ONEPROP_SCORE); dlgs.add(PD_ONEPROP_WALD);
        addTreeNode(one_sample, new PTreeNode("Proportion", dlgs));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_COX);
        addTreeNode(one_sample, new PTreeNode("Regression slope, Cox model", dlgs));
        
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_ONEVAR_SD);
        addTreeNode(one_sample, new PTreeNode("Standard deviation", dlgs));
        
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_ONEVAR_VAR);
        addTreeNode(one_sample, new PTreeNode("Variance", dlgs));

        ///////////////
        paired_sample = addTreeNode(node, new PTreeNode("Paired samples", null));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_PAIREDMEANS_CORR); dlgs.add(PD_PAIREDMEANS_SDDIF);
        addTreeNode(paired_sample, new PTreeNode("Means", dlgs));
        
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_PAIREDPROP_DISCORD); dlgs.add(PD_PAIREDPROP_MARGINAL);
        addTreeNode(paired_sample, new PTreeNode("Proportions", dlgs));

        ///////////////
        two_sample = addTreeNode(node, new PTreeNode("Two samples", null));
        ts_independent = addTreeNode(two_sample, new PTreeNode("Independent", null));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_TWOCORR);
        addTreeNode(ts_independent, new PTreeNode("Correlations", dlgs));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_EXPONENTIAL);
        addTreeNode(ts_independent, new PTreeNode("Exponential hazard rates", dlgs));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_TWOMEANS);
        addTreeNode(ts_independent, new PTreeNode("Means", dlgs));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_TWOPROP_CHI2); dlgs.add(PD_TWOPROP_FISHER); dlgs.add(PD_TWOPROP_LRCHI2);
        addTreeNode(ts_independent, new PTreeNode("Proportions", dlgs));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_TWOVAR_SD);
        addTreeNode(ts_independent, new PTreeNode("Standard deviations", dlgs));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_LOGRANK);
        addTreeNode(ts_independent, new PTreeNode("Survival rates, log-rank test", dlgs));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_TWOVAR_VAR);
        addTreeNode(ts_independent, new PTreeNode("Variances", dlgs));

        ts_paired = addTreeNode(two_sample, new PTreeNode("Paired", null));
        
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_PAIREDMEANS_CORR); dlgs.add(PD_PAIREDMEANS_SDDIF);
        addTreeNode(ts_paired, new PTreeNode("Means", dlgs));
        
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_PAIREDPROP_DISCORD); dlgs.add(PD_PAIREDPROP_MARGINAL);
        addTreeNode(ts_paired, new PTreeNode("Proportions", dlgs));
    }

    /**
     * Builds the Population parameter branch, grouped by the quantity tested. Some dialogs, such
     * as the exponential test, appear both directly under the category and in a subgroup.
     */
    private void addByPopulationParamItems(DefaultMutableTreeNode node) {
        DefaultMutableTreeNode corr, means, proportions, variances, standard_dev, survival, anova;
        ArrayList<PDialog> dlgs;

        corr = addTreeNode(node, new PTreeNode("Correlations", null));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_ONECORR);
        addTreeNode(corr, new PTreeNode("One sample", dlgs));
        
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_TWOCORR);
        addTreeNode(corr, new PTreeNode("Two independent samples", dlgs));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_EXPONENTIAL);
        // A leaf placed directly under the category, with no intermediate grouping node.
        addTreeNode(node, new PTreeNode("Hazard rates", dlgs));

        /////////
        means = addTreeNode(node, new PTreeNode("Means", null));
        
        anova = addTreeNode(means, new PTreeNode("ANOVA (multiple means)", null));
        
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_ONEWAY);
        addTreeNode(anova, new PTreeNode("Oneway", dlgs));
        
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_TWOWAY);
        addTreeNode(anova, new PTreeNode("Twoway", dlgs));
        
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_REPEATED);
        addTreeNode(anova, new PTreeNode("Repeated measures", dlgs));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_ONEMEAN);
        addTreeNode(means, new PTreeNode("One sample", dlgs));
        
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_TWOMEANS);
        addTreeNode(means, new PTreeNode("Two independent samples", dlgs));
        
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_PAIREDMEANS_CORR); dlgs.add(PD_PAIREDMEANS_SDDIF);
        addTreeNode(means, new PTreeNode("Two paired samples", dlgs));

        /////////
        proportions = addTreeNode(node, new PTreeNode("Proportions", null));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_ONEPROP_BINOM); dlgs.add(PD_ONEPROP_SCORE); dlgs.add(PD_ONEPROP_WALD);
        addTreeNode(proportions, new PTreeNode("One sample", dlgs));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_TWOPROP_CHI2); dlgs.add(PD_TWOPROP_FISHER); dlgs.add(PD_TWOPROP_LRCHI2);
        addTreeNode(proportions, new PTreeNode("Two independent samples", dlgs));
        
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_PAIREDPROP_DISCORD); dlgs.add(PD_PAIREDPROP_MARGINAL);
        addTreeNode(proportions, new PTreeNode("Two paired samples, McNemar's test", dlgs));

        /////////
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_COX);
        addTreeNode(node, new PTreeNode("Regression slope, Cox model", dlgs));

        /////////
        standard_dev = addTreeNode(node, new PTreeNode("Standard deviations", null));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_ONEVAR_SD);
        addTreeNode(standard_dev, new PTreeNode("One sample", dlgs));
        
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_TWOVAR_SD);
        addTreeNode(standard_dev, new PTreeNode("Two independent samples", dlgs));

        /////////
        survival = addTreeNode(node, new PTreeNode("Survival rates", null));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_EXPONENTIAL);
        addTreeNode(survival, new PTreeNode("Exponential test", dlgs));
        
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_LOGRANK);
        addTreeNode(survival, new PTreeNode("Log-rank test", dlgs));

        /////////
        variances = addTreeNode(node, new PTreeNode("Variances", null));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_ONEVAR_VAR);
        addTreeNode(variances, new PTreeNode("One sample", dlgs));
        
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_TWOVAR_VAR);
        addTreeNode(variances, new PTreeNode("Two independent samples", dlgs));
    }

    /**
     * Builds the Analysis type branch, sorted by test name. The t test and z test groups use the
     * variant dialogs that carry an altname and message instead of the generic mean dialogs.
     */
    private void addByAnalysisItems(DefaultMutableTreeNode node) {
        DefaultMutableTreeNode anova, exact, chi2, ftest, fisherZ, ttest, ztest, fishertest;
        ArrayList<PDialog> dlgs;

        anova = addTreeNode(node, new PTreeNode("ANOVA", null));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_ONEWAY);
        addTreeNode(anova, new PTreeNode("Oneway", dlgs));
        
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_TWOWAY);
        addTreeNode(anova, new PTreeNode("Twoway", dlgs));
        
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_REPEATED);
        addTreeNode(anova, new PTreeNode("Repeated measures", dlgs));

        ////////
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_ONEPROP_BINOM);
        // The binomial test is listed here and again under Exact tests, as the same PDialog
        // object.
        addTreeNode(node, new PTreeNode("Binomial test", dlgs));

        ////////
        chi2 = addTreeNode(node, new PTreeNode("Chi-squared tests", null));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_ONEVAR_SD);
        addTreeNode(chi2, new PTreeNode("One standard deviation", dlgs));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_ONEVAR_VAR);
        addTreeNode(chi2, new PTreeNode("One variance", dlgs));
        
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_TWOPROP_CHI2);
        addTreeNode(chi2, new PTreeNode("Two proportions, Pearson's test", dlgs));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_TWOPROP_LRCHI2);
        addTreeNode(chi2, new PTreeNode("Two proportions, likelihood-ratio test", dlgs));

        ////////
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_COX);
        addTreeNode(node, new PTreeNode("Cox model", dlgs));

        ////////
        exact = addTreeNode(node, new PTreeNode("Exact tests", null));
        
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_ONEPROP_BINOM);
        addTreeNode(exact, new PTreeNode("Binomial test", dlgs));
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_TWOPROP_FISHER);
        addTreeNode(exact, new PTreeNode("Fisher's test", dlgs));

        ///////
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_EXPONENTIAL);
        addTreeNode(node, new PTreeNode("Exponential test", dlgs));

        ///////
        ftest = addTreeNode(node, new PTreeNode("F tests", null));
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_TWOVAR_SD);
        addTreeNode(ftest, new PTreeNode("Two standard deviations", dlgs));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_TWOVAR_VAR);
        addTreeNode(ftest, new PTreeNode("Two variances", dlgs));

        ///////
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_TWOPROP_FISHER);
        addTreeNode(node, new PTreeNode("Fisher's exact test", dlgs));

        ///////
        fisherZ = addTreeNode(node, new PTreeNode("Fisher's z tests", null));
        
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_ONECORR);
        addTreeNode(fisherZ, new PTreeNode("One correlation", dlgs));
        
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_TWOCORR);
        addTreeNode(fisherZ, new PTreeNode("Two independent correlations", dlgs));

        ///////
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_TWOPROP_LRCHI2);
        addTreeNode(node, new PTreeNode("Likelihood-ratio test", dlgs));

        ///////
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_LOGRANK);
        addTreeNode(node, new PTreeNode("Log-rank test", dlgs));

        ///////
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_PAIREDPROP_DISCORD); dlgs.add(PD_PAIREDPROP_MARGINAL);
        addTreeNode(node, new PTreeNode("McNemar's test", dlgs));

        ///////
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_TWOPROP_CHI2);
        addTreeNode(node, new PTreeNode("Pearson's chi-squared test", dlgs));

        ///////
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_ONEPROP_SCORE);
        addTreeNode(node, new PTreeNode("Score test", dlgs));

        ///////
        ttest = addTreeNode(node, new PTreeNode("t tests", null));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_ONEMEAN_TTEST);
        addTreeNode(ttest, new PTreeNode("One mean", dlgs));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_TWOMEANS_TTEST);
        addTreeNode(ttest, new PTreeNode("Two independent means", dlgs));
        
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_PAIREDMEANS_CORR_T); dlgs.add(PD_PAIREDMEANS_SDDIF_T);
        addTreeNode(ttest, new PTreeNode("Two paired means", dlgs));

        ////
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_ONEPROP_WALD);
        addTreeNode(node, new PTreeNode("Wald test", dlgs));

        ///////
        ztest = addTreeNode(node, new PTreeNode("z tests", null));
        
        //////
        fishertest = addTreeNode(ztest, new PTreeNode("Fisher's z tests", null));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_ONECORR);
        addTreeNode(fishertest, new PTreeNode("One correlation", dlgs));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_TWOCORR);
        addTreeNode(fishertest, new PTreeNode("Two correlations", dlgs));

        ///////
        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_ONEMEAN_ZTEST);
        addTreeNode(ztest, new PTreeNode("One mean", dlgs));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_ONEPROP_SCORE);
        addTreeNode(ztest, new PTreeNode("Score test", dlgs));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_TWOMEANS_ZTEST);
        addTreeNode(ztest, new PTreeNode("Two independent means", dlgs));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_PAIREDMEANS_CORR_Z); dlgs.add(PD_PAIREDMEANS_SDDIF_Z);
        addTreeNode(ztest, new PTreeNode("Two paired means", dlgs));

        dlgs = new ArrayList<PDialog>(); dlgs.add(PD_ONEPROP_WALD);
        addTreeNode(ztest, new PTreeNode("Wald test", dlgs));
    }

    /**
     * Wraps a PTreeNode as a tree node's user object and appends it as the last child, so siblings
     * show in the order they are added. The new node is returned so callers can nest children
     * under it.
     */
    private static DefaultMutableTreeNode addTreeNode(
            DefaultMutableTreeNode parent,
            PTreeNode pnode) {
        DefaultMutableTreeNode n = new DefaultMutableTreeNode(pnode);
        parent.add(n);
        return n;
    }

   /**
    * Describes one dialog a button can open: display label, dialog name, optional altname and
    * message, and optional search keywords.
    */
   static class PDialog {
        String label;
        String name;
        String altname;
        String message;
        String[] keywords;
        
        public PDialog(String label, String name) {
            this(label,name,null,null,null);
        }
        
        public PDialog(String label, String name, String[] keys) {
            this(label,name,null,null,keys);
        }
        
        public PDialog(String label, String name, String altname, String msg) {
            this(label,name,altname,msg,null);
        }
        
        /**
         * Every other constructor delegates here, passing null for the parts it omits. Because the
         * label is stored wrapped in html tags, match and findLabel both compare against the
         * wrapped form.
         */
        public PDialog(String label, String name, String altname, String msg, String[] keys) {
            this.label = "<html>" + label + "</html>";
            this.name = name;
            this.altname = altname;
            this.message = msg;
            this.keywords = keys;
        }
    }

    /**
     * Tree user object: the label is the text shown in the tree, and dialogs is null for grouping
     * nodes or lists the dialogs a leaf offers.
     */
    class PTreeNode {
        String label;
        String tip;
        ArrayList<PDialog> dialogs;

        public PTreeNode(String label, ArrayList<PDialog> dialogs) {
            this.label = label;
            this.dialogs = dialogs;
        }

        /**
         * JTree displays this value, and getToolTipText shows the same text when a row is clipped.
         */
        public String toString() {
            return label;
        }
    }

    /**
     * Lowercases the token and the texts it is checked against, then tests whether the token is a
     * substring of the label or of any keyword. For example, the token CHI2 becomes chi2, misses
     * the label Chi-squared, then matches the keyword chi2. It also matches PD_TWOPROP_LRCHI2
     * through lrchi2. A dialog with null keywords can match only through its label.
     */
    private boolean match(PDialog d, String str) {
        String s = str.toLowerCase();
        String label = d.label.toLowerCase();
        if (label.contains(s)) return true;
        if (d.keywords != null) {
          for (String key : d.keywords) {
               String k = key.toLowerCase();
               if (k.contains(s)) {
                  return true;
               }
          }    
        }
        return false;
    }
    
    /**
     * Depth-first walk from the given node that appends matching dialogs from each leaf to
     * dlgList, in tree order, so the buttons follow the order nodes were added. A null node adds
     * nothing. An empty token array keeps every dialog, because no token fails.
     */
    public void traverseNodesAndFilter(TreeNode node, String[] filterList)
    {
        // Fixed at true, so a dialog is kept only when every token matches it.
        boolean andLogic = true;
    	
        if (node == null) return;

        if (node.isLeaf()) {
            PTreeNode p = (PTreeNode)((DefaultMutableTreeNode)node).getUserObject();
            // A leaf without a dialog list contributes nothing.
            if (p.dialogs != null) {
                ArrayList<PDialog> dlgs = p.dialogs;
                for (int i=0; i<dlgs.size(); i++) {
                    PDialog d = dlgs.get(i);
                    boolean toadd = true;
                    if (andLogic) {
                        // all strings must match
                        for (String s: filterList) {
                            // One failing token rejects the dialog. For example, with the tokens
                            // paired and ttest, only dialogs matching both are added.
                            if (!match(d, s)) {
                                toadd = false;
                                break;
                            }
                        }                    	
                    } else {
                    	// OR logic, at least one string must match
                        for (String s: filterList) {
                        	toadd = false;
                            if (match(d, s)) {
                                toadd = true;
                                break;
                            }
                        }                    	
                    }
                    		
                    // Repeated dialogs are appended each time they are reached; updateFilter
                    // removes them afterwards.
                    if (toadd) dlgList.add(d);
                }
                btnPanel.invalidate();
            }
        } else if (node.getChildCount() >= 0) {
            // Recurses into each child in order, which fixes the order of dlgList.
            for (Enumeration<?> e = node.children(); e.hasMoreElements();) {
                TreeNode n = (TreeNode) e.nextElement();
                traverseNodesAndFilter(n,filterList);
            }
        }
    }

    /**
     * Records the newly selected node as the search root and refilters.
     */
    protected void do_tree_valueChanged(TreeSelectionEvent e) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
                .getLastSelectedPathComponent();

        // When the selection is cleared, the method returns, so currentNode and the buttons keep
        // their previous values.
        if (node == null)
            return;

        currentNode = node;
        updateFilter();
    }

    /**
     * Recomputes the button list for the current node and filter text. It tokenizes the text,
     * collects matching dialogs, drops repeated labels, and rebuilds the buttons only if the list
     * changed. The cache fields are updated only after a rebuild.
     */
    public void updateFilter() {
        // Early exit when neither the text nor the selected node differs from the last rebuild;
        // the node is compared by identity.
        if (cachedFilter.equals(textField.getText()) && cachedNode == currentNode) {
            return;        	
        }
        
        // Cleared before every pass, so results never accumulate across calls.
        dlgList.clear();

        // split the filter on whitespace, keeping quoted phrases together
        String text = textField.getText();
        // Each match is either a double-quoted phrase or a run of non-whitespace. For example,
        // paired "two means" yields the tokens paired and two means.
        String regex = "\"([^\"]*)\"|(\\S+)";
        Matcher m = Pattern.compile(regex).matcher(text);
        List<String> tokenList = new ArrayList<String>();
        while (m.find()) {
        	String tok = m.group();
        	// Quotes are stripped from each end separately. An unmatched "two becomes two, and a
        	// lone pair of quotes becomes an empty token, which matches every dialog.
        	if (tok.startsWith("\"")) {
        		tok = tok.substring(1);
        	}
        	if (tok.endsWith("\"")) {
        		tok = tok.substring(0,tok.length()-1);
        	}
        	tokenList.add(tok);
        }
        
        // If no node is selected yet, nothing is collected and the list stays empty.
        traverseNodesAndFilter(currentNode, tokenList.toArray(new String[0]));

        // remove any duplicate entries in the list
        removeDuplicates(dlgList);
        
        // Returns without touching cachedFilter and cachedNode, so the early exit at the top does
        // not apply to this text and node, and they are filtered again on the next call.
        if (isListEqual(dlgList, dlgCacheList)) {
        	// no changes in this filter, just return
        	return;
        }
        
        // Buttons are replaced before the panel is repainted and validated, so the new set is
        // shown.
        addButtonsFromList(dlgList);
        btnPanel.repaint();
        btnPanel.validate();        	

        // Copies the list into the cache by content, since dlgList itself is cleared at the start
        // of the next pass.
        cloneList(dlgList, dlgCacheList);
        cachedFilter = textField.getText();
        cachedNode = currentNode;
    }
    
    /**
     * Removes only the JButton children of the panel, then adds one button per dialog in list
     * order. getComponents returns an array, so removing children inside the loop does not disturb
     * the iteration.
     */
    private void addButtonsFromList(ArrayList<PDialog> list) {
        Iterator<PDialog> iterator = list.iterator();
    	for (Component c : btnPanel.getComponents()) {
    		if (c instanceof JButton) {
                btnPanel.remove(c);
    		}
		}
        while(iterator.hasNext()){
        	PDialog d = iterator.next();
            addButton(d, btnPanel, bullet);
        }      	
        btnPanel.revalidate();
    }
    
    /**
     * Linear search comparing the html-wrapped labels with equals.
     */
    private static boolean findLabel(ArrayList<PDialog> list, String label) {
        Iterator<PDialog> iterator = list.iterator();
        while(iterator.hasNext()){
        	PDialog o = iterator.next();
            if(o.label.equals(label))
                return true;
        }
        return false;
    }

    /**
     * Keeps the first dialog seen for each label and preserves order, then copies the result back
     * into the same list object. Callers keep their reference, and dlgList stays the field the
     * rest of the class uses.
     */
    private static void removeDuplicates(ArrayList<PDialog> list){
        ArrayList<PDialog> wrkList = new ArrayList<PDialog>();
        Iterator<PDialog> iterator = list.iterator();
        while(iterator.hasNext()){
        	PDialog o = iterator.next();
            if(!findLabel(wrkList, o.label))
                wrkList.add(o);
        }
        cloneList(wrkList, list);
    }

    /**
     * Lists are equal only when they have the same size and hold equal elements in the same order,
     * so a reordering counts as a change. PDialog does not override equals, so elements compare by
     * identity, which works because dialogs are shared constants.
     */
    private static <T> boolean isListEqual(ArrayList<T> a, ArrayList<T> b) {
    	if (a.size() != b.size()) {
    		return false;
    	}
    	
        Iterator<T> itr_a = a.iterator();
        Iterator<T> itr_b = b.iterator();
        while (itr_a.hasNext()) {
        	T o1 = itr_a.next();
        	T o2 = itr_b.next();
            if (!o1.equals(o2))
                return false;
        }
        return true;    	
    }

    /**
     * Empties dest and then appends every element of src in order, so dest holds the same objects,
     * not new copies.
     */
    private static <T> void cloneList(ArrayList<T> src, ArrayList<T> dest){
        Iterator<T> iterator = src.iterator();
        dest.clear();
        while(iterator.hasNext()){
        	T o = iterator.next();
            dest.add(o);
        }
    }
    
    public static void main(String[] args)
    {
    	// Runs the same entry point, so a standalone start also builds the window on the event
    	// dispatch thread.
    	init(args);
    }
    
    /**
     * Text field that draws a gray hint while it is empty and reports every document change to the
     * enclosing UI's updateFilter.
     */
    public class HintTextField extends JTextField {
    	
        String hint;
        /**
         * When true, the hint hides while the field has focus. The filter field is built with
         * false, so its hint stays visible while typing focus is in it, until text is entered.
         */
        private boolean hideOnFocus = false;

        public HintTextField() {
            this("", false);
        }

        public HintTextField(String hint, boolean hideOnFocus) {
            this.hint = hint;
            this.hideOnFocus = hideOnFocus;
            // Setting empty text leaves the field empty at start, so the hint is drawn.
            this.setText("");

            // All three document events funnel into one handler, so inserts, removals and
            // attribute changes each trigger a refilter.
            this.getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void removeUpdate(DocumentEvent arg0) {
					handleChange();
				}
				
				@Override
				public void insertUpdate(DocumentEvent arg0) {
					handleChange();
				}
				
				@Override
				public void changedUpdate(DocumentEvent arg0) {
					handleChange();
				}
			});
            
			addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent e) {
					// Repaints on focus changes only when focus affects whether the hint is
					// visible.
					if (HintTextField.this.hideOnFocus) {
						repaint();
					}
				}

				public void focusLost(FocusEvent e) {
					if (HintTextField.this.hideOnFocus) {
						repaint();
					}
				}
			});
        }

        public void setHint(String hint) {
            this.hint = hint;
        }

        /**
         * Paints the normal field first, then draws the hint on top, so the hint never hides the
         * field's border or caret.
         */
        @Override
        public void paint(Graphics g) {
            Graphics2D g2 = (Graphics2D) g;
            super.paint(g);
            if (hint != null && getText().isEmpty() && (!hideOnFocus || !hasFocus())) {
                g2.setColor(Color.GRAY);
                // Centres the text vertically. For example, a height of 26 and a font size of 12
                // give a padding of 7, so the hint's baseline sits at 26 - 7 - 1 = 18, five pixels
                // in from the left.
                int padding = (getHeight() - getFont().getSize()) / 2;
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                        RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
                g2.drawString(hint, 5, getHeight() - padding - 1);
            }
        }

        private void handleChange() {
            // Runs updateFilter on the enclosing StPowerUI instance that owns this field.
            StPowerUI.this.updateFilter();
        }

    }
    
    /**
     * Panel that paints a notice centred in its area when it holds no buttons.
     */
    class DrawPanel extends JPanel {
    	protected void paintComponent(Graphics g) {
    		super.paintComponent(g);
    		boolean toDraw = true;
            Graphics2D g2 = (Graphics2D) g;

    		// btnPanel is this panel, so the loop checks its own children. Any JButton present
    		// suppresses the notice.
    		for (Component c : btnPanel.getComponents()) {
    			if (c instanceof JButton) {
    				toDraw = false;
    				break;
    			}
    		}
    		if (toDraw) {
    			g.setFont(g.getFont().deriveFont(11f));
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    			String s = "No methods shown due to filtering";
    			// Horizontal centre minus half the text width gives the left edge, and half the
    			// height gives the baseline.
    			g.drawString(s,getWidth()/2 - g.getFontMetrics().stringWidth(s)/2, getHeight()/2);
    		}
    	}
    }
    
    /**
     * JTree that registers itself with the shared ToolTipManager, since a tree shows tooltips only
     * after registration. Every constructor calls init so registration always happens.
     */
    public class TipTree extends JTree {
        private boolean bTooltips;

        public TipTree() {
            super();
            init();
        }

        public TipTree(Hashtable<?, ?> value) {
            super(value);
            init();
        }

        public TipTree(Object[] value) {
            super(value);
            init();
        }

        public TipTree(TreeModel newModel) {
            super(newModel);
            init();
        }

        public TipTree(TreeNode root) {
            super(root);
            init();
        }

        public TipTree(TreeNode root, boolean asksAllowsChildren) {
            super(root, asksAllowsChildren);
            init();
        }

        public TipTree(Vector<?> value) {
            super(value);
            init();
        }

        protected void init() {
            setToolTipsEnabled(true);
        }

        public boolean isToolTipsEnabled() {
            return bTooltips;
        }

        /**
         * Registers or unregisters the tree with ToolTipManager to match the flag, so disabling
         * stops tooltip requests entirely.
         */
        public void setToolTipsEnabled(boolean enabled) {
            bTooltips = enabled;
            if (bTooltips) {
                ToolTipManager.sharedInstance().registerComponent(this);
            } else {
                ToolTipManager.sharedInstance().unregisterComponent(this);
            }
        }

        /**
         * Places the tooltip at the top-left of the hovered row's text, shifted right past any
         * renderer icon and its gap. Returning null, when the pointer is over no row, leaves
         * placement to the default. With the icon-less renderer set in the constructor, the offset
         * is zero.
         */
        public Point getToolTipLocation(MouseEvent e) {
            Point p = null;
            int row = getRowForLocation(e.getX(), e.getY());
            if (row != -1) {
                TreePath path = getPathForRow(row);
                if (path != null) {
                    Object comp = path.getLastPathComponent();

                    // Asks the renderer for the row's component with its actual selected,
                    // expanded, leaf and focus state, so the icon measured is the one actually
                    // drawn.
                    Component c = cellRenderer.getTreeCellRendererComponent(
                            this, comp, isRowSelected(row),
                            !isCollapsed(row), getModel().isLeaf(comp), row,
                            hasFocus());
                    if (c instanceof JLabel) {
                        JLabel renderer = (JLabel) c;

                        Icon icon = renderer.getIcon();
                        int xOffset = icon == null ? 0 : icon.getIconWidth()
                                + renderer.getIconTextGap();
                        Rectangle bounds = getRowBounds(row);
                        p = new Point(bounds.x + xOffset, bounds.y);
                    }
                }
            }
            return p;
        }

        
        /**
         * Returns the node's label only when its row is partly scrolled out of view sideways;
         * otherwise it returns null and no tooltip shows. For example, with the scroll value at 40
         * and a row starting at x 20, the left edge is hidden, so the tip shows.
         */
        public String getToolTipText(MouseEvent e) {
        	String tip = null;

            int x = e.getX();
            int y = e.getY();
    
            TreePath path = getPathForLocation(x, y);
            if (path != null) {
                JScrollBar hs = scrollPane.getHorizontalScrollBar();
            	Rectangle r = getRowBounds(getRowForLocation(x,y));
            	// The row is clipped when its left edge lies left of the scroll value or its right
            	// edge lies past the value plus the visible width. Without a visible horizontal
            	// scroll bar, no tip is shown.
            	if (hs.isVisible() && (hs.getValue() > r.x || (r.x + r.width) > hs.getValue() + hs.getWidth()))
            		tip = path.getLastPathComponent().toString();
            }
        	return tip;
        }
    }    
}
