/*
 * Extracts each file entry of a zip archive into a new temporary directory and returns the written
 * paths in archive order. Entry names not flagged UTF-8 are decoded as GBK. Directory entries are
 * skipped and parent folders are made as needed. An I/O failure, or an entry that would land
 * outside the directory, ends as BusinessException with key IO.error.
 */
package com.dev.swms.server.utils;

import com.dev.energy.server.exception.BusinessException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 压缩包处理
 */
public class ZipUtils {

	/**
	 * 把压缩包中的文件解压到一个新的临时目录(未标 UTF-8 的文件名按 GBK 解码)
	 * 
	 * @return 解压出的文件的路径
	 */
	public static List<String> unZip(String zipPath) {
		List<String> files = new ArrayList<String>();
		try {
			File dir = Files.createTempDirectory("unzip").toFile();
			// The trailing separator makes sure a sibling folder whose name merely starts with the
			// same text does not count as inside.
			String base = dir.getCanonicalPath() + File.separator;
			ZipFile zip = new ZipFile(new File(zipPath), Charset.forName("GBK"));
			try {
				Enumeration<? extends ZipEntry> entries = zip.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					if (entry.isDirectory()) {
						continue;
					}
					File target = new File(dir, entry.getName());
					// Canonical paths resolve ".." segments, so an entry named ../x is refused
					// before anything is written.
					if (!target.getCanonicalPath().startsWith(base)) {
						throw new BusinessException("IO.error");
					}
					// Entries can name nested folders without separate directory entries, so
					// parents are created here.
					target.getParentFile().mkdirs();
					InputStream in = zip.getInputStream(entry);
					OutputStream out = new FileOutputStream(target);
					try {
						byte[] buffer = new byte[8192];
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
						}
					} finally {
						out.close();
						in.close();
					}
					files.add(target.getPath());
				}
			} finally {
				zip.close();
			}
		} catch (IOException e) {
			throw new BusinessException("IO.error");
		}
		return files;
	}
}
