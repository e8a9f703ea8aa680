/*
 * Two file helpers: copyFile streams bytes from one path to another in 1 KB chunks and reports
 * success as a boolean, and mkDir creates a directory along with any missing parents.
 */
package com.mitevan.dailylearn.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileMange {
	
	/**
	 * Returns false on any IOException, such as a missing source. An existing file at newPath is
	 * overwritten.
	 */
	public static boolean copyFile(String oldPath,String newPath){
		boolean isSuccess = false;
		try (InputStream inputStream = new FileInputStream(oldPath);
			OutputStream outputStream = new FileOutputStream(newPath)) {
			byte[] bebyte = new byte[1024];
			int len ;
			
			while((len = inputStream.read(bebyte))>0){
				
				outputStream.write(bebyte, 0, len);			
			}
			outputStream.flush();
			inputStream.close();
			outputStream.close();
			isSuccess = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
	
	public static void mkDir(String path){
		File fileDir = new File(path);
		if(!fileDir.exists()){
			fileDir.mkdirs();
		}
	}

}
