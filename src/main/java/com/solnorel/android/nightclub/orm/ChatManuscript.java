package com.solnorel.android.nightclub.orm;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * The unsent text of a conversation (a chat draft), per signed-in user and peer.
 */
@DatabaseTable(tableName = "chat_manuscript")
public class ChatManuscript implements Serializable {
	private static final long serialVersionUID = -4404951853208166312L;

	@DatabaseField(generatedId = true)
	private Integer id;

	@DatabaseField(index = true)
	private String masterMobile;

	@DatabaseField
	private String emUsername;

	@DatabaseField
	private String content;

	@DatabaseField(dataType = DataType.DATE_LONG)
	private Date lastUpdateTime;
}
