package com.welmerex.mos.connect.mapping;

import java.util.List;

/**
 * Read access to one parsed MOS reply, by field name.
 */
public interface Reader {

	/** Whether the reply has this field. */
	boolean hasReturnField(Object name);

	/** A plain value (String, number, boolean) of a field, or null. */
	Object getPrimitiveObject(Object name);

	/**
	 * The items of a list field as objects of the given class; itemName names the array inside
	 * the field when the field is an object holding it (null or the same name when the field
	 * is the array itself).
	 */
	List<?> getListObjects(Object listName, Object itemName, Class<?> type);
}
