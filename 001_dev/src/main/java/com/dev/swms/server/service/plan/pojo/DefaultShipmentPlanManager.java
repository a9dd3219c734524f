/*
 * Runs a shipment plan's lifecycle through state-changing service calls: plans and their lines are
 * saved, discharged, checked, grouped onto boards, plated and billed, with status strings moving
 * forward at each step. Group boards carry running quantity, weight and volume totals that
 * board-building and board-removal calls add to or subtract from, while the matching plan lines
 * track a boarded quantity. Each write goes through the inherited commonDao, and each stamps the
 * current user from UserHolder and the warehouse from WarehouseHolder. Image uploads are copied to
 * a configured target folder and a dated share folder before an ImageFile record is stored; zip
 * uploads are forwarded whole and then unpacked entry by entry through the single-image path.
 */
package com.dev.swms.server.service.plan.pojo;

import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.model.Entity;
import com.dev.energy.server.model.EntityFactory;
import com.dev.energy.server.service.pojo.DefaultBaseManager;
import com.dev.energy.server.util.EncoderUtil;
import com.dev.energy.server.web.security.UserHolder;
import com.dev.swms.server.model.receiving.ImageFile;
import com.dev.swms.server.model.shipping.CheckDetail;
import com.dev.swms.server.model.shipping.GroupBoard;
import com.dev.swms.server.model.shipping.GroupBoardDetail;
import com.dev.swms.server.model.shipping.ShipmentPlan;
import com.dev.swms.server.model.shipping.ShipmentPlanDetail;
import com.dev.swms.server.model.shipping.ShipmentPlanMainDetail;
import com.dev.swms.server.service.GlobalParamUtils;
import com.dev.swms.server.service.plan.ShipmentPlanManager;
import com.dev.swms.server.service.sequence.BussinessCodeManager;
import com.dev.swms.server.utils.BinaryClient;
import com.dev.swms.server.utils.ZipUtils;
import com.dev.swms.server.web.filter.WarehouseHolder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.RandomStringUtils;

public class DefaultShipmentPlanManager extends DefaultBaseManager implements ShipmentPlanManager {

	/**
	 * Source of the formatted business codes: plans get prefix "CH" and group boards get "ZB",
	 * both with a yyyyMM pattern.
	 */
	private BussinessCodeManager codeManager;

	public DefaultShipmentPlanManager(BussinessCodeManager codeManager) {
		this.codeManager = codeManager;
	}

	/**
	 * Only a new plan gets a generated code, OPEN status, the operator's display name, a timestamp
	 * and the current warehouse; an existing plan is stored with whatever fields it already
	 * carries.
	 */
	@Override
	public void saveShipmentPlan(ShipmentPlan shipmentPlan) {
		if (shipmentPlan.isNew()) {
			shipmentPlan
					.setCode(codeManager.generateFormatCode("CH", "yyyyMM"));
			shipmentPlan.setStatus("OPEN");
			shipmentPlan.setOperator(UserHolder.getUser().getName());
			shipmentPlan.setOperatorDate(new Date());
			shipmentPlan.setWarehouse(WarehouseHolder.getWarehouse());
		}
		commonDao.store(shipmentPlan);
	}

	/**
	 * Attaches a new line to the plan loaded by id and stamps it with the warehouse and the user's
	 * login name, not the display name the plan uses; an existing line is stored without changing
	 * its parent.
	 */
	@Override
	public void saveShipmentPlanDetail(Long shipmentPlanId,
			ShipmentPlanDetail shipmentPlanDetail) {
		ShipmentPlan shipmentPlan = (ShipmentPlan) commonDao.load(
				ShipmentPlan.class, shipmentPlanId);
		if (shipmentPlanDetail.isNew()) {
			shipmentPlanDetail.setShipmentPlan(shipmentPlan);
			shipmentPlanDetail.setWarehouse(WarehouseHolder.getWarehouse());
			shipmentPlanDetail.setOperator(UserHolder.getUser()
					.getLoginName());
			shipmentPlanDetail.setOperatorDate(new Date());
		}
		commonDao.store(shipmentPlanDetail);

	}

	/**
	 * For each id, every line that points straight at the plan through shipmentPlan is removed
	 * before the plan itself is deleted.
	 */
	@Override
	public void deleteShipmentPlan(List<Long> ids) {
		for (Long id : ids) {
			ShipmentPlan shipmentPlan = (ShipmentPlan) commonDao.load(
					ShipmentPlan.class, id);
			List<ShipmentPlanDetail> details = commonDao.findByQuery(
					"from ShipmentPlanDetail s where s.shipmentPlan.id=:id",
					new String[] { "id" }, new Object[] { id });
			// The size check only skips the loop; an empty result deletes nothing and the plan is
			// still removed.
			if (details.size() > 0) {
				for (ShipmentPlanDetail spd : details) {
					commonDao.delete(spd);
				}
			}
			commonDao.delete(shipmentPlan);
		}
	}

	@Override
	public void deleteShipmentPlanDetail(List<Long> ids) {
		for (Long id : ids) {
			ShipmentPlanDetail shipmentPlanDetail = (ShipmentPlanDetail) commonDao.load(
					ShipmentPlanDetail.class, id);
			commonDao.delete(shipmentPlanDetail);
		}
	}

	/**
	 * Acts only on a plan whose status is OPEN; any other status leaves the plan and its lines
	 * untouched and writes nothing.
	 */
	@Override
	public void discharge(ShipmentPlan plan) {
		if (plan.getStatus().equals("OPEN")) {
			plan.setStatus("DISCHARGEOVER");
			plan.setDischargeTime(plan.getDischargeTime());
			plan.setDischargeMan(UserHolder.getUser().getName());
			plan.setWarehouse(WarehouseHolder.getWarehouse());
			commonDao.store(plan);
			// Lines are reached in two hops here, plan to main details through sp and then main
			// detail to lines through spmd, unlike the deletion path, which goes through
			// shipmentPlan.
			List<ShipmentPlanMainDetail> spmds = commonDao.findByQuery(
					"from ShipmentPlanMainDetail spmd where spmd.sp.id=:spId",
					new String[] { "spId" }, new Object[] { plan.getId() });
			// Each line under each main detail gets DISCHARGEOVER plus the plan's discharge time
			// and the current user, so plan and lines end in the same state.
			for (ShipmentPlanMainDetail spmd : spmds) {
				List<ShipmentPlanDetail> spds = commonDao
						.findByQuery(
								"from ShipmentPlanDetail spd where spd.spmd.id=:spmdId",
								new String[] { "spmdId" },
								new Object[] { spmd.getId() });
				for (ShipmentPlanDetail spd : spds) {
					spd.setStatus("DISCHARGEOVER");
					spd.setDischargeTime(plan.getDischargeTime());
					spd.setDischargeMan(UserHolder.getUser().getName());
					commonDao.store(spd);
				}
			}

		}

	}

	/**
	 * Marks each listed line CHECKOVER with the given check time, the current user and the
	 * warehouse; the check quantity is left as already stored.
	 */
	@Override
	public void checkOver(List<Long> ids, Date checkTime) {
		for (Long id : ids) {
			ShipmentPlanDetail spd = (ShipmentPlanDetail) commonDao.load(
					ShipmentPlanDetail.class, id);
			spd.setStatus("CHECKOVER");
			spd.setCheckMan(UserHolder.getUser().getName());
			spd.setCheckTime(checkTime);
			spd.setCheckQu(spd.getCheckQu());
			spd.setWarehouse(WarehouseHolder.getWarehouse());
			commonDao.store(spd);
		}

	}

	/**
	 * Records who opened the boxes and when for each listed line; the line's status is not
	 * changed.
	 */
	@Override
	public void registration(List<Long> ids, Date openBoxTime) {
		for (Long id : ids) {
			ShipmentPlanDetail spd = (ShipmentPlanDetail) commonDao.load(
					ShipmentPlanDetail.class, id);
			spd.setOpenBoxMan(UserHolder.getUser().getName());
			spd.setOpenBoxTime(openBoxTime);
			spd.setWarehouse(WarehouseHolder.getWarehouse());
			commonDao.store(spd);
		}

	}

	/**
	 * Each listed line is set to CHECKOFF and gets its own new CheckDetail holding the reason, the
	 * check time and the current user as both checker and creator.
	 */
	@Override
	public void checkOff(List<Long> ids, CheckDetail check, Date checkTime,
			String reason) {
		for (Long id : ids) {
			ShipmentPlanDetail spd = (ShipmentPlanDetail) commonDao.load(
					ShipmentPlanDetail.class, id);
			spd.setStatus("CHECKOFF");
			CheckDetail checkdetail = (CheckDetail) EntityFactory.getEntity(CheckDetail.class);
			checkdetail.setShipmentPlanDetail(spd);
			checkdetail.setCheckTime(checkTime);
			checkdetail.setCheckMan(UserHolder.getUser().getName());
			checkdetail.setCreateTime(new Date());
			checkdetail.setCreateMan(UserHolder.getUser().getName());
			checkdetail.setReason(reason);
			commonDao.store(checkdetail);
			commonDao.store(spd);
		}

	}

	/**
	 * Builds a new board from whole remaining line quantities: every listed line contributes all
	 * of what it has not yet boarded.
	 */
	@Override
	public void groupBoard(List<Long> ids, GroupBoard groupBoard) {
		double quantity = 0;
		double weight = 0;
		double volume = 0;
		groupBoard
				.setCode(codeManager.generateFormatCode("ZB", "yyyyMM"));
		groupBoard.setStatus("OPEN");
		groupBoard.setBoardNum(groupBoard.getBoardNum());
		groupBoard.setBoardType(groupBoard.getBoardType());
		groupBoard.setBoardTimeBegin(groupBoard.getBoardTimeBegin());
		groupBoard.setBoardTimeEnd(groupBoard.getBoardTimeEnd());
		groupBoard.setBoardTime(new Date());
		groupBoard.setPerson(UserHolder.getUser().getName());
		groupBoard.setWarehouse(WarehouseHolder.getWarehouse());
		// The board is stored before the loop so the details created below can point at it, and
		// stored again at the end once the totals are known.
		commonDao.store(groupBoard);
		for (Long id : ids) {
			ShipmentPlanDetail detail = (ShipmentPlanDetail) commonDao.get(
					ShipmentPlanDetail.class, id);
			// Remaining quantity is branch quantity minus already boarded; with 10 branch and 4
			// boarded, bQty is 6.
			double bQty = detail.getBranchquantity() - detail.getBoardQu();
			// A line with nothing left stops the whole call with a BusinessException; lines
			// handled earlier in the loop have already been stored.
			if (bQty <= 0) {
				throw new BusinessException("数量已全部组板");
			}
			// Weight and volume are taken in proportion to the quantity boarded; a 50 weight line
			// with 10 pieces boarding 6 gives 50 * 6 / 10 = 30.
			double bWeight = detail.getBranchweight() * bQty
					/ detail.getBranchquantity();
			double bVolume = detail.getBranchVolume() * bQty
					/ detail.getBranchquantity();
			quantity = quantity + bQty;
			weight = weight + bWeight;
			volume = volume + bVolume;
			GroupBoardDetail bdetail = new GroupBoardDetail();
			bdetail.setBoardTime(new Date());
			bdetail.setQuantity(bQty);
			bdetail.setVolume(bVolume);
			bdetail.setWeight(bWeight);
			bdetail.setPerson(UserHolder.getUser().getName());
			bdetail.setSpd(detail);
			bdetail.setGroupBoard(groupBoard);
			commonDao.store(bdetail);
			// After this the line's boarded quantity equals its branch quantity, which is why the
			// status goes straight to BOARDOVER.
			detail.setBoardQu(detail.getBoardQu() + bQty);
			detail.setStatus("BOARDOVER");
			detail.setBoardMan(UserHolder.getUser().getName());
			detail.setBoardTime(new Date());
			commonDao.store(detail);
		}
		groupBoard.setQuantity(quantity);
		groupBoard.setVolume(volume);
		groupBoard.setWeight(weight);
		commonDao.store(groupBoard);

	}

	/**
	 * Undoes board details one by one: each detail's quantity, volume and weight are taken off the
	 * board given by id and off the plan line it came from, then the detail is deleted.
	 */
	@Override
	public void removeGroupBoardDetail(Long id, List<Long> ids) {
		for (Long lId : ids) {
			GroupBoardDetail detail = (GroupBoardDetail) commonDao.load(
					GroupBoardDetail.class, lId);
			ShipmentPlanDetail spd = (ShipmentPlanDetail) commonDao.load(
					ShipmentPlanDetail.class, detail.getSpd().getId());

			GroupBoard gb = (GroupBoard) commonDao.load(GroupBoard.class, id);
			// Subtraction mirrors the additions made when the detail was created; with board
			// quantity 9 and a detail of 3, the board drops to 6.
			gb.setQuantity(gb.getQuantity() - detail.getQuantity());
			gb.setVolume(gb.getVolume() - detail.getVolume());
			gb.setWeight(gb.getWeight() - detail.getWeight());
			commonDao.store(gb);
			spd.setBoardQu(spd.getBoardQu() - detail.getQuantity());
			// With boarded quantity 7 and a removed detail of 3, the line keeps 4 and becomes
			// PARTBOARD; reaching exactly 0 returns it to CHECKOVER; a negative result leaves the
			// status as it was.
			if (spd.getBoardQu() > 0) {
				spd.setStatus("PARTBOARD");
			} else if (spd.getBoardQu() == 0) {
				spd.setStatus("CHECKOVER");
			}
			commonDao.store(spd);

			commonDao.store(gb);
			delete(detail);
		}

	}

	/**
	 * Adds chosen quantities from several lines to an existing board; params maps each line id to
	 * a list whose first element is the quantity to board, parsed from its string form.
	 */
	@Override
	public void addGroupBoardDetail(Map params, Long id) {

		GroupBoard borad = (GroupBoard) commonDao.get(GroupBoard.class, id);
		double quantity = 0;
		double weight = 0;
		double volume = 0;
		// The raw Map is read as Long keys and List values; any other key type fails when the key
		// is used.
		Set<Map.Entry<Long, List>> itor = params.entrySet();
		for (Map.Entry<Long, List> me : itor) {
			Long dId = me.getKey();
			ShipmentPlanDetail pd = (ShipmentPlanDetail) commonDao.get(
					ShipmentPlanDetail.class, dId);
			try {
				double bQty = Double
						.parseDouble(me.getValue().get(0).toString());
				// The requested quantity may not exceed what remains unboarded; with 10 branch and
				// 4 boarded, up to 6 is accepted.
				if (bQty > pd.getBranchquantity() - pd.getBoardQu()) {
					throw new BusinessException("本次组板数量大于未组板数量");
				}
				double bWeight = pd.getBranchweight() * bQty
						/ pd.getBranchquantity();
				double bVolume = pd.getBranchVolume() * bQty
						/ pd.getBranchquantity();
				quantity = quantity + bQty;
				weight = weight + bWeight;
				volume = volume + bVolume;
				// A line already on this board keeps one detail row, so repeated additions
				// accumulate into it rather than creating duplicates.
				List<GroupBoardDetail> bds = commonDao
						.findByQuery(
								"from GroupBoardDetail d where d.groupBoard.id=:gbId and d.spd.id=:spdId",
								new String[] { "gbId", "spdId" },
								new Object[] { id, dId });
				GroupBoardDetail bdetail = null;
				if (bds.size() > 0) {
					bdetail = bds.get(0);
				} else {
					bdetail = (GroupBoardDetail) EntityFactory
							.getEntity(GroupBoardDetail.class);
					bdetail.setPerson(UserHolder.getUser().getName());
					bdetail.setBoardTime(new Date());
					bdetail.setSpd(pd);
					bdetail.setGroupBoard(borad);
				}
				bdetail.setQuantity(bdetail.getQuantity() + bQty);
				bdetail.setVolume(bdetail.getVolume() + bVolume);
				bdetail.setWeight(bdetail.getWeight() + bWeight);
				commonDao.store(bdetail);
				pd.setBoardQu(pd.getBoardQu() + bQty);

				// With branch 10 and boarded 4 plus 3, the line holds 7 and becomes PARTBOARD;
				// exactly 10 makes it BOARDOVER.
				if (pd.getBoardQu() < pd.getBranchquantity()) {
					pd.setStatus("PARTBOARD");
				} else if (pd.getBoardQu() - pd.getBranchquantity() == 0) {
					pd.setStatus("BOARDOVER");
				}

				pd.setBoardMan(UserHolder.getUser().getName());
				pd.setBoardTime(new Date());
				commonDao.store(pd);
			} catch (BusinessException e) {
				throw e;
			} catch (Exception e) {
				throw new BusinessException("本次组板数量格式错误");
			}
		}
		// Board totals are increased by the sums gathered across all entries, adding to what the
		// board already held.
		borad.setQuantity(borad.getQuantity() + quantity);
		borad.setVolume(borad.getVolume() + volume);
		borad.setWeight(borad.getWeight() + weight);
		commonDao.store(borad);

	}

	/**
	 * Same code and status rule as saveShipmentPlan, applied to boards: only new boards get a "ZB"
	 * code and OPEN.
	 */
	@Override
	public void storeGroupBoard(GroupBoard groupBoard) {
		if (groupBoard.isNew()) {
			groupBoard
					.setCode(codeManager.generateFormatCode("ZB", "yyyyMM"));
			groupBoard.setStatus("OPEN");
		}
		commonDao.store(groupBoard);
	}

	/**
	 * Copies the upload into the imageTarget folder under the generated name; the configured
	 * tempFileDir must already exist or the copy is refused, while the target folder is created on
	 * demand.
	 */
	private void createFile(File file, String fileName, String code) {
		Calendar date = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.format(date.getTime());
		// 检测临时文件夹是否存在，不存在则报错
		File tempDir = new File(GlobalParamUtils
				.getGloableStringValue("tempFileDir"));
		if (!tempDir.exists()) {
			throw new BusinessException("tempFile.not.exists");
		}
		// 文件目标路径
		File imageDir = new File(GlobalParamUtils
				.getGloableStringValue("imageTarget"));
		if (!imageDir.exists()) {
			imageDir.mkdirs();
		}
		try {
			// The target path is plain concatenation of the configured value and the name, so the
			// configured folder needs its own trailing separator.
			File outputFile = new File(GlobalParamUtils
					.getGloableStringValue("imageTarget")
					+ fileName);
			FileInputStream in = new FileInputStream(file);
			BufferedInputStream bin = new BufferedInputStream(in);
			FileOutputStream out = new FileOutputStream(outputFile);
			BufferedOutputStream bout = new BufferedOutputStream(out);
			int i;
			// Bytes are copied one at a time through buffered streams; any IOException is turned
			// into a BusinessException carrying "IO.error".
			while ((i = bin.read()) != -1) {
				bout.write(i);
			}
			bin.close();
			bout.close();
		} catch (IOException e) {
			throw new BusinessException("IO.error");
		}

	}

	/**
	 * Writes a second copy under a share tree laid out as base folder, then date, then code, then
	 * file name.
	 */
	private void createShareFile(File file, String date, String code,
			String fileName) {
		// 以天为精度创建目录
		// 临时存储共享图片文件
		File baseDir = new File("D:/picture/");
		File dir = new File("D:/picture/" + date + "/" + code + "/");
		File outputFile = new File("D:/picture/" + date + "/" + code
				+ "/" + fileName);
		// Both the folder and the output path must resolve inside the base folder; a code or name
		// containing ".." that climbs out is refused before any folder is created.
		if (!isInsideDirectory(baseDir, dir)
				|| !isInsideDirectory(baseDir, outputFile)) {
			throw new BusinessException("IO.error");
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			FileInputStream in = new FileInputStream(file);
			BufferedInputStream bin = new BufferedInputStream(in);
			FileOutputStream out = new FileOutputStream(outputFile);
			BufferedOutputStream bout = new BufferedOutputStream(out);
			int i;
			while ((i = bin.read()) != -1) {
				bout.write(i);
			}
			bin.close();
			bout.close();
		} catch (IOException e) {
			throw new BusinessException("IO.error");
		}
	}

	/**
	 * Compares canonical paths, which resolves ".." segments and links, so the check applies to
	 * where the path really lands.
	 */
	private boolean isInsideDirectory(File baseDir, File target) {
		try {
			String basePath = baseDir.getCanonicalPath();
			// The trailing separator stops a sibling such as a "picture2" folder from passing as
			// inside "picture".
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return target.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside, which makes the caller refuse the
			// copy.
			return false;
		}
	}

	/**
	 * The URL handed to the ImageFile is the configured imageTarget value followed by the file
	 * name, matching where createFile wrote the copy.
	 */
	private void getHtmlCode(StringBuffer buffer, File file, String fileName,
			String code) {
		Calendar date = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.format(date.getTime());
		String fileSite = GlobalParamUtils.getGloableStringValue("imageTarget");
		buffer.append(fileSite + fileName);
	}

	/**
	 * The entity argument only selects the record type; the id is then loaded as a plan line or as
	 * a board, and that record supplies the code and the date used for the share folder.
	 */
	public <T extends Entity> void importImageFile(Long id, File file,
			String imageType, T entity) {
		ImageFile imageFile = (ImageFile) EntityFactory.getEntity(ImageFile.class);
		String fileName = "";
		String code = "";
		String JCBH = "";
		Date date = new Date();
		String companyCode = "";
		// For a plan line, the main single number serves as the folder code and the discharge time
		// as the folder date.
		if (entity instanceof ShipmentPlanDetail) {
			ShipmentPlanDetail spd = (ShipmentPlanDetail) commonDao.load(
					ShipmentPlanDetail.class, id);
			imageFile.setShipmentPlanDetail(spd);
			fileName = getImageName(file);
			code = spd.getMainSingle();
			date = spd.getDischargeTime();
			JCBH = spd.getBranchSingle();
			companyCode = spd.getMainSingle();
		}

		// For a board, its generated code is the folder code and its board time the folder date;
		// an entity of neither type leaves the code empty and the date at now.
		if (entity instanceof GroupBoard) {
			GroupBoard groupBoard = (GroupBoard) commonDao.load(
					GroupBoard.class, id);
			imageFile.setGroupBoard(groupBoard);
			fileName = getImageName(file);
			code = groupBoard.getCode();
			date = groupBoard.getBoardTime();
			JCBH = groupBoard.getBoardNum();
			companyCode = groupBoard.getCode();
		}
		StringBuffer stringBuffer = new StringBuffer();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// The record's date becomes a yyyy-MM-dd string that names the dated share folder.
		String dateString = format.format((date.getTime()));
		// Both copies are written before the ImageFile is stored, so a copy failure stops the call
		// without leaving a record.
		if (file != null) {
			createFile(file, fileName, code);
			createShareFile(file, dateString, code, fileName);
			getHtmlCode(stringBuffer, file, fileName, code);
			imageFile.setFileName(fileName);
			imageFile.processFileUrl(stringBuffer.toString());
			imageFile.setImageType(imageType);
			imageFile.setOperate(UserHolder.getUser().getName());
			imageFile.setOperateDate(new Date());
			commonDao.store(imageFile);
		} else {
			throw new BusinessException("file.not.exist.or.file.length.bigger.than.2M");
		}
	}

	/**
	 * Six random letters and digits keep names created within the same second apart.
	 */
	private String getImageNameSuffix() {
		String randomSuffix = RandomStringUtils.randomAlphanumeric(6);
		return randomSuffix;
	}

	/**
	 * Returns the text between the last dot and the last dash, so it expects a name with a dash
	 * suffix after the extension: "a.jpg-Xy12Ab" gives ".jpg".
	 */
	private String getImageNameType(File file) {
		int dotIndex = file.getName().lastIndexOf(".");

		int dashIndex = file.getName().lastIndexOf("-");
		String name = file.getName().substring(dotIndex, dashIndex);
		return name;
	}

	/**
	 * Builds a name from the line's main and branch numbers, an underscore after each, then the
	 * random suffix and the extension, passed through EncoderUtil.
	 */
	private String getImageName(ShipmentPlanDetail spd, File file) {
		String imageNamePrefix = spd.getMainSingle() + "_"
				+ spd.getBranchSingle() + "_";
		String imageNameSuffix = getImageNameSuffix();
		String imageNameType = getImageNameType(file);
		String imageNameTemp = imageNamePrefix + imageNameSuffix
				+ imageNameType;
		String fileName = EncoderUtil.GB2312ToUniCode(imageNameTemp);
		return fileName;
	}

	/**
	 * Name pattern is a yyyyMMddHHmmss timestamp, six random characters, then the extension taken
	 * from the dash-suffixed name, passed through EncoderUtil.
	 */
	private String getImageName(File file) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String imageNamePrefix = sdf.format(new Date());
		String imageNameSuffix = getImageNameSuffix();
		String imageNameType = getImageNameType(file);
		String imageNameTemp = imageNamePrefix + imageNameSuffix
				+ imageNameType;
		String fileName = EncoderUtil.GB2312ToUniCode(imageNameTemp);
		return fileName;
	}

	/**
	 * Sends the whole file, named after JCBH with a .zip ending, to BinaryClient together with the
	 * date's toString form; failures are only printed and never reach the caller.
	 */
	public void uploadPictureToGx(File file, Date date, String JCBH) {
		String filename = JCBH + ".zip";
		try {
			FileInputStream input = new FileInputStream(file);
			byte[] image;
			try {
				// Reads once into a buffer sized by available(), and the stream is closed in
				// finally whatever the read does.
				image = new byte[input.available()];
				input.read(image);
			} finally {
				input.close();
			}
			BinaryClient bc = new BinaryClient();
			bc.test(image, filename, date.toString());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Accepts either a single image or a zip of images; a trailing dash suffix on the upload name
	 * is cut off before the extension is checked.
	 */
	@Override
	public <T extends Entity> void importImageZip(Long id, File file,
			String imageType, T entity) {
		if (file != null) {
			String filename = file.getName();
			// Everything from the last dash on is removed, so "a.jpg-Xy12Ab" is tested as "a.jpg".
			int index = filename.lastIndexOf("-");
			if (index > -1) { // 移除
				filename = filename.substring(0, index);
			}
			// Only .jpg, .gif, .bmp and .png in all-lower or all-upper case count as images; mixed
			// case such as ".Jpg" is rejected.
			if (filename.endsWith(".jpg") || filename.endsWith(".gif")
					|| filename.endsWith(".bmp") || filename.endsWith(".png")
					|| filename.endsWith(".JPG") || filename.endsWith(".GIF")
					|| filename.endsWith(".BMP") || filename.endsWith(".PNG")) {
				this.importImageFile(id, file, imageType, entity);
			} else if (filename.endsWith(".ZIP") || filename.endsWith(".zip")) {
				// 上传图片压缩包
				String companyCode = "";
				String JCBH = "";

				// Before unpacking, the whole zip is forwarded under the line's branch number or
				// the board's number, depending on the entity type.
				if (entity instanceof ShipmentPlanDetail) {
					ShipmentPlanDetail spd = (ShipmentPlanDetail) commonDao
							.load(ShipmentPlanDetail.class, id);
					companyCode = spd.getMainSingle();
					JCBH = spd.getBranchSingle();
					uploadPictureToGx(file, new Date(), JCBH);
				}

				if (entity instanceof GroupBoard) {
					GroupBoard groupBoard = (GroupBoard) commonDao.load(
							GroupBoard.class, id);
					companyCode = groupBoard.getCode();
					JCBH = groupBoard.getBoardNum();
					uploadPictureToGx(file, new Date(), JCBH);
				}
				// Each unpacked entry is handled as its own image upload; an archive that yields
				// no entries is reported as "zip.empty".
				List<String> list = ZipUtils.unZip(file.getPath());
				if (!list.isEmpty()) {
					for (int i = 0; i < list.size(); i++) {
						String fname = list.get(i);
						File f = new File(fname);
						// The entry is renamed with a dash and six random characters because
						// getImageNameType reads the extension between the last dot and that dash.
						File newFile = new File(fname + "-"
								+ RandomStringUtils.randomAlphanumeric(6));
						f.renameTo(newFile);
						this.importImageFile(id, newFile, imageType, entity);
						// The renamed entry is removed once importImageFile has copied it to both
						// destinations.
						newFile.delete();
					}
				} else {
					throw new BusinessException("zip.empty");
				}
			} else {
				throw new BusinessException("only.zip.or.pic");
			}
		} else {
			throw new BusinessException("file.empty.or.too.big");
		}
	}

	/**
	 * Deletes each ImageFile record and then the copy in imageTarget named by its file name; the
	 * dated share copy is not removed here.
	 */
	@Override
	public void deleteImageFile(List<Long> ids) {
		for (Long id : ids) {
			ImageFile imageFile = (ImageFile) load(ImageFile.class, id);
			if (imageFile != null) {
				commonDao.delete(imageFile);
			}
			String fileUrl = imageFile.getFileName();
			File file = new File(GlobalParamUtils.getGloableStringValue("imageTarget") + fileUrl);
			file.delete();
		}
	}

	/**
	 * Links the main detail to the plan loaded by id and stores it, new or existing.
	 */
	@Override
	public void saveShipmentPlanMainDetail(Long id,
			ShipmentPlanMainDetail detail) {
		ShipmentPlan sp = (ShipmentPlan) commonDao.load(ShipmentPlan.class, id);
		detail.setSp(sp);
		commonDao.store(detail);
	}

	/**
	 * Deletes each main detail by id; lines that point at it through spmd are not touched here.
	 */
	@Override
	public void deleteShipmentPlanMainDetail(List<Long> ids) {
		for (Long id : ids) {
			ShipmentPlanMainDetail spmd = (ShipmentPlanMainDetail) commonDao
					.load(ShipmentPlanMainDetail.class, id);
			commonDao.delete(spmd);
		}
	}

	/**
	 * Keeps the main detail's weight, chargeable weight, volume and quantity equal to the sum over
	 * its lines by taking off a line's stored values before adding its new ones.
	 */
	@Override
	public void saveMainDetail(Long id, ShipmentPlanDetail detail) {
		ShipmentPlanMainDetail spmDetail = (ShipmentPlanMainDetail) commonDao
				.load(ShipmentPlanMainDetail.class, id);
		if (detail.isNew()) {
			detail.setWarehouse(WarehouseHolder.getWarehouse());
			detail.setSpmd(spmDetail);
			detail.setOperator(UserHolder.getUser().getLoginName());
			detail.setOperatorDate(new Date());
		} else {
			// For an edited line the stored row is read first; with a total weight of 100, old
			// line weight 20 and new 25, the total becomes 100 - 20 + 25 = 105.
			ShipmentPlanDetail dbDetial = (ShipmentPlanDetail) commonDao.get(
					ShipmentPlanDetail.class, detail.getId());
			spmDetail.setWeight(spmDetail.getWeight()
					- dbDetial.getBranchweight());
			spmDetail.setMawbCW(spmDetail.getMawbCW()
					- dbDetial.getActualWeight());
			spmDetail.setVolume(spmDetail.getVolume()
					- dbDetial.getBranchVolume());
			spmDetail.setQuantity(spmDetail.getQuantity()
					- dbDetial.getBranchquantity());
		}
		// A new line adds its values straight to the totals, since nothing was subtracted for it.
		spmDetail.setWeight(detail.getBranchweight() + spmDetail.getWeight());
		spmDetail.setMawbCW(detail.getActualWeight() + spmDetail.getMawbCW());
		spmDetail.setVolume(detail.getBranchVolume() + spmDetail.getVolume());
		spmDetail.setQuantity(detail.getBranchquantity()
				+ spmDetail.getQuantity());
		commonDao.store(spmDetail);
		commonDao.store(detail);
	}

	/**
	 * Each listed line's quantity, volume, weight and actual weight are taken off the main detail
	 * loaded by id before the line is deleted, keeping the totals matched to the remaining lines.
	 */
	@Override
	public void deleteMainDetail(Long id, List<Long> ids) {
		ShipmentPlanMainDetail detail = (ShipmentPlanMainDetail) commonDao
				.load(ShipmentPlanMainDetail.class, id);
		for (Long lId : ids) {
			ShipmentPlanDetail spd = (ShipmentPlanDetail) commonDao.load(
					ShipmentPlanDetail.class, lId);

			detail.setQuantity(detail.getQuantity()
					- spd.getBranchquantity());
			detail.setVolume(detail.getVolume() - spd.getBranchVolume());
			detail.setWeight(detail.getWeight() - spd.getBranchweight());
			detail.setMawbCW(detail.getMawbCW() - spd.getActualWeight());
			commonDao.store(detail);
			delete(spd);
		}
	}

	/**
	 * Board stages advance OPEN to BOARDOVER to PLATEOVER to SUBMITBILL, and each confirm call
	 * only moves boards in the stage just before its own.
	 */
	@Override
	public void boardConfirm(List<Long> ids, Date boardTimeEnd) {
		for (Long id : ids) {
			GroupBoard gb = (GroupBoard) commonDao.get(GroupBoard.class, id);
			// Boards in any other status are skipped without error, so a repeated call changes
			// nothing.
			if (gb.getStatus().equals("OPEN")) {
				gb.setBoardTimeEnd(boardTimeEnd);
				gb.setBoardMan(UserHolder.getUser().getLoginName());
				gb.setBoardQty(gb.getQuantity());
				gb.setStatus("BOARDOVER");
				commonDao.store(gb);
			}

		}
	}

	/**
	 * Plating a board also stamps each of its details and the plan line behind each detail,
	 * setting the line to PLATEOVER.
	 */
	@Override
	public void plateConfirm(List<Long> ids, Date plateTime) {
		for (Long id : ids) {
			GroupBoard gb = (GroupBoard) commonDao.get(GroupBoard.class, id);
			if (gb.getStatus().equals("BOARDOVER")) {
				gb.setPlateTime(plateTime);
				gb.setPlateMan(UserHolder.getUser().getLoginName());
				gb.setPlateQty(gb.getQuantity());
				gb.setStatus("PLATEOVER");
				commonDao.store(gb);
				List<GroupBoardDetail> details = commonDao
						.findByQuery(
								"from GroupBoardDetail d where d.groupBoard.id=:gbId",
								new String[] { "gbId" },
								new Object[] { id });
				for (GroupBoardDetail detail : details) {
					detail.setPlateTime(plateTime);
					detail.setPlateMan(UserHolder.getUser().getLoginName());
					detail.setPlateQty(detail.getQuantity());
					commonDao.store(detail);
					ShipmentPlanDetail spd = (ShipmentPlanDetail) commonDao
							.get(ShipmentPlanDetail.class, detail.getSpd()
									.getId());
					spd.setStatus("PLATEOVER");
					spd.setPlateMan(UserHolder.getUser().getLoginName());
					spd.setPlateTime(new Date());
					// The line's plated quantity grows by each detail's quantity, so a line split
					// over two boards sums the plated amount from both.
					spd.setPlateQu(spd.getPlateQu() + detail.getQuantity());
					commonDao.store(spd);
				}
			}

		}

	}

	/**
	 * Submitting the bill moves a plated board, its details and their plan lines to SUBMITBILL,
	 * with the given time on board and details.
	 */
	@Override
	public void singleConfirm(List<Long> ids, Date singleTime) {
		for (Long id : ids) {
			GroupBoard gb = (GroupBoard) commonDao.get(GroupBoard.class, id);
			if (gb.getStatus().equals("PLATEOVER")) {
				gb.setSingleTime(singleTime);
				gb.setSingleMan(UserHolder.getUser().getLoginName());
				gb.setSingleQty(gb.getQuantity());
				gb.setStatus("SUBMITBILL");
				commonDao.store(gb);
				List<GroupBoardDetail> details = commonDao
						.findByQuery(
								"from GroupBoardDetail d where d.groupBoard.id=:gbId",
								new String[] { "gbId" },
								new Object[] { id });
				for (GroupBoardDetail detail : details) {
					detail.setSingleTime(singleTime);
					detail.setSingleMan(UserHolder.getUser().getLoginName());
					detail.setSingleQty(detail.getQuantity());
					detail.setStatus("SUBMITBILL");
					commonDao.store(detail);
					ShipmentPlanDetail spd = (ShipmentPlanDetail) commonDao
							.get(ShipmentPlanDetail.class, detail.getSpd()
									.getId());
					spd.setStatus("SUBMITBILL");
					spd.setSingleMan(UserHolder.getUser().getLoginName());
					spd.setSingleTime(new Date());
					// As with plating, the line's billed quantity accumulates the detail
					// quantities from every board it sits on.
					spd.setSingleQty(spd.getSingleQty() + detail.getQuantity());
					commonDao.store(spd);
				}
			}

		}
	}
}
