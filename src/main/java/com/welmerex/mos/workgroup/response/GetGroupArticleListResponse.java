/*
 * Turns a decoded article-list reply into one WorkGroupArticlesinfo page. userInfo goes into the
 * shared person map, where the author and administrator ids stored in the articles and recommended
 * circles are looked up when they are read. A list missing from the reply leaves that list of the
 * page empty. The page field itself is final and is filled in place.
 */
package com.welmerex.mos.workgroup.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.mos.workgroup.model.WorkGroupArticlesinfo;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;

import java.util.List;

/**
 * Reply of an article list (mapps.wg.article.list / mapps.wg.article.hotlist): code "100000",
 * "list" of articles, "recommend" circles, "userInfo" people, and the next page's "ts"/"heat"; a person's
 * list (mapps.wg.article.personlist) also "bgImg", the background of the person's page.
 */
public class GetGroupArticleListResponse extends FhContactResponse {

	public final WorkGroupArticlesinfo articles = new WorkGroupArticlesinfo();
	private String message;

	@SuppressWarnings("unchecked")
	@Override
	public GetGroupArticleListResponse parseReader(Reader reader) {
		code = (String) reader.getPrimitiveObject("code");
		message = (String) reader.getPrimitiveObject("message");
		if (reader.hasReturnField("userInfo")) {
			MAWorkGroupManager.getInstance().addPersoninfos(
					(List<WorkGroupPersoninfo>) reader.getListObjects("userInfo", null, WorkGroupPersoninfo.class));
		}
		if (reader.hasReturnField("list")) {
			articles.workGroupArticleinfos.addAll(
					(List<WorkGroupArticleinfo>) reader.getListObjects("list", null, WorkGroupArticleinfo.class));
		}
		if (reader.hasReturnField("recommend")) {
			articles.mRecommendWorkGroupinfos.addAll(
					(List<WorkGroupinfo>) reader.getListObjects("recommend", null, WorkGroupinfo.class));
		}
		// A missing or non-numeric cursor becomes 0: null or "abc" gives 0, and "42" gives 42.
		articles.ts = toLong(reader.getPrimitiveObject("ts"));
		articles.heat = toLong(reader.getPrimitiveObject("heat"));
		articles.bgImg = (String) reader.getPrimitiveObject("bgImg");
		return this;
	}

	/**
	 * Parses any object by its text, so a Long, an Integer or a numeric String all work; a decimal
	 * such as "1.5" fails and yields 0.
	 */
	private static long toLong(Object v) {
		try {
			return v == null ? 0 : Long.parseLong(v.toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public String getMessage() {
		return message;
	}
}
