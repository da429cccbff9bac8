package com.obvitro.sdk;

import java.io.Serializable;

/** An Instagram picture offered for import: its id, its image URL and whether it is picked. */
public final class InstagramImportModel implements Serializable {

	private static final long serialVersionUID = -2800020519567815353L;

	public String id;
	public String url;
	public boolean isSelected;
}
