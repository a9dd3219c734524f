package com.dev.swms.server.interfaceLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import com.dev.energy.server.model.EntityFactory;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.picking.PickingTestCase;
import com.dev.swms.server.utils.ConnectionHelper;

import stub.tms.TmsServer;

/**
 * Fixture of the interface tests: the picking fixture (warehouse, owner with bill type SO, item in EA, ship dock) and
 * the transport system's stand-in server on 127.0.0.1, set as the address of both systems' ConnectionHelper for the
 * test and set back after it.
 */
abstract class InterfaceLogTestCase extends PickingTestCase {

	/**
	 * The order in which orderXml writes the head elements. Every name is written, and it is left
	 * empty when the order sets no value for it.
	 */
	private static final String[] ORDER_HEAD = { "CUSTOMER_CODE", "CODE", "ORDERTYPE", "RELATEBILL1", "FROMLOCATION",
			"TOLOCATION", "SHIPMENT_TYPE", "SHIPMENT_METHOD", "PLAN_ARRIVE_TIME", "ORDERDATE", "FROM_CODE", "FROM_NAME",
			"FROM_LINKMAN", "FROM_PHONE", "FROM_FAX", "FROM_EMAIL", "FROM_ADDRESS", "FROM_POSTCODE", "TO_CODE", "TO_NAME",
			"TO_LINKMAN", "TO_PHONE", "TO_FAX", "TO_EMAIL", "TO_ADDRESS", "TO_POSTCODE", "PRIORITY", "DESCRIPTION" };

	protected TmsServer tms;

	private ConnectionHelper swmsHelper;

	private com.dev.stms.server.utils.ConnectionHelper stmsHelper;

	private String swmsUrl;

	protected void setUp() throws Exception {
		super.setUp();
		tms = new TmsServer();
		swmsHelper = bean("connectionHelper");
		stmsHelper = bean("stmsConnectionHelper");
		swmsUrl = url(swmsHelper);
		swmsHelper.setUrl(tms.getUrl());
		stmsHelper.setUrl(tms.getUrl());
	}

	protected void tearDown() throws Exception {
		tms.stop();
		swmsHelper.setUrl(swmsUrl);
		stmsHelper.setUrl(null); // the context gives the transport side's helper no address
		super.tearDown();
	}

	/** the address the helper has from the program's settings (it has no getter) */
	private static String url(Object helper) throws Exception {
		// getDeclaredField looks only at the runtime class itself. This works only while the bean
		// is an instance of the very class that declares url.
		Field field = helper.getClass().getDeclaredField("url");
		field.setAccessible(true);
		return (String) field.get(helper);
	}

	/** An interface message as both systems write it: the head, then the content in MESSAGEDETAIL. */
	protected static String envelope(String from, String sender, String to, String reciever, String type, Object logId,
			String detail) {
		// Values are inserted unescaped. The detail sits inside CDATA, so it must not contain
		// "]]>". logId is an Object so that int and Long ids both print as plain digits.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><XML><MESSAGEHEAD><FROM>" + from + "</FROM><SENDER>" + sender
				+ "</SENDER><TO>" + to + "</TO><RECIEVER>" + reciever + "</RECIEVER><CONTENTTYPE>" + type
				+ "</CONTENTTYPE><FILEFUNCTION>F</FILEFUNCTION><SENDTIME>2024-05-01 10:00:00</SENDTIME>"
				+ "<RESPONSETIME>2024-05-01 10:30:00</RESPONSETIME><LOG_ID>" + logId + "</LOG_ID></MESSAGEHEAD>"
				+ "<MESSAGEDETAIL><![CDATA[" + detail + "]]></MESSAGEDETAIL></XML>";
	}

	/** The last message the transport system's server received. */
	protected String lastMessage() {
		// This throws IndexOutOfBoundsException when the server has received nothing yet.
		return tms.getMessages().get(tms.getMessages().size() - 1);
	}

	/**
	 * A transport order of the owner (CUSTOMER_CODE) as the transport system sends it, for one line of 6 EA of the item
	 * in lot L1, to the customer code + "C".
	 */
	protected String orderXml(String orderCode, String orderType) {
		Map<String, String> head = new HashMap<String, String>();
		head.put("CUSTOMER_CODE", code);
		head.put("CODE", orderCode);
		head.put("ORDERTYPE", orderType);
		head.put("RELATEBILL1", "R1");
		head.put("PLAN_ARRIVE_TIME", "2024-05-02 08:00:00");
		head.put("FROM_NAME", "factory");
		// This must match the customer that orderParties stores, so that method has to run before
		// the order is sent.
		head.put("TO_CODE", code + "C");
		head.put("TO_NAME", "shop");
		StringBuilder xml = new StringBuilder("<XML><CONTENTLIST><CONTENT><ORDER><HEAD>");
		for (String name : ORDER_HEAD) {
			// Names absent from the map become empty elements, so the head always carries all
			// ORDER_HEAD fields.
			xml.append('<').append(name).append('>').append(head.containsKey(name) ? head.get(name) : "").append("</")
					.append(name).append('>');
		}
		return xml.append("</HEAD><DETAILS><DETAIL><LINE>1</LINE><PRODUCT>").append(code).append("</PRODUCT><LOT>L1</LOT>")
				.append("<QUANTITY>6</QUANTITY><UNIT>EA</UNIT></DETAIL></DETAILS></ORDER></CONTENT></CONTENTLIST></XML>")
				.toString();
	}

	/** Bill type PO of the owner and a customer of code + "C", which transport orders name. */
	protected void orderParties() {
		tx(() -> {
			billType(owner, "PO", code + "PO-");
			Structure customer = EntityFactory.getEntity(Structure.class);
			customer.setCode(code + "C");
			customer.setName(code + "C");
			customer.setBeCustomer(true);
			commonDao.store(customer);
		});
	}
}
