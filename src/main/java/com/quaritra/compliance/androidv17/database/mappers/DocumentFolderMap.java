/*
 * Converts a document folder DTO into a DocumentFolder entity by copying its id, parent id, name,
 * modified time and group id.
 */
package com.quaritra.compliance.androidv17.database.mappers;

import com.quaritra.compliance.androidv17.database.entities.DocumentFolder;
import com.quaritra.compliance.androidv17.dto.documentModule.DocumentFolderDTO;

public class DocumentFolderMap {
	/**
	 * An instance method, unlike the static mappers beside it; a null DTO throws
	 * NullPointerException.
	 */
	public DocumentFolder map(DocumentFolderDTO newdocumentFolder) {
		DocumentFolder documentFolder=new DocumentFolder();
		documentFolder.documentFolderId=newdocumentFolder.documentFolderId;
		documentFolder.documentFolderParentId=newdocumentFolder.documentFolderParentId;
		documentFolder.documentFolderName=newdocumentFolder.documentFolderName;
		documentFolder.modifiedDateTime=newdocumentFolder.modifiedDateTime;
		documentFolder.groupID=newdocumentFolder.groupID;
		return documentFolder;
	}
}
