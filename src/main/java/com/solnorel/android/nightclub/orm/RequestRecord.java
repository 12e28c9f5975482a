package com.solnorel.android.nightclub.orm;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A table that only DatabaseHelper names, so it holds no more than its id.
 */
@DatabaseTable(tableName = "request_record")
public class RequestRecord implements Serializable {
	private static final long serialVersionUID = 1937513707011446805L;

	@DatabaseField(generatedId = true)
	private Integer id;
}
