/*
 * Decrypts a file as it is read by XORing each byte with a 1024-byte key block. The block is built
 * from keyText XORed with the UTF-8 bytes of appid + file name + block number. It is rebuilt each
 * time the running position crosses a KEY_LENGTH boundary, so bytes must be read in order from the
 * start for the key to line up. All decoding happens in read(byte[], int, int), and read(byte[])
 * delegates to it.
 */
package com.welmerex.sprite.sdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * 解密数据
 */
public class FHCryptographyFileInputStream extends FileInputStream {
	
	private String mAppid;
	
	private String fileName;
	
	final String keyText = "DJSTUSKFL\u5c3d\u673a\u5730jdfju\u5f55\u7684\u53d1005&*\u5efa\u7684\u95f4\u966a\u62cd\u54e6\u51c0\u523b^&%&$#%\u673a\u7684igz\u623f\u5c31\u5f00$#^&JKKYdf\u6253\u5e72jIHKJH:{QO{W\u5230:<GUD(S&*($U\u5730\u53c2\u5728GJDFUD(FJKLY*(YIUH&*%&\u53d1\u7684\u98df^R%^$@#@!#*&(*)_)_)++JLsfjdsnc,xnvdhfs9721 \u54e6\u5f00djfh892ye12\u8003\u73b0\u5728\u51fa\u73b037194721\u662f\u54261\u7597\u65b9\u4f60v.z93721\u519c\u6751\u796dvcowu\u6d12\u4e0b\u8f7d\u54179u12fjsda\u4efd\u989d\u8fdb\u6765kfhsdajfh\u53d1,m\uff1b\u54e6\u966a\u3010 \u54e629838 14\u53d1\u62cd\u6444\u5730\u770bvdvlm\uff0c\u5728\u65b0!$^%&\u51fa\u73b0\u4e0d\u652f\u4e48\u4ecevxzx\u73b0\u573avxcv\u4e0bvhxcjvxcv\u51fa\u73b0vhcxvcxhv\u6301\u4e2d\u897f\u90e8\u51fa\u73b0\u600ejxchxcvxv\u73b0\u573avhjkqhe182190 \u653e\u58f0\u5927\u54ed\u81ea\u884c\u8f66sadnessxzv\u5373\u4f7f\u5bf9\u65b9\u5927\u5e45\u5ea6cnucvnc\u843d\u5b9e\u515a\u98ce\u79efcnr9891237819  dh fj\u70b9\u51fb\u4ed8\u6b3e\u53d1jdkdfj 028948905&*^&%&$#%$#^&\u4e86\u5c3d\u5feb\u5206iojlkx\u9020\u6210e1237194721937219u12fjsdakfhsdajfh\u53d1\u662f\u54261972\u6b7b\u8bbe\u7684JKKYdfjIHKJHTUSK\u7597\u65b9\u4f60v.z,xnvdh\u6492\u5a07\u5730,m\uff1b\u54e6\u966a\u3010 \u54e6\u53d1\u62cd\u6444)++JLsfjdsnc\u6325\u6d12\u5730\u5730\u4efdF:{QOfsdjfh892y1 \u54e6\u5f00\u53d1\u7684\u98df\u796d\u7940\u554a\u7535\u8bdd{W:<GDJSLUD(S&*($UGJDFUD(\u989d\u8fdb\u6765\u770bvdvlm\uff0c\u5728\u65b0\u519c\u6751FJKLY*(YIUH&*%&^R%^23\u54271 \u53ca\u56de\u5bb6nvmz.xv\u5417/\uff0c\u81ea\u884c#!$^%&*&(*)_)_\u65b9\u53ea\u80fd\u5730\u65b9213 li\u8f66$@#@!\u5a18";
	
	/**
	 * Current key block, overwritten in place by setPassWord.
	 */
	byte keybuf[];
	
	final int KEY_LENGTH = 1024;
	
	/**
	 * Count of bytes decoded so far; its value modulo KEY_LENGTH picks the key byte.
	 */
	int currentP;
	
	/**
	 * Number of the current key block; setPassWord mixes it into the key seed.
	 */
	int currentindex;
	
	public FHCryptographyFileInputStream(File file,String appid)
			throws FileNotFoundException {
		super(file);
		this.currentP = 0;
		this.currentindex =0;
		keybuf = new byte[KEY_LENGTH];
		mAppid = appid;
		// The file name must be set before the first setPassWord call, since it is part of the key
		// seed.
		setFileName(file.getName());
		setPassWord(currentindex);
	}

	@Override
	public int available() throws IOException {
		return super.available();
	}
	
	@Override
	public int read() throws IOException {
		return 0;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		
		return read(buffer, 0, buffer.length);
	}

	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount)
			throws IOException {
		
			int count = super.read(buffer, byteOffset, byteCount);
			
			// A count of -1 at end of stream, or 0, skips decoding and is returned as is.
			if(count > 0){
				byte[] tempByte = new byte[count];
				for(int i=0;i<count;i++){
					byte bufvalue = buffer[byteOffset + i];
					// Example: with currentP 1023, temp is 1023; after that byte is decoded, (1023
					// + 1) % 1024 == 0, so block 1 is generated and byte 1024 is decoded with
					// keybuf[0] of the new block.
					int temp = currentP%KEY_LENGTH;
					byte keyvalue = (byte)(keybuf[temp]);
					byte value = (byte)(keybuf[temp] ^ bufvalue);
					tempByte[i]=value;
					// the key buffer is regenerated for every block of KEY_LENGTH bytes
					if(currentP!=0 && (currentP+1)%KEY_LENGTH ==0 ){
						currentindex++;
						setPassWord(currentindex);
					}
					currentP++;
				}
				// Decoded bytes are written back over the same range of the caller's buffer.
				System.arraycopy(tempByte, 0, buffer, byteOffset, count);
			}
			return count;
	}

	@Override
	public long skip(long byteCount) throws IOException {
		return super.skip(byteCount);
	}
	
	byte[] setPassWord(int index){
		StringBuffer sb = new StringBuffer();
		// The index digits are always appended, so mkey is never empty and i % mkeylength cannot
		// divide by zero; e.g. appid "a", name "b" and index 2 give the seed "ab2", repeated
		// across all 1024 positions.
		sb.append(mAppid).append(fileName).append(index);
		try {
			 
			// keyText must encode to at least KEY_LENGTH UTF-8 bytes, otherwise initByte[i]
			// throws.
			byte []initByte = keyText.getBytes("UTF-8");
			byte []mkey = sb.toString().getBytes("UTF-8");
			int mkeylength = mkey.length;
			for(int i=0;i<KEY_LENGTH;i++){
				byte initValue = initByte[i];
				byte mkeyValue = mkey[i%mkeylength];
				byte mvalue = (byte)(initValue ^ mkeyValue);
				keybuf[i] = mvalue;
			}
			
		} catch (UnsupportedEncodingException e) {
		}
		return keybuf;
	}

	public String getAppid() {
		return mAppid;
	}

	public void setAppid(String appid) {
		this.mAppid = appid;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	/**
	 * Rebuilds the block 0 key for a new appid and file name; it does not change currentP or
	 * currentindex.
	 */
	public void resetProperties(String appId,String fileName){
		this.mAppid = appId;
		setFileName(fileName);
		setPassWord(0);
	}
}
