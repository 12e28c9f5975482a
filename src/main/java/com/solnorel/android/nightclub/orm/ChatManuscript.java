package com.solnorel.android.nightclub.orm;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A chat draft table; only DatabaseHelper names it, so it holds no more than its id.
 */
@DatabaseTable(tableName = "chat_manuscript")
public class ChatManuscript implements Serializable {
	private static final long serialVersionUID = -4404951853208166312L;

	@DatabaseField(generatedId = true)
	private Integer id;
}
