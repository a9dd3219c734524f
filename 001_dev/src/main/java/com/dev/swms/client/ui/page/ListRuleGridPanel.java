/*
 * Shows a list of put or pick rules as a framed, striped grid. Each row has a hidden id column
 * used to identify selections and one visible column holding an HTML snippet for the rule. The
 * four-argument constructor builds an in-memory store from the rule list, then a three-item
 * context menu (new, modify, delete) chosen by page type, then registers the right-click listener
 * that enables items by selection count. Menu actions either open an edit popup through the page
 * configuration service, with the parent page as owner, or send the selected ids to a delete call
 * whose success makes the parent page redisplay the stored node's rules.
 */
package com.dev.swms.client.ui.page;

import com.dev.energy.client.ApplicationWindow;
import com.dev.energy.client.config.page.PageConfig;
import com.dev.energy.client.rpc.CatchPageConfigAsync;
import com.dev.energy.client.rpc.DefineRPCAdapter;
import com.dev.energy.client.ui.page.IPopupPage;
import com.dev.energy.client.utils.StringUtils;
import com.google.gwt.user.client.ui.HTML;
import com.gwtext.client.core.EventObject;
import com.gwtext.client.data.ArrayReader;
import com.gwtext.client.data.FieldDef;
import com.gwtext.client.data.MemoryProxy;
import com.gwtext.client.data.Record;
import com.gwtext.client.data.RecordDef;
import com.gwtext.client.data.Store;
import com.gwtext.client.data.StringFieldDef;
import com.gwtext.client.widgets.grid.BaseColumnConfig;
import com.gwtext.client.widgets.grid.ColumnConfig;
import com.gwtext.client.widgets.grid.ColumnModel;
import com.gwtext.client.widgets.grid.GridPanel;
import com.gwtext.client.widgets.grid.event.GridListenerAdapter;
import com.gwtext.client.widgets.menu.BaseItem;
import com.gwtext.client.widgets.menu.Item;
import com.gwtext.client.widgets.menu.Menu;
import com.gwtext.client.widgets.menu.event.BaseItemListenerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListRuleGridPanel extends GridPanel {

	/**
	 * Items are added in the order new, modify, delete, and the context menu listener enables them
	 * by index 0, 1 and 2, so that order must be kept.
	 */
	protected Menu ruleMenu;
	/**
	 * Given to the popup pages as their parent and asked to redisplay rules after a successful
	 * delete.
	 */
	protected BrowseRulePage parentPage;
	/**
	 * Passed back to the parent page's displayRule after a delete so the same node's rules are
	 * shown again.
	 */
	protected CustomEntity mainNodeObj;

	public ListRuleGridPanel() {
		addGridRowListener();
	}

	public ListRuleGridPanel(List rules, String pageType,
			BrowseRulePage rulePage, CustomEntity nodeObj) {
		this.parentPage = rulePage;
		this.mainNodeObj = nodeObj;

		// Expects rules to hold DisplayEntity objects; pageType "put" selects the put-rack variant
		// and any other value the pick-item variant.
		init(rules, pageType);
		this.ruleMenu = getMenu(pageType);

		addGridRowListener();
	}

	private void init(List rules, String pageType) {
		RecordDef recordDef = new RecordDef(new FieldDef[] {
				new StringFieldDef("id"), new StringFieldDef("rule") });

		// Each row is {id as text, HTML widget}, matching the two fields of recordDef by position,
		// which is how the ArrayReader maps them to names.
		Object[][] data = getRuleData(rules, pageType);
		MemoryProxy proxy = new MemoryProxy(data);
		ArrayReader reader = new ArrayReader(recordDef);

		Store store = new Store(proxy, reader);
		store.load();
		setStore(store);

		ColumnConfig[] columns = {
				new ColumnConfig("id", "id", 0, true, null, "id"),
				new ColumnConfig("策略详情", "rule", 750, true, null, "rule") };
		// Kept in the model but hidden, so records still carry the id that the modify and delete
		// handlers read.
		columns[0].setHidden(true);

		ColumnModel columnModel = new ColumnModel((BaseColumnConfig[]) columns);
		setColumnModel(columnModel);

		setFrame(true);
		setStripeRows(true);

		setHeight(350);
		setWidth(750);
		setTitle("策略详情");
	}

	private void addGridRowListener() {
		addGridListener(new GridListenerAdapter() {
			public void onContextMenu(EventObject e) {
				// Stops the event so the browser's own context menu does not appear over this one.
				e.stopEvent();

				// Modify needs exactly one selected row, delete needs at least one
				int count = getSelectionModel().getCount();
				// Example: with two rows selected, the last branch runs, so new and delete stay
				// enabled and modify is disabled.
				if (count == 0) {
					ruleMenu.getItems()[0].setDisabled(false);
					ruleMenu.getItems()[1].setDisabled(true);
					ruleMenu.getItems()[2].setDisabled(true);
				} else if (count == 1) {
					ruleMenu.getItems()[0].setDisabled(false);
					ruleMenu.getItems()[1].setDisabled(false);
					ruleMenu.getItems()[2].setDisabled(false);
				} else {
					ruleMenu.getItems()[0].setDisabled(false);
					ruleMenu.getItems()[1].setDisabled(true);
					ruleMenu.getItems()[2].setDisabled(false);
				}
				// The menu opens at the mouse position of the right-click.
				ruleMenu.showAt(e.getXY());
			}
		});
	}

	private Object[][] getRuleData(List rules, String pageType) {
		int len = rules.size();
		Object[][] objs = new Object[len][];
		for (int i = 0; i < len; i++) {
			DisplayEntity displayEntity = (DisplayEntity) rules.get(i);

			String htmlStr = getNoticePanel(displayEntity, pageType);
			// The id is turned into text with + "" to fit the id string field; the menu handlers
			// later read it back with getAsInteger.
			Object[] obj = new Object[] { displayEntity.getId() + "",
					new HTML(htmlStr) };
			objs[i] = obj;
		}

		return objs;
	}

	private String getNoticePanel(DisplayEntity displayEntity, String pageType) {
		String html = "";

		// Each rule value is escaped so characters such as < or & in rule text are not read as
		// markup; the image tags and spacing are fixed strings.
		html += "<TR><TD style=\" border-bottom:1px solid #a0c8e0;vertical-align:middle;\">"
				+ escapeHtml(displayEntity.getLeftDis())
				+ "&nbsp;&nbsp;&nbsp;<img src=\"images/rule_arrow.gif\" />&nbsp;&nbsp;&nbsp;";

		// The location and position parts are independent, so either, both or neither may appear;
		// getMothed is printed in both, as "LOC-m" and "POS(m)".
		if (!StringUtils.isEmpty(displayEntity.getDefaultLocation())) {
			html += "<img src=\"images/rule_location.gif\" />&nbsp;&nbsp;"
					+ escapeHtml(displayEntity.getDefaultLocation()) + "-"
					+ escapeHtml(displayEntity.getMothed());
		}

		if (!StringUtils.isEmpty(displayEntity.getPosition())) {
			html += "<img src=\"images/rule_position.gif\" />&nbsp;&nbsp;"
					+ escapeHtml(displayEntity.getPosition()) + "("
					+ escapeHtml(displayEntity.getMothed()) + ")";
		}

		html += "</TD></TR>";

		return html;
	}

	/**
	 * String.valueOf turns null into "null", so a missing value prints that word. Example: a<b &
	 * "c" becomes a&lt;b &amp; &quot;c&quot;.
	 */
	private static String escapeHtml(Object value) {
		String s = String.valueOf(value);
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The config is fetched asynchronously; inside the callback the popup is shown first and only
	 * then told to load its data.
	 */
	private void createPageForUpdate(final Map params, final String pageId) {
		ApplicationWindow.context.getPageConfig(pageId,
				new CatchPageConfigAsync() {
					public void afterInvotion(PageConfig pageConfig) {
						IPopupPage page = pageConfig.createPage(
								params, parentPage);
						page.show();
						page.initData();
					}
				});
	}

	private Menu getMenu(String pageType) {
		Menu menu = new Menu();

		if (pageType.equals("put")) {
			// Sends an empty map to the same popup page id that modify uses; only the map contents
			// differ between the two.
			Item newPutRuleItem = new Item("新增策略", new BaseItemListenerAdapter() {
				public void onClick(BaseItem item, EventObject e) {
					Map params = new HashMap();

					createPageForUpdate(params, "editPutRackRulePage");
				}
			});

			Item mdfPutRuleItem = new Item("修改策略",
					new BaseItemListenerAdapter() {
						public void onClick(BaseItem item, EventObject e) {
							Map params = new HashMap();
							Record[] records = getSelectionModel()
									.getSelections();
							// Uses only the first selection, since the menu listener enables this
							// item only when exactly one row is selected; the id is read as an
							// integer and widened to Long.
							params.put("id", new Long(records[0]
									.getAsInteger("id")));
							params.put("isEditPage", true);
							createPageForUpdate(params, "editPutRackRulePage");
						}
					});

			Item delPutRuleItem = new Item("删除策略",
					new BaseItemListenerAdapter() {
						public void onClick(BaseItem item, EventObject e) {
							Map params = new HashMap();
							// asyncDeleteRules reads pageType to pick which remote manager handles
							// the delete.
							params.put("pageType", "put");
							Record[] records = getSelectionModel()
									.getSelections();
							// Collects every selected id, so one call deletes all selected rules.
							List<Long> ids = new ArrayList<Long>();
							for (int i = 0; i < records.length; i++) {
								ids.add(new Long(records[i].getAsInteger("id")));
							}
							params.put("ids", ids);
							asyncDeleteRules(params);
						}
					});

			menu.addItem(newPutRuleItem);
			menu.addItem(mdfPutRuleItem);
			menu.addItem(delPutRuleItem);
		} else {
			// Mirrors the put branch, differing only in the popup page id and the pageType "pick"
			// sent with deletes.
			Item newPickRuleItem = new Item("新增策略", new BaseItemListenerAdapter() {
				public void onClick(BaseItem item, EventObject e) {
					Map params = new HashMap();

					createPageForUpdate(params, "editPickItemRulePage");
				}
			});

			Item mdfPickRuleItem = new Item("修改策略",
					new BaseItemListenerAdapter() {
						public void onClick(BaseItem item, EventObject e) {
							Map params = new HashMap();
							Record[] records = getSelectionModel()
									.getSelections();
							params.put("id", new Long(records[0]
									.getAsInteger("id")));
							params.put("isEditPage", true);
							createPageForUpdate(params, "editPickItemRulePage");
						}
					});

			Item delPickRuleItem = new Item("删除策略",
					new BaseItemListenerAdapter() {
						public void onClick(BaseItem item, EventObject e) {
							Map params = new HashMap();
							params.put("pageType", "pick");
							Record[] records = getSelectionModel()
									.getSelections();
							List<Long> ids = new ArrayList<Long>();
							for (int i = 0; i < records.length; i++) {
								ids.add(new Long(records[i].getAsInteger("id")));
							}
							params.put("ids", ids);
							asyncDeleteRules(params);
						}
					});

			menu.addItem(newPickRuleItem);
			menu.addItem(mdfPickRuleItem);
			menu.addItem(delPickRuleItem);
		}

		return menu;
	}

	private void asyncDeleteRules(Map params) {
		// The parent page refreshes only when the call reports success.
		DefineRPCAdapter rcp = new DefineRPCAdapter() {
			public void successProcessor(Map map) {
				parentPage.displayRule(mainNodeObj);
			}
		};

		String pageType = (String) params.get("pageType");
		// Any value other than "put" goes to the pick-item manager, matching the split in getMenu.
		if (pageType.equals("put"))
			rcp.ajaxRpcCallBackExec("putRackRuleManager", "deletePutRackRule",
					params);
		else
			rcp.ajaxRpcCallBackExec("pickItemRuleManager",
					"deletePickItemRule", params);
	}

}
