/*
 * Exchanges XML messages between this warehouse server and outside systems, and records each
 * exchange as an InterfaceLog row. For inbound messages, receive checks the envelope and then does
 * one of two things: it stores a reply against an existing log when FROM is this system's code, or
 * it stores a new request log. inventoryResponse and availableOrderResponse later parse a stored
 * request, query stock or create ASN and pick-ticket orders, and push a RESPONSE through send.
 * asnReceiveResponse, pickResponse and bolShipResponse build report XML into new logs stored as
 * READY. getLogsByConditions hands a caller at most TIMES_PER logs of given types and status. send
 * wraps a log with buildXML, posts it through ConnectionHelper, and records the outcome on the
 * log.
 */
package com.dev.swms.server.service.interfaceLog.pojo;

import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.service.pojo.DefaultBaseManager;
import com.dev.swms.server.model.base.Address;
import com.dev.swms.server.model.base.BillType;
import com.dev.swms.server.model.base.Contact;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.LotInfo;
import com.dev.swms.server.model.base.NewLotInfo;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.interfaceLog.AvaliableOrderResponse;
import com.dev.swms.server.model.interfaceLog.InterfaceLog;
import com.dev.swms.server.model.inventory.ProductInventory;
import com.dev.swms.server.model.receiving.ASN;
import com.dev.swms.server.model.receiving.ASNDetail;
import com.dev.swms.server.model.receiving.MoveDoc;
import com.dev.swms.server.model.receiving.MoveDocDetail;
import com.dev.swms.server.model.shipping.BOL;
import com.dev.swms.server.model.shipping.PickTicket;
import com.dev.swms.server.model.shipping.PickTicketDetail;
import com.dev.swms.server.service.interfaceLog.InterfaceLogManager;
import com.dev.swms.server.service.inventory.InventoryManager;
import com.dev.swms.server.utils.ConnectionHelper;
import com.dev.swms.server.utils.DateUtil;
import com.dev.swms.server.utils.DoubleUtils;
import com.dev.swms.server.utils.ServerUnreachableException;
import com.dev.swms.server.utils.XMLUtils;

import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/**
 * All persistence goes through commonDao inherited from DefaultBaseManager; the two collaborators
 * arrive through the constructor and are never replaced.
 */
public class DefaultInterfaceLogManager extends DefaultBaseManager implements
		InterfaceLogManager{
	/**
	 * Inside send and buildXML a parameter also named log hides this field, so in those methods
	 * log means the InterfaceLog being sent, not this logger.
	 */
	protected Log log = LogFactory.getLog(DefaultInterfaceLogManager.class);
	/**
	 * Upper bound on how many logs getLogsByConditions returns per call; for example, 35 matching
	 * logs yield only the first 20 the query returns.
	 */
	public static final int TIMES_PER = 20;
	/**
	 * Used only by inventoryResponse, to turn query keys into ProductInventory rows.
	 */
	protected InventoryManager inventoryManager;
	/**
	 * Used only by send, which is the single point where messages leave this server.
	 */
	protected ConnectionHelper connectionHelper;

	public DefaultInterfaceLogManager(InventoryManager inventoryManager,
			ConnectionHelper connectionHelper){
		this.inventoryManager = inventoryManager;
		this.connectionHelper = connectionHelper;
	}

	// Parses XML text with DOCTYPE declarations rejected, so no external entities are resolved
	private Document parseXml(String text) throws DocumentException {
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (SAXException e) {
			throw new DocumentException(e.getMessage(), e);
		}
		// Reads from the in-memory string, and the feature above is set before this read so it
		// applies to it; a failure to set the feature comes back as DocumentException, so callers
		// deal with one exception type.
		return reader.read(new StringReader(text));
	}

	/**
	 * Never throws for bad input; every outcome, including a parse failure, is returned as a
	 * result string from XMLUtils, and a parse failure carries the parser's message.
	 */
	public String receive(String requestContent) {
		// 验证参数
		if (requestContent == null || "".equals(requestContent.trim())) {
			return XMLUtils.genFailureResultHelper("request content is null");
		}
		// 解析xml,封装成request
		Document document;
		// The raw text is parsed after trim only, whereas inventoryResponse and
		// availableOrderResponse first pass stored content through XMLUtils.del_r.
		String del_InvalidChar = requestContent;
		try {
			document = parseXml(del_InvalidChar.trim());
		} catch (DocumentException e) {
			if(logger.isDebugEnabled()){
				e.printStackTrace();
			}
			return XMLUtils.genFailureResultHelper(e.getMessage());
		}
		// Errors are collected rather than returned at once, so one reply lists every missing
		// header field; hasError records that at least one was found.
		String errorMSG = "ErrorMessage:\r\n";
		boolean hasError = false;

		Element xml = document.getRootElement();
		Element header = xml.element("MESSAGEHEAD");
		// elementTextTrim gives the trimmed text of the named child, or null when the child is
		// absent, so a missing tag fails the isEmpty checks below exactly like an empty one.
		String fromSys = header.elementTextTrim("FROM");
		String sender = header.elementTextTrim("SENDER");
		String toSys = header.elementTextTrim("TO");
		String reciever = header.elementTextTrim("RECIEVER");
		String contentType = header.elementTextTrim("CONTENTTYPE");
		String function = header.elementTextTrim("FILEFUNCTION");
		String sendTime = header.elementTextTrim("SENDTIME");
		String fileName = header.elementTextTrim("FILENAME");
		String reference = header.elementTextTrim("REFERENCE");
		String logID = header.elementTextTrim("LOG_ID");

		// 根据需求检验参数
		if (StringUtils.isEmpty(fromSys)) {
			errorMSG = errorMSG + "fromSys is null\r\n";
			hasError = true;
		}
		if (StringUtils.isEmpty(sender)) {
			errorMSG = errorMSG + "sender is null\r\n";
			hasError = true;
		}
		if (StringUtils.isEmpty(toSys)) {
			errorMSG = errorMSG + "toSys is null\r\n";
			hasError = true;
		}
		if (StringUtils.isEmpty(reciever)) {
			errorMSG = errorMSG + "reciever is null\r\n";
			hasError = true;
		}
		if (StringUtils.isEmpty(contentType)) {
			errorMSG = errorMSG + "contentType is null\r\n";
			hasError = true;
		}
		if (StringUtils.isEmpty(logID)) {
			errorMSG = errorMSG + "logID is null\r\n";
			hasError = true;
		}

		// 解析成InterfaceLog接口日志
		InterfaceLog ifl = new InterfaceLog();
		// A message whose FROM equals this system's code is a reply to a log this server sent
		// earlier, and LOG_ID then holds that log's own id, as written by buildXML.
		if (XMLUtils.getWMSCode().equals(fromSys)) {
			if (!StringUtils.isEmpty(logID)) {
				// Long.valueOf throws NumberFormatException on a non-numeric LOG_ID, and nothing
				// in this method catches it.
				ifl = (InterfaceLog) this.commonDao.load(InterfaceLog.class, Long.valueOf(logID));
			}

			if (ifl == null) {
				errorMSG = errorMSG + "can't find InterfaceLog by logID in swms Sys.\r\n";
				hasError = true;
			} else {
				// RESPONSETIME is read without trimming, unlike the header fields above.
				String responseTime = header.elementText("RESPONSETIME");
				String responseContent = xml.elementText("MESSAGEDETAIL");
				// The response time and content are set on the loaded log before the check below,
				// but store is called only when no error was collected.
				ifl.setResponseTime(DateUtil.formatDateHMS(responseTime));
				ifl.setResponseContent(responseContent);
				if (StringUtils.isEmpty(responseContent)) {
					errorMSG = errorMSG + "RESPONSECONTENT is null\r\n";
					hasError = true;
				}
				if (!hasError) {
					ifl.setStatus("RECEIVE");
					this.commonDao.store(ifl);
				}
			}
		} else {
			// MESSAGEDETAIL holds the sender's payload (buildXML wraps it in CDATA), and
			// elementText returns it as one text value to keep as the request content.
			String requestContent1 = xml.elementText("MESSAGEDETAIL");
			if (StringUtils.isEmpty(requestContent1)) {
				errorMSG = errorMSG + "REQUESTCONTENT is null\r\n";
				hasError = true;
			}
			if (StringUtils.isEmpty(sendTime)) {
				errorMSG = errorMSG + "sendTime is null\r\n";
				hasError = true;
			}

			// Returning here means nothing is stored for an incomplete request.
			if (hasError) {
				return XMLUtils.genFailureResultHelper(errorMSG);
			}

			ifl.setFromSYS(fromSys);
			ifl.setRequest(sender);
			ifl.setToSYS(toSys);
			ifl.setResponse(reciever);
			ifl.setRequestTime(DateUtil.formatDateHMS(sendTime));
			ifl.setType(contentType);
			ifl.setFunction(function);
			ifl.setRequestContent(requestContent1);
			ifl.setStatus("RECEIVE");
			ifl.setFileName(fileName);
			ifl.setReference(reference);
			// LOG_ID on a new request is the sender's own id, kept apart from this row's generated
			// id; buildXML writes it back as LOG_ID on the RESPONSE, so the sender can match the
			// reply.
			ifl.setLogID(Long.valueOf(logID));
			this.commonDao.store(ifl);
		}

		// Only the reply branch can reach here with an error, because the request branch has
		// already returned on any error.
		if (hasError) {
			return XMLUtils.genFailureResultHelper(errorMSG);
		}
		return XMLUtils.genSuccessResultHelper("SUCCESS");
	}

	/**
	 * Returns whether the remote server was reached, not whether the exchange succeeded: only
	 * ServerUnreachableException yields false. A reply other than "1", or any other exception,
	 * still yields true with status ERROR. Type REQUEST sends the request content and moves to
	 * SEND; any other type sends the response content and moves to FINISH.
	 */
	public boolean send(InterfaceLog log, String type) {
		boolean successToConnectServer = false;

		try {
			String str = this.connectionHelper.sendMessage(buildXML(log, type));
			// Only the exact string "1" counts as success; any other reply, including null, is
			// stored verbatim as the error log.
			if (!"1".equals(str)) {
				log.setErrorLog(str);
				log.setStatus("ERROR");
			} else if ("REQUEST".equals(type)) {
				log.setStatus("SEND");
			} else {
				log.setStatus("FINISH");
			}
			successToConnectServer = true;
		} catch (ServerUnreachableException e) {
			log.setErrorLog(e.getMessage());
			log.setStatus("ERROR");
		} catch (Exception e) {
			log.setErrorLog(e.getMessage());
			log.setStatus("ERROR");
			successToConnectServer = true;
		}
		// The deal time and store run after every outcome, so each attempt leaves its status saved
		// on the log.
		log.setDealTime(new Date());
		commonDao.store(log);

		return successToConnectServer;
	}

	/**
	 * Builds the same envelope that receive parses, by string concatenation. FROM, SENDER, TO and
	 * RECIEVER become empty when null, while CONTENTTYPE, FILEFUNCTION, REFERENCE, LOG_ID and the
	 * body are concatenated directly, so a null among them becomes the text "null".
	 */
	protected String buildXML(InterfaceLog log, String type) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

		xml = xml + "<XML>\r\n";
		xml = xml + "<MESSAGEHEAD>\r\n";
		xml = xml + "  <FROM>"
				+ (log.getFromSYS() == null ? "" : log.getFromSYS())
				+ "</FROM>" + "\r\n";
		xml = xml + "  <SENDER>"
				+ (log.getRequest() == null ? "" : log.getRequest())
				+ "</SENDER>" + "\r\n";
		xml = xml + "  <TO>" + (log.getToSYS() == null ? "" : log.getToSYS())
				+ "</TO>" + "\r\n";
		xml = xml + "  <RECIEVER>"
				+ (log.getResponse() == null ? "" : log.getResponse())
				+ "</RECIEVER>" + "\r\n";
		xml = xml + "  <FILETYPE>XML</FILETYPE> \r\n";
		xml = xml + "  <CONTENTTYPE>" + log.getType() + "</CONTENTTYPE>"
				+ "\r\n";
		xml = xml + "  <FILEFUNCTION>" + log.getFunction() + "</FILEFUNCTION>"
				+ "\r\n";
		// SENDTIME is the moment of building, not the log's stored request time, so a resend
		// carries a new time.
		xml = xml + "  <SENDTIME>"
				+ DateUtil.formatDateToStr(new Date()) + "</SENDTIME>"
				+ "\r\n";
		xml = xml + "  <ISBASE64>FALSE</ISBASE64>\r\n";
		xml = xml + "  <FILENAME></FILENAME>\r\n";
		xml = xml + "  <REFERENCE>" + log.getReference() + "</REFERENCE>\r\n";
		xml = xml + "  <LOG_ID>" + log.getLogID() + "</LOG_ID>\r\n";
		xml = xml + "</MESSAGEHEAD>\r\n";
		xml = xml + "<MESSAGEDETAIL> \r\n";
		// The CDATA section lets the body's own markup travel as text; for example, a payload
		// "<XML>...</XML>" is read back by receive as one string, not as child elements.
		xml = xml + "<![CDATA[\r\n";
		// The same type argument that send uses to pick the next status also chooses which stored
		// content goes out.
		if ("REQUEST".equals(type)) {
			xml = xml + log.getRequestContent();
		} else {
			xml = xml + log.getResponseContent();
		}
		xml = xml + "]]>\r\n";
		xml = xml + "</MESSAGEDETAIL> \r\n";
		xml = xml + "</XML>";

		return xml;
	}

	/**
	 * Builds one query key per INVENTORY element from the log's response value, CUSTOMER and
	 * PRODUCT, and appends LOT only when it is non-empty. For example, with response "W1",
	 * CUSTOMER "C1", PRODUCT "P9" and LOT "L5" the key is "W1|C1|P9|L5"; without a lot it is
	 * "W1|C1|P9". Parse errors propagate to the caller.
	 */
	public void inventoryResponse(InterfaceLog request) throws Exception {

		List<String> productQueryConditions = new ArrayList<String>();
		String requestContent = request.getRequestContent();
		String del_InvalidChar = XMLUtils.del_r(requestContent);
		Document doc = parseXml(del_InvalidChar.trim());
		Element xml = doc.getRootElement();
		String customer_code = request.getResponse();
		Element contentlist = xml.element("CONTENTLIST");
		Element content = contentlist.element("CONTENT");
		Element inventories = content.element("INVENTORIES");
		Iterator<Element> inventoryIter = inventories
				.elementIterator("INVENTORY");
		while (inventoryIter.hasNext()) {
			Element inventory = inventoryIter.next();
			String lot = inventory.elementText("LOT");
			productQueryConditions.add(customer_code + "|"
					+ inventory.elementText("CUSTOMER") + "|"
					+ inventory.elementText("PRODUCT")
					+ (StringUtils.isEmpty(lot) ? "" : ("|" + lot)));
		}
		// A request with no INVENTORY entries is closed as ERROR and stored, and nothing is sent
		// back.
		if (productQueryConditions.size() == 0) {
			request.setStatus("ERROR");
			request.setErrorLog("no product need to query inventory!");
			this.commonDao.store(request);
			return;
		}
		List<ProductInventory> quantitys = this.inventoryManager.getProductInventories(
				productQueryConditions, customer_code);
		pushInventoryResponse(request, quantitys);
	}

	/**
	 * Stores the generated response first, then send stores the log again with its final status
	 * and deal time.
	 */
	private void pushInventoryResponse(InterfaceLog request,
			List<ProductInventory> quantitys) {
		request.setResponseContent(getInventoryResponse(quantitys));
		request.setResponseTime(new Date());
		this.commonDao.store(request);
		this.send(request, "RESPONSE");
	}

	/**
	 * Writes one INVENTORY element per ProductInventory, with a null lot written as an empty LOT
	 * element; an empty list yields an empty INVENTORIES element.
	 */
	private String getInventoryResponse(List<ProductInventory> quantitys) {
		Document doc = DocumentHelper.createDocument();
		Element xml = doc.addElement("XML");
		Element contentlist = xml.addElement("CONTENTLIST");
		Element content = contentlist.addElement("CONTENT");
		Element inventories = content.addElement("INVENTORIES");
		for (ProductInventory pinv : quantitys) {
			Element inventory = inventories.addElement("INVENTORY");
			Element customer = inventory.addElement("CUSTOMER");
			Element product = inventory.addElement("PRODUCT");
			Element lot = inventory.addElement("LOT");
			Element quantity = inventory.addElement("QUANTITY");

			customer.setText(pinv.getCustomer());
			product.setText(pinv.getProduct());
			lot.setText((pinv.getLot() == null) ? "" : pinv.getLot());
			quantity.setText(String.valueOf(pinv.getQuantity()));
		}
		// asXML gives the compact form, whereas order responses and reports go through the
		// pretty-printing formatXml.
		return doc.asXML();
	}

	/**
	 * Handles every ORDER in the request: it creates an ASN when the log type is "ASN" or a
	 * PickTicket when it is "SHIPPING_ORDER", stores it, and then sends one response per order.
	 * Lookups for warehouse, company and bill type use named queries through commonDao.
	 */
	public void availableOrderResponse(InterfaceLog request) throws Exception {
		AvaliableOrderResponse response = null;

		String requestContent = request.getRequestContent();
		
		String 		dsc			=XMLUtils.del_r(requestContent);
		Document document = parseXml(dsc.trim());
		          	
		
		

		Element xml = document.getRootElement();
		Element contentlist = xml.element("CONTENTLIST");
		Element content = contentlist.element("CONTENT");
		// Orders are handled one by one, so if a later order throws, responses for earlier orders
		// have already been sent.
		Iterator<Element> orderIter = content.elementIterator("ORDER");
		while (orderIter.hasNext()) {
			Element order = orderIter.next();
			Element orderHead = order.element("HEAD");

			Element customer = orderHead.element("CUSTOMER_CODE");
			Element orderCode = orderHead.element("CODE");
			Element orderType = orderHead.element("ORDERTYPE");

			Element relatedBill1 = orderHead.element("RELATEBILL1");

			Element fromLocation = orderHead.element("FROMLOCATION");
			Element toLocation = orderHead.element("TOLOCATION");
			Element shipType = orderHead.element("SHIPMENT_TYPE");
			Element shipMethode = orderHead.element("SHIPMENT_METHOD");
			Element planDate = orderHead.element("PLAN_ARRIVE_TIME");
			Element orderDate = orderHead.element("ORDERDATE");

			Element fromCode = orderHead.element("FROM_CODE");
			Element fromName = orderHead.element("FROM_NAME");
			Element fromContact = orderHead.element("FROM_LINKMAN");
			Element fromPhone = orderHead.element("FROM_PHONE");
			Element fromFax = orderHead.element("FROM_FAX");
			Element fromEmail = orderHead.element("FROM_EMAIL");
			Element fromAddress = orderHead.element("FROM_ADDRESS");
			Element fromPostCode = orderHead.element("FROM_POSTCODE");

			Element toCode = orderHead.element("TO_CODE");
			Element toName = orderHead.element("TO_NAME");
			Element toContact = orderHead.element("TO_LINKMAN");
			Element toPhone = orderHead.element("TO_PHONE");
			Element toFax = orderHead.element("TO_FAX");
			Element toEmail = orderHead.element("TO_EMAIL");
			Element toAddress = orderHead.element("TO_ADDRESS");
			Element toPostCode = orderHead.element("TO_POSTCODE");

			Element priority = orderHead.element("PRIORITY");
			Element description = orderHead.element("DESCRIPTION");

			Element details = order.element("DETAILS");
			Iterator<Element> detailsiter = details.elementIterator("DETAIL");

			if ("ASN".equals(request.getType())) {
				ASN asn = new ASN();
				if (!StringUtils.isEmpty(request.getResponse())) {
					// The warehouse comes from the log's response value, which receive filled from
					// the incoming RECIEVER field.
					asn.setWarehouse((Warehouse) this.commonDao.findByNamedQueryUniqueResult(
							"getWarehouseByCode", new String[] { "code" },
							new Object[] { request.getResponse() }));
				}
				if (!StringUtils.isEmpty(customer.getTextTrim())) {
					asn.setCompany((Structure) this.commonDao.findByNamedQueryUniqueResult(
							"getCompanyByCode", new String[] { "code" },
							new Object[] { customer.getTextTrim() }));
				}

				if (!StringUtils.isEmpty(orderType.getTextTrim())) {
					// The bill type lookup reads the company's id, so it relies on the
					// CUSTOMER_CODE lookup just above having set a company.
					asn.setBillType((BillType) this.commonDao.findByNamedQueryUniqueResult(
							"getBillTypeByCompanyAndCode", new String[] {
									"companyId", "code" }, new Object[] {
									asn.getCompany().getId(),
									orderType.getTextTrim() }));
				}
				// CODE serves as both the ASN code and relatedBill1, relatedBill2 takes
				// RELATEBILL1, and relatedBill3 takes the original sender. asnReceiveResponse
				// later reports back only when relatedBill3 is non-empty and addresses the report
				// to it.
				asn.setCode(orderCode.getTextTrim());
				asn.setRelatedBill1(orderCode.getTextTrim());
				asn.setRelatedBill2(relatedBill1.getTextTrim());
				asn.setRelatedBill3(request.getRequest());
				if (!StringUtils.isEmpty(planDate.getTextTrim())) {
					asn.setEstimateDate(DateUtil.formatStrToDate(planDate
							.getTextTrim()));
				}
				asn.setFromName(fromName.getTextTrim());
				asn.setFromAddress(new Address(fromAddress.getTextTrim(),
						fromPostCode.getTextTrim()));
				asn.setFromContact(new Contact(fromContact.getTextTrim(),
						fromPhone.getTextTrim(), fromFax.getTextTrim(),
						fromEmail.getTextTrim()));
				// The order date is the processing time, not a value taken from the message.
				asn.setOrderDate(new Date());
				asn.setStatus("ACTIVE");
				// The detail set must exist before addAsnDetails calls addASNDetail on it.
				asn.setAsnDetails(new HashSet<ASNDetail>());

				addAsnDetails(asn, detailsiter);
				this.commonDao.store(asn);

				// Both the company code and the two order codes come from the stored ASN, and the
				// two codes are equal here because both came from CODE.
				response = new AvaliableOrderResponse(asn.getCompany()
						.getCode(), "ASN", asn.getRelatedBill1(),
						asn.getCode(), new Date());
			} else if ("SHIPPING_ORDER".equals(request.getType())) {
				PickTicket pickTicket = new PickTicket();
				if (!StringUtils.isEmpty(request.getResponse())) {
					pickTicket.setWarehouse((Warehouse) this.commonDao
							.findByNamedQueryUniqueResult("getWarehouseByCode",
									new String[] { "code" },
									new Object[] { request.getResponse() }));
				}
				if (!StringUtils.isEmpty(customer.getTextTrim())) {
					pickTicket.setCompany((Structure) this.commonDao.findByNamedQueryUniqueResult(
							"getCompanyByCode", new String[] { "code" },
							new Object[] { customer.getTextTrim() }));
				}

				if (!StringUtils.isEmpty(orderType.getTextTrim())) {
					pickTicket.setBillType((BillType) this.commonDao.findByNamedQueryUniqueResult(
							"getBillTypeByCompanyAndCode", new String[] {
									"companyId", "code" }, new Object[] {
									pickTicket.getCompany().getId(),
									orderType.getTextTrim() }));
				}
				pickTicket.setCode(orderCode.getTextTrim());
				pickTicket.setRelatedBill1(orderCode.getTextTrim());
				pickTicket.setRelatedBill2(relatedBill1.getTextTrim());
				pickTicket.setRelatedBill3(request.getRequest());

				// Unlike the ASN branch, the plan date is parsed without an emptiness check.
				pickTicket.setRequireArriveDate(DateUtil
						.formatStrToDate(planDate.getTextTrim()));

				// The ship-to customer is looked up by TO_CODE, while the company comes from
				// CUSTOMER_CODE.
				pickTicket
						.setCustomer((Structure) this.commonDao.findByNamedQueryUniqueResult(
								"getCustomerByCode", new String[] { "code" },
								new Object[] { toCode.getTextTrim() }));

				pickTicket.setShipToName(toName.getTextTrim());
				pickTicket.setShipToAddress(new Address(toAddress.getTextTrim(),
						toPostCode.getTextTrim()));
				pickTicket.setShipToContact(new Contact(toContact.getTextTrim(),
						toPhone.getTextTrim(), toFax.getTextTrim(), toEmail
								.getTextTrim()));
				pickTicket.setOrderDate(new Date());
				pickTicket.setStatus("ACTIVE");

				// The dock becomes the first SHIP-type location of the warehouse, if one exists;
				// this reads the warehouse id, so RECIEVER must have resolved to a warehouse.
				List<Location> shipLocs = this.commonDao.findByNamedQuery(
						"getLocationsByType", new String[] { "type",
								"warehouseId" }, new Object[] { "SHIP",
								pickTicket.getWarehouse().getId() });

				if ((shipLocs != null) && (shipLocs.size() > 0)) {
					pickTicket.setDock(shipLocs.get(0));
				}

				addPickTicketDetails(pickTicket, detailsiter);
				this.commonDao.store(pickTicket);

				response = new AvaliableOrderResponse(pickTicket.getCompany()
						.getCode(), "SHIPPING_ORDER",
						pickTicket.getRelatedBill1(), pickTicket.getCode(),
						new Date());
			}
			pushAvaliableOrderResponse(request, response);
		}
	}

	/**
	 * Adds one PickTicketDetail per DETAIL whose PRODUCT text is non-empty and silently skips the
	 * others. The company must already be set on the ticket, because the item lookup is scoped by
	 * its id.
	 */
	private void addPickTicketDetails(PickTicket pickTicket,
			Iterator<Element> detailsiter) {
		int seq = 1000;
		while (detailsiter.hasNext()) {
			Element detail = detailsiter.next();
			Element line = detail.element("LINE");
			Element product = detail.element("PRODUCT");
			Element lot = detail.element("LOT");
			Element quantity = detail.element("QUANTITY");
			Element unit = detail.element("UNIT");

			PickTicketDetail pickTicketDetail = new PickTicketDetail();

			Item item = null;
			if (!StringUtils.isEmpty(product.getText().trim())) {
				// The product code is normalised with XMLUtils.trimLeftZero and written back into
				// the element, so the lookup below uses the normalised text.
				product.setText(XMLUtils.trimLeftZero(product.getText().trim()));
				item = (Item) this.commonDao.findByNamedQueryUniqueResult(
						"getItemByCompanyAndCode", new String[] { "code",
								"companyId" }, new Object[] {
								product.getText().trim(),
								pickTicket.getCompany().getId() });
				pickTicketDetail.setItem(item);
				// A package unit is looked up only when UNIT is given, using the item's id, so the
				// item found above is needed here.
				if (!StringUtils.isEmpty(unit.getText().trim())) {
					PackageUnit packageUnit = (PackageUnit) this.commonDao
							.findByNamedQueryUniqueResult(
									"getPackageUnitByItemAndUnit",
									new String[] { "unit", "itemId" },
									new Object[] { unit.getText().trim(),
											item.getId() });
					pickTicketDetail.setPackageUnit(packageUnit);
				}
				NewLotInfo lotInfo = new NewLotInfo();
				if (!StringUtils.isEmpty(lot.getText().trim())) {
					lotInfo.setPropC1(lot.getText().trim());
				}
				// NewLotInfo takes these numeric properties as strings, whereas the LotInfo on ASN
				// details takes doubles.
				lotInfo.setPropN1("0.0");
				lotInfo.setPropN2("0.0");
				lotInfo.setPropN3("0.0");
				pickTicketDetail.setNewLotInfo(lotInfo);
				// The quantity is recorded in the detail's package unit, which stays unset when no
				// UNIT was given.
				if (!StringUtils.isEmpty(quantity.getText().trim())) {
					pickTicketDetail.addOrderQuantity(
							Double.parseDouble(quantity.getText().trim()),
							pickTicketDetail.getPackageUnit());
				}
				pickTicket.addPickTicketDetail(pickTicketDetail);
			}
		}
	}

	/**
	 * Adds one ASNDetail per DETAIL with a non-empty PRODUCT. LINE gives the line number; lines
	 * without one take numbers from a counter starting at 1000, so LINE values 5, blank, blank
	 * become 5, 1000, 1001. A non-numeric LINE makes Integer.parseInt throw.
	 */
	private void addAsnDetails(ASN asn, Iterator<Element> detailsiter) {
		int seq = 1000;
		while (detailsiter.hasNext()) {
			Element detail = detailsiter.next();
			Element line = detail.element("LINE");
			Element product = detail.element("PRODUCT");
			Element lot = detail.element("LOT");
			Element quantity = detail.element("QUANTITY");
			Element unit = detail.element("UNIT");

			ASNDetail asnDetail = new ASNDetail();

			Item item = null;
			if (!StringUtils.isEmpty(product.getText().trim())) {

				if (!StringUtils.isEmpty(line.getText().trim())) {
					asnDetail.setLineNo(Integer.parseInt(line.getText().trim()));
				} else {
					asnDetail.setLineNo(seq++);
				}
				product.setText(XMLUtils.trimLeftZero(product.getText().trim()));

				item = (Item) this.commonDao.findByNamedQueryUniqueResult(
						"getItemByCompanyAndCode", new String[] { "code",
								"companyId" }, new Object[] {
								product.getText().trim(),
								asn.getCompany().getId() });

				asnDetail.setItem(item);
				if (!StringUtils.isEmpty(unit.getText().trim())) {
					PackageUnit packageUnit = (PackageUnit) this.commonDao
							.findByNamedQueryUniqueResult(
									"getPackageUnitByItemAndUnit",
									new String[] { "unit", "itemId" },
									new Object[] { unit.getText().trim(),
											item.getId() });
					asnDetail.setPackageUnit(packageUnit);
				}
				LotInfo lotInfo = new LotInfo();
				if (!StringUtils.isEmpty(lot.getText().trim())) {
					lotInfo.setPropC1(lot.getText().trim());
				}
				lotInfo.setPropN1(0.0D);
				lotInfo.setPropN2(0.0D);
				lotInfo.setPropN3(0.0D);
				asnDetail.setLotInfo(lotInfo);
				if (!StringUtils.isEmpty(quantity.getText().trim())) {
					// The expected quantity is added without a package unit, unlike the
					// pick-ticket path.
					asnDetail.addExpectedQuantity(Double.parseDouble(quantity.getText().trim()));
				}
				asn.addASNDetail(asnDetail);
			}
		}
	}

	/**
	 * A formatting failure is only printed, and send is still called with whatever response
	 * content the log holds. BusinessException is raised only when send reports the server
	 * unreachable.
	 */
	private void pushAvaliableOrderResponse(InterfaceLog request,
			AvaliableOrderResponse response) {
		try {
			request.setResponseContent(formatXml(getAvaliableOrderResponse(response)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		request.setResponseTime(new Date());
		boolean isSend = send(request, "RESPONSE");
		if (!isSend) {
			throw new BusinessException("orders.avaliable.response.error!");
		}
	}

	/**
	 * The reply holds one ORDER with the company code, the external code, this system's code and
	 * the receive time.
	 */
	private Document getAvaliableOrderResponse(AvaliableOrderResponse response) {
		Document doc = DocumentHelper.createDocument();
		Element xml = doc.addElement("XML");
		Element contentlist = xml.addElement("CONTENTLIST");
		Element content = contentlist.addElement("CONTENT");
		Element order = content.addElement("ORDER");
		Element customerCode = order.addElement("CUSTOMER_CODE");
		Element omsCode = order.addElement("OMS_CODE");
		Element code = order.addElement("CODE");

		Element receiveTime = order.addElement("RECEIVE_TIME");

		customerCode.setText(response.getCustomer());
		omsCode.setText(response.getOmsCode());
		code.setText(response.getWmsCode());
		receiveTime.setText(DateUtil.formatDateToStr(response
				.getReceiveTime()));
		return doc;
	}

	/**
	 * Runs only for ASNs created from an external order, which are marked by a non-empty
	 * relatedBill3. The ASN is reloaded by id so its details reflect stored receipts. The report
	 * is not sent here; it is stored as a new log addressed to relatedBill3.
	 */
	public void asnReceiveResponse(ASN asn) {
		if (StringUtils.isEmpty(asn.getRelatedBill3())) {
			return;
		}

		// The relatedBill3 check reads the object passed in, before this reload, whereas
		// pickResponse checks after reloading.
		asn = (ASN) this.commonDao.load(ASN.class, asn.getId());

		InterfaceLog ifl = new InterfaceLog();
		ifl.setType("RECEIVE_REPORT");
		ifl.setFromSYS("SWMS");
		ifl.setRequest(asn.getWarehouse().getCode());
		ifl.setRequestTime(new Date());
		try {
			ifl.setRequestContent(formatXml(generateAsnReceiveContent(asn)));
		} catch (Exception e) {
			e.printStackTrace();
			ifl.setErrorLog(e.getMessage());
		}
		ifl.setToSYS("STMS");
		ifl.setResponse(asn.getRelatedBill3());
		ifl.setFunction("");
		// READY only when the content was built; if formatting failed the content is still null,
		// and the log is stored as ERROR with the exception message.
		ifl.setStatus(ifl.getRequestContent() == null ? "ERROR" : "READY");
		ifl.setFileName("");
		ifl.setReference("");

		this.commonDao.store(ifl);
		// logID takes the row's generated id once store has assigned it; buildXML sends it as
		// LOG_ID, and receive's reply branch later loads this log by that id.
		ifl.setLogID(ifl.getId());
	}

	/**
	 * Each DETAIL reports the received quantity divided by the package unit's convertFigure,
	 * passed to DoubleUtils.formatByPrecision with precision 3; for example, 25 received with
	 * convertFigure 12 gives 2.0833… before formatting. Each detail needs an item, a lot info and
	 * a package unit.
	 */
	private Document generateAsnReceiveContent(ASN asn) {
		Document doc = DocumentHelper.createDocument();
		Element xml = doc.addElement("XML");
		Element contentlist = xml.addElement("CONTENTLIST");
		Element content = contentlist.addElement("CONTENT");
		Element order = content.addElement("ORDER");
		Element head = order.addElement("HEAD");
		Element customercode = head.addElement("CUSTOMER_CODE");
		Element code = head.addElement("CODE");
		Element omscode = head.addElement("OMS_CODE");
		Element finishtime = head.addElement("FINISH_TIME");

		finishtime.setText(DateUtil.formatDateToStr(new Date()));
		customercode.setText(asn.getCompany().getCode());
		code.setText(asn.getCode());
		omscode.setText(asn.getRelatedBill1());

		Element details = order.addElement("DETAILS");
		Iterator<ASNDetail> iter = asn.getAsnDetails().iterator();
		while (iter.hasNext()) {
			ASNDetail asnDetail = iter.next();
			Element detial = details.addElement("DETAIL");
			Element product = detial.addElement("PRODUCT");
			Element lot = detial.addElement("LOT");
			Element quantity = detial.addElement("QUANTITY");
			Element unit = detial.addElement("UNIT");

			product.setText(asnDetail.getItem().getCode());
			lot.setText((asnDetail.getLotInfo().getPropC1() == null) ? ""
					: asnDetail.getLotInfo().getPropC1());
			unit.setText(asnDetail.getPackageUnit().getUnit());
			quantity
					.setText(String.valueOf(DoubleUtils.formatByPrecision(Double
							.valueOf(asnDetail.getReceivedQuantity()
									/ asnDetail.getPackageUnit()
											.getConvertFigure()), 3)));
		}
		return doc;
	}

	public void putawayResponse(MoveDoc moveDoc) {
	}

	private Document generateputawayContent(ASN asn,
			Set<MoveDocDetail> moveDocDetails) {
		Document doc = DocumentHelper.createDocument();
		Element xml = doc.addElement("XML");
		Element contentlist = xml.addElement("CONTENTLIST");
		Element content = contentlist.addElement("CONTENT");
		Element order = content.addElement("ORDER");
		Element head = order.addElement("HEAD");
		Element customercode = head.addElement("CUSTOMER_CODE");
		Element code = head.addElement("CODE");
		Element omscode = head.addElement("OMS_CODE");
		Element finishtime = head.addElement("FINISH_TIME");

		finishtime.setText(DateUtil.formatDateToStr(new Date()));
		customercode.setText(asn.getCompany().getCode());
		code.setText(asn.getCode());
		omscode.setText(asn.getRelatedBill1());

		Element details = order.addElement("DETAILS");
		Iterator<MoveDocDetail> iter = moveDocDetails.iterator();
		while (iter.hasNext()) {
			MoveDocDetail moveDocDetail = iter.next();
			Element detial = details.addElement("DETAIL");
			Element product = detial.addElement("PRODUCT");
			Element lot = detial.addElement("LOT");
			Element quantity = detial.addElement("QUANTITY");
			Element unit = detial.addElement("UNIT");

			product.setText(moveDocDetail.getItemKey().getItem().getCode());
			lot.setText((moveDocDetail.getItemKey().getLotInfo().getPropC1() == null) ? ""
							: moveDocDetail.getItemKey().getLotInfo().getPropC1());
			unit.setText(moveDocDetail.getPackageUnit().getUnit());
			quantity
					.setText(String.valueOf(DoubleUtils.formatByPrecision(Double
							.valueOf(moveDocDetail.getMoveQuantity()
									/ moveDocDetail.getPackageUnit()
											.getConvertFigure()), 3)));
		}
		return doc;
	}

	/**
	 * Reloads the pick ticket before checking relatedBill3, then stores a PICKING_REPORT log
	 * addressed to that value in the same way as the ASN report.
	 */
	public void pickResponse(PickTicket pickTicket) {
		pickTicket = (PickTicket) this.commonDao.load(PickTicket.class, pickTicket.getId());

		if (StringUtils.isEmpty(pickTicket.getRelatedBill3())) {
			return;
		}
		InterfaceLog ifl = new InterfaceLog();
		ifl.setType("PICKING_REPORT");
		ifl.setFromSYS("SWMS");
		ifl.setRequest(pickTicket.getWarehouse().getCode());
		ifl.setRequestTime(new Date());
		try {
			ifl.setRequestContent(formatXml(generatePickContent(pickTicket)));
		} catch (Exception e) {
			e.printStackTrace();
			ifl.setErrorLog(e.getMessage());
		}
		ifl.setToSYS("STMS");
		ifl.setResponse(pickTicket.getRelatedBill3());
		ifl.setFunction("");
		ifl.setStatus(ifl.getRequestContent() == null ? "ERROR" : "READY");
		ifl.setFileName("");
		ifl.setReference("");

		this.commonDao.store(ifl);
		ifl.setLogID(ifl.getId());
	}

	/**
	 * Reports each detail's picked quantity divided by its package unit's convertFigure, with the
	 * lot taken from NewLotInfo's propC1 and null written as empty.
	 */
	private Document generatePickContent(PickTicket pickTicket) {
		Document doc = DocumentHelper.createDocument();
		Element xml = doc.addElement("XML");
		Element contentlist = xml.addElement("CONTENTLIST");
		Element content = contentlist.addElement("CONTENT");
		Element order = content.addElement("ORDER");
		Element head = order.addElement("HEAD");
		Element customercode = head.addElement("CUSTOMER_CODE");
		Element code = head.addElement("CODE");
		Element omscode = head.addElement("OMS_CODE");
		Element finishtime = head.addElement("FINISH_TIME");

		finishtime.setText(DateUtil.formatDateToStr(new Date()));
		customercode.setText(pickTicket.getCompany().getCode());
		code.setText(pickTicket.getCode());
		omscode.setText(pickTicket.getRelatedBill1());

		Element details = order.addElement("DETAILS");
		Iterator<PickTicketDetail> iter = pickTicket.getPickTicketDetails().iterator();
		while (iter.hasNext()) {
			PickTicketDetail pickTicketDetail = iter.next();
			Element detial = details.addElement("DETAIL");
			Element product = detial.addElement("PRODUCT");
			Element lot = detial.addElement("LOT");
			Element quantity = detial.addElement("QUANTITY");
			Element unit = detial.addElement("UNIT");

			product.setText(pickTicketDetail.getItem().getCode());
			lot.setText((pickTicketDetail.getNewLotInfo().getPropC1() == null) ? ""
							: pickTicketDetail.getNewLotInfo().getPropC1());
			unit.setText(pickTicketDetail.getPackageUnit().getUnit());
			quantity
					.setText(String.valueOf(DoubleUtils.formatByPrecision(Double
							.valueOf(pickTicketDetail.getPickedQuantity()
									/ pickTicketDetail.getPackageUnit()
											.getConvertFigure()), 3)));
		}
		return doc;
	}

	/**
	 * Reports against the pick ticket attached to the reloaded BOL, and skips tickets that did not
	 * come from an external order.
	 */
	public void bolShipResponse(BOL bol) {
		bol = (BOL) this.commonDao.load(BOL.class, bol.getId());

		PickTicket pickTicket = bol.getPickTicket();
		if (StringUtils.isEmpty(pickTicket.getRelatedBill3())) {
			return;
		}
		InterfaceLog ifl = new InterfaceLog();
		ifl.setType("SHIPPING_REPORT");
		ifl.setFromSYS("SWMS");
		ifl.setRequest(pickTicket.getWarehouse().getCode());
		ifl.setRequestTime(new Date());
		try {
			ifl.setRequestContent(formatXml(generateBolShipContent(pickTicket, bol.getPackages())));
		} catch (Exception e) {
			e.printStackTrace();
		}
		ifl.setToSYS("STMS");
		ifl.setResponse(pickTicket.getRelatedBill3());
		ifl.setFunction("");
		ifl.setStatus("READY");
		ifl.setFileName("");
		ifl.setReference("");

		this.commonDao.store(ifl);
		ifl.setLogID(ifl.getId());
	}

	private Document generateBolShipContent(PickTicket pickTicket,
			Set<com.dev.swms.server.model.shipping.Package> bolDetails) {
		Document doc = DocumentHelper.createDocument();
		Element xml = doc.addElement("XML");
		Element contentlist = xml.addElement("CONTENTLIST");
		Element content = contentlist.addElement("CONTENT");
		Element order = content.addElement("ORDER");
		Element head = order.addElement("HEAD");
		Element customercode = head.addElement("CUSTOMER_CODE");
		Element code = head.addElement("CODE");
		Element omscode = head.addElement("OMS_CODE");
		Element finishtime = head.addElement("FINISH_TIME");

		finishtime.setText(DateUtil.formatDateToStr(new Date()));
		customercode.setText(pickTicket.getCompany().getCode());
		code.setText(pickTicket.getCode());
		omscode.setText(pickTicket.getRelatedBill1());

		Element details = order.addElement("DETAILS");
		return doc;
	}

	/**
	 * Pretty-prints with a UTF-8 declaration into a StringWriter; the encoding setting affects the
	 * declaration only, since the result is a Java string.
	 */
	private String formatXml(Document doc) throws Exception {
		StringWriter strWtr = new StringWriter();
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		XMLWriter xmlWriter = new XMLWriter(strWtr, format);
		xmlWriter.write(doc);
		return strWtr.toString();
	}

	/**
	 * Loads every log matching any of the given types and the status, then copies out at most
	 * TIMES_PER of them in the order the query returns.
	 */
	public List<InterfaceLog> getLogsByConditions(List<String> types,
			String status) {
		List<InterfaceLog> logs = this.commonDao.findByQuery(
				"from InterfaceLog log where log.type in (:types) and log.status = :status",
				new String[] { "types", "status" }, new Object[] { types,
						status });

		List<InterfaceLog> todo = new ArrayList<InterfaceLog>();
		int i = 0;
		for (InterfaceLog log : logs) {
			todo.add(log);
			// The counter is incremented before the comparison, so the loop stops right after
			// adding the twentieth log.
			if (++i >= TIMES_PER) {
				break;
			}
		}
		return todo;
	}
}
