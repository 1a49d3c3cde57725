/*
 * Describes the single file part of a FileUtil upload: the filename sent, the local file whose
 * bytes are streamed, the form field name, and the part's Content-Type.
 */
package com.teltazo.android.util;

import java.io.File;

/**
 * 上传的文件：文件名、文件、表单字段名、内容类型
 */
public class FormFile {
	public String filname;
	public File file;
	public String parameterName;
	public String contentType;

	public FormFile(String filname, File file, String parameterName, String contentType) {
		this.filname = filname;
		this.file = file;
		this.parameterName = parameterName;
		this.contentType = contentType;
	}
}
