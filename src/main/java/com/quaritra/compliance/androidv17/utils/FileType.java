package com.quaritra.compliance.androidv17.utils;

/**
 *
 *	File types, printed as their file extensions
 *
 */
public enum FileType {
	TEXT,
	ZIP;

	
	@Override
	public String toString() {
		switch(this) {
			case TEXT: return ".txt";
			case ZIP: return ".zip";
			default: return super.toString();
		}
	}
}
