/*
 * A file item whose content is its own file followed by the files of every other MultiFileItemNode
 * in the same parent, in child order. The reported length is the sum of those file sizes, and the
 * content stream reads the files in that same order.
 */
package org.galbetec.upnpserver;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.cybergarage.upnp.media.server.Directory;
import org.cybergarage.upnp.media.server.object.ContentNode;
import org.cybergarage.upnp.media.server.object.item.file.FileItemNode;
import org.cybergarage.util.Debug;

public class MultiFileItemNode extends FileItemNode {

	public MultiFileItemNode() {
        setFile(null);
    }

    protected ArrayList<File> getAllFiles()
    {
    	ArrayList<File>	files = new ArrayList<File>();
    	
    	files.add(getFile());
    	
    	// The parent must be a Directory; otherwise the cast throws.
    	Directory parent = (Directory)getParentNode();
    	    	
		int nContents = parent.getNContentNodes();
        
		for (int n=0; n<nContents; n++) 
        {
            ContentNode cnode = parent.getContentNode(n);
            
            if (cnode instanceof MultiFileItemNode)
            {
            	MultiFileItemNode node = (MultiFileItemNode)cnode;
            	// Skips this node so its file, already first in the list, is not added twice.
            	if (node != this)
            	{
            		files.add(node.getFile());
            	}
            }
        }
		
		return files;
    }
    
	public long getContentLength() 
	{
		
		ArrayList<File> files = getAllFiles(); 
		        
		long length = 0;
		
		for (File file : files) 
		{
			length += file.length();
		}
		
		return length;
    }

	public InputStream getContentInputStream() 
	{
		try
		{
			ArrayList<File> files = getAllFiles();
			return new MultiFileInputStream(files);
		}
		catch (Exception e) 
		{
		    // On failure, for example a missing file, a warning is logged and null is returned
		    // instead of a stream.
		    Debug.warning(e);
		}

		return null;
    }

}
