/*
 * Stores an image attachment that can be linked to an ASN, a pick ticket, shipment plan records or
 * group board records, along with operation and image type data. moveSignImage copies a file from
 * a source path to a target path, both given in a map, and deletes the source only after the copy
 * succeeds. processFileUrl builds an HTML img tag into fileUrl from a target path and the file
 * name. Identity depends only on the ASN, the file name and the pick ticket.
 */
package com.dev.swms.server.model.receiving;

import com.dev.energy.server.model.Entity;
import com.dev.swms.server.model.shipping.GroupBoard;
import com.dev.swms.server.model.shipping.GroupBoardDetail;
import com.dev.swms.server.model.shipping.PickTicket;
import com.dev.swms.server.model.shipping.ShipmentPlan;
import com.dev.swms.server.model.shipping.ShipmentPlanDetail;
import com.dev.swms.server.model.shipping.ShipmentPlanMainDetail;
import com.dev.swms.server.service.GlobalParamUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 图片类
 * 
 * 
 */
public class ImageFile  extends Entity{
	
	private static final long serialVersionUID = 1L;

	private ASN asn;
	
	private PickTicket pickTicket;
	
	ShipmentPlan shipmentPlan;
	
	ShipmentPlanDetail shipmentPlanDetail;
	
	ShipmentPlanMainDetail shipmentPlanMainDetail;
	
	GroupBoard groupBoard;
	
	GroupBoardDetail groupBoardDetail;
	
	public ShipmentPlanMainDetail getShipmentPlanMainDetail() {
		return shipmentPlanMainDetail;
	}

	public void setShipmentPlanMainDetail(
			ShipmentPlanMainDetail shipmentPlanMainDetail) {
		this.shipmentPlanMainDetail = shipmentPlanMainDetail;
	}

	public ShipmentPlan getShipmentPlan() {
		return shipmentPlan;
	}

	public void setShipmentPlan(ShipmentPlan shipmentPlan) {
		this.shipmentPlan = shipmentPlan;
	}

	public GroupBoardDetail getGroupBoardDetail() {
		return groupBoardDetail;
	}

	public void setGroupBoardDetail(GroupBoardDetail groupBoardDetail) {
		this.groupBoardDetail = groupBoardDetail;
	}

	public ShipmentPlanDetail getShipmentPlanDetail() {
		return shipmentPlanDetail;
	}

	public void setShipmentPlanDetail(ShipmentPlanDetail shipmentPlanDetail) {
		this.shipmentPlanDetail = shipmentPlanDetail;
	}

	public GroupBoard getGroupBoard() {
		return groupBoard;
	}

	public void setGroupBoard(GroupBoard groupBoard) {
		this.groupBoard = groupBoard;
	}

	private String operate;
	
	private Date operateDate;
	
	public String getOperate() {
		return operate;
	}

	public void setOperate(String operate) {
		this.operate = operate;
	}

	public Date getOperateDate() {
		return operateDate;
	}

	public void setOperateDate(Date operateDate) {
		this.operateDate = operateDate;
	}

	public String getImageType() {
		return imageType;
	}

	public void setImageType(String imageType) {
		this.imageType = imageType;
	}

	private String imageType;

	/**
	 * Because the constructor is protected, only code in this package and subclasses can call new
	 * ImageFile().
	 */
	protected ImageFile() {
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Shipment plan, group board, type and operation fields are ignored here. Two images that
	 * differ only in those fields count as equal.
	 */
	public boolean equals(Object other) {
		if ( !(other instanceof ImageFile) ) return false;
		ImageFile castOther = (ImageFile) other;
		return new EqualsBuilder()
			.append(this.asn, castOther.getAsn())
			.append(this.fileName, castOther.getFileName())
			.append(this.pickTicket, castOther.getPickTicket())
			.isEquals();
	}

	public int hashCode() {
		return new HashCodeBuilder()
			.append(asn)
			.append(fileName)
			.append(pickTicket)
			.toHashCode();
	}

	private String fileName;
	
	private String fileUrl;

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
	
	/**
	 * The map must contain imageTarget and imageSource. A missing key throws a
	 * NullPointerException at toString.
	 */
	public void moveSignImage(Map map){
		String imageTarget=map.get("imageTarget").toString();
		String imageSource=map.get("imageSource").toString();
		
		// Creates the directory named by the global parameter imageTarget, including any parent
		// directories, when it does not exist yet.
		String existStr = GlobalParamUtils.getGloableStringValue("imageTarget");
		File existFile =new File(existStr);
		if(!existFile.exists()){
			existFile.mkdirs();
		}
		
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        File source_file = null;
        try {
        	
        	source_file = new File(imageSource);
            in = new BufferedInputStream(new FileInputStream(source_file));
            // FileOutputStream truncates an existing target file before the copy starts.
            out = new BufferedOutputStream(new FileOutputStream(new File(imageTarget)));
            int len = -1;
            // Copies one byte per read. The buffered streams group these bytes into larger disk
            // operations.
            while ((len = in.read()) != -1) {
            	out.write(len);
            }
        } catch (IOException e) {
            e.printStackTrace(); 
            // On an I/O error, finally still closes the streams, and the early return keeps the
            // source file.
            return;
        } finally {
            try {
            	if (in != null) in.close();
            	if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }                 
        }
        
        System.gc();
        // Reached only when the copy has finished, so the source is removed after its bytes are in
        // the target.
        source_file.delete();

	}

	public ASN getAsn() {
		return asn;
	}

	public void setAsn(ASN asn) {
		this.asn = asn;
	}
	
	/**
	 * 构造url地址
	 * 
	 * @param imageTarget
	 */
	public void processFileUrl(String imageTarget) {
	  // escapeHtml turns characters such as quotes, ampersands and angle brackets into entities,
	  // so the path cannot end the src attribute early. For example, a & in the path becomes
	  // &amp;.
	  String fileUrl = "<img src=\"*.asnImageServlet?imageSourcePath=" + StringEscapeUtils.escapeHtml(imageTarget) + "\" ";
	  fileUrl += " title=\"" + StringEscapeUtils.escapeHtml(fileName) + "\" />";
	  this.fileUrl = fileUrl;
	}

	public PickTicket getPickTicket() {
		return pickTicket;
	}

	public void setPickTicket(PickTicket pickTicket) {
		this.pickTicket = pickTicket;
	}
}
