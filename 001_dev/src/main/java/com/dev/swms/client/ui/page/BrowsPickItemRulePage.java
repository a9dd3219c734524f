/*
 * Builds the pick-item rule page, with a resizable tree on the left and a tab area on the right
 * that shows rules for the chosen node. The tree is an AbstractWestPanel bound to
 * pickItemRuleManager, and its clicks call displayRule. displayRule remembers the entity and
 * fetches its rules with getPutRackRules. The result replaces the tab area's content as a
 * ListRuleGridPanel in pick mode, and reload rebuilds the tree and shows the last entity's rules
 * again.
 */
package com.dev.swms.client.ui.page;

import com.dev.energy.client.rpc.DefineRPCAdapter;
import com.dev.energy.client.utils.StringUtils;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.gwtext.client.core.Margins;
import com.gwtext.client.core.RegionPosition;
import com.gwtext.client.widgets.Component;
import com.gwtext.client.widgets.Panel;
import com.gwtext.client.widgets.TabPanel;
import com.gwtext.client.widgets.layout.BorderLayout;
import com.gwtext.client.widgets.layout.BorderLayoutData;
import com.gwtext.client.widgets.layout.FitLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrowsPickItemRulePage extends BrowseRulePage {
	
	/**
	 * After initContainer and after each addConterPanel call it holds a single component.
	 */
	protected transient TabPanel centerPanel;// 结果面板
	protected transient Panel container;// 整体容器面板
	protected transient Panel introPanel;// 说明页面
	protected transient Panel westPanel;// 左边栏
	protected transient AbstractWestPanel aw;
	protected CustomEntity mainNodeObj;
	
	public BrowsPickItemRulePage() {
		super();
		params = new HashMap();
	}

	protected void initContainer() {
		pageConfig.setTitle("拣货策略管理");
		container = new Panel();
		// Size follows the browser window at build time: a 1280 by 800 window gives a 1250 by 670
		// container.
		container.setWidth(Window.getClientWidth() - 30);
		container.setHeight(Window.getClientHeight() - 130);
		container.setLayout(new BorderLayout());
		// Created before the tree, whose loads end in displayRule and then in addConterPanel on
		// this panel.
		centerPanel = new TabPanel();
		centerPanel.setBodyBorder(false);
		centerPanel.setEnableTabScroll(true);
		// Auto-destroy is off so components removed by addConterPanel are kept, and
		// resetConterPanel can show introPanel again.
		centerPanel.setAutoDestroy(false);
		centerPanel.setActiveTab(0);
		Panel centerPanelWrappper = new Panel();
		centerPanelWrappper.setLayout(new FitLayout());
		centerPanelWrappper.setBorder(false);
		centerPanelWrappper.setBodyBorder(false);
		westPanel = getWestPanel();
		westPanel.setAutoDestroy(true);
		westPanel.setBorder(true);
		westPanel.setBodyBorder(true);
		// init layoutdata
		BorderLayoutData centerLayoutData = new BorderLayoutData(RegionPosition.CENTER);
		centerLayoutData.setMargins(new Margins(1, 1, 1, 1));
		BorderLayoutData westLayoutData = new BorderLayoutData(RegionPosition.WEST);
		westLayoutData.setMargins(new Margins(1, 1, 1, 1));
		westLayoutData.setCMargins(new Margins(1, 1, 1, 1));
		// With the splitter, dragging keeps the west width between 155 and 350 pixels.
		westLayoutData.setMinSize(155);
		westLayoutData.setMaxSize(350);
		westLayoutData.setSplit(true);
		introPanel = new Panel("策略详情");
		introPanel.setPaddings(10);
		introPanel.setLayout(new FitLayout());
		introPanel.setAutoShow(false);
		introPanel.setAutoScroll(true);
		centerPanel.add(introPanel, centerLayoutData);
		centerPanelWrappper.add(centerPanel);
		container.add(westPanel, westLayoutData);
		container.add(centerPanelWrappper, centerLayoutData);
	}

	public Panel getWestPanel() {
		aw = new AbstractWestPanel("", this, "pickItemRuleManager");
		return aw;
	}

	public void addConterPanel(Component component) {
		// Clearing first and activating tab 0 makes the new component the only and visible
		// content.
		centerPanel.clear();
		BorderLayoutData centerLayoutData = new BorderLayoutData(RegionPosition.CENTER);
		centerLayoutData.setMargins(new Margins(1, 1, 1, 1));
		centerPanel.add(component, centerLayoutData);
		centerPanel.setActiveTab(0);
	}

	public void resetConterPanel() {
		addConterPanel(introPanel);
	}

	@Override
	public void displayRule(CustomEntity nodeObj) {
		// Stored before the request so the grid gets it and reload can show this entity again.
		mainNodeObj = nodeObj;
		rpcGetTreeByUserObj(nodeObj);
	}

	protected void rpcGetTreeByUserObj(CustomEntity nodeObj) {
		Map params = new HashMap();
		params.put("nodeObj", nodeObj);
		DefineRPCAdapter rcp = new DefineRPCAdapter() {
			public void successProcessor(Map map) {
				List<DisplayEntity> rules = (List<DisplayEntity>) map.get("result");
				disRules(rules);
			}
		};
		rcp.ajaxRpcCallBackExec("pickItemRuleManager", "getPutRackRules", params);
	}

	private void disRules(List<DisplayEntity> rules) {
		addConterPanel(new ListRuleGridPanel(rules, "pick", this,mainNodeObj));
	}

	private String getNoticePanel(DisplayEntity displayEntity) {
		String html = "";
		html += "<TR style=\" line-height:30px;font-weight:normal; color:#666666;\" ><TD style=\" border-bottom:1px solid #a0c8e0;vertical-align:middle;\" >" + displayEntity.getLeftDis() + "&nbsp;&nbsp;&nbsp;<img src=\"images/silk/user_female.gif\" />&nbsp;&nbsp;&nbsp;";
		if (!StringUtils.isEmpty(displayEntity.getDefaultLocation())) {
			html += "<img src=\"images/silk/flag_green.gif\" />&nbsp;&nbsp;" + displayEntity.getDefaultLocation() + "(" + displayEntity.getMothed() + ")";
		}
		if (!StringUtils.isEmpty(displayEntity.getPosition())) {
			html += "<img src=\"images/silk/flag_red.gif\" />&nbsp;&nbsp;" + displayEntity.getPosition() + "(" + displayEntity.getMothed() + ")";
		}
		html += "</TD></TR>";
		return html;
	}

	/**
	 * Empties the tree root before reloading so top-level entries are not appended twice, then
	 * requests the rules of the last displayed entity again.
	 */
	public void reload () {
		aw.clearRoot(aw.treePanel.getRoot());
		aw.rpcInitTree(null);
		displayRule(mainNodeObj);
	}

	@Override
	public void draw(VerticalPanel content) {
		initContainer();
		content.add(container);
	}

	public void release() {
		
	}

}
