/*
 * Creates the backup folder on external storage when constructed. It also provides file copying
 * and recursive deletion for the backup screen.
 */
package com.telsavia.supernote;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 备份文件夹和文件操作。文件夹名里不能有小写的 "note"：back 用 replace("note", "draft")
 * 从便签备份的路径得到草稿备份的路径。
 */
public class FileHelper {
	public String BackFolder;

	public FileHelper(Context context) {
		File dir = new File(Environment.getExternalStorageDirectory(), "SuperNote" + File.separator + "backup");
		// The result of mkdirs is not checked, so BackFolder is set even when the folder could not
		// be created, e.g. with storage removed.
		dir.mkdirs();
		BackFolder = dir.getAbsolutePath();
	}

	// 复制文件
	public void copyFileTo(File src, File dest) throws IOException {
		// The nested finally blocks close the output before the input, and they still close the
		// input when opening dest throws.
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dest);
			try {
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	// 删除文件夹和里面的文件
	public void delDir(File dir) {
		// listFiles returns null when dir is not a directory or cannot be read. In that case only
		// dir itself is deleted.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory())
					delDir(f);
				else
					f.delete();
			}
		}
		// Deleted last because File.delete fails on a directory that still has files in it.
		dir.delete();
	}
}
