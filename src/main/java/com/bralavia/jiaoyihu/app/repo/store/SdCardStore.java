/*
 * Keeps string key/value pairs in a Properties file named sid, inside a hidden .jyh directory at
 * the root of external storage, through one eagerly created singleton. Each read loads the whole
 * file fresh. Each write loads the file, changes one key and rewrites it, so keys written by other
 * callers are kept.
 */
package com.bralavia.jiaoyihu.app.repo.store;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * 备用存储实现
 * 会存储在SD卡的隐藏文件实现跨包存储，
 * 缺点是如果SD卡丢失或手机格式化数据也会丢失
 * 
 */

public class SdCardStore {

	private static SdCardStore instance = new SdCardStore();

	private SdCardStore() {
	}

	public static SdCardStore getInstance() {
		return instance;
	}

	public String getSDCrate(String key) {
		return getCrate().getProperty(key);
	}

	private Properties getCrate() {
		Properties props = new Properties();
		FileInputStream in = null;
		try {
			File defFile = createFile(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + File.separator + ".jyh",
					"sid");

			in = new FileInputStream(defFile.getPath());
			// Any failure, including a missing file, is swallowed and leaves props empty, so
			// getSDCrate then returns null for every key.
			props.load(in);

		} catch (Exception e) {
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
		return props;
	}

    private void setSDCrate(Properties prop) {

        FileOutputStream outputStream = null;
        try {

            File defFile = createFile(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + File.separator + ".jyh",
                    "sid");
            outputStream = new FileOutputStream(defFile);
            prop.store(outputStream, null);
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            try {
                outputStream.close();
            } catch (Exception e) {
            }
        }
    }
	/**
	 * Read-modify-write of the whole file: with dev=a already stored, setSDCrate("pre","b") writes
	 * both dev=a and pre=b.
	 */
	public void setSDCrate(String key, String value) {
		Properties prop = getCrate();
		prop.setProperty(key, value);
		setSDCrate(prop);
	}


    /**
     * Creates the directory when needed but not the file itself; FileOutputStream creates the file
     * on the first write.
     */
    private File createFile(String dir, String fileName) {
        File file = new File(dir);
        if (!file.exists())
            file.mkdirs();

        return new File(dir, fileName);
    }
}
