/*
 * Uploads photos for a house waybill and for a board through the shipment plan manager, then
 * checks the stored image rows, the files they point to and the copies in a dated shared folder.
 * Upload files are written into the folder named by the tempFileDir parameter, under
 * "<name>-<code>" after the upload servlet's naming. The zip test points the global parameters at
 * a stub picture server and restores them in a finally block. Every shared folder a test touches
 * is recorded through shared(), and tearDown empties and removes it.
 */
package com.dev.swms.server.plan;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.dev.energy.server.model.EntityFactory;
import com.dev.swms.server.model.receiving.ImageFile;
import com.dev.swms.server.model.shipping.GroupBoard;
import com.dev.swms.server.model.shipping.ShipmentPlan;
import com.dev.swms.server.model.shipping.ShipmentPlanDetail;
import com.dev.swms.server.service.GlobalParamUtils;

import stub.image.ImageServer;

/** Photos of a house waybill or a board, one image or a zip of them (also sent to the picture server), deleted. */
public class ShipmentPhotoTest extends ShipmentPlanTestCase {

	/**
	 * These are the global parameters the zip test copies before it changes imageServerUrl, so
	 * that all of them can be restored afterwards.
	 */
	private static final String[] PARAMS = { "maintainTableDecimal", "autoSupplyLocNumber", "imageTarget", "tempFileDir",
			"imageServerUrl" };

	private File upload;

	/**
	 * A set, so a folder looked up more than once is cleaned only once.
	 */
	private final Set<File> shared = new HashSet<File>();

	protected void setUp() throws Exception {
		super.setUp();
		// the upload servlet's folder, where uploaded files wait under the name "<name>-<random>"
		upload = new File(GlobalParamUtils.getGloableStringValue("tempFileDir"));
		upload.mkdirs();
	}

	/** An image for a house waybill is kept under a new name in the image folder and the shared folder, and deleted. */
	public void testImportImage() throws IOException {
		ShipmentPlan plan = plan();
		ShipmentPlanDetail house = house(master(plan, code + "M"), "H1", 1, 1, 1);
		ShipmentPlan form = load(ShipmentPlan.class, plan.getId());
		form.setDischargeTime(new Date());
		// The plan is discharged before the image is imported.
		shipmentPlanManager.discharge(form);
		File photo = file("front.jpg-" + code, "JPEG".getBytes("UTF-8"));
		shipmentPlanManager.importImageZip(house.getId(), photo, "SIGN", EntityFactory.getEntity(ShipmentPlanDetail.class));
		ImageFile image = (ImageFile) find("from ImageFile i where i.shipmentPlanDetail.id = :p0", house.getId()).get(0);
		// The stored name is generated as fourteen digits and six letters or digits, followed by
		// the upload's extension, so the uploaded file name does not survive.
		assertTrue(image.getFileName(), image.getFileName().matches("\\d{14}[A-Za-z0-9]{6}\\.jpg"));
		assertEquals("SIGN", image.getImageType());
		String stored = GlobalParamUtils.getGloableStringValue("imageTarget") + image.getFileName();
		// The URL embeds the full stored path: the imageTarget parameter followed by the generated
		// name.
		assertTrue(image.getFileUrl(), image.getFileUrl().contains("imageSourcePath=" + stored));
		assertEquals("JPEG", new String(Files.readAllBytes(new File(stored).toPath()), "UTF-8"));
		assertTrue(new File(shared(code + "M"), image.getFileName()).isFile());

		shipmentPlanManager.deleteImageFile(Arrays.asList(image.getId()));
		assertTrue(find("from ImageFile i where i.id = :p0", image.getId()).isEmpty());
		// Deleting the row also removes the stored file.
		assertFalse(new File(stored).exists());
	}

	/** A zip for a board goes to the picture server as "<board number>.zip" and each image in it is kept; other files not. */
	public void testImportZip() throws Exception {
		ShipmentPlanDetail house = house(master(plan(), "M1"), "H1", 1, 1, 1);
		GroupBoard board = EntityFactory.getEntity(GroupBoard.class);
		board.setBoardNum(code + "-ULD");
		shipmentPlanManager.groupBoard(Arrays.asList(house.getId()), board);
		// Each entry's content is its own name, so the two entries differ and one of them is a
		// PNG.
		byte[] zip = zip("a.jpg", "b.png");
		ImageServer server = new ImageServer();
		Map<String, String> params = params();
		try {
			Map<String, String> withServer = new HashMap<String, String>(params);
			withServer.put("imageServerUrl", server.getUrl());
			((GlobalParamUtils) bean("globalParamUtils")).setParams(withServer);
			shipmentPlanManager.importImageZip(board.getId(), file("photos.zip-" + code, zip), "BOARD",
					EntityFactory.getEntity(GroupBoard.class));
			// The picture server must receive the zip byte for byte, named after the board number
			// plus ".zip".
			assertTrue(Arrays.equals(zip, server.getFile(code + "-ULD.zip")));
		} finally {
			((GlobalParamUtils) bean("globalParamUtils")).setParams(params);
			server.stop();
		}
		Set<String> kept = new TreeSet<String>();
		for (Object image : find("from ImageFile i where i.groupBoard.id = :p0", board.getId())) {
			String name = ((ImageFile) image).getFileName();
			// Copies go to the folder named by the board's generated code, not by its board
			// number.
			assertTrue(new File(shared(load(GroupBoard.class, board.getId()).getCode()), name).isFile());
			// Only extensions are compared because the names are generated, and the TreeSet sorts
			// them so the text is stable.
			kept.add(name.substring(name.lastIndexOf('.')));
		}
		assertEquals("[.jpg, .png]", kept.toString());

		// zip() with no names yields a valid zip with no entries, and notes is a one-byte file
		// that is neither an image nor a zip.
		final File empty = file("empty.zip-" + code, zip()), notes = file("notes.txt-" + code, new byte[1]);
		fails("zip.empty", () -> shipmentPlanManager.importImageZip(board.getId(), empty, "BOARD",
				EntityFactory.getEntity(GroupBoard.class)));
		fails("only.zip.or.pic", () -> shipmentPlanManager.importImageZip(board.getId(), notes, "BOARD",
				EntityFactory.getEntity(GroupBoard.class)));
		fails("file.empty.or.too.big", () -> shipmentPlanManager.importImageZip(board.getId(), null, "BOARD",
				EntityFactory.getEntity(GroupBoard.class)));
	}

	/** Removes the shared folders the test's images went to (relative to the working directory) and their empty parents. */
	protected void tearDown() throws Exception {
		for (File folder : shared) {
			for (File file : folder.isDirectory() ? folder.listFiles() : new File[0]) {
				file.delete();
			}
			// File.delete fails on a non-empty directory, so the walk up stops at the first parent
			// that still holds something else.
			for (File dir = folder; dir != null && dir.delete(); dir = dir.getParentFile()) {
			}
		}
		super.tearDown();
	}

	/** The shared folder of today's images of that code. */
	private File shared(String folderCode) {
		// The folder is keyed by today's date in yyyy-MM-dd and by the folder code, and each call
		// registers it for tearDown.
		File folder = new File("D:/picture/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "/" + folderCode);
		shared.add(folder);
		return folder;
	}

	private Map<String, String> params() {
		Map<String, String> params = new HashMap<String, String>();
		for (String name : PARAMS) {
			params.put(name, GlobalParamUtils.getGloableStringValue(name));
		}
		return params;
	}

	private File file(String name, byte[] content) throws IOException {
		File file = new File(upload, name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(content);
		out.close();
		// deleteOnExit removes the written file when the JVM exits at the latest.
		file.deleteOnExit();
		return file;
	}

	private static byte[] zip(String... names) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (String name : names) {
			zip.putNextEntry(new ZipEntry(name));
			zip.write(name.getBytes("UTF-8"));
			zip.closeEntry();
		}
		zip.close();
		return bytes.toByteArray();
	}
}
