/*
 * Numbers the three document list kinds 1 to 3 through getValue; the values are explicit, so they
 * do not depend on the constants' order.
 */
package com.welmerex.mobileark.net.obj;

/**
 * 文档列表的种类：企业文档、共享文档、个人文档。
 */
public class DocumentList {

	public enum FILE_TYPE {
		ENTERPRISE(1), SHARE(2), PERSON(3);

		private final int value;

		FILE_TYPE(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
