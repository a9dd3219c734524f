/*
 * Exchanges XML interface messages with another system and turns them into stored logs, tasks,
 * fees and warehouse documents. receive parses an incoming envelope, checks its MESSAGEHEAD and
 * splits MESSAGEDETAIL into one document per CONTENT. For each CONTENT it either updates the
 * InterfaceLog named by LOG_ID (when FROM is the TMS code) or stores a new log, then queues a
 * TmsTask. Report handlers later parse a stored log's content, look up the Order by code and
 * customer code, and mark the log FINISH or ERROR. send wraps a log in the envelope from buildXML
 * and records the outcome; other methods update leg monitors for tasks, post daily weight-based
 * fees, or create ASN and PickTicket records from an order.
 */
package com.dev.stms.server.service.interfaceLog.pojo;

import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.model.EntityFactory;
import com.dev.energy.server.service.pojo.DefaultBaseManager;
import com.dev.stms.server.model.base.basis.Contract;
import com.dev.stms.server.model.base.basis.ContractRate;
import com.dev.stms.server.model.interfaceLog.InterfaceLog;
import com.dev.stms.server.model.interfaceLog.InterfaceOrder;
import com.dev.stms.server.model.message.TmsTask;
import com.dev.stms.server.model.order.Legs;
import com.dev.stms.server.model.order.Order;
import com.dev.stms.server.model.order.OrderDetail;
import com.dev.stms.server.model.shipment.Shipment;
import com.dev.stms.server.service.fee.FeeManager;
import com.dev.stms.server.service.interfaceLog.InterfaceLogManager;
import com.dev.stms.server.service.message.ILegMonitorService;
import com.dev.stms.server.utils.ConnectionHelper;
import com.dev.stms.server.utils.DateUtil;
import com.dev.stms.server.utils.ServerUnreachableException;
import com.dev.stms.server.utils.XMLUtils;
import com.dev.swms.server.model.base.Address;
import com.dev.swms.server.model.base.BillType;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.receiving.ASN;
import com.dev.swms.server.model.shipping.PickTicket;
import com.dev.swms.server.service.sequence.BussinessCodeManager;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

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

public class DefaultInterfaceLogManager extends DefaultBaseManager implements InterfaceLogManager {
	
	public static final String FILE_TYPE = "xml";
    /**
     * Upper bound on how many READY tasks getTasksByConditions returns per call.
     */
    public static final int TIMES_PER = 20;

    protected Log log = LogFactory.getLog(DefaultInterfaceLogManager.class);
    
    /**
     * Transport used by send; a reply of exactly "1" counts as acceptance.
     */
    protected ConnectionHelper connectionHelper;
    
    /**
     * Expands legs and stamps monitor times for orders and shipments in the task handlers.
     */
    protected ILegMonitorService legMonitorService;
    
    /**
     * Supplies contract rates and prices and creates the fee records in autoShipmentOrderFee.
     */
    protected FeeManager feeManager;
    
    // 获取远程bussinessCode;
    protected final BussinessCodeManager wmsBussinessCodeManager;
    
    /**
     * All collaborators are injected here and none is null-checked, so a missing one only fails
     * when a method that uses it runs.
     */
    public DefaultInterfaceLogManager(
    		ConnectionHelper connectionHelper,
    		ILegMonitorService legMonitorService,
    		FeeManager feeManager,
    		BussinessCodeManager wmsBussinessCodeManager) {
        this.connectionHelper = connectionHelper;
        this.legMonitorService = legMonitorService;
        this.feeManager = feeManager;
        this.wmsBussinessCodeManager = wmsBussinessCodeManager;
    }
    
    // 解析外部传入的xml，禁止加载外部实体
    private Document parseXml(String text) throws DocumentException {
    	// The three features are switched off before reading, so external general entities,
    	// external parameter entities and external DTDs named in the text are not loaded; a parser
    	// that rejects a feature ends the parse as a DocumentException, which every caller already
    	// handles.
    	SAXReader reader = new SAXReader();
    	try {
    		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    	} catch (SAXException e) {
    		throw new DocumentException(e.getMessage(), e);
    	}
    	return reader.read(new StringReader(text));
    }
    
    /**
     * Returns a failure result at the first hard error, or a success result after every CONTENT
     * has been logged and queued as a TmsTask. Header problems are gathered into errorMSG rather
     * than returned at once, so they surface only when a CONTENT is processed.
     */
    @SuppressWarnings("unchecked")
	public String receive(String xml) {
    	String xmlContent = xml;
    	// Null or blank input is rejected before parsing, and the text is trimmed so leading
    	// whitespace before the XML declaration does not break the parse.
    	if (xml == null || "".equals(xml.trim())) {
            return XMLUtils.genFailureResultHelper("request content is null");
        }
    	
    	Document xmlDoc = null;
    	try {
            // A malformed envelope returns the parser's own message as the failure result.
            xmlDoc = parseXml(xmlContent.trim());
        } catch (DocumentException e) {
            if(logger.isDebugEnabled()) {
                e.printStackTrace();
            }
            return XMLUtils.genFailureResultHelper(e.getMessage());
        }
    	// errorMSG gains one line per problem and hasError is never reset, so an error found for
    	// one CONTENT also blocks every later CONTENT in the loop.
    	String errorMSG = "ErrorMessage:\r\n";
    	boolean hasError = false;
    	
    	// 得到xml文件根节点
    	Element root = xmlDoc.getRootElement();
    	
    	// elementTextTrim gives null for a missing child, so StringUtils.isEmpty below treats an
    	// absent field the same as an empty one.
    	Element head = root.element("MESSAGEHEAD");
    	// 双系统间标识fromSys(TMS),FROM 要加字段TO,
    	String fromSys = head.elementTextTrim("FROM");
    	String sender = head.elementTextTrim("SENDER");
    	String toSys = head.elementTextTrim("TO");
    	String reciever = head.elementTextTrim("RECIEVER");
    	String contentType = head.elementTextTrim("CONTENTTYPE");// 交易码
    	String function = head.elementTextTrim("FILEFUNCTION");
    	String sendTime = head.elementTextTrim("SENDTIME");
    	String responseTime = head.elementTextTrim("RESPONSETIME");
    	String fileName = head.elementTextTrim("FILENAME");
    	String reference = head.elementTextTrim("REFERENCE");
    	String logID = head.elementTextTrim("LOG_ID"); // 为TMS LOG的ID;
    	
    	// 验证双系统基本信息;
    	if(StringUtils.isEmpty(fromSys)) {
    		// First of six required header checks: FROM, SENDER, TO, RECIEVER, CONTENTTYPE and
    		// LOG_ID. Each missing value appends a line and sets hasError without returning;
    		// SENDTIME is checked later, and only for messages not from TMS.
    		errorMSG += "fromSys is null\r\n";
    		hasError = true;
    	}
    	if(StringUtils.isEmpty(sender)) {
    		errorMSG += "sender is null\r\n";
    		hasError = true;
    	}
    	if(StringUtils.isEmpty(toSys)) {
    		errorMSG += "toSys is null\r\n";
    		hasError = true;
    	}
    	if(StringUtils.isEmpty(reciever)) {
    		errorMSG += "reciever is null\r\n";
    		hasError = true;
    	}
    	if(StringUtils.isEmpty(contentType)) {
    		errorMSG += "contentType is null\r\n";
    		hasError = true;
    	}
    	if(StringUtils.isEmpty(logID)) {
    		errorMSG += "logID is null\r\n";
    		hasError = true;
    	}
    	
    	// MESSAGEDETAIL carries a second XML document as text (buildXML wraps it in CDATA), so it
    	// is parsed separately and its root replaces the envelope root from here on.
    	String messageDetail = root.elementTextTrim("MESSAGEDETAIL");
    	try {
            xmlDoc = parseXml(messageDetail.trim());
        } catch (DocumentException e) {
            if(logger.isDebugEnabled()) {
                e.printStackTrace();
            }
            return XMLUtils.genFailureResultHelper("[MESSAGEDETAIL] is not well-formed:" + e.getMessage());
        }
    	root = xmlDoc.getRootElement();
    	
    	// Each CONTENT under CONTENTLIST becomes its own log entry; with no CONTENT elements the
    	// loop stores nothing and the method returns the success result.
    	Element contentList = root.element("CONTENTLIST");
    	//遍历xml，并生成单据信息储存到数据库中
    	Iterator<Element> contents = contentList.elementIterator("CONTENT");
    	while (contents.hasNext()) {
    		Element content = contents.next();
    		
    		// Copies this CONTENT's child nodes into a fresh XML/CONTENTLIST/CONTENT document, the
    		// same shape the report handlers later walk when they parse requestContent or
    		// responseContent.
    		Document singleContent = DocumentHelper.createDocument();
    		Element _root = singleContent.addElement("XML");
    		Element _contentList = _root.addElement("CONTENTLIST");
    		Element _content = _contentList.addElement("CONTENT");
    		_content.appendContent(content);
    		
    		// 生成单据信息
    		InterfaceLog ifl = new InterfaceLog();	
    		// When FROM equals the TMS code, the message is handled as a response: LOG_ID is the
    		// primary key of an existing InterfaceLog, which receives the response time and
    		// content. Any other sender produces a new log built from the header.
    		if(XMLUtils.getTMSCode().equals(fromSys)) {
	    		// tms返回的交易码；
				if(!StringUtils.isEmpty(logID)) {
					// Long.valueOf throws NumberFormatException for a non-numeric LOG_ID; nothing
					// here catches it, so it leaves receive.
					ifl = (InterfaceLog) this.commonDao.load(InterfaceLog.class, Long.valueOf(logID));
				}
				// log找不到时记录错误
				if(ifl == null) {
					// Only recorded here; the hasError check after this branch returns it as the
					// failure result.
					errorMSG += "can't find InterfaceLog by logID in swms Sys.\r\n";
					hasError = true;
				} else {
					// 保存公共信息；
					ifl.setResponseTime(DateUtil.formatStrToDate(responseTime));
					// Response time and content are set on the loaded log before the content
					// check, but commonDao.store below runs only while hasError is still false.
					ifl.setResponseContent(formatXml(singleContent));
					// 设置错误标识，并向中间件，双系统返回错误信息；
					if(StringUtils.isEmpty(content.getStringValue().trim())) {
						errorMSG += "RESPONSECONTENT is null\r\n";
						hasError = true;
					}
					// 正常处理逻辑;
					if(!hasError) {
						// RECEIVE is the status the stored log carries until a handler moves it to
						// FINISH or ERROR.
						ifl.setStatus("RECEIVE");
						commonDao.store(ifl);
					}
				}
    		} else {
    			// 本系统交易
    			// 验证基本信息
    			if(StringUtils.isEmpty(content.getStringValue().trim())) {
    				errorMSG += "REQUESTCONTENT is null\r\n";
					hasError = true;
    			}
    			if(StringUtils.isEmpty(sendTime)) {
    				errorMSG += "sendTime is null\r\n";
					hasError = true;
    			}
    			// Unlike the TMS branch, this returns at once, including header errors gathered
    			// earlier, before anything is stored for this CONTENT.
    			if(hasError) {
        			return XMLUtils.genFailureResultHelper(errorMSG);
    			}
    			// 保存log
    			ifl.setFromSYS(fromSys);
    			ifl.setRequest(sender);
    			ifl.setToSYS(toSys);
    			ifl.setResponse(reciever);
    			ifl.setRequestTime(DateUtil.formatStrToDate(sendTime));
    			ifl.setType(contentType);
    			ifl.setFunction(function);
    			// Stored pretty-printed; receiveAndPutawayReport and pickingAndShippingReport
    			// later parse this request content.
    			ifl.setRequestContent(formatXml(singleContent));
    			ifl.setStatus("RECEIVE");
    			ifl.setFileName(fileName);
    			ifl.setReference(reference);
    			// The required-field check has already passed by here, so only a non-numeric logID
    			// can make Long.valueOf fail.
    			ifl.setLogID(Long.valueOf(logID));
    			this.commonDao.store(ifl);
    		}
    		
			// 创建任务信息
			if(hasError) {
    			return XMLUtils.genFailureResultHelper(errorMSG);
			} else {
				TmsTask  task = new TmsTask(ifl);
				commonDao.store(task);
			}
        }
    	return XMLUtils.genSuccessResultHelper("SUCCESS");
	}

	public void newOrder(Order order) throws Exception {
    }
	
	/**
	 * Normalises nullable text for XML output: null or "" becomes "", anything else is trimmed, so
	 * " A01 " gives "A01" and "  " gives "".
	 */
	private String formatString(String value) {
    	if(StringUtils.isEmpty(value))
    		return "";
    	return value.trim();
    }

	public void queryInventory(Order order) {
	}
	
    public void queryInventory() {
	}

	public void inventoryResult() {
	}
	
	/**
	 * Handles a log updated by the TMS branch of receive: reads responseContent along
	 * XML/CONTENTLIST/CONTENT/ORDER, takes OMS_CODE, CUSTOMER_CODE and RECEIVE_TIME, and records
	 * the receive time on the order's WMS_RECEIVING monitor before marking the log FINISH.
	 */
	public void availableOrderReceived(InterfaceLog interfaceLog) {
		try {
			// Only a parse failure is caught below; a missing CONTENTLIST, CONTENT or ORDER
			// element surfaces to the caller as a runtime exception.
			Document message = parseXml(interfaceLog.getResponseContent().trim());
			Element root = message.getRootElement();
			Element xml = root.element("CONTENTLIST");
			Element content = xml.element("CONTENT");
			Element orderElement = content.element("ORDER");
			String orderCode = orderElement.elementText("OMS_CODE");
	        String customerCode = orderElement.elementText("CUSTOMER_CODE");
	        String receive_Time = orderElement.elementText("RECEIVE_TIME");
	        
	  
			//无效，数据错误，异常中断处理，返回错误信息
			if (XMLUtils.isEmpty(receive_Time) || XMLUtils.isEmpty(orderCode)) {
				// A blank RECEIVE_TIME and a blank OMS_CODE both end here with this message; the
				// log is stored as ERROR and no order is touched.
				interfaceLog.setErrorLog("interfaceLog's RECEIVE_TIME is null");
				interfaceLog.setStatus("ERROR");
				this.commonDao.store(interfaceLog);
				return;
			}
			
			// getOrderBy2Code matches on order code plus customer code; a null result is handled
			// just below.
			Order order = (Order) this.commonDao.findByNamedQueryUniqueResult("getOrderBy2Code", new String[]{"code","customerCode"}, new Object[]{orderCode,customerCode});
			
			//无效，数据错误，异常中断处理，返回错误信息
			if (order == null) {
				interfaceLog.setErrorLog("interfaceLog's OMS_CODE-CUSTOMER_CODE can't find in stms");
				interfaceLog.setStatus("ERROR");
				this.commonDao.store(interfaceLog);
				return;
			}
			
			// The parsed time is stored on the order and then read back as the monitor time, so
			// both carry the same value.
			order.setResponseTime(DateUtil.formatStrToDate(receive_Time));
			this.legMonitorService.manualSetMonitorRecordTime(order, "WMS_RECEIVING", order.getResponseTime()); 
			interfaceLog.setStatus("FINISH");
			this.commonDao.store(interfaceLog);
			
		} catch (DocumentException e) {
			// 无效，数据错误，异常中断处理
            if (logger.isDebugEnabled()) {
                // The exception is logged only with debug enabled, but the log is always marked
                // ERROR and stored, so the failure is recorded either way.
                logger.error("interfaceLog's responseContent can't parse to xml ", e);
                e.printStackTrace();
            }
            interfaceLog.setErrorLog("interfaceLog's responseContent can't parse to xml ");
            interfaceLog.setStatus("ERROR");
            this.commonDao.store(interfaceLog);
            return;
        }
	}
	
	/**
	 * Unlike availableOrderReceived, reads requestContent, expects an extra HEAD under ORDER and
	 * requires FINISH_TIME; a found order only confirms existence, and the log becomes FINISH
	 * without the order being changed.
	 */
	public void receiveAndPutawayReport(InterfaceLog interfaceLog) {
		try {
			Document message = parseXml(interfaceLog.getRequestContent().trim());
			Element root = message.getRootElement();
			Element xml = root.element("CONTENTLIST");
			Element content = xml.element("CONTENT");
			Element orderElement = content.element("ORDER");
			Element head = orderElement.element("HEAD");
			String orderCode = head.elementText("OMS_CODE");
	        String customerCode = head.elementText("CUSTOMER_CODE");
	        String receive_Time = head.elementText("FINISH_TIME");
	        
			//无效，数据错误，异常中断处理，返回错误信息
			if (XMLUtils.isEmpty(receive_Time) || XMLUtils.isEmpty(orderCode)) {
				interfaceLog.setErrorLog("interfaceLog's FINISH_TIME is null");
				interfaceLog.setStatus("ERROR");
				this.commonDao.store(interfaceLog);
				return;
			}
			
			// The order is used only as an existence check; nothing on it is updated.
			Order order = (Order) this.commonDao.findByNamedQueryUniqueResult("getOrderBy2Code", new String[]{"code","customerCode"}, new Object[]{orderCode,customerCode});
			
			//无效，数据错误，异常中断处理，返回错误信息
			if (order == null) {
				interfaceLog.setErrorLog("interfaceLog's OMS_CODE-CUSTOMER_CODE can't find in stms");
				interfaceLog.setStatus("ERROR");
				this.commonDao.store(interfaceLog);
				return;
			}
			
			interfaceLog.setStatus("FINISH");
			this.commonDao.store(interfaceLog);
			
		} catch (DocumentException e) {
			// 无效，数据错误，异常中断处理
            if (logger.isDebugEnabled()) {
                logger.error("interfaceLog's responseContent can't parse to xml ", e);
                e.printStackTrace();
            }
            interfaceLog.setErrorLog("interfaceLog's responseContent can't parse to xml ");
            interfaceLog.setStatus("ERROR");
            this.commonDao.store(interfaceLog);
            return;
        }
	}
	
	/**
	 * Same steps and fields as receiveAndPutawayReport: a found order moves the log to FINISH,
	 * while a blank field, unknown order or unparsable content moves it to ERROR.
	 */
	public void pickingAndShippingReport(InterfaceLog interfaceLog) {
		try {
			Document message = parseXml(interfaceLog.getRequestContent().trim());
			Element root = message.getRootElement();
			Element xml = root.element("CONTENTLIST");
			Element content = xml.element("CONTENT");
			Element orderElement = content.element("ORDER");	
			Element head = orderElement.element("HEAD");
			String orderCode = head.elementText("OMS_CODE");
	        String customerCode = head.elementText("CUSTOMER_CODE");
	        String receive_Time = head.elementText("FINISH_TIME");
	        
	  
			//无效，数据错误，异常中断处理，返回错误信息
			if (XMLUtils.isEmpty(receive_Time) || XMLUtils.isEmpty(orderCode)) {
				interfaceLog.setErrorLog("interfaceLog's FINISH_TIME is null");
				interfaceLog.setStatus("ERROR");
				this.commonDao.store(interfaceLog);
				return;
			}
			
			Order order = (Order) this.commonDao.findByNamedQueryUniqueResult("getOrderBy2Code", new String[]{"code","customerCode"}, new Object[]{orderCode,customerCode});
			
			//无效，数据错误，异常中断处理，返回错误信息
			if (order == null) {
				interfaceLog.setErrorLog("interfaceLog's OMS_CODE-CUSTOMER_CODE can't find in stms");
				interfaceLog.setStatus("ERROR");
				this.commonDao.store(interfaceLog);
				return;
			}
			
			interfaceLog.setStatus("FINISH");
			this.commonDao.store(interfaceLog);
		} catch (DocumentException e) {
			// 无效，数据错误，异常中断处理
            if (logger.isDebugEnabled()) {
                logger.error("interfaceLog's responseContent can't parse to xml ", e);
                e.printStackTrace();
            }
            interfaceLog.setErrorLog("interfaceLog's responseContent can't parse to xml ");
            interfaceLog.setStatus("ERROR");
            this.commonDao.store(interfaceLog);
            return;
        }
	}

	/**
	 * Returns one InterfaceOrder per distinct customer code, product code and lot across the
	 * details of the given order ids.
	 */
	@SuppressWarnings("unchecked")
	public List queryProductAndLot(List<Long> list) {
		StringBuffer sb = new StringBuffer();
		sb.append(" select new com.dev.stms.server.model.interfaceLog.InterfaceOrder(orderDetail.product.customer.code,orderDetail.product.code,orderDetail.lot)");
		sb.append(" from OrderDetail orderDetail");
		sb.append(" left join orderDetail.product");
		sb.append(" where 1=1");
		
		// The id list is seeded with 0 so the IN clause stays valid for an empty list; ids [5, 7]
		// give "in (0,5,7)" and an empty list gives "in (0)".
		StringBuffer ids = new StringBuffer("(0");
		for (Long id : list) {
			ids.append("," + id);
		}
		sb.append(" and orderDetail.order.id in " + ids.toString() + ")");
		// Grouping on the three selected columns collapses repeated product/lot lines into one
		// row.
		sb.append(" group by orderDetail.product.customer.code,orderDetail.product.code,orderDetail.lot"); 
		List<InterfaceOrder> result = commonDao.findByQuery(sb.toString());
		
		return result;
	}

	/**
	 * The task's messageId is an Order id; legs and monitors are expanded from the execute plan
	 * first, then ORDER_PROCESSING is stamped with the order's active time.
	 */
	public void availableOrder(TmsTask task) {
		Order order = this.load(Order.class, task.getMessageId());
        this.legMonitorService.expandLegsAndMonitorByExecutePlan(order);
        legMonitorService.manualSetMonitorRecordTime(order, "ORDER_PROCESSING", order.getActiveTime()); 
	}

	/**
	 * Builds XML/CONTENTLIST/CONTENT/ORDER with a HEAD of order fields and one DETAIL per order
	 * line. Locations, shipment type, receivers and contacts are null-guarded and give empty
	 * elements, while consignor, order type, create time and each line's product and package unit
	 * must be set.
	 */
	private Document getAvailableOrderXML(Order order) {
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement("XML");
		Element contentList = root.addElement("CONTENTLIST");
		Element content = contentList.addElement("CONTENT");
		Element orderElement = content.addElement("ORDER");
		
		//头部信息
		Element header = orderElement.addElement("HEAD");
		Element details = orderElement.addElement("DETAILS");
		//头部信息Element
		Element customerCode = header.addElement("CUSTOMER_CODE");
		Element orderTypeCode = header.addElement("ORDERTYPE");
		Element code = header.addElement("CODE");
		Element relatebillcode1 = header.addElement("RELATEBILL1");
		Element fromLocationCode = header.addElement("FROMLOCATION");
		Element toLocationCode = header.addElement("TOLOCATION");
		Element shipmentType = header.addElement("SHIPMENT_TYPE");
		Element shipmentMethod = header.addElement("SHIPMENT_METHOD");
		Element planArriveTime = header.addElement("PLAN_ARRIVE_TIME");
		Element createTime = header.addElement("ORDERDATE");
		Element fromCode = header.addElement("FROM_CODE");
		Element fromName = header.addElement("FROM_NAME");
		Element fromContact = header.addElement("FROM_LINKMAN");
		Element fromPhone = header.addElement("FROM_PHONE");
		Element fromFax = header.addElement("FROM_FAX");
		Element fromEmail = header.addElement("FROM_EMAIL");
		Element fromAddress = header.addElement("FROM_ADDRESS");
		Element fromPostcode = header.addElement("FROM_POSTCODE");
		Element toCode = header.addElement("TO_CODE");
		Element toName = header.addElement("TO_NAME");
		Element toContact = header.addElement("TO_LINKMAN");
		Element toPhone = header.addElement("TO_PHONE");
		Element toFax = header.addElement("TO_FAX");
		Element toEmail = header.addElement("TO_EMAIL");
		Element toAddress = header.addElement("TO_ADDRESS");
		Element toPostcode = header.addElement("TO_POSTCODE");
		Element priority = header.addElement("PRIORITY");
		
		Element description = header.addElement("DESCRIPTION");
		//头部信息赋值
		customerCode.setText(formatString(order.getConsignor().getCode()));
		orderTypeCode.setText(formatString(order.getOrderType().getCode()));
		code.setText(formatString(order.getCode()));
		relatebillcode1.setText(formatString(order.getRelateBill1()));
		if (order.getFromLocation() != null)
			fromLocationCode.setText(formatString(order.getFromLocation().getCode()));
		else
			fromLocationCode.setText("");
		if (order.getShipmentType() != null) {
			shipmentType.setText(formatString(order.getShipmentType().getCode()));
		} else {
			shipmentType.setText("");
		}
		// PLAN_ARRIVE_TIME stays an empty element when the order has no planned arrival time.
		if (order.getPlanArriveTime() != null) {
			planArriveTime.setText(DateUtil.formatDateToStr(order.getPlanArriveTime()));
		}
		createTime.setText(DateUtil.formatDateToStr(order.getCreateTime()));
		shipmentMethod.setText(formatString(order.getShipmentMethod()));
		if (order.getToLocation() != null) {
			toLocationCode.setText(formatString(order.getToLocation().getCode()));
		} else {
			toLocationCode.setText("");
		}
		
		// Receiver codes are turned into text by concatenating "", not through formatString, so
		// they are not trimmed.
		fromCode.setText((order.getFromReceiver() == null ? "" : order.getFromReceiver().getCode() + ""));
		fromName.setText(formatString(order.getFromName()));
		// Each contact group is all-or-nothing: a null contact blanks all six of its fields.
		if (order.getFromContact() != null) {
			fromContact.setText(formatString(order.getFromContact().getLinkman()));
			fromPhone.setText(formatString(order.getFromContact().getPhone()));
			fromFax.setText(formatString(order.getFromContact().getFax()));
			fromEmail.setText(formatString(order.getFromContact().getEmail()));
			fromAddress.setText(formatString(order.getFromContact().getAddress()));
			fromPostcode.setText(formatString(order.getFromContact().getPostcode()));
		} else {
			fromContact.setText("");
			fromPhone.setText("");
			fromFax.setText("");
			fromEmail.setText("");
			fromAddress.setText("");
			fromPostcode.setText("");
		}
		toCode.setText((order.getToReceiver() == null ? "" : order.getToReceiver().getCode() + ""));
		toName.setText(formatString(order.getToName()));
		if (order.getToContact() != null) {
			toContact.setText(formatString(order.getToContact().getLinkman()));
			toPhone.setText(formatString(order.getToContact().getPhone()));
			toFax.setText(formatString(order.getToContact().getFax()));
			toEmail.setText(formatString(order.getToContact().getEmail()));
			toAddress.setText(formatString(order.getToContact().getAddress()));
			toPostcode.setText(formatString(order.getToContact().getPostcode()));
		} else {
			toContact.setText("");
			toPhone.setText("");
			toFax.setText("");
			toEmail.setText("");
			toAddress.setText("");
			toPostcode.setText("");
		}
		description.setText(formatString(order.getDescription()));
		priority.setText(formatString(order.getPriority()));
	    //运单明细信息Element
		for (OrderDetail od : order.getDetails()) {
			Element detail = details.addElement("DETAIL");
			Element lineNo = detail.addElement("LINE");
			Element productCode = detail.addElement("PRODUCT");
			Element lot = detail.addElement("LOT");
			Element quantity = detail.addElement("QUANTITY");
			Element unit = detail.addElement("UNIT");
			
			lineNo.setText(formatString(od.getLineNo().toString()));
			productCode.setText(formatString(od.getProduct().getCode()));
			lot.setText(formatString(od.getLot()));
			// A line whose unit code equals the package unit's mu code prints the mu name; any
			// other unit prints the case name.
			if (od.getUnit().equals(od.getProduct().getPackageUnit().getMuCode())) {
				unit.setText(od.getProduct().getPackageUnit().getMuName());
			} else {
				unit.setText(od.getProduct().getPackageUnit().getCaseName());
			}
			quantity.setText(formatString(od.getIntQuantity() +""));
		}
		
		return doc;
	}

	/**
	 * Serialises a document as pretty-printed UTF-8 text; an IOException is printed and whatever
	 * the writer holds so far is returned.
	 */
	private String formatXml(Document doc) {
		// 设置XML文档格式 
		StringWriter writer = new StringWriter();
		OutputFormat format = OutputFormat.createPrettyPrint(); 
		format.setEncoding("UTF-8"); // 设置XML文档的编码类型
		XMLWriter xmlWriter = new XMLWriter(writer, format);
		try {
			xmlWriter.write(doc);
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return writer.toString();
	}

	/**
	 * Sends a log in the envelope from buildXML. A reply of "1" sets SEND for a REQUEST and FINISH
	 * for any other type and makes the method return true; any other reply text or any exception
	 * becomes the error log with status ERROR and a false return.
	 */
	public boolean send(InterfaceLog log, String type) {
		boolean successToConnectServer = false;
        try {
            String response = this.connectionHelper.sendMessage(buildXML(log, type)); // 发送消息，并接收反馈信息
            if(!"1".equals(response)) {
            	log.setErrorLog(response);
                log.setStatus("ERROR");
            } else {
            	if("REQUEST".equals(type)) {
            		log.setStatus("SEND");
            	} else {
            		log.setStatus("FINISH");
            	}
            	successToConnectServer = true;
            }
        } catch (ServerUnreachableException e) {
            log.setErrorLog(e.getMessage());
            log.setStatus("ERROR");
        } catch (Exception e) {
        	log.setErrorLog(e.getMessage());
            log.setStatus("ERROR");
		}
        // Runs after success and failure alike, so every attempt is stamped with a deal time and
        // stored.
        log.setDealTime(new Date());
        this.commonDao.store(log);
        return successToConnectServer;
	}

	
	/**
	 * Builds the envelope by concatenation in the MESSAGEHEAD/MESSAGEDETAIL layout that receive
	 * parses. Null FROM, SENDER, TO and RECIEVER become empty, while a null CONTENTTYPE,
	 * FILEFUNCTION, REFERENCE or LOG_ID is written as the text "null".
	 */
	protected String buildXML(InterfaceLog log, String type) {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xml += "<XML>\r\n";
		xml += "<MESSAGEHEAD>\r\n";
		
		xml += "  <FROM>" + (log.getFromSYS() == null ? "" : log.getFromSYS()) + "</FROM>" + "\r\n";
		xml += "  <SENDER>" + (log.getRequest() == null ? "" : log.getRequest()) + "</SENDER>" + "\r\n";
		xml += "  <TO>" + (log.getToSYS() == null ? "" : log.getToSYS()) + "</TO>" + "\r\n";
		xml += "  <RECIEVER>" + (log.getResponse() == null ? "" : log.getResponse()) + "</RECIEVER>" + "\r\n";
		xml += "  <FILETYPE>XML</FILETYPE> \r\n";
		xml += "  <CONTENTTYPE>" + log.getType() + "</CONTENTTYPE>" + "\r\n";
		xml += "  <FILEFUNCTION>" + log.getFunction() + "</FILEFUNCTION>" + "\r\n";
		// SENDTIME is the moment the envelope is built, not the log's stored request time.
		xml += "  <SENDTIME>" + DateUtil.formatDateToStr(new Date()) + "</SENDTIME>" + "\r\n";
		xml += "  <ISBASE64>FALSE</ISBASE64>\r\n";
		xml += "  <FILENAME></FILENAME>\r\n";
		xml += "  <REFERENCE>" + log.getReference() + "</REFERENCE>\r\n";
		xml += "  <LOG_ID>" + log.getLogID() + "</LOG_ID>\r\n";
		xml += "</MESSAGEHEAD>\r\n";
		
		xml += "<MESSAGEDETAIL> \r\n";
		// The payload sits inside CDATA so its markup travels as text, which receive then parses
		// as a separate document; a REQUEST carries the request content, any other type the
		// response content.
		xml += "<![CDATA[\r\n";
		if("REQUEST".equals(type)) {
			// 发送；
			xml += log.getRequestContent();
		} else {
			// 返回；
			xml += log.getResponseContent();
		}
		xml += "]]>\r\n";
		xml += "</MESSAGEDETAIL> \r\n";
		xml += "</XML>";
		return xml;
	}
	
	/**
	 * Fetches every READY task whose type is in the list and keeps at most TIMES_PER of them, in
	 * query order; the whole result is loaded before the cut.
	 */
	@SuppressWarnings("unchecked")
	public List<TmsTask> getTasksByConditions(List<String> messageTypes) {
        List<TmsTask> tasks = this.commonDao.findByQuery(
				"from TmsTask task where task.type in (:types) and task.status = :status", 
				new String[] {"types","status"}, 
				new Object[] { messageTypes, "READY"}
			);
        List<TmsTask> todo = new ArrayList<TmsTask>();
        int i = 0;
        for(TmsTask task:tasks) {
        	todo.add(task);
        	// Pre-increment counts the task just added, so with TIMES_PER at 20 the loop stops
        	// right after the 20th task.
        	if(++i >= TIMES_PER) {
        		break;
            }
        }
        return todo;
	}

	/**
	 * The task's messageId is a Shipment id; DISPATCHING is stamped with the current time, not a
	 * time stored on the shipment.
	 */
	public void activeShipment(TmsTask task) {
		Shipment shipment = this.load(Shipment.class, task.getMessageId());
		legMonitorService.manualSetMonitorRecordTime(shipment, "DISPATCHING", new Date()); 
	}
	
	/**
	 * Returns the distinct orders that have legs on the given shipment.
	 */
	@SuppressWarnings("unchecked")
	private List queryShipmentOrder(Long shipmentId) {
		StringBuffer sb = new StringBuffer();
		sb.append(" select distinct legs.order");
		sb.append(" from Legs legs");
		sb.append(" left join legs.order");
		sb.append(" where 1=1");
		sb.append(" and legs.shipment.id = " + shipmentId);
		List result = commonDao.findByQuery(sb.toString());
		
		return result;
	}
	
	/**
	 * Builds a HEADER of shipment fields, which needs a carrier to be set, followed by one DETAIL
	 * per order directly under CONTENT. Product and lot are always written empty, and a null order
	 * in the list gives an all-empty DETAIL.
	 */
	private Document shipmentXml(Shipment shipment, List<Order> result) {
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement("XML");
		Element contentList = root.addElement("CONTENTLIST");
		Element content = contentList.addElement("CONTENT");
		// 发运数据
		Element header = content.addElement("HEADER");
		Element shipmentCode = header.addElement("SHIPMENT_CODE");
		Element carrier = header.addElement("CARRIER");
		Element license = header.addElement("LICENSE");
		Element driverName = header.addElement("DRIVER_NAME");;
		Element extendField1 = header.addElement("EXTEND_FIELD1");
		Element extendField2 = header.addElement("EXTEND_FIELD2");
		Element extendField3 = header.addElement("EXTEND_FIELD3");
		
		shipmentCode.setText(formatString(shipment.getCode()));
		carrier.setText(formatString(shipment.getCarrier().getCode()));
		if(!StringUtils.isBlank(shipment.getLicense())) {
			license.setText(formatString(shipment.getLicense()));
		} else {
			license.setText("");
		}
		driverName.setText(formatString(shipment.getDriverName()));
		extendField1.setText("");
		extendField2.setText("");
		extendField3.setText("");

	    for (Order o : result) {
			Element detail = content.addElement("DETAIL");
			Element orderId = detail.addElement("ID");
			Element orderCode = detail.addElement("CODE");
			Element consignorCode = detail.addElement("CONSIGNOR_ID");
			Element productCode = detail.addElement("PRODUCT_ID");
			Element lot = detail.addElement("LOT");
			Element seq = detail.addElement("SEQ");
			Element ef1 = detail.addElement("EXTEND_FIELD1");
			Element ef2 = detail.addElement("EXTEND_FIELD2");
			Element ef3 = detail.addElement("EXTEND_FIELD3");

			if(o != null) {
				orderId.setText(o.getId() + "");
				orderCode.setText(formatString(o.getCode()));
				if(o.getConsignor() != null) {
					consignorCode.setText(formatString(o.getConsignor().getCode()));
				} else {
					consignorCode.setText("");
				}
				productCode.setText("");
				lot.setText("");
			} else {
				orderId.setText("");
				orderCode.setText("");
				consignorCode.setText("");
				productCode.setText("");
				lot.setText("");
			}
			// For a non-null order the leg collection must hold at least one leg, or next() throws
			// NoSuchElementException; SEQ takes the sort index of whichever leg the iterator
			// returns first.
			seq.setText(o == null ? "" : ((Legs)o.getOrderLegs().iterator().next()).getSortIndex() + "");
			ef1.setText("");
			ef2.setText("");
			ef3.setText("");
	    }
		return doc;
	}

	/**
	 * Only marks the task FAIL when no shipment exists for its messageId; the task itself is not
	 * stored here.
	 */
	public void inactiveShipment(TmsTask task) {
		Shipment shipment = this.load(Shipment.class, task.getMessageId());
		if (shipment==null) {
			task.setStatus("FAIL");
		}
	}
	/**
	 * This and the next three handlers each load the Shipment by the task's messageId and stamp
	 * one monitor node with the matching time held on the shipment.
	 */
	public void dispatchFinish(TmsTask task) {
		Shipment shipment = this.load(Shipment.class, task.getMessageId());
		legMonitorService.manualSetMonitorRecordTime(shipment, "CARRIER_DISPATCHING", shipment.getDispatchTime());
	}
	
	public void inWareHoseFinish(TmsTask task) {
		Shipment shipment = this.load(Shipment.class, task.getMessageId());
		legMonitorService.manualSetMonitorRecordTime(shipment, "VEHICLE_IN", shipment.getArriveWHTime());
	}

	public void outWareHouseFinish(TmsTask task) {
		Shipment shipment = this.load(Shipment.class, task.getMessageId());
		legMonitorService.manualSetMonitorRecordTime(shipment, "VEHICLE_OUT", shipment.getLeaveWHTime());
	}

	/**
	 * SHIPPING is stamped before transportUpdateMonitors runs, so that call receives the shipment
	 * after its leave time has been recorded.
	 */
	public void departFinish(TmsTask task) {
		Shipment shipment = this.load(Shipment.class, task.getMessageId());
		legMonitorService.manualSetMonitorRecordTime(shipment, "SHIPPING", shipment.getLeaveTime());
		legMonitorService.transportUpdateMonitors(shipment);		
	}

	public void arriveFinish(TmsTask task) {
		Shipment shipment = this.load(Shipment.class, task.getMessageId());
		legMonitorService.manualSetMonitorRecordTime(shipment, "ARRIVED", shipment.getArriveTime());
	}

	/**
	 * The monitor status is set on the order before unAvailableOrderClearData runs, so that call
	 * receives the order already carrying it.
	 */
	public void unavailableOrder(TmsTask task) {
		Order order = this.load(Order.class, task.getMessageId());
        order.setMonitorStatus("6NU");
        legMonitorService.unAvailableOrderClearData(order);
	}
	
	
	/**
	 * 运费费用生产
	 */
	@SuppressWarnings("unchecked")
	public void autoShipmentOrderFee(){ 
		// Today's date as a year-month-day string; only orders whose shipment date, formatted with
		// to_char as yyyy-mm-dd, equals it are picked up.
		String operatorDate = DateUtil.formatDateYMDToStr(new Date());
		// Groups today's WEIGHT orders of consignors billed per DAY_SHIPMEN by consignor, route
		// fee and contractor; nvl makes a group whose weights are all null sum to 0.
		List<Object[]> objects = commonDao.findByQuery(
				"select nvl(sum(o.weight),0),o.consignor.id,o.routeFee.id,o.contractor.id from Order o where o.unit=:unit" +
				" and o.consignor.feeUnit=:feeUnit and to_char(o.shipmentDate,'yyyy-mm-dd')=:operatorDate group by o.consignor.id,o.routeFee.id,o.contractor.id",
				new String[]{"unit","feeUnit","operatorDate"}, 
				new Object[]{"WEIGHT","DAY_SHIPMEN",operatorDate});
		  
		for (Object[] obj : objects) {
			// Columns follow the select order: summed weight, then consignor, route fee and
			// contractor ids, each of which may be null.
			double weight = (Double)obj[0];
			Long orgId = (obj[1]==null)?null:(Long)obj[1];
			Long routeId = (obj[2]==null)?null:(Long)obj[2];
			Long platId = (obj[3]==null)?null:(Long)obj[3];
			// A fixed province value is passed to the rate lookup for every group.
			String province = "凯泉";
			// Contracts match consignor as balance and contractor as platform; the group's orders
			// are then fetched one by one so a fee can be written for each.
			List<Contract>  contracts = commonDao.findByQuery("from Contract c where c.balance.id=:id and c.platForm.id=:pid",
					new String[]{"id","pid"}, new Object[]{orgId,platId});
			List<Order> os = commonDao.findByQuery("from Order o where o.unit=:unit and o.consignor.feeUnit=:feeUnit and o.routeFee.id=:routeId" +
							" and  to_char(o.shipmentDate,'yyyy-mm-dd')=:operatorDate and o.consignor.id=:orgId and o.contractor.id=:platId",
					new String[]{"unit","feeUnit","operatorDate","orgId","platId","routeId"},
					new Object[]{"WEIGHT","DAY_SHIPMEN",operatorDate,orgId,platId,routeId});
			if(contracts.size()>=1){
				for (Contract c : contracts) {
					List<ContractRate> rates = feeManager.getContractRate(orgId+"",province,"WEIGHT",routeId,c);
					for (ContractRate rate : rates) {
						// The price is based on the group's total weight, and each order then gets
						// a fee at that price with its own weight; orders of 300 and 700 in one
						// group are both priced on 1000.
						Double price = feeManager.getContractRatePrice(rate, weight);
						for (Order order : os) {
							feeManager.createContractFee(order.getCode(), order.getId(), "ORDER", order, rate,price,order.getWeight(),"RECEIVE");
						}
					}
					// A contract with no matching rates writes a note on every order of the group
					// instead of a fee.
					if(rates.size()<=0){
						for (Order order : os) {
							feeManager.createContractOrderFee(order,c.getCode()+"找不到符合条件的零担费率");
						}
					}
				}
			}else{
				// With no contract for this consignor and contractor, each order gets a note built
				// from its relateBill3.
				for (Order order : os) {
					feeManager.createContractOrderFee(order,order.getRelateBill3()+"找不到符合条件的合同");
				}
			}
		}
	}

	/** 入库单下发 生成wms单据*/
	public void activeToAsn(Order order) {
		// Builds an OPEN ASN from the order, mapping order type, consignor and contractor to WMS
		// bill type, company and warehouse through their tmsId fields.
		ASN asn = EntityFactory.getEntity(ASN.class);
		
		List<BillType> billType = commonDao.findByQuery("from BillType b where b.tmsId=:tmsId", new String[]{"tmsId"}, new Object[]{order.getOrderType().getId()});
		
		asn.setCompany(this.getStructureByTmsID(order.getConsignor().getId()));
		
		// An unmapped order type leaves the bill type null; several matches take the first.
		asn.setBillType(billType.isEmpty() ? null : billType.get(0));
		
		asn.setFromName(order.getFromName());
		
		asn.setOrderDate(order.getOrderDate());
		
		asn.setEstimateDate(order.getPlanArriveTime());
		
		asn.setStatus("OPEN");
		
		asn.setSourceId(order.getId());// 源单据ID
		
		asn.setSourceNo(order.getCode());// 源单据号
		
		List<Warehouse> warehouse = commonDao.findByQuery("from Warehouse w where\tw.tmsId=:tmsId",new String[]{"tmsId"},new Object[]{order.getContractor().getId()});
		
		// At least one warehouse must have the contractor's id as tmsId, or get(0) throws
		// IndexOutOfBoundsException.
		asn.setWarehouse(warehouse.get(0));
		
		// With no dock set, or a dock id of 0, the first RECEIVE location of the warehouse is used
		// and an empty list raises loc.add.Error; a dock with a real id is reloaded instead.
		if(asn.getDock() == null || asn.getDock().getId().longValue() == 0) {
			// 取仓库的收货暂存区;
			List<Location> loc = commonDao.findByQuery("from Location l where l.type='RECEIVE' and l.warehouse.id ="+ asn.getWarehouse().getId());
			if (loc.size() <= 0) {
				throw new BusinessException("loc.add.Error");
			} else {
				asn.setDock(loc.get(0));
			}
		} else {
			Location loc = this.load(com.dev.swms.server.model.base.Location.class, asn.getDock().getId());
			asn.setDock(loc);
		}
		this.commonDao.store(asn);
	}
	
	/**
	 * Resolves the WMS Structure whose tmsId equals the given TMS id; both ASN and PickTicket use
	 * it as their company.
	 */
	private Structure getStructureByTmsID(Long id) {
		Structure structure = (Structure) this.commonDao.findByQueryUniqueResult("FROM Structure s WHERE s.tmsId = :tmsId ", new String[] {"tmsId"}, new Object[] {id});
		return structure;
	}

	/** 出库单下发 生成wms单据*/
	public void activeToPickTicket(Order order) {
		// Unlike activeToAsn, a missing warehouse is reported as a BusinessException before
		// anything is built.
		Warehouse warehouse = (Warehouse) this.commonDao.findByQueryUniqueResult("from Warehouse w where w.tmsId =:tmsId ", new String[]{"tmsId"}, new Object[]{order.getContractor().getId()}); 
		if(warehouse == null) {
			throw new BusinessException("该配送中心下没有匹配的仓库");
		}
		PickTicket pickTicket = EntityFactory.getEntity(PickTicket.class);
		pickTicket.setWarehouse(warehouse);
		
		pickTicket.setSourceId(order.getId());
		
		pickTicket.setSourceNo(order.getCode());
		
		pickTicket.setCompany(this.getStructureByTmsID(order.getConsignor().getId()));/** 设置货主 */
		
		pickTicket.setOrderDate(order.getOrderDate());
		
		List<BillType> billType = commonDao.findByQuery("from BillType b where b.tmsId=:tmsId", new String[]{"tmsId"}, new Object[]{order.getOrderType().getId()});
		if(billType==null || billType.isEmpty()){
			pickTicket.setBillType(null);
		}else{
			pickTicket.setBillType(billType.get(0));
		}
		
		// Same dock rule as activeToAsn, but picks from the warehouse's SHIP locations.
		if(pickTicket.getDock() == null || pickTicket.getDock().getId().longValue() == 0) {
			List<Location> loc = commonDao.findByQuery("from Location l where l.type='SHIP' and l.warehouse.id ="+ warehouse.getId());
			if (loc.size() <= 0) {
				throw new BusinessException("loc.add.Error");
			} else {
				pickTicket.setDock(loc.get(0));
			}
		} else {
			Location loc = this.load(com.dev.swms.server.model.base.Location.class, pickTicket.getDock().getId());
			pickTicket.setDock(loc);
		}
		
		pickTicket.setRequireArriveDate(order.getPlanArriveTime());
		pickTicket.setIntendShipDate(order.getPlanLeaveTime());
		
		pickTicket.setRelatedBill2(order.getRelateBill1());
		pickTicket.setBeQukOut(true);
		
		String priority = order.getPriority();
		
		if(!StringUtils.isEmpty(priority)) {
			// A non-numeric priority throws NumberFormatException before the pick ticket is
			// stored; a blank one leaves the priority untouched.
			pickTicket.setPriority(Integer.parseInt(priority));
		}
		
		pickTicket.setShipmentMethod(order.getShipmentMethod());
		
		pickTicket.setShipToName(order.getToName());
		
		Address address = null;
		
		pickTicket.setDescription(order.getDescription());
		
		pickTicket.setStatus("OPEN");
		
		this.commonDao.store(pickTicket);
	}

}
