/*
 * Looks for a subtitle file beside a local media path. For each extension in array order, it tries
 * name+ext and then name+".fr"+ext, returning the first path that is an existing regular file, or
 * null.
 */
package org.galbetec.util;

import java.io.File;

public class SubtitleUtil
{
	public final static String[] SUBTITLE_EXTENSIONS = {
		".srt",
		".sub",
		".smi",
		".ssa",
		".aqt"};
	
	public static String getSubTitleFile(String path)
	{
		// Paths starting with "http" or "mms" skip the file lookup and give null; a null path
		// throws.
		if (path.startsWith("http") || path.startsWith("mms")) return null;
		
		// Array order sets priority: .srt is tried before .sub, and the plain name before .fr for
		// each extension.
		for (int i=0;i<SUBTITLE_EXTENSIONS.length;i++)
		{
			// name                         .srt
			// name.fr                      .srt
			
			String fileName = IOUtil.getFileName(path);
			String ext = SUBTITLE_EXTENSIONS[i];
			{
				String tpath = fileName +  ext;
				File file = new File(tpath);
				if (file.isFile()) return tpath;
			}
			{
				String tpathfr = fileName + ".fr" + ext;
				File file = new File(tpathfr);
				
				if (file.isFile()) return tpathfr;
			}
		}
		return null;
	}
	
}
