/*
 * Gives page scripts an XML document object over one XmlElement tree held in domElement_. The root
 * comes from parsing text or a file, or from appendRootElement. Lookups walk the tree depth first
 * and wrap each found node in a new JSXMLElementValue, and toXml serializes the tree back.
 * onDestroy drops the root.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.xml.XmlElement;
import com.welmerex.gaea.client.common.xml.XmlParser;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.util.FileUtil2;
import com.welmerex.gaea.client.util.CommonUtils;
import com.welmerex.gaea.client.util.FileHelper;
import com.welmerex.gaea.client.util.LogUtil;

import java.io.File;
import java.util.ArrayList;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

public class JSXMLDocumentValue extends ScriptableObject {
	private static final long serialVersionUID = -7860126319165399058L;	
	public XmlElement domElement_;
	
	public JSXMLDocumentValue(){
		
	}
	public JSXMLDocumentValue(JSWindowValue window, Object[] value)
	{
		this.glob_ = window;
	}
	
	public JSXMLDocumentValue(JSWindowValue window, XmlElement domElement){
		domElement_ = domElement;
	}
	
	public XmlElement getDomElement(){
		return domElement_;
	}
	
	@Override
	public String getClassName() {
		return "XMLDocument";
	}
	
	/**
	 * Replaces the whole tree with the given element's node; the first argument must be a
	 * JSXMLElementValue or the cast throws.
	 */
	public void jsFunction_appendRootElement(Object[] value){
		JSXMLElementValue element = (JSXMLElementValue)value[0];
		domElement_ = element.getDomElement();
	}
	
	/**
	 * The new element is not attached to this document's tree by this call.
	 */
	public JSXMLElementValue jsFunction_createElement(Object[] value){
		String name = JSUtil.getParamString(value, 0);
		XmlElement element = new XmlElement(null);
		element.name = name;
		JSXMLElementValue jsElement = new JSXMLElementValue(element);
		return jsElement;
	}
	
	/**
	 * Returns null when there is no root, whereas the rootElement getter always wraps, even a null
	 * root.
	 */
	public JSXMLElementValue jsFunction_getRootElement(Object[] value){
		XmlElement element = this.getDomElement();
		JSXMLElementValue jsElement = null;
		if(element != null){
			jsElement = new JSXMLElementValue(element);
		}
		return jsElement;
	}
	
	public String jsFunction_toXml(){
		String xml = null;
		if(this.domElement_ != null){
			xml = this.domElement_.toXml();
		}
		return xml;
	}	   
	
    /**
     * Returns the first node, in pre-order, whose id attribute equals the argument, or null when
     * none matches.
     */
    public JSXMLElementValue jsFunction_getElementById(Object[] value){
    	String id = JSUtil.getParamString(value, 0);
    	XmlElement element = getDomWithId(this.domElement_,id);
    	JSXMLElementValue jsElement = null;
    	if(element != null){
    		jsElement = new JSXMLElementValue(element);
    	}
    	return jsElement;
    }
    
    
    /**
     * When the root has children, the root and all descendants with the given name are collected
     * in pre-order. A childless root is returned only if its own name matches. An empty array,
     * never null, comes back when nothing matches or there is no root.
     */
    public Object jsFunction_getElementsByName(Object[] value){
    	String name = JSUtil.getParamString(value, 0);
    	XmlElement element = this.domElement_;

    	ArrayList list = new ArrayList();

    	if(element != null && element.children.size() > 0)
    	{
    		ArrayList subList = new ArrayList();
    		getDomWithName(element, name, subList);

    		for(int i = 0; i < subList.size(); i++)
    		{
    			XmlElement  node = (XmlElement)subList.get(i);
    			JSXMLElementValue jsElement = new JSXMLElementValue(node);
    			list.add(jsElement);
    		}
    	}
    	else if(element != null && element.getName().equals(name))
		{
			JSXMLElementValue jsElement = new JSXMLElementValue(element);
			list.add(jsElement);
		}
    	return new NativeArray(list);
    }
    
    XmlElement getDomWithId(XmlElement root,String id){
    	if(root != null){
    		String rootId = root.getAttribute("id");
        	if(rootId.equals(id)){
        		return root;
        	}  
        	else
        	{
       		 	int len = root.children.size();
       		 	XmlElement temp;
           	 	if(len > 0){	
           		 	for(int i=0; i<len;i++){
           			 	XmlElement child = (XmlElement)root.children.get(i);
           			 	temp = this.getDomWithId(child,id);
           			 	if(temp != null){
           			 		return temp;
           			 	}
           		 	}
           	 	}
        	}
    	}    	
    	return null;
    }
    
    /**
     * Matches are appended to list in pre-order; the return value is always null.
     */
    XmlElement getDomWithName(XmlElement root,String name,ArrayList list){
    	if(root != null){
    		String rootname = root.getName();
    		if(rootname.equals(name)){
    			list.add(root);
    		}
        		
    		int len = root.children.size();
    		for(int i=0; i<len;i++){
    			XmlElement child = (XmlElement)root.children.get(i);
    			getDomWithName(child, name, list);
    		}
    	}
    	return null;
    }
    
    /**
     * On a parse error the previous root stays in place and false is returned.
     */
    public boolean jsFunction_parseXmlText(Object value[]){
    	boolean  result = false;
    	String xml = JSUtil.getParamString(value, 0);
    	try{
    		domElement_ = XmlParser.parse(xml);
    		result = true;
    	}catch(Exception e){
    		LogUtil.error(e.getMessage());
    		return false;
    	}
    	return result;
    }
    
    public boolean jsFunction_parseXmlFile(Object value[]){
    	boolean result = false;
    	String sFile = JSUtil.getParamString(value, 0);
    	
        // Resolved from the current app id together with the page window's app id and URL.
        String sSrcFile = CommonUtils.resolvePath(AppConfig.getCurrentApp().appId, sFile,
    									glob_.getPageWindow().pageAppId,glob_.getPageWindow().pageUrl);
        
        try{
            File file = new File(sSrcFile);
            
            // The security check runs only for an existing regular file; a missing path or a
            // directory skips it, and the read below is still attempted.
            if (!file.exists() || file.isDirectory()) {            
            } else {
    			if(FileUtil2.failsSecurityCheck(file)){// 安全校验失败
    				return false;
    			}
            }
	    	
	    	String xmlText = FileHelper.readText(sSrcFile,AppContext.getContext());
	    	// A null read leaves the previous root in place and returns false.
	    	if(xmlText!=null){
	    		domElement_ = XmlParser.parse(xmlText);
	    		result = true;
		    }
	    }
	    catch (Exception ex)
	    {
	    	LogUtil.error(ex.getMessage());
	    	result = false;
	    }
        
        return result;
    }

	/**
	 * Wraps domElement_ unconditionally, so scripts get an element object even before any document
	 * is loaded.
	 */
	public JSXMLElementValue jsGet_rootElement(){
		return new JSXMLElementValue(this.domElement_);
	}
	public String jsGet_objName(){
		return "xmldocument";
	}
	
	 @Override
	  public void onDestroy()//when exit
	  
	  {
		  super.onDestroy();
		  domElement_ = null;
	  }
}
