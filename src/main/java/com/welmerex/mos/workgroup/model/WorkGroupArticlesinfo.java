/*
 * Plain holder with no parsing of its own: GetGroupArticleListResponse appends to both lists and
 * sets the cursors and bgImg.
 */
package com.welmerex.mos.workgroup.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of articles with the circles recommended beside them and the cursors for the next
 * page: ts (time, for the latest list) and heat (for the hot list).
 */
public class WorkGroupArticlesinfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<WorkGroupArticleinfo> workGroupArticleinfos = new ArrayList<WorkGroupArticleinfo>();
	public ArrayList<WorkGroupinfo> mRecommendWorkGroupinfos = new ArrayList<WorkGroupinfo>();
	/**
	 * Stays 0 when the reply carried no ts or one that is not a whole number.
	 */
	public long ts;
	public long heat;
	/** A person's list (mapps.wg.article.personlist): the background of the person's page */
	public String bgImg;
}
