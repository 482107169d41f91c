/*
 * Holds one process-wide set of string keys for book downloads in progress, shared through a
 * static field.
 */
package code.reader.common.download;

import java.util.HashSet;

public class BookDownloadCaches
{

	/**
	 * 当前正在下载的图书
	 */
	public static final HashSet<String> DOWNLOADINGBOOK = new HashSet<String>();

}
