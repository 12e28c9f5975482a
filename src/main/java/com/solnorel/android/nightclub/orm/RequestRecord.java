package com.solnorel.android.nightclub.orm;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * A request the app made, by URL and time.
 */
@DatabaseTable(tableName = "request_record")
public class RequestRecord implements Serializable {
	private static final long serialVersionUID = 1937513707011446805L;

	@DatabaseField(generatedId = true)
	private Integer id;

	@DatabaseField
	private String url;

	@DatabaseField(dataType = DataType.DATE_LONG)
	private Date requestTime;
}
