/*
 * Resolves the SDK's path forms (res:, file:, inline base64 data: images, relative and absolute
 * paths) into local file paths under an app's root directory, which FHApplicationInfoManager
 * supplies per appid. On top of that resolution it reads, writes, copies, moves, deletes, lists,
 * hashes, zips and unzips files. Text reads check script and markup files for a three-byte header
 * and decode those through FHCryptographyFileInputStream, and encodeBySprite and decodeBySprite
 * add or strip that same header. The class keeps no state of its own, but getResPath can register
 * a new FHApplicationInfo with the shared manager. Most failures are swallowed and come back as
 * false, -1, null or an empty string.
 */
package com.welmerex.sprite.sdk.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import com.welmerex.sprite.sdk.engine.FHApplicationInfo;
import com.welmerex.sprite.sdk.engine.FHApplicationInfoManager;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FHFileUtil {

	/**
	 * Only MEDIA_MOUNTED counts, so media mounted read-only is reported as not writable.
	 */
	public static boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * Unlike isExternalStorageWritable, a read-only mount also counts as readable here.
	 */
	public static boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}

	public static String getSystemRootPath() {
		return Environment.getRootDirectory().getAbsolutePath();
	}

	/**
	 * Returns null when storage is neither mounted nor mounted read-only, so callers must
	 * null-check before building paths on the result.
	 */
	public static String getExternalStorageRootPath() {
		if (isExternalStorageReadable()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			return null;
		}
	}

	/**
	 * Cuts the string just before the first "app.json" and keeps the trailing separator, e.g.
	 * "/sd/app1/app.json" gives "/sd/app1/". The result stays null when StringUtils.areNotEmpty
	 * rejects the input or the marker is absent.
	 */
	public static String getAppRootPathFromAppJsonPath(String appJsonPath) {
		String appRootPath = null;
		if (StringUtils.areNotEmpty(appJsonPath)) {
			int indexOf = appJsonPath.indexOf("app.json");
			if (indexOf >= 0) {
				appRootPath = appJsonPath
						.substring(0, indexOf);
			}
		}
		return appRootPath;
	}

	/**
	 * The first call for an unknown appid creates an FHApplicationInfo and registers it with the
	 * shared manager, so later lookups (createFile, createFileFolder) find it. Ordinary apps get
	 * "/apps" appended to their root, e.g. root "/data/x" gives "/data/x/apps", while apps flagged
	 * isSDKOpenApp or mIsSDKView use the root as is. An empty root yields null.
	 */
	public static String getResPath(Context context,String appid) {
		String kRes = "";
        FHApplicationInfo appInfo = FHApplicationInfoManager.getInstance().getApplicationInfoByAppId(context, appid);
        if(appInfo == null){
        	appInfo = new FHApplicationInfo(context, appid);
        	FHApplicationInfoManager.getInstance().addApp(appid, appInfo);
        }
        kRes = appInfo.getRootPath();
        if (!TextUtils.isEmpty(kRes)) {
        	if(!appInfo.isSDKOpenApp && !appInfo.mIsSDKView){
        		kRes += "/apps";
        	}
            
        }else {
        	kRes = null;
		}
        return kRes;
	}

	/**
	 * 从SDK相对路径(以http://,file:,res:开头) 转换成 本地的相对路径（比如window），
	 * 其他相对路径拼接到baseDirPath之后
	 * 
	 * @param filePath
	 * @param baseDirPath
	 * @param appid
	 * @return
	 */
	public static String getFilePathByBaseDir(String filePath, String baseDirPath,
			String appid,Context context) {

		// A null path becomes "" instead of throwing, so callers always get a non-null string
		// back.
		if (filePath == null) {
			filePath = "";
		}else if (filePath.startsWith("res:") || filePath.startsWith("file:") ||
				filePath.startsWith("/")) {
			// res:, file: and absolute paths are resolved by getFilePath and are never joined to
			// baseDirPath.
			filePath = getFilePath(filePath, appid,context);
		}else if (!filePath.startsWith("http:") && !filePath.startsWith("https:") &&
				!filePath.startsWith("data:") && !TextUtils.isEmpty(baseDirPath)) {
			// Only bare relative paths reach here, and only when baseDirPath is non-empty. For
			// example "img/a.png" with base "/x/page" gives "/x/page/img/a.png", and a base of
			// "/x/page/" gives the same result without a doubled slash.
			if(baseDirPath.endsWith("/")){
				filePath = baseDirPath+filePath;
			}else{
				filePath = baseDirPath+"/"+filePath;
			}
		} 
		// http:, https: and data: strings, and relative paths with no base, come back unchanged.
		return filePath;
	}

	/**
	 * 从SDK相对路径(以http://,file:,res:开头) 转换成 本地的相对路径（比如window），
	 * 
	 * @param filePath
	 * @param appid
	 * @return
	 */
	public static String getFilePath(String filePath, String appid,Context context) {

		if (filePath == null) {
			filePath = "";
		} else {
			// The res: prefix is replaced by the resource root from getResPath, e.g.
			// "res:img/a.png" with root "/r/apps" gives "/r/apps/img/a.png". The "//" collapse
			// removes the doubled slash that appears when the remainder already starts with "/".
			if (filePath.startsWith("res:")) {
				String kRes = getResPath(context,appid);
				filePath = kRes + "/" + filePath.substring("res:".length());
				filePath = filePath.replaceAll("//", "/");
			}

			// These checks are separate ifs, not else-ifs, so "file:res:x" is stripped here and
			// then resolves its nested res: prefix. An already-resolved res: path no longer starts
			// with "file:" and skips this block. For example "file:/sdcard/a.txt" gives
			// "/sdcard/a.txt".
			if (filePath.startsWith("file:")) {
				filePath = filePath.substring("file:".length());
				if(filePath.startsWith("res:")){
					String kRes = getResPath(context,appid);
					filePath = kRes + "/" + filePath.substring("res:".length());
					filePath = filePath.replaceAll("//", "/");
				}else{
					filePath = filePath.replaceAll("//", "/");
				}
				
			}

			// The decoded image is written to a fixed name under the resource root's image folder,
			// so each gif data URI overwrites the previous one. The returned path points at that
			// file whether or not generateImage reported success.
			if (filePath.startsWith("data:image/gif;base64,")) {
				String imgStr = filePath.substring("data:image/gif;base64,".length());

				String kRes = getResPath(context,appid);
				
				filePath = kRes +"/image/base64.gif";
				generateImage(imgStr, filePath);
			}
			
			// The png form works like the gif case, with a fixed "base64.png" target.
			if (filePath.startsWith("data:image/png;base64,")) {
				String imgStr = filePath.substring("data:image/png;base64,".length());

				String kRes = getResPath(context,appid);
				filePath = kRes +"/image/base64.png";
				generateImage(imgStr, filePath);
			}
			if (filePath.startsWith("data:image/jpeg;base64,")) {
				String imgStr = filePath.substring("data:image/jpeg;base64,".length());
				
				String kRes = getResPath(context,appid);
				filePath = kRes +"/image/base64.jpeg";
				generateImage(imgStr, filePath);
			}
			// x-icon data keeps ".x-icon" as its file extension.
			if (filePath.startsWith("data:image/x-icon;base64,")) {
				String imgStr = filePath.substring("data:image/x-icon;base64,".length());
				
				String kRes = getResPath(context,appid);
				filePath = kRes +"/image/base64.x-icon";
				generateImage(imgStr, filePath);
			}
		}  
		
		return filePath;
	}

	/**
	 * 从SDK相对路径(以http://,file:,res:开头) 这里取它的文件夹地址部分
	 * 
	 * @param path
	 * @return
	 */
	public static String getCurrentDir(String path) {
		// Null or empty input gives "". Otherwise the result is cut at the last slash, or kept up
		// to and including the scheme colon: "res:img/a.png" gives "res:img", "res:a.png" gives
		// "res:", and "/a.png" has its slash at 0, finds no colon and comes back unchanged.
		if (TextUtils.isEmpty(path)) {
			path = "";
		} else {
			int index = path.lastIndexOf("/");
			if (index > 0) {
				path = path.substring(0, index);
			} else {
				index = path.indexOf(":");
				if (index > 0) {
					path = path.substring(0, index + 1);
				}
			}
		}
		return path;
	}
	/**
	 * 通过文件的名称读取在assets路径下的文本文件
	 * 
	 * @param fileName
	 * @return
	 */
	public static String getTextFromAssets(String fileName, Context context) {
		String result = "";
		try {
			// The buffer is sized from available() and filled by a single read, so the method
			// depends on the asset stream reporting its whole length at once. Any exception leaves
			// the result as "".
			InputStream in = context.getResources().getAssets().open(fileName);
			// 获取文件的字节数
			int lenght = in.available();
			// 创建byte数组
			byte[] buffer = new byte[lenght];
			// 将文件中的数据读到byte数组中
			in.read(buffer);
			result = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 读文本文件
	 * @param filePath
	 * @return
	 */
	
	public static String readFile(String appid,String filePath) {
		// Returns "" when the file is missing or any exception occurs, so callers cannot tell an
		// empty file from a failure.
		String result = "";
		try {
			File file = new File(filePath);
			if(file.exists()){
				FileInputStream fin ;
				// Files carrying the three-byte header are read through
				// FHCryptographyFileInputStream keyed by appid. The header itself is skipped so
				// that only the body is decoded as UTF-8.
				if(isFileEncode(file)){
					fin = new FHCryptographyFileInputStream(file,appid);
					fin.skip(3);
				}else{
					fin = new FileInputStream(file);
				}
				// 获取文件的字节数
				int lenght = fin.available();
				// 创建byte数组
				byte[] buffer = new byte[lenght];
				// 将文件中的数据读到byte数组中
				fin.read(buffer);
				result = EncodingUtils.getString(buffer, "UTF-8");
				fin.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 判断文件是否为加密文件（文件头为 EE BF BB）
	 * 
	 * @param file
	 * @return
	 */
	public static boolean isFileEncode(File file) {
		boolean result = false;
		boolean support = false;
		String filaName = file.getName().toLowerCase();
		if (filaName.endsWith(".js") 
				|| filaName.endsWith(".component") 
				|| filaName.endsWith(".css") 
				|| filaName.endsWith(".html") 
				|| filaName.endsWith(".uixml") 
				|| filaName.endsWith(".htm")) {
			support = true;
		}
		if (support) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				byte[] readSize = new byte[3];
				// A file shorter than three bytes, a missing file, or any I/O error all leave the
				// result false, because those exceptions are swallowed.
				int count = fis.read(readSize, 0, 3);
				fis.close();
				if(count == 3){
					String hex1 = Integer.toHexString(readSize[0] & 0xFF).toUpperCase();
					String hex2 = Integer.toHexString(readSize[1] & 0xFF).toUpperCase();
					String hex3 = Integer.toHexString(readSize[2] & 0xFF).toUpperCase();
					// Each byte is masked with 0xFF before hex conversion so negative Java bytes
					// print as two hex digits rather than sign-extended values.
					if (hex1.endsWith("EE") && hex2.equals("BF") && hex3.equals("BB")) {
		            	result = true;
		            }
				}
			} catch (FileNotFoundException e) {

			} catch (IOException e) {

			}
		}
		return result;
	}
	
	/**
	 * 从SDK相对路径 读文本文件，例如读取 json.html文件
	 * 
	 * @param path
	 * @return
	 */
	public static String readText(String path,String appid,Context context) {
		String filePath = getFilePath(path,appid,context);
		String content = FHFileUtil.readFile(appid,filePath);
		// UTF-8 decoding keeps a byte-order mark as a leading U+FEFF character, so it is dropped
		// here before the text is returned.
		if (content.startsWith("\uFEFF")) {
			content = content.substring(1);
		}
		return content;
	}

	/**
	 * 根据路径获取文件名称
	 * 
	 * @param path
	 * @return
	 */
	public static String getFileName(String path) {
		// Returns the last segment without its extension: "/a/b/c.txt" gives "c", "a.txt" gives
		// "a". When the last dot is at position 0 or absent, as in ".bashrc", the result is null.
		int index = path.lastIndexOf("/");
		if (index <= 0) {
			index = 0;
		} else {
			index += 1;
		}
		int lastIndex = path.lastIndexOf(".");
		String filename = null;
		if (lastIndex > 0) {
			filename = path.substring(index, lastIndex);
		}

		return filename;
	}

	/**
	 * 获取文件完整名称
	 * 
	 * @param path
	 * @return
	 */
	public static String getFileFullName(String path) {
		int index = path.lastIndexOf("/");
		if(path.lastIndexOf("=")>0){
			index = path.lastIndexOf("=") ;
		}
		if (index <= 0) {
			index = 0;
		} else {
			index += 1;
		}
		int lastIndex = path.length();
		String filename = null;
		if (lastIndex > 0) {
			filename = path.substring(index, lastIndex);
		}
		return filename;
	}

	/**
	 * 复制文件
	 * 
	 * @param oriPath
	 *            源文件路径
	 * @param destPath
	 *            目标文件路径
	 * @return 如果复制成功返回True，否则返回False
	 */
	public static boolean copyFile(String oriPath, String destPath,String appid,Context context) {

		boolean result = false;
		FileInputStream ins = null;
		FileOutputStream out = null;
		File oriFile = new File(oriPath);
		// 目标
		File destFile = new File(destPath);
		
		// A missing source returns false without touching the destination.
		if(oriFile.exists()){
			if(!destFile.exists()){
				// An absent destination is first created through createFile, which resolves
				// relative paths against the app root and makes missing parent directories.
				createFile(destPath, appid, context);
			}
			
			// The result is set to true before copying and reset only when the copy loop throws.
			result = true;
			try {
				ins = new FileInputStream(oriPath);
				out = new FileOutputStream(destPath);
				byte[] data = new byte[4096];
				int num;
				while ((num = ins.read(data, 0, data.length)) > 0) {
					out.write(data, 0, num);
				}
				Log.d("FHFileUtil", "拷贝成功！");

			} catch (Exception e) {
				Log.d("FHFileUtil", "拷贝失败！");
				result = false;
				e.printStackTrace();
			} finally {
				if (ins != null)
					try {
						ins.close();
					} catch (IOException e) {
					}
				if (out != null)
					try {
						out.close();
					} catch (IOException e) {
					}

			}
		}

		return result;
	}

	/**
	 * 复制文件
	 * 
	 * @param srcFile
	 *            源文件
	 * @param destFile
	 *            复制到的新文件
	 */
	public static boolean copyFile(File srcFile, File destFile,String appid,Context context) {

		// Null arguments, a missing source or a directory source are rejected up front.
		if (srcFile == null || destFile == null || !srcFile.exists() || srcFile.isDirectory()) {
            return false;
        }
		if(!destFile.exists()){
			// destFile is replaced by createFile's result, which for a relative path lies under
			// the app root and on failure is File(""). Opening that later throws and makes the
			// method return false.
			destFile = createFile(destFile.getAbsolutePath(), appid, context);
		}
		boolean result = true;
		FileChannel in = null;
        FileChannel out = null;
        try {
           
            out = new FileOutputStream(destFile).getChannel();
            in = new FileInputStream(srcFile).getChannel();
            // 连接两个通道，并且从in通道读取，然后写入out通道
            ByteBuffer buffer = ByteBuffer.allocate(4096);
            int length = 0;
            int position = 0;
            // Reads and writes use the explicit position, so the channels' own positions are never
            // relied on. The buffer must be flipped before each write and cleared after it so that
            // it can be refilled from index 0.
            while((length = in.read(buffer, position)) > 0){
            	buffer.flip();
                out.write(buffer, position);
                position += length;
                buffer.clear();
            }
        } catch (Exception e) {
        	result = false;
			Log.e("FHFileUtil copyFile(): ", e.getMessage());
        }finally{
        	if(out != null){
        		try {
					out.close();
				} catch (IOException e) {
					Log.e("FHFileUtil copyFile(): ", e.getMessage());
				}
        	}
        	if(in != null){
        		try {
					in.close();
				} catch (IOException e) {
					Log.e("FHFileUtil copyFile(): ", e.getMessage());
				}
        	}
        	
        }

		return result;
	}
	
	public static File createFile(String path,String appid,Context context){

		// Unlike getResPath, nothing registers the appid here, so it must already be known to the
		// manager or getRootPath is called on null.
		FHApplicationInfo appInfo = FHApplicationInfoManager.getInstance().getApplicationInfoByAppId(context, appid);
		String rootpath = appInfo.getRootPath();
		
		if(path.startsWith("./"))
			path = path.substring(2);
		
		File file ;
		if(path.startsWith("/")){
			file = new File(path);
		}else{
			// The root and the relative path are concatenated with no separator added, so root
			// "/r/" and "a.txt" give "/r/a.txt".
			file = new File(rootpath+path);
		}
		
		
		// An existing file at the target is deleted first, so its previous content is always lost.
		if(file.exists())
			file.delete();
		
		try
		{
			file.createNewFile();
		}
		catch(Exception ee){
			// If createNewFile throws (for example when the parent is missing), the parent
			// directories are created and the file creation is retried once. A second failure
			// returns File("") rather than null.
			try {
				String path2 = file.getParent();
				File pfile = new File(path2);
				pfile.mkdirs();
				file.createNewFile();
				
			} catch (Exception e) {
				file =new File("");
			}

		}
		return file;
	}

	/**
	 * A null uri returns null. Scheme-less and file: URIs return their path, and content: URIs are
	 * looked up through the MediaStore DATA column. Any other scheme, an empty cursor or a missing
	 * column all return null.
	 */
	public static String getRealFilePath(Context context, final Uri uri) {
		if (null == uri)
			return null;
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null)
			data = uri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.ImageColumns.DATA }, null,
					null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor
							.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return data;
	}

	/**
	 * 判断是文件还是文件夹
	 * 
	 * @param path
	 *            传参需要转换
	 * @return 文件夹返回true,文件返回false
	 */
	public static boolean isDir(String path,String appid,Context context) {
		// The path is resolved through getFilePath first. A path that does not exist also reports
		// false.
		String resPath = getFilePath(path,appid,context);
		File file = new File(resPath);
		return file.isDirectory();
	}
	
	/**
	 * 判断文件是否存在
	 * 
	 * @param path
	 *            传参数不需要转换
	 * @return 存在返回true,
	 */
	public static boolean fileExist(String path,String appid,Context context){
		boolean result = false;
		
		// Null or empty paths and existing directories all return false, so only existing
		// non-directory entries count.
		if (!(path == null || path.length() == 0)) {
			String resPath = getFilePath(path,appid,context);
			File file = new File(resPath);
			if (!file.isDirectory()) {
				if(file.exists()){
					result = true;
				}
			}
		}
		
		return result;
	}
	/**
	 * 判断文件夹是否存在
	 * 
	 * @param path
	 *            传参数不需要转换
	 * @return 存在返回true,
	 */
	public static boolean dirExist(String path, String appid,Context context) {
		String resPath = getFilePath(path,appid,context);
		File file = new File(resPath);
		// Returns true only when the resolved path exists and is a directory.
		boolean ret = file.exists();
		if(ret) {
			if(!file.isDirectory()){
				ret = false;
			}
		}
		return ret;
		
	}

	/**
	 * 创建文件夹
	 * 
	 * @param path
	 *            传参需要转换
	 * @return 成功true,失败false
	 */
	public static boolean makeDir(String path,String appid,Context context) {
		String resPath = getFilePath(path,appid,context);
		boolean result = false;
		File file = new File(resPath);
		// Any existing entry counts as success, even a regular file occupying the path.
		if (file.exists()) {
			result = true;
		}else{
			File parent1 = file.getParentFile();
			if(!parent1.exists()){
				
			}
			// mkdirs also creates missing intermediate directories.
			result = file.mkdirs();
		}
		
		return result;
	}

	/**
	 * 获取文件大小
	 * 
	 * @param path
	 *            传参需要转换
	 * @return 文件大小,文件不存在或读取失败返回0
	 */
	public static int getFileSize(String path,String appid,Context context) {
		String resPath = getFilePath(path,appid,context);
		int fileSize = 0;
		File file = new File(resPath);
		if (file.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				// The size comes from available() as an int, and a missing or unreadable file
				// yields 0. getFileInfo relies on that 0 to mean no file.
				fileSize = fis.available();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
					}
				}
			}

		} else {
			Log.e("获取文件大小", "文件不存在!");
		}
		return fileSize;
	}

	/**
	 * 读取文本类型文件,字符编码utf-8
	 * 
	 * @param path
	 *            传参数不需要转换
	 * @return 读取到的数据,失败返回null
	 */
	public static String readTextFile(String path, String appid,Context context) {
		// Returns null when the file is missing or reading fails, unlike readFile which returns
		// "".
		String fileText = null;
		String resPath = getFilePath(path,appid,context);
		File file = new File(resPath);
		if(file.exists()){
			FileInputStream fis;
			try {
				if(isFileEncode(file)){
					fis = new FHCryptographyFileInputStream(file,appid);
				}else{
					fis = new FileInputStream(file);
				}
				ByteArrayOutputStream os = new ByteArrayOutputStream();
			
				byte[] buffer = new byte[1024];
				int len = -1;
				// The stream is drained in 1 KB chunks until end of stream, so the result does not
				// depend on available().
				while ((len = fis.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}
				
				fileText = os.toString("UTF-8");
				fis.close();
				os.close();
				return fileText;
			} catch (Exception e) {
				Log.e("读取文本类型文件", "readTxtFile(): " + e.getMessage());
				fileText = null;
			}
		}
		
		return fileText;

	}

	/**
	 * 写数据入文本类型文件
	 * 
	 * @param path
	 *            传参数不需要转换
	 * @param append
	 *            true追加,false创建新文件,如果已存在相同name的文件会覆盖其之前内容
	 * @param text
	 *            写入的数据
	 * @return 写入成功返回true,失败返回false
	 */
	public static boolean writeTextFile(String path, boolean append,
			String text, String appid,Context context) {
		boolean result = false;
		String dstPath = getFilePath(path,appid,context);
		File file = new File(dstPath);
		// A missing file is created via createFile, which also deletes any existing file and makes
		// parent directories.
		if(!file.exists()){
			createFile(dstPath, appid, context);
		}
		if (append) {
			BufferedWriter out = null;
			try {
				// The append branch writes through OutputStreamWriter with the platform default
				// charset, while the overwrite branch encodes explicitly as UTF-8.
				out = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(file, true)));
				out.write(text);
				Log.d("writeTextFile", "追加写入成功！");
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("writeTextFile", "追加写入失败！");
			} finally {
				if (out != null)
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		} else {
			try {
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				fileOutputStream.write(text.getBytes("utf-8"));
				Log.d("writeTextFile", "覆盖写入成功！");
				fileOutputStream.flush();
				fileOutputStream.close();
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("writeTextFile", "覆盖写入失败！");
			}
		}

		return result;
	}

	/**
	 * 删除指定文件或文件夹
	 * 
	 * @param srcPath
	 * @return
	 */
	public static boolean deleteFile(String srcPath) {
		boolean ret = false;
		// Null, empty or whitespace-only paths return false without logging.
		if (srcPath == null || srcPath.trim().length() == 0) {
			ret = false;
		} else {
			File file = new File(srcPath);
			ret = true;
			if (!file.exists()) {
				ret = false;
			} else if (file.isDirectory()) {
				// Deletion is depth-first. A child failure marks the result false but the
				// remaining children are still attempted, and the directory itself then fails to
				// delete if anything is left in it.
				File[] files = file.listFiles();
				for (int i = 0; files != null && i < files.length; i++) {
					if (!deleteFile(files[i].getPath())) {
						ret = false;
					}
				}
				if (!file.delete()) {
					ret = false;
				}
			} else if (!file.delete()) {
				ret = false;
			}
			if (ret) {
				Log.d("FHFileUtil", "删除成功！");
			} else {
				Log.d("FHFileUtil", "删除失败！");
			}
		}
		return ret;
	}

	/**
	 * 移动文件
	 * 
	 * @param srcPath
	 * @param dstPath
	 * @return
	 */
	public static boolean moveFile(String srcPath, String dstPath) {
		boolean result = false;
		File srcFile = new File(srcPath);
		// Only existing regular files are moved. Directories go through moveDir.
		if (srcFile.exists() && srcFile.isFile()) {
			File dstFile = new File(dstPath);
			String dstParentPath = dstFile.getParent();
			File destParentDir = new File(dstParentPath);
			if (!destParentDir.exists()) {
				destParentDir.mkdirs();
			}
			File destFile = new File(destParentDir + File.separator
					+ dstFile.getName());
			// File.renameTo can fail across file systems, in which case the source stays in place
			// and false is returned.
			result = srcFile.renameTo(destFile);

		} else {
			Log.d("FHFileUtil", "移动失败！");
		}
		return result;
	}

	/**
	 * 移动文件夹
	 * 
	 * @param srcPath
	 * @param dstPath
	 * @return
	 */
	public static boolean moveDir(String srcPath, String dstPath) {
		boolean result = false;
		File srcDir = new File(srcPath);
		if (srcDir.exists() && srcDir.isDirectory()) {
			// The source directory is recreated inside dstPath under its own name, so
			// moveDir("/a/b", "/c") yields "/c/b".
			String dstPathDir = dstPath + "/" + srcDir.getName();
			File destDir = new File(dstPathDir);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			File[] sourceFiles = srcDir.listFiles();
			for (File sourceFile : sourceFiles) {
				if (sourceFile.isFile()) {
					String destFile = destDir.getAbsolutePath() + File.separator
							+ sourceFile.getName();
					// The results of child moves are ignored. The method's return value comes only
					// from deleting the source directory, which fails if any child was left
					// behind.
					moveFile(sourceFile.getAbsolutePath(), destFile);
				} else if (sourceFile.isDirectory()) {
					moveDir(sourceFile.getAbsolutePath(), destDir
							.getAbsolutePath());
				}
			}
			result = srcDir.delete();
		} else {
			Log.d("FHFileUtil", "移动失败！");
		}
		return result;
	}

	/**
	 * 拷贝一个目录或者文件到指定路径下
	 * 
	 * @param sourceDir
	 *            源目录
	 * @param targetDir
	 *            目标目录
	 * @return 成功：true；失败：false
	 */
	public static boolean copyDir(String sourceDir, String targetDir,String appid,Context context) {
		
		boolean res = false;
		String strSourceDir = sourceDir;
		String strdirectoryPath = targetDir;
		File f = new File(strSourceDir);
		String[] file;
		if (!f.exists()) {
			return res;
		}
		try {
			// list() returns null for a non-directory, which sends regular files to the
			// single-file copy branch below.
			file = f.list();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		if (file == null) {
			try {
				File outFile = new File(strdirectoryPath);
				boolean createRes = true;
				if (!outFile.exists()) {
					// The destination file is created first, resolving relative paths against the
					// app root. The copy is skipped when that creation fails.
					createRes = createNewFileAndCheck(strdirectoryPath, appid, context);
				}
				if (createRes) {
					res = copyFile(strSourceDir, strdirectoryPath, appid, context);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} else {
			
			File fi = new File(strdirectoryPath);
			if (!fi.exists()) {
				// 如果文件夹不存在 则建立新文件夹
				makeDir(strdirectoryPath,appid,context);
			}
			int sz = file.length;
			// An empty source directory counts as success once the target directory has been
			// attempted.
			if (sz == 0) {
				return true;
			}
			res = true;
			for (int i = 0; i < sz; i++) {
				
				String subdir = file[i];
				String stemps = strSourceDir + "/" + subdir;
				String ttemps = strdirectoryPath + "/" + subdir;
				// Recursion mirrors each child by name, e.g. "/s/x/y.txt" is copied to
				// "/t/x/y.txt". The result is false if any child fails, but every child is still
				// attempted.
				if (!copyDir(stemps, ttemps,appid,context)) {
					res = false;
				}
			}
		}
		Log.d("----------->", "res:" + res);
		return res;
	}

	/**
	 * Resolves and creates the path the same way createFile does, including deleting an existing
	 * file. It reports success only if the file exists afterwards.
	 */
	public static boolean createNewFileAndCheck(String path, String appid,Context context){
		boolean res = true;
		
		FHApplicationInfo appInfo = FHApplicationInfoManager.getInstance().getApplicationInfoByAppId(context, appid);
		String rootpath = appInfo.getRootPath();
		
		if(path.startsWith("./"))
			path = path.substring(2);
		
		File file ;
		if(path.startsWith("/")){
			file = new File(path);
		}else{
			file = new File(rootpath+path);
		}
		
		
		if(file.exists())
			file.delete();
		
		try
		{
			file.createNewFile();
		}
		catch(Exception ee){
			try {
				String path2 = file.getParent();
				File pfile = new File(path2);
				pfile.mkdirs();
				file.createNewFile();
				res = true;
			} catch (Exception e) {
				res = false;
			}

		}
		// This final existence check catches the case where createNewFile returned false without
		// throwing.
		if (file == null || !file.exists()) {
			res = false;
		}
		
		return res;
	}
	
	/**
	 * 删除文件或目录
	 * 
	 * @param srcFile
	 *            要删除的文件或目录
	 * @return true:删除成功；false:删除失败
	 */
	public static boolean deleteDir(File srcFile) {
		boolean delete = false;

		// For a path that does not exist, isFile is false, listFiles returns null, and delete
		// returns false.
		if (srcFile.isFile()) {// 是文件则直接删除
			delete = srcFile.delete();
		} else {
			// 先删除子文件，子目录
			File[] files = srcFile.listFiles();
			if(files != null){
				int listlen = files.length;

				for (int i = 0; i < listlen; i++) {
					if (files[i].isDirectory()) {
						// Nested results are ignored. The return value reflects only deleting
						// srcFile itself, which fails when any child remains.
						deleteDir(files[i]);
					} else {
						files[i].delete();
					}
				}
			}
			
			// 删除当前目录
			delete = srcFile.delete();
			
		}
		return delete;
	}

	public static ArrayList<String> listFiles(String path, final String filter, final int type){
		ArrayList<String> pathList = new ArrayList<String>();
		
		File dir = new File(path);  
	   
		// A missing, unreadable or non-directory path makes listFiles return null, and the method
		// then returns an empty list.
		File[] files = dir.listFiles();
		if(files != null){
			if(filter != null){
				File[] filterFiles = dir.listFiles(new FilenameFilter(){  
		            public boolean accept(File dir, String filename) {
		            	// The filter is a regular expression that must match the whole file name,
		            	// so ".*\\.js" accepts "a.js" but not "a.js.bak". It is recompiled for
		            	// every entry.
		            	Pattern pattern = Pattern.compile(filter);
		                Matcher matcher = pattern.matcher(filename);
		                return matcher.matches();
		            }  
		        });
				
				// Type 1 keeps only non-directories, type 2 keeps only directories, and 0 or any
				// other value keeps everything.
				switch (type) {
				case 0://all file
					for(int i =0 ; i< filterFiles.length;i++){
						pathList.add(filterFiles[i].getAbsolutePath());
					}
					break;
				case 1://file
					for(int i =0 ; i< filterFiles.length;i++){
						if(!filterFiles[i].isDirectory()){
							pathList.add(filterFiles[i].getAbsolutePath());
						}
					}
					break;
				case 2://dir

					for(int i =0 ; i< filterFiles.length;i++){
						if(filterFiles[i].isDirectory()){
							pathList.add(filterFiles[i].getAbsolutePath());
						}
					}

					break;
				default://all file
					for(int i =0 ; i< filterFiles.length;i++){
						pathList.add(filterFiles[i].getAbsolutePath());
					}
					break;
				}
			
			}else{
				switch (type) {
				case 0://all file
					for(int i =0 ; i< files.length;i++){
						pathList.add(files[i].getAbsolutePath());
					}
					break;
				case 1://file
					for(int i =0 ; i< files.length;i++){
						if(!files[i].isDirectory()){
							pathList.add(files[i].getAbsolutePath());
						}
					}
					break;
				case 2://dir

					for(int i =0 ; i< files.length;i++){
						if(files[i].isDirectory()){
							pathList.add(files[i].getAbsolutePath());
						}
					}

					break;
				default://all file
					for(int i =0 ; i< files.length;i++){
						pathList.add(files[i].getAbsolutePath());
					}
					break;
				}
				
			}
			Log.d("FHFileUtil", "pathList:"+pathList);
		}
		
		return pathList;

	}

	public static String md5(String path) {
		String value = null;
		File file = new File(path);
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			// The whole file is memory-mapped read-only, so the digest covers exactly
			// file.length() bytes.
			MappedByteBuffer byteBuffer = in.getChannel().map(
					FileChannel.MapMode.READ_ONLY, 0, file.length());
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(byteBuffer);
			// Signum 1 makes the digest a non-negative number, and "%032x" left-pads it with zeros
			// back to 32 lowercase hex digits. A missing file or any other error returns null.
			BigInteger bi = new BigInteger(1, md5.digest());
			value = String.format("%032x", bi);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != in) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return value;
	}
	
	/**
	 * 带密码压缩文件夹
	 * 
	 * @param srcFileString
	 *            要压缩的文件夹，相对路径
	 * @param dstFileString
	 *            生成的ＺＩＰ包名，相对路径
	 * @param password
	 *            ZIP包的密码,空值表示不加密
	 * @param appid
	 * @return 成功返回0,失败返回-1
	 */
	public static int zipFolder(String srcFileString, String dstFileString, String password,String appid,Context context) {
		int result = -1;

		// A non-empty password selects zip4j with standard encryption, deflate compression and
		// level 5. A null or empty password falls through to the unencrypted stream-based private
		// overload.
		if(!(password == null || password.length() == 0)){
			File dstfile = new File(dstFileString);

			File zipParentFile = dstfile.getParentFile();
			// The parent is created through makeDir, which resolves the path with getFilePath,
			// before zip4j opens the archive.
			if(!zipParentFile.exists()){
				makeDir(zipParentFile.getPath(), appid, context);
			}
			
			
			
			ZipFile zipFile;
			try {
				zipFile = new ZipFile(dstFileString);
			} catch (ZipException e) {
				e.printStackTrace();
				return result;
			}
			
			ZipParameters parameters = new ZipParameters();						// 压缩文件参数
			
			parameters.setEncryptFiles(true);									// 设置压缩文件加密
			parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);	// 设置加密方法为标准
			parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);		// 设置压缩方法
			parameters.setCompressionLevel(5);									//设置压缩级别
			
			parameters.setPassword(password);									// 设置密码
			
			File srcFile = new File(srcFileString);
			// Directories are added recursively with addFolder, and anything else is added as a
			// single file. Any ZipException returns -1.
			if(srcFile.isDirectory()){
				try {
					zipFile.addFolder(srcFileString, parameters);
				} catch (ZipException e) {
					e.printStackTrace();
					return result;
				}		
			}else{
				try {
					zipFile.addFile(srcFile, parameters);
				} catch (ZipException e) {
					e.printStackTrace();
					return result;
				}	
			}
		
			
			result = 0;
		}else{
			try{
				result = FHFileUtil.zipFolder(srcFileString, dstFileString, appid,context);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return result;
	}

	private static int zipFolder(String srcFileString, String zipFileString , String appid,Context context) {
		int result = -1;
		
		 //创建ZIP
		File zipFile;
		try
		{
			zipFile = new File(zipFileString);
			
			File zipParentFile = zipFile.getParentFile();
			if(!zipParentFile.exists()){
				makeDir(zipParentFile.getPath(), appid, context);
			}
			
			 // The archive is written with java.util.zip. The source's parent directory, with a
			 // trailing separator, and the source's name are handed to FHZipUtil.ZipFiles.
			 ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(zipFileString));
			 //创建文件
			 File file = new File(srcFileString);
			 //压缩
			 FHZipUtil.ZipFiles(file.getParent() + File.separator, file.getName(), outZip);
			 //完成和关闭
			 outZip.finish();
			 outZip.close();
			 // Any exception before this point leaves the result at -1.
			 result = 0;
		}
		catch(Exception ee){
			
		}

		return result;
	}
	
	/**
	 * 解压带密码的文件夹
	 * 
	 * @param zipFilePath
	 *            待解压的zip文件名
	 * @param zipDir
	 *            解压到的文件路径
	 * @param password
	 *            密码,空值表示不加密
	 * @return 成功返回0,失败返回-1
	 */
	public static int unZipFile(String zipFilePath, String zipDir, String password) {
		int result = -1;
		if(!(password == null || password.length() == 0)){
			try {
				ZipFile zipFile = new ZipFile(zipFilePath);
				 // The password is applied only when zip4j reports the archive as encrypted, so a
				 // plain archive with a password given still extracts.
				 if (zipFile.isEncrypted()) {
				     zipFile.setPassword(password);
				 }
				// Every header is checked before anything is extracted. A single name with a ".."
				// segment, or a header of an unexpected type, aborts with -1 and writes no files.
				for (Object header : zipFile.getFileHeaders()) {
					if (!(header instanceof FileHeader)
							|| hasParentSegment(((FileHeader) header).getFileName())) {
						return result;
					}
				}
				zipFile.extractAll(zipDir);      // 解压缩文件到指定目录
				result = 0;
			} catch (ZipException e) {

			}		
		}else{
			result = unZipFile(zipFilePath,zipDir);
		}
		return result;
	}

	/**
	 * 解压压缩包
	 * 
	 * @param zipFilePath
	 * @param zipDir
	 * @return 成功返回0,失败返回-1
	 */
	public static int unZipFile(String zipFilePath, String zipDir){
		int result = -1;
		FileInputStream fis = null;
		ZipInputStream zis = null;
		// A null or empty target directory returns -1 without opening the archive.
		if(!(zipDir == null || zipDir.length() == 0)){
			 try {
				fis = new FileInputStream(zipFilePath);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				return result;
			}
			 zis = new ZipInputStream(fis);
			 ZipEntry entry = null; 
			 File parenFolder; 
			 try {
				result = 0;
				while((entry = zis.getNextEntry()) != null)
				    { 
				      String fullpath = entry.getName();
				      // A ".." entry stops extraction with -1. Entries already written before it
				      // stay on disk.
				      if(hasParentSegment(fullpath)){
				    	  result = -1;
				    	  break;
				      }
				      if(!entry.isDirectory()){
				    	  // For example, zipDir "/out" and entry "a\\b.txt" give "/out/a/b.txt",
				    	  // with the backslash normalised. "/out/a" is then created as the parent
				    	  // if needed.
				    	  fullpath = (zipDir.endsWith("/") ? zipDir : zipDir + "/")+fullpath;
				    	  fullpath = fullpath.replaceAll("\\\\","/");
				    	  
				    	  File file = new File(fullpath);
						   // An existing file is deleted before extraction. If that delete fails,
						   // extraction stops with -1.
						   if(file.exists()){
							   if(!file.delete()){
								   result = -1;
								   break;
							   }
						   }
						   parenFolder = new File(fullpath.substring(0, fullpath.lastIndexOf('/')));
						   if(!parenFolder.exists()){
							   parenFolder.mkdirs();  
						   }
				           if(file.createNewFile()){
				        	    byte[] data = new byte[1024]; 
				                int count = 0; 
				                // Append mode is harmless here because createNewFile has just
				                // produced an empty file. The inner loop reads only the current
				                // entry's bytes.
				                FileOutputStream fos = new FileOutputStream(fullpath, true); 
				                while((count = zis.read(data, 0, data.length)) > 0) { 
				                fos.write(data, 0, count);
				               }
				               fos.flush(); 
				               fos.close();
				           }else{
				        	   result = -1;
				        	   break;
				           }
				      }else{
				    	  fullpath = (zipDir.endsWith("/") ? zipDir : zipDir + "/")+fullpath;
				    	  fullpath = fullpath.replaceAll("\\\\","/");
				    	  File dir = new File(fullpath);  
						   if(!dir.exists()){
							   if(!dir.mkdirs()){
								   result = -1;
					        	   break;
								}
						}
				      }
				    } 
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				result = -1;
			} catch (IOException e) {
				e.printStackTrace();
				result = -1;
			}finally{
				try {
					if(zis != null){
						zis.close(); 
					}
					
					if(fis != null){
						fis.close(); 
					}
					
				} catch (IOException e) {
					e.printStackTrace();
					result = -1;
				}
			}
		}else{
			result = -1;
		}
		return result;
	}
	
	/**
	 * A null name is treated as unsafe. Both separators are normalised before splitting, so
	 * "a/../b" and "..\\x" return true while "a..b" returns false.
	 */
	private static boolean hasParentSegment(String entryName) {
		if (entryName == null) {
			return true;
		}
		for (String part : entryName.replace('\\', '/').split("/")) {
			if ("..".equals(part)) {
				return true;
			}
		}
		return false;
	}

	public static boolean generateImage(String imgStr, String path) {  
        //对字节数组字符串进行Base64解码并生成图片 
		boolean result = false;
        // A null input returns false. Base64 decoding errors and write errors are swallowed and
        // also return false, and an existing file at path is overwritten.
        if (imgStr != null){
        	try {
        		
        		byte[] bytes = Base64.decode(imgStr, Base64.DEFAULT);
        		for (int i = 0; i < bytes.length; ++i) {  
                    if (bytes[i] < 0) {//调整异常数据  
                        bytes[i] += 256;  
                    }  
                }  
        		//生成图片文件
                OutputStream out = new FileOutputStream(path);      
                out.write(bytes);  
                out.flush();  
                out.close();
                result = true;
        	}
        	catch(Exception e){
        		
        	}
        }
        
        return result;  
    }
	
	public static JSONObject getFileInfo(String path, String appid, Context context) {

		JSONObject fileInfo = new JSONObject();
		int size = getFileSize(path, appid, context);
		
		// A size of 0 covers missing files, empty files and read errors alike, and all of them
		// return null instead of a JSON object.
		if (size == 0) {
			fileInfo = null;
		} else {
			// The name comes from the unresolved input path, while absoultePath (the key is
			// spelled as it appears) is the resolved path. lastModified is in milliseconds and is
			// 0 if the file vanished.
			String name = getFileFullName(path);
			String absoultePath = getFilePath(path, appid, context);
			File file = new File(absoultePath);
			long lastModified = file.lastModified();
			try {
				fileInfo.put("size", size);
				fileInfo.put("name", name);
				fileInfo.put("absoultePath", absoultePath);
				fileInfo.put("lastModified", lastModified);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return fileInfo;
	}
	
	/**
	 * * 取得文件扩展名<br>
	 * * @param fileName 资源文件名，可以为纯文件名也可以为绝对路径<br>
	 * * @return 包含点号的文件扩展名<br>
	 */
	public static String getExtension(final String fileName) {
		String sourceStr = fileName;
		// Only the text after the last "/" is examined, so "/a.b/c" gives "" because "c" has no
		// dot.
		if (StringUtils.indexOf(sourceStr, "/") > -1) {
			String[] sourceStrArray = sourceStr.split("/");
			sourceStr = sourceStrArray[sourceStrArray.length - 1];
		}

		if (-1 == StringUtils.indexOf(sourceStr, ".")) {
			return "";
		}

		// The extension starts at the last dot and includes it, e.g. "/a/b.tar.gz" gives ".gz".
		// The result is then trimmed.
		final String ext = StringUtils.substring(sourceStr,StringUtils.lastIndexOf(sourceStr, "."));
		return StringUtils.trimToEmpty(ext);
	}
	
	public static File createFileFolder(String folder,String appid,Context context){

		FHApplicationInfo appInfo = FHApplicationInfoManager.getInstance().getApplicationInfoByAppId(context, appid);
		String rootpath = appInfo.getRootPath();
		
		if(folder.startsWith("./"))
			folder = folder.substring(2);
		
		File file ;
		if(folder.startsWith("/")){
			file = new File(folder);
		}else{
			file = new File(rootpath+folder);
		}
		
		
		// An existing entry is deleted first. File.delete fails on a non-empty directory, which
		// leaves the old directory in place.
		if(file.exists())
			file.delete();
		
		try
		{
			// mkdir's result is not checked, so the returned File may not exist. Callers should
			// test it.
			file.mkdir();
		}
		catch(Exception ee){
			try {
				String path2 = file.getParent();
				File pfile = new File(path2);
				pfile.mkdirs();
				file.mkdir();
				
			} catch (Exception e) {
				file =new File("");
			}

		}
		return file;
	}
	
    /**
     * 使用sprite应用标识加密文件，并在目标文件前写入加密文件头
     * @param srcPath
     * @param dstPath
     * @return 目标文件路径(如果出错,返回空字符串)
     */
	public static String encodeBySprite(String srcPath, String dstPath, Context context) {
    	String result = "";
    	// Both paths are resolved with the sprite app id, so res: paths point into that app's
    	// resource root.
    	String filePath = FHFileUtil.getFilePath(srcPath, FHApplicationInfoManager.spriteAppId,context);
    	String destPath = FHFileUtil.getFilePath(dstPath, FHApplicationInfoManager.spriteAppId,context);
    	if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(destPath)) {
	    	File srcFile = new File(filePath);
			if (srcFile.exists()) {
				FHCryptographyFileInputStream fileInputStream = null;
				ByteArrayOutputStream byteArrayOutputStream = null;
				FileOutputStream fileOutputStream = null;
				try {
					File destFile = new File(destPath);
					File parentDir = destFile.getParentFile();
					if (!parentDir.exists()) {
						boolean res = parentDir.mkdirs();
						if (!res) {
							FHLog.e("Dir \"" + parentDir.getName() + "\" can not be created.");
						}
					}
					fileInputStream = new FHCryptographyFileInputStream(srcFile, FHApplicationInfoManager.spriteAppId);
					// The reading stream is reconfigured with the destination file's name.
					// decodeBySprite later passes the encoded file's own name, so an encoded file
					// must keep the name it was written under.
					fileInputStream.resetProperties(FHApplicationInfoManager.spriteAppId, destFile.getName());
					byteArrayOutputStream = new ByteArrayOutputStream();
					byte[] readBytes = new byte[1024];
					int len;
					// The whole transformed content is buffered in memory before anything is
					// written. A failure therefore leaves no partially written destination.
					while ((len = fileInputStream.read(readBytes)) > 0) {
						byteArrayOutputStream.write(readBytes, 0, len);
					}
					// This is the same three-byte marker that isEncryptedBySprite and isFileEncode
					// test, so files written here are recognised as encoded on later reads.
					byte[] encodeHeader = new byte[]{-18, -65, -69};
					fileOutputStream = new FileOutputStream(destPath);
					fileOutputStream.write(encodeHeader, 0, 3);
					byteArrayOutputStream.writeTo(fileOutputStream);
					result = destPath;
				} catch (IOException e) {
					result = "";
					FHLog.e(e.getMessage());
				} finally {
					try {
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
						if (byteArrayOutputStream != null) {
							byteArrayOutputStream.close();
						}
						if (fileInputStream != null) {
							fileInputStream.close();
						}
					} catch (IOException e) {
						FHLog.e(e.getMessage());
					}
				}
			}
		}
        return result;
    }

	public static String decodeBySprite(String srcPath, String dstPath, Context context) {
		String result = "";
    	String filePath = FHFileUtil.getFilePath(srcPath, FHApplicationInfoManager.spriteAppId,context);
    	String destPath = FHFileUtil.getFilePath(dstPath, FHApplicationInfoManager.spriteAppId,context);
    	if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(destPath)) {
	    	File srcFile = new File(filePath);
			if (srcFile.exists()) {
				FileInputStream fileInputStream = null;
				FHCryptographyFileInputStream encodeFileInputStream = null;
				FileOutputStream fileOutputStream = null;
				try {
					fileInputStream = new FileInputStream(srcFile);
					byte[] readBytes = new byte[3];
					// Only the first three raw bytes are read to decide which branch applies. The
					// stream stays open for the plain-copy branch.
					int count = fileInputStream.read(readBytes, 0, 3);
					if(isEncryptedBySprite(readBytes, count)){
						File destFile = new File(destPath);
						File parentDir = destFile.getParentFile();
						if (!parentDir.exists()) {
							boolean res = parentDir.mkdirs();
							if (!res) {
								FHLog.e("Dir \"" + parentDir.getName() + "\" can not be created.");
							}
						}
						encodeFileInputStream = new FHCryptographyFileInputStream(srcFile, FHApplicationInfoManager.spriteAppId);
						// The stream is keyed with the source file's own name, matching the
						// destination name that encodeBySprite used when it wrote the file.
						encodeFileInputStream.resetProperties(FHApplicationInfoManager.spriteAppId, srcFile.getName());
						// The header must be skipped in full before decoding. Otherwise the marker
						// bytes would be fed into the decoded output, so a short skip returns "".
						if (encodeFileInputStream.skip(3) != 3) {
							return "";
						}
						readBytes = readBytes(encodeFileInputStream);
						fileOutputStream = new FileOutputStream(destPath);
						fileOutputStream.write(readBytes);
					} else {
						// 未加密的文件直接复制
						File destFile = new File(destPath);
						File parentDir = destFile.getParentFile();
						if (!parentDir.exists()) {
							boolean res = parentDir.mkdirs();
							if (!res) {
								FHLog.e("Dir \"" + parentDir.getName() + "\" can not be created.");
								// In this branch a parent-directory failure aborts with "",
								// whereas the encrypted branch only logs it and carries on.
								destPath = "";
								return destPath;
							}
						}
						fileInputStream.close();
						fileInputStream = new FileInputStream(srcFile);
						readBytes = readBytes(fileInputStream);
						fileOutputStream = new FileOutputStream(destPath);
						fileOutputStream.write(readBytes);
					}
					result = destPath;
				} catch (IOException e) {
					result = "";
					FHLog.e(e.getMessage());
				} finally {
					try {
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
						if (encodeFileInputStream != null) {
							encodeFileInputStream.close();
						}
						if (fileInputStream != null) {
							fileInputStream.close();
						}
					} catch (IOException e) {
						FHLog.e(e.getMessage());
					}
				}
			}
		}
        return result;
    }

	private static byte[] readBytes(InputStream inputStream){
		byte[] result;
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(8196);
			byte[] readBytes = new byte[1024];
			int len;
			// The stream is drained in 1 KB chunks until read returns 0 or less. Any exception
			// discards the partial data and returns an empty array.
			while ((len = inputStream.read(readBytes)) > 0) {
				byteArrayOutputStream.write(readBytes, 0, len);
			}
			result = byteArrayOutputStream.toByteArray();
		}catch (Exception e){
			FHLog.e(e.getMessage());
			result =  "".getBytes();
		}
		return result;
	}

	/**
	 * The header bytes are compared as signed Java bytes. The count must be exactly 3, so a file
	 * shorter than three bytes is never treated as encrypted.
	 */
	private static boolean isEncryptedBySprite(byte[] readBytes, int count) {
		boolean result = true;
		// 加密文件头为 EE BF BB
		if (readBytes == null
				|| count != 3
				|| !(readBytes[0] == -18
				&& readBytes[1] == -65
				&& readBytes[2] == -69)){
			return false;
		}
		return result;
	}
	
	public static Context getHostContext() {
		String className = "com.qihoo360.replugin.RePlugin";
		try {
			// The class is looked up by name at runtime, and a static getHostContext is invoked on
			// it. If the class is absent, the call fails or the result is not a Context, null is
			// returned.
			Class<?> clazz = Class.forName(className);
			Method method = clazz.getMethod("getHostContext");
			method.setAccessible(true);
			Object obj = method.invoke(clazz);
			if (obj != null && obj instanceof Context) {
				return ((Context) obj);
			}
		} catch (Exception e) {
			FHLog.d("getHostContext", "getHostContext fail");
		}
		return null;
	}
}
