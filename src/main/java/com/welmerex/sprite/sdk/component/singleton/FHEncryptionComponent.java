/*
 * Exposes encoding, hashing, colour-conversion and AES helpers to scripts, with each method tagged
 * by the JavaScriptMethod name scripts use for it. Every method reads its arguments from the
 * string array with the inherited getParamString or getParamJson and hands the real work to
 * FHCodeUtil, and none of them keeps state. The component's own logic is limited to shaping
 * arguments: it defaults the URL-encoding type, range-checks colour channels and turns AES
 * exceptions into null.
 */
package com.welmerex.sprite.sdk.component.singleton;

import android.text.TextUtils;

import com.welmerex.sprite.sdk.annotation.JavaScriptMethod;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;
import com.welmerex.sprite.sdk.utils.FHCodeUtil;
import com.welmerex.sprite.sdk.utils.FHJsonUtil;
import com.welmerex.sprite.v8.ParamObject;

import org.json.JSONObject;

public class FHEncryptionComponent extends FHSingletonComponent
{
    /**
     * Passes the script instance to FHSingletonComponent and sets up nothing else.
     */
    public FHEncryptionComponent(FHJScriptInstance scriptInstance_) {
        super(scriptInstance_);
    }
    
    /**
     * base64 字符串编码
     * @param params
     */
    @JavaScriptMethod(jsFunctionName = "base64Encode")
    public String base64Encode(String[] params){
        
        String src = getParamString(params, 0);
    
        return FHCodeUtil.base64Encode(src);
    }
    
    /**
     * base64 字符串解码
     * @param params
     */
    @JavaScriptMethod(jsFunctionName = "base64Decode")
    public ParamObject base64Decode(String[] params){
        
        String src = getParamString(params, 0);
        
        String results = FHCodeUtil.base64Decode(src);
        
        // The decoded text is wrapped in a ParamObject tagged STRING, unlike the plain String
        // results the other methods return.
        ParamObject ro = new ParamObject(results, ParamObject.ParamType.STRING);
        return ro;
    }
    
    /**
     * 生成uuid
     * @param params
     */
    @JavaScriptMethod(jsFunctionName = "uuid")
    public String uuid(String[] params){
        // The params array is not read.
        return FHCodeUtil.uuid();
    }
    
    /**
     * 对字符串进行md5编码
     * @param params
     */
    @JavaScriptMethod(jsFunctionName = "md5")
    public String md5(String[] params){
        
        String src = getParamString(params, 0);
        
        return FHCodeUtil.md5(src);
    }
    
    /**
     *  利用安全散列算法 (SHA) 将字符串进行加密
     * @param params
     */
    @JavaScriptMethod(jsFunctionName = "sha")
    public String sha(String[] params){
        
        String src = getParamString(params, 0);
        // The second argument names the SHA variant and is passed to FHCodeUtil.sha unchanged.
        String type = getParamString(params, 1);
        
        return FHCodeUtil.sha(src, type);
    }
    
    /**
     *  对字符串进行URIEncoder编码
     * @param params
     */
    @JavaScriptMethod(jsFunctionName = "urlEncode")
    public String urlEncode(String[] params){

        String src = getParamString(params, 0);
        //type :0 string, 默认为string
        String type = "0";
        if(params.length > 1){
        	type = getParamString(params, 1);
        	if(TextUtils.isEmpty(type) || type.equalsIgnoreCase("string")){
        		type = "0";
        	}
        }
        return FHCodeUtil.urlEncode(src,Integer.valueOf(type));
    }
    
    /**
     *  对字符串中的特殊字符转为xml实体字符
     * @param params
     */
    @JavaScriptMethod(jsFunctionName = "escapeXml")
    public String escapeXml(String[] params){

        String src = getParamString(params, 0);
       
        return FHCodeUtil.escapeXml(src);
    }
    
    
    /**
     *  将xml实体字符还原为普通字符
     * @param params
     */
    @JavaScriptMethod(jsFunctionName = "unEscapeXml")
    public String unEscapeXml(String[] params){

        String src = getParamString(params, 0);
       
        return FHCodeUtil.unEscapeXml(src);
    }
    
    
    /**
     * 将rgb颜色转化为16进制的颜色值
     * @param params
     */
    @JavaScriptMethod(jsFunctionName = "rgbToHex")
    public String rgbToHex(String[] params){

        // Expects a JSON object with red, green and blue fields, such as
        // {"red":255,"green":128,"blue":0}.
        JSONObject src = getParamJson(params, 0);
        
        int red = FHJsonUtil.getInt(src, "red");
        int green = FHJsonUtil.getInt(src, "green");
        int blue = FHJsonUtil.getInt(src, "blue");
       
        // Every channel must lie within 0 to 255 inclusive. A single value out of range, such as
        // red 256, makes the call return null instead of a hex string.
        if(0<=red && red<= 255 && 0<=green && green<= 255 && 0<=blue && blue<=255){
        	return FHCodeUtil.rgbToHex(red, green, blue);
        }
        return null;
    }
    
    
    /**
     * 将16进制的颜色值转化为rgb颜色
     * @param params
     */
    @JavaScriptMethod(jsFunctionName = "hexToRgb")
    public JSONObject hexToRgb(String[] params){

        // The JSONObject built by FHCodeUtil is returned to the script as it is.
        String hex = getParamString(params, 0);
       
        return FHCodeUtil.hexToRgb(hex);
    }
    
    /**
     * 将rgba颜色转化为16进制的颜色值
     * @param params
     */
    @JavaScriptMethod(jsFunctionName = "rgbaToHex")
    public String rgbaToHex(String[] params){

        JSONObject src = getParamJson(params, 0);
        
        int red = FHJsonUtil.getInt(src, "red");
        int green = FHJsonUtil.getInt(src, "green");
        int blue = FHJsonUtil.getInt(src, "blue");
        float alpha = FHJsonUtil.getFloat(src, "alpha");
       
        // Applies the same channel check as rgbToHex and also requires alpha within 0 to 1, so an
        // alpha of 1.5 returns null.
        if(0<=red && red<= 255 && 0<=green && green<= 255 && 0<=blue && blue<=255 && 0<=alpha && alpha<=1){
        	return FHCodeUtil.rgbaToHex(red, green, blue, alpha);
        }
        return null;
    }
    
    
    /**
     * 将16进制的颜色值转化为rgba颜色
     * @param params
     */
    @JavaScriptMethod(jsFunctionName = "hexToRgba")
    public JSONObject hexToRgba(String[] params){

        String hex = getParamString(params, 0);
       
        return FHCodeUtil.hexToRgba(hex);
    }
    
    
    /**
     * AES encrypt, then base64 encode
     * @param params
     */
    @JavaScriptMethod(jsFunctionName = "aesBase64Encode")
    public String aesBase64Encode(String[] params){

        // Expects one JSON object holding the plaintext under "src" and the key under "key".
        JSONObject json = getParamJson(params, 0);

        String src = FHJsonUtil.getString(json, "src");
        String key = FHJsonUtil.getString(json, "key");
        
        try
        {
            // FHCodeUtil takes the key first and the text second.
            src = FHCodeUtil.aesBase64Encode(key, src);
        }
        catch (Exception e)
        {
            // Fail to encode, return null
            src = null;
        }
        
        
        // Returns the base64 ciphertext, or null after any exception raised during encryption.
        return src;
    }
    
    

    /**
     * base64 decode, then AES decrypt
     * @param params
     */
    @JavaScriptMethod(jsFunctionName = "base64AesDecode")
    public String base64AesDecode(String[] params){

        // Reverses aesBase64Encode: the "src" field holds base64 text, which is decoded and then
        // decrypted with "key".
        JSONObject json = getParamJson(params, 0);

        String src = FHJsonUtil.getString(json, "src");
        String key = FHJsonUtil.getString(json, "key");
        
        try
        {
            src = FHCodeUtil.base64AesDecode(key, src);
        }
        catch (Exception e)
        {
            // Fail to decode, return null
            src = null;
        }
        
        
        // Returns the plaintext, or null after any exception raised during decoding or decryption.
        return src;
    }
}
