/*
 * Shows an entity relationship graph in an Eclipse workbench view using a Zest GraphViewer, with a
 * GraphViewController holding the model and carrying out each user command. refresh feeds the
 * model's vertex set to the viewer on the display thread. The content provider then turns that set
 * into nodes and asks the model's relationship graph for each node's neighbours, while the filter
 * hides entities whose type the controller marks invisible. The label provider draws nodes by type
 * and edges by weight, asking the controller for each connection's weight. createPartControl wires
 * the viewer, providers, layout, actions and menus in order, and the menu and double-click actions
 * hand entities or connection endpoints back to the controller.
 */
package it.jrc.osint.analysis.ui.graph;

import it.jrc.osint.ResourceId;
import it.jrc.osint.analysis.graph.EntityEntityEdge;
import it.jrc.osint.analysis.ui.AnalysisUIPlugin;
import it.jrc.osint.extract.entities.Entity;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import java.util.Iterator;
import java.util.Set;

import org.eclipse.draw2d.Border;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.text.FlowPage;
import org.eclipse.draw2d.text.TextFlow;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.zest.core.viewers.AbstractZoomableViewer;
import org.eclipse.zest.core.viewers.EntityConnectionData;
import org.eclipse.zest.core.viewers.GraphViewer;
import org.eclipse.zest.core.viewers.IConnectionStyleProvider;
import org.eclipse.zest.core.viewers.IGraphEntityContentProvider;
import org.eclipse.zest.core.viewers.IZoomableWorkbenchPart;
import org.eclipse.zest.core.viewers.ZoomContributionViewItem;
import org.eclipse.zest.layouts.LayoutAlgorithm;
import org.eclipse.zest.layouts.LayoutStyles;
import org.eclipse.zest.layouts.algorithms.CompositeLayoutAlgorithm;
import org.eclipse.zest.layouts.algorithms.GridLayoutAlgorithm;
import org.eclipse.zest.layouts.algorithms.HorizontalTreeLayoutAlgorithm;
import org.eclipse.zest.layouts.algorithms.RadialLayoutAlgorithm;
import org.eclipse.zest.layouts.algorithms.SpringLayoutAlgorithm;
import org.eclipse.zest.layouts.algorithms.TreeLayoutAlgorithm;

/**
 * Implements IZoomableWorkbenchPart so the zoom item built in contributeZoomActions can reach the
 * viewer through getZoomableViewer.
 */
public class GraphView extends ViewPart implements IZoomableWorkbenchPart {

    public static final Logger log = LogManager.getLogger(GraphView.class.getName());

    /**
     * Layout algorithms selectable from the view menu
     */
    private static final int HORIZONTAL_TREE = 0;
    private static final int VERTICAL_TREE = 1;
    private static final int RADIAL = 2;
    private static final int GRID = 3;
    private static final int SPRING = 4;

    private GraphViewController controller;
    private GraphViewer viewer;

    private Action resetAction;
    private Action refreshAction;
    private Action setVisibleEntityTypesAction;
    private Action clearGraphAction;
    /**
     * Starts null and is only read by fillContextMenu, where a non-null value adds a closing
     * separator.
     */
    private Object pinnedNode = null;
    public static final String ID = "it.jrc.osint.analysis.ui.views.GraphView";
    
    /**
     * The controller is created with a reference back to this view; viewer is still null at this
     * point, since it is only built in createPartControl.
     */
    public GraphView() {
        controller = new GraphViewController(this);
    }

    // Listen to changes in other views
    private ISelectionListener selectionListener = new ISelectionListener() {

        public void selectionChanged(IWorkbenchPart sourcepart, ISelection selection) {
            if (sourcepart == GraphView.this) {
                return;
            }
        }
    };

    /**
     * Posts the update to the display thread with asyncExec, so it may be called from any thread
     * and returns before the viewer changes. The viewer input becomes the relationship graph's
     * vertex collection, which GraphEntityContentProvider.getElements unpacks.
     */
    public void refresh(GraphViewModel viewModel) {
        getSite().getShell().getDisplay().asyncExec(new Runnable() {

            @Override
            public void run() {
                viewer.setInput(viewModel.getRelationshipGraph().getVertices());
                viewer.refresh();
            }
        });
    }

    /**
     * Entities pass only when the controller reports their type as visible; any other element,
     * such as document ids or connection data, always passes.
     */
    private class EntityTypeFilter extends ViewerFilter {

        @Override
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            if (element instanceof Entity) {
                Entity entity = (Entity) element;
                String type = entity.getType();
                return controller.isTypeVisible(type);
            }
            return true;
        }
    }

    /**
     * Supplies node images and labels plus edge colour and width, so edge appearance follows the
     * weights held in the controller's graph.
     */
    private class GraphLabelProvider extends LabelProvider implements IConnectionStyleProvider {

        @Override
        public Image getImage(Object element) {
            // String elements are document ids; getText shows the same value with a docId: prefix.
            if (element instanceof String) {
                // add document image
                return AnalysisUIPlugin.getPlugin().getImageRegistry().get("document");
            }
            if (element instanceof Entity) {
                Entity entity = (Entity) element;
                String type = entity.getType();
                return AnalysisUIPlugin.getPlugin().getImageForEntityTypeId(type);
            }
            // Connections and any other element get no image.
            return null;
        }

        @Override
        public String getText(Object element) {
            if (element instanceof String) {
                String myNode = (String) element;
                return "docId:" + myNode;
            }
            if (element instanceof Entity) {
                Entity entity = (Entity) element;
                return entity.getName();
            }
            if (element instanceof EntityEntityEdge) {
                EntityEntityEdge myConnection = (EntityEntityEdge) element;
                return myConnection.toString();
            }
            if (element instanceof EntityConnectionData) {
                return "";
            }
            // Any other element type raises an exception instead of getting a blank label; a null
            // element fails earlier, with a NullPointerException from getClass.
            throw new RuntimeException("Wrong type: "
                    + element.getClass().toString());
        }

        @Override
        public int getConnectionStyle(Object rel) {
            return 4;
        }

        @Override
        public Color getColor(Object rel) {
            // Edges with a weight of 3 or more are drawn red, all others black. The viewer hands
            // in the connection data, whose weight the controller knows, as in getLineWidth.
            if (rel instanceof EntityEntityEdge && ((EntityEntityEdge) rel).getWeight() > 2) {
                return AnalysisUIPlugin.getPlugin().getColor("red");
            }
            if (rel instanceof EntityConnectionData && controller.getEdgeWeight(
                    (Entity) ((EntityConnectionData) rel).source, (Entity) ((EntityConnectionData) rel).dest) > 2) {
                return AnalysisUIPlugin.getPlugin().getColor("red");
            }
            return AnalysisUIPlugin.getPlugin().getColor("black");
        }

        @Override
        public Color getHighlightColor(Object rel) {
            return null;
        }

        @Override
        public int getLineWidth(Object rel) {
            // An EntityEntityEdge's raw weight is used directly as the width, while connection
            // data goes through calculateLineWidth; a weight of 12 thus gives 12 on the first path
            // but 4 on the second.
            if (rel instanceof EntityEntityEdge) {
                return ((EntityEntityEdge) rel).getWeight();
            }
            else if (rel instanceof EntityConnectionData) {
                EntityConnectionData ecd = (EntityConnectionData) rel;
                Entity sourceVertex = (Entity) ecd.source;
                Entity destVertex = (Entity) ecd.dest;
                int edgeWeight = controller.getEdgeWeight(sourceVertex, destVertex);
                return calculateLineWidth(edgeWeight);
            }
            else {
                return -1;
            }
        }

        /**
         * Divides the weight by three with integer division and clamps the result to the range 1
         * to 8. For example, weight 2 gives 0, raised to 1; weight 7 gives 2; weight 30 gives 10,
         * cut to 8.
         */
        private int calculateLineWidth(int edgeWeight) {
            int minWidth = 1;
            int maxWidth = 8;
            int width = edgeWeight / 3;
            if (width < minWidth) {
                return minWidth;
            }
            if (width > maxWidth) {
                return maxWidth;
            }
            return width;
        }

        @Override
        public IFigure getTooltip(Object entity) {
            return null;
        }
    }

    private class GraphEntityContentProvider implements IGraphEntityContentProvider {

        @Override
        public void dispose() {
            // do nothing
        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            // do nothing
        }

        @Override
        public Object[] getElements(Object inputElement) {
            // With no relationship graph in the model the view shows nothing, whatever input the
            // viewer holds.
            if (getModel().getRelationshipGraph() == null) {
                return new Object[0];
            }
            // Only a Set input yields nodes; any other input gives an empty array.
            if (inputElement instanceof Set) {
                @SuppressWarnings("unchecked")
                Set<Entity> vertices = (Set<Entity>) inputElement;
                return vertices.toArray();
            }
            return new Object[0];
        }

        /**
         * Returns the neighbours of an entity node, read from the model's relationship graph, so
         * the viewer can draw one connection per returned neighbour.
         */
        public Object[] getConnectedTo(Object vertex) {
            if (getModel().getRelationshipGraph() == null) {
                return new Object[0];
            }
            if (vertex instanceof Entity) {
                Entity entityVertex = (Entity) vertex;
                Set<Entity> lev = getModel().getRelationshipGraph().getRelatedVertices(entityVertex);

                // Keep each connection only once, from the vertex with the lower hash code
                for (Iterator<Entity> gvIterator = lev.iterator(); gvIterator.hasNext();) {
                    Entity v = gvIterator.next();
                    if (v.hashCode() < vertex.hashCode()) {
                        gvIterator.remove();
                    }
                }
                return lev.toArray();
            }
            else {
                // Non-entity nodes get null rather than an empty array.
                return null;
            }
        }
    }

    /**
     * An opaque wrapping text figure with a small margin, whose text is replaced in place through
     * setMessage.
     */
    public class TooltipFigure extends FlowPage {

        private final Border TOOLTIP_BORDER = new MarginBorder(0, 2, 1, 0);
        private TextFlow message;

        public TooltipFigure() {
            setOpaque(true);
            setBorder(TOOLTIP_BORDER);
            message = new TextFlow();
            message.setText("");
            add(message);
        }

        @Override
        public Dimension getPreferredSize(int w, int h) {
            // The width and height hints are ignored. The text is first measured unwrapped; if
            // that is wider than 150 it is measured again wrapped at 150, so the height grows
            // instead of the width. A natural width of 200 becomes 150, while 120 is kept.
            Dimension d = super.getPreferredSize(-1, -1);
            if (d.width > 150) {
                d = super.getPreferredSize(150, -1);
            }
            return d;
        }

        public void setMessage(String txt) {
            message.setText(txt);
            // Revalidate makes the new text be measured and laid out again before the repaint
            // shows it.
            revalidate();
            repaint();
        }
    }

    /**
     * Captures both endpoints in the action, which opens the controller's connection dialog on
     * this view's shell.
     */
    private IAction makeShowConnectionAction(final Entity sourceVertex, final Entity destVertex) {
        IAction showEdgeDocumentsAction = new Action() {

            @Override
            public void run() {
                controller.showConnectionDialog(getSite().getShell(), sourceVertex, destVertex);
            }
        };
        showEdgeDocumentsAction.setText("Show connecting documents...");
        return showEdgeDocumentsAction;
    }
  /**
   * The controller drops the entity, and the viewer refresh then re-reads content, so the node and
   * its connections disappear. The label uses the entity's toString, not its name.
   */
  private IAction makeRemoveAction(final Entity entityToRemove) {
        IAction removeAction = new Action() {

            @Override
            public void run() {
                controller.remove(entityToRemove);
                viewer.refresh();
            }
        };
        removeAction.setText("Remove '" + entityToRemove.toString() + "'");
        return removeAction;
    }

    /**
     * Hands the entity to the controller and leaves this view's graph unchanged.
     */
    private IAction makeShowRelatedEntitiesAction(final Entity entityVertex) {
        IAction showRelatedEntitiesAction = new Action() {

            @Override
            public void run() {
                controller.showRelatedEntities(entityVertex);
            }
        };
        showRelatedEntitiesAction.setText("Show related entities in Entity Browser");
        return showRelatedEntitiesAction;
    }

    /**
     * The zoom item is given this part and reaches the viewer through getZoomableViewer.
     */
    private void contributeZoomActions(IMenuManager manager) {

        IMenuManager zoomSubmenu = new MenuManager("Zoom");
        ZoomContributionViewItem toolbarZoomContributionViewItem = new ZoomContributionViewItem(this);
        zoomSubmenu.add(toolbarZoomContributionViewItem);
        manager.add(zoomSubmenu);

    }

    /**
     * Every entry builds a fresh algorithm through setLayout, installs it, lays out again and
     * refreshes. The check-box style is only set at construction here.
     */
    private void contributeLayoutActions(IMenuManager manager) {
        IMenuManager layoutSubmenu = new MenuManager("Set Layout");
        layoutSubmenu.add(new Action("Horizontal Tree", Action.AS_CHECK_BOX) {

            @Override
            public void run() {
                viewer.setLayoutAlgorithm(setLayout(HORIZONTAL_TREE), true);
                viewer.applyLayout();
                viewer.refresh();
            }
        });
        layoutSubmenu.add(new Action("Vertical Tree", Action.AS_CHECK_BOX) {

            @Override
            public void run() {
                viewer.setLayoutAlgorithm(setLayout(VERTICAL_TREE), true);
                viewer.applyLayout();
                viewer.refresh();
            }
        });
        layoutSubmenu.add(new Action("Radial Graph", Action.AS_CHECK_BOX) {

            @Override
            public void run() {
                viewer.setLayoutAlgorithm(setLayout(RADIAL), true);
                viewer.applyLayout();
                viewer.refresh();
            }
        });
        layoutSubmenu.add(new Action("Grid Layout", Action.AS_CHECK_BOX) {

            @Override
            public void run() {
                viewer.setLayoutAlgorithm(setLayout(GRID), true);
                viewer.applyLayout();
                viewer.refresh();
            }
        });
        layoutSubmenu.add(new Action("Spring Layout", Action.AS_CHECK_BOX) {

            @Override
            public void run() {
                viewer.setLayoutAlgorithm(setLayout(SPRING), true);
                viewer.applyLayout();
                viewer.refresh();
            }
        });
        layoutSubmenu.add(new Action("Default Layout", Action.AS_CHECK_BOX) {

            @Override
            public void run() {
                // Integer.MAX_VALUE matches no style constant, so setLayout falls through to the
                // composite default.
                viewer.setLayoutAlgorithm(setLayout(Integer.MAX_VALUE), true);
                viewer.applyLayout();
                viewer.refresh();
            }
        });

        manager.add(layoutSubmenu);
    }

    /**
     * Builds the four view-menu actions held in fields. It must run before contributeToActionBars,
     * which adds these fields to the menu.
     */
    private void makeDefaultActions() {
        resetAction = new Action("Reset Layout and Visible Types") {

            @Override
            public void run() {
                // Focus and type visibility are reset in the controller first, so the layout and
                // the type filter both work from the reset state.
                controller.setFocusedVertex(null);
                controller.resetVisibleEntityTypes();                
                viewer.applyLayout();
                viewer.refresh();
            }
        };
        refreshAction = new Action("Refresh") {

            @Override
            public void run() {
                controller.refresh();
            }
        };

        setVisibleEntityTypesAction = new Action("Filter Entity Types...") {

            @Override
            public void run() {
                controller.showSelectEntityTypesDialog(getSite().getShell());
            }
        };

        clearGraphAction = new Action("Clear Graph") {

            @Override
            public void run() {
                controller.clearGraph();
            }
        };
    }

    /**
     * Builds the viewer's right-click menu and registers it with the site, using the viewer as the
     * selection provider so other contributions can target the selected graph items.
     */
    private void hookContextMenu() {
        MenuManager menuMgr = new MenuManager("#PopupMenu");
        // The menu is emptied before every showing and refilled by the listener, so its entries
        // always match the selection at that moment.
        menuMgr.setRemoveAllWhenShown(true);
        fillContextMenu(menuMgr);
        menuMgr.addMenuListener(new IMenuListener() {

            @Override
            public void menuAboutToShow(IMenuManager manager) {
                fillContextMenu(manager);
            }
        });
        Menu menu = menuMgr.createContextMenu(viewer.getControl());
        viewer.getControl().setMenu(menu);
        getSite().registerContextMenu(menuMgr, viewer);
    }

    private void contributeToActionBars() {
        IActionBars bars = getViewSite().getActionBars();
        IMenuManager manager = bars.getMenuManager();
        manager.add(refreshAction);
        manager.add(new Separator());
        contributeLayoutActions(manager);
        manager.add(setVisibleEntityTypesAction);
        manager.add(resetAction);
        manager.add(new Separator());
        contributeZoomActions(manager);
        manager.add(new Separator());
        manager.add(clearGraphAction);
    }

    /**
     * Only the first selected element decides the entries: entities get remove and related-entity
     * actions, and connections get the connecting-documents action.
     */
    private void fillContextMenu(IMenuManager manager) {
        manager.add(new Separator());
        if (((IStructuredSelection) viewer.getSelection()).size() > 0) {
            Object selectedObject = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
            if (selectedObject instanceof Entity) {
                manager.add(makeRemoveAction((Entity) selectedObject));
                manager.add(makeShowRelatedEntitiesAction((Entity) selectedObject));
            }
            if (selectedObject instanceof EntityConnectionData) {
                EntityConnectionData ecd = (EntityConnectionData) selectedObject;
                // Endpoints are cast to Entity; getConnectedTo only yields entities as neighbours
                // of entity nodes.
                Entity sourceVertex = (Entity) ecd.source;
                Entity destVertex = (Entity) ecd.dest;
                manager.add(makeShowConnectionAction(sourceVertex, destVertex));
            }
        }

        // A trailing separator is added when something is selected or a node is pinned.
        if (((IStructuredSelection) viewer.getSelection()).size() > 0 || pinnedNode != null) {
            manager.add(new Separator());
        }
    }

    /**
     * Order matters: the providers and filter are in place before the first applyLayout. The
     * actions are made before hookContextMenu and contributeToActionBars use them.
     */
    @Override
    public void createPartControl(Composite parent) {
        parent.setLayout(new FillLayout(SWT.VERTICAL));
        viewer = new GraphViewer(parent, SWT.BORDER);
        viewer.setContentProvider(new GraphEntityContentProvider());
        viewer.setLabelProvider(new GraphLabelProvider());
        // Starts with the default composite layout, the same one the Default Layout menu entry
        // picks.
        viewer.setLayoutAlgorithm(setLayout(Integer.MAX_VALUE), true);
        viewer.setFilters(new ViewerFilter[]{new EntityTypeFilter()});
        viewer.applyLayout();
        viewer.addDoubleClickListener(dblClickListener);
        makeDefaultActions();
        hookContextMenu();
        contributeToActionBars();
    }

    /**
     * Delegates to the controller together with the project the entity belongs to.
     */
    public void addEntity(Entity anEntity, ResourceId projectId) {
        controller.addEntity(anEntity, projectId);
    }


    /**
     * Only connections react to a double-click, opening the same dialog as the context menu's
     * connecting-documents action; double-clicked nodes are ignored.
     */
    private IDoubleClickListener dblClickListener = new IDoubleClickListener() {

        public void doubleClick(DoubleClickEvent event) {
            IStructuredSelection structuredSel = (IStructuredSelection) event.getSelection();
            if (!structuredSel.isEmpty()) {
                Object selectedObj = structuredSel.toArray()[0];
                if (selectedObj instanceof EntityConnectionData) {
                    EntityConnectionData ecd = (EntityConnectionData) selectedObj;
                    Entity sourceVertex = (Entity) ecd.source;
                    Entity destVertex = (Entity) ecd.dest;
                    controller.showConnectionDialog(getSite().getShell(), sourceVertex, destVertex);
                }
        }
        }
    };

    /**
     * Maps a style constant to a new algorithm instance. Every case uses NO_LAYOUT_NODE_RESIZING,
     * so layouts move nodes without resizing them.
     */
    private LayoutAlgorithm setLayout(int style) {
        switch (style) {
            case HORIZONTAL_TREE:
                return new HorizontalTreeLayoutAlgorithm(LayoutStyles.NO_LAYOUT_NODE_RESIZING);
            case VERTICAL_TREE:
                return new TreeLayoutAlgorithm(LayoutStyles.NO_LAYOUT_NODE_RESIZING);
            case RADIAL:
                return new RadialLayoutAlgorithm(LayoutStyles.NO_LAYOUT_NODE_RESIZING);
            case GRID:
                return new GridLayoutAlgorithm(LayoutStyles.NO_LAYOUT_NODE_RESIZING);
            case SPRING:
                return new SpringLayoutAlgorithm(LayoutStyles.NO_LAYOUT_NODE_RESIZING);
            default:
                // Any other value gives a composite that runs the radial layout and then the
                // spring layout over its result.
                return new CompositeLayoutAlgorithm(new LayoutAlgorithm[]{new RadialLayoutAlgorithm(LayoutStyles.NO_LAYOUT_NODE_RESIZING), new SpringLayoutAlgorithm(LayoutStyles.NO_LAYOUT_NODE_RESIZING)});
        }
    }
    
    @Override
    public void setFocus() {
    }

    /**
     * Returns null until createPartControl has built the viewer.
     */
    public AbstractZoomableViewer getZoomableViewer() {
        return viewer;
    }

    /**
     * The controller is released first, then the selection listener is removed from the page
     * before the part itself is disposed.
     */
    @Override
    public void dispose() {
        controller.onDispose();
        getSite().getPage().removePostSelectionListener(selectionListener);
        super.dispose();
    }

    /**
     * Unlike refresh, this touches the viewer directly rather than through asyncExec, so it must
     * be called on the display thread. The controller's focus is updated before the layout is
     * reapplied.
     */
    public void setFocusedVertex(Entity gv) {
        controller.setFocusedVertex(gv);
        viewer.applyLayout();
        viewer.refresh();
    }

    /**
     * The model is fetched from the controller on every call, so the providers always read the
     * controller's current model.
     */
    private GraphViewModel getModel() {
        return controller.getContentModel();
    }

    /**
     * Opens a modal OK/Cancel dialog on this view's shell and returns true only when OK is
     * pressed.
     */
    boolean showConfirmationDialog(String title, String message) {
        return MessageDialog.openConfirm(getSite().getShell(), title, message);
    }
}
