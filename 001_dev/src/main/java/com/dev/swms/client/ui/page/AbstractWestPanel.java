/*
 * Shows a tree of rule entities in a west-side panel and reports the chosen entity to its owning
 * rule page. Construction loads the top-level entries through the manager's
 * getPutRackRuleByWareHouseId call. Entries not of type 2 get a disabled placeholder child so they
 * can be expanded. Expanding a type-1 node fetches its children through getBillTypeByCompanyId,
 * and collapsing empties the node back to the placeholder. Clicks pass the node's CustomEntity to
 * mainPage.displayRule, and currentNode and refreshParent are shared between the tree event
 * handlers and the public refresh methods.
 */
package com.dev.swms.client.ui.page;

import com.dev.energy.client.rpc.DefineRPCAdapter;
import com.dev.energy.client.utils.StringUtils;
import com.gwtext.client.core.EventObject;
import com.gwtext.client.core.Position;
import com.gwtext.client.data.Node;
import com.gwtext.client.widgets.Panel;
import com.gwtext.client.widgets.TabPanel;
import com.gwtext.client.widgets.layout.FitLayout;
import com.gwtext.client.widgets.tree.TreeNode;
import com.gwtext.client.widgets.tree.event.TreeNodeListenerAdapter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AbstractWestPanel extends Panel {
    protected BrowseRulePage mainPage;
    protected WestTreePanel treePanel;
    protected TabPanel tabPanel;
    /**
     * Last node clicked, expanded or refreshed; refreshCurrentNode() and refreshParentNode() act
     * on it, so it must be set before they are called.
     */
    protected Node currentNode;
    protected boolean isExpand = false;
    private String managerName;
    protected String westTitle = "";

    /**
     * Each constructor stores the page that receives displayRule calls, then runs init before
     * draw, because draw adds the tree panel that init creates and then starts the first load.
     */
    public AbstractWestPanel(String title, BrowsPutRackRulePage browsPutRackRulePage, String managerName) {
        super();
        this.westTitle = title;
        this.mainPage = browsPutRackRulePage;
        this.managerName = managerName;
        init();
        draw();
    }

    public AbstractWestPanel(String title, BrowsPickItemRulePage browsPickItemRulePage, String managerName) {
        super();
        this.westTitle = title;
        this.mainPage = browsPickItemRulePage;
        this.managerName = managerName;
        init();
        draw();
    }

    protected void init() {
        setTitle(westTitle);
        setLayout(new FitLayout());
        setWidth(210);
        setCollapsible(false);
        setHideCollapseTool(true);
        tabPanel = new TabPanel();
        tabPanel.setActiveTab(0);
        tabPanel.setDeferredRender(true);
        tabPanel.setTabPosition(Position.TOP);
        treePanel = new WestTreePanel("");
    }

    protected void draw() {
        add(treePanel);
        rpcInitTree(null);
    }

    /**
     * Asks the manager named at construction for the top-level entries and appends them under the
     * tree root with the root icon; params may be null, as draw and the pages' reload both pass.
     */
    protected void rpcInitTree(Map params) {
        DefineRPCAdapter rcp = new DefineRPCAdapter() {
			public void successProcessor(Map map) {
				List<CustomEntity> items = (List<CustomEntity>) map.get("result");
                appendChildRoot(treePanel.getRoot(), items, "rule_node_root.gif");
            }
        };
        rcp.ajaxRpcCallBackExec(managerName, "getPutRackRuleByWareHouseId", params);
    }

    protected void appendChildRoot(Node rootNode, List<CustomEntity> items, String icon) {
        // With no entries nothing is added to the tree, but a detached node holding an empty
        // CustomEntity is still clicked, so the page shows the rules for that empty entity.
        if (items.size() <= 0) {
            TreeNode node = new TreeNode();
            node.setUserObject(new CustomEntity());
            addNodeClickListener(node);
            onNodeClick(node, null);//初始化加载
            return;
        }
        Iterator<CustomEntity> it = items.iterator();
        while (it.hasNext()) {
            CustomEntity next =  it.next();
            TreeNode node = createTreeNode(next, icon);
            rootNode.appendChild(node);
            // Only non-type-2 entries get the placeholder child; for each of them the page is also
            // asked to display an empty CustomEntity, so three such entries mean three displayRule
            // calls.
            if (((CustomEntity) node.getUserObject()).getType()!=2){
                node.appendChild(createDefaultTreeNode());
                TreeNode tt =new TreeNode();
                tt.setUserObject(new CustomEntity());
                onNodeClick(tt, null);
            }
        }
    }

    /**
     * Takes the child array once before removing, so each removal cannot shift entries still to be
     * visited; works on any node, not only the root.
     */
    protected void clearRoot(Node root) {
        Node[] node = root.getChildNodes();
        for (int i = 0; i < node.length; i++) {
            root.removeChild(node[i]);
        }
    }

    protected void addNodeClickListener(TreeNode node) {
        node.addListener(new TreeNodeListenerAdapter() {
            public void onExpand(Node node) {
                AbstractWestPanel.this.onNodeExpand(node);
            }

            public void onClick(Node node, EventObject e) {
                AbstractWestPanel.this.onNodeClick(node, e);
            }

            // Sets expandable to false, drops the loaded children and puts the placeholder back,
            // so the next expand takes the reload branch of onNodeExpand.
            public void onCollapse(Node node) {
                collapseNode(node);
                AbstractWestPanel.this.clearRoot(node);
                node.appendChild(createDefaultTreeNode());
            }
        });
    }

    protected void onNodeClick(Node node, EventObject e) {
        this.currentNode = node;
        Object userObject = node.getUserObject();
        this.mainPage.displayRule((CustomEntity) userObject);
    }

    protected void onNodeExpand(Node node) {
        this.currentNode = node;
        // Set by refreshParentNode so that the next expand returns here without removing a child
        // or starting another load; the flag is cleared on that first use.
        if (refreshParent) {
            refreshParent = false;
            return;
        }
        // A node not marked expandable, such as one just collapsed, is loaded over RPC; otherwise
        // its first child, the placeholder, is removed.
        if (!((TreeNode) node).isExpandable()) {//总是加载第一次
            refreshCurrentNode(node, false);
        } else {
            node.removeChild(node.getFirstChild());
        }
    }

    public void refreshCurrentNode() {
        this.refreshCurrentNode(this.currentNode, true);
    }

    boolean refreshParent = false;

    /**
     * Needs a non-null currentNode with a parent. When the parent holds no user object, the
     * current node itself is refreshed; its children are replaced by the placeholder before the
     * reload.
     */
    public void refreshParentNode() {
        Node node = this.currentNode.getParentNode();
        if (node.getUserObject() == null) {
            node = this.currentNode;
        }
        this.currentNode = node;
        ((TreeNode) this.currentNode).setExpandable(true);
        this.clearRoot(this.currentNode);
        this.currentNode.appendChild(this.createDefaultTreeNode());
        this.refreshParent = true;
        this.refreshCurrentNode(this.currentNode, true);
    }

    public void refreshCurrentNode(Node refreshNode) {
        this.currentNode = refreshNode;
        this.refreshCurrentNode(this.currentNode, true);
    }

    protected Node createDefaultTreeNode() {
        TreeNode defaltNode = new TreeNode("查找");
        defaltNode.setId("searching");
        defaltNode.setIcon("images/silk/treeLoading.gif");
        defaltNode.setDisabled(true);
        return defaltNode;
    }

    protected Node createNoFindChildNode(String text) {
        TreeNode defaltNode = new TreeNode(text);
        defaltNode.setDisabled(true);
        return defaltNode;
    }

    protected TreeNode createTreeNode(CustomEntity userObject, String icon) {
        TreeNode node = new TreeNode();
        // The id joins entity id, name and random number into one string, so entries with the same
        // id and name still differ when their random numbers differ.
        node.setId(userObject.getId()+userObject.getName()+userObject.getRandomNum());
        node.setText(userObject.getName());
        node.setUserObject(userObject);
        // For example rule_node_root.gif becomes images/rule_node_root.gif; an empty icon leaves
        // the node's default icon.
        if (!StringUtils.isEmpty(icon)) {
            node.setIcon("images/" + icon);
        }
        this.addNodeClickListener(node);
        return node;
    }

    protected void setNodeText(Node node, String text) {
        ((TreeNode) node).setText(text);
    }

    protected void expandNode(Node node) {
        ((TreeNode) node).setExpandable(true);
        ((TreeNode) node).expand();
    }

    protected void collapseNode(Node node) {
        ((TreeNode) node).setExpandable(false);
        ((TreeNode) node).collapse();
    }

    public Node getCurrentNode() {
        return currentNode;
    }

    public void setCurrentNode(Node currentNode) {
        this.currentNode = currentNode;
    }

    private void expandCompanyNode(Node node, Map map) {
        clearRoot(node);
        expandNode(node);
        appendChildRoot(node, (List<CustomEntity>) map.get("billTypes"), "rule_node_child.gif");
    }

    private void rpcCompanyNode(final Node node, Map params, boolean showMsg) {
        DefineRPCAdapter rcp = new DefineRPCAdapter() {
			public void successProcessor(Map map) {
                expandCompanyNode(node, map);

            }
        };
        rcp.rpcCallBackExec(managerName, "getBillTypeByCompanyId", params, showMsg);
    }

    /**
     * Sends the entity's id, and only type 1 entities start a load; other types leave the node
     * unchanged.
     */
    protected void refreshCurrentNode(Node node, boolean showMsg) {
        Object userObject = node.getUserObject();
        Map params = new HashMap();
        params.put("id", ((CustomEntity) userObject).getId());
        if (((CustomEntity) userObject).getType() == 1) {
            rpcCompanyNode(node, params, showMsg);
        }
    }
}
