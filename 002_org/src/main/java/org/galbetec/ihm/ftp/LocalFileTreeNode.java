package org.galbetec.ihm.ftp;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileSystemView;

import org.galbetec.util.FreeNavService;
import org.galbetec.util.IOUtil;

import sun.awt.shell.ShellFolder;

/**
 * Classe représentant un noeud de l'arbre, qui suppose que l'objet représente un fichier.
 */ 

public class LocalFileTreeNode extends FileSystemTreeNode
{
	public static final long serialVersionUID = 1L;

	public LocalFileTreeNode (Object objet)
	{
		super(objet);
	}
	
	public boolean isLeaf ()
	{
		if (this.getUserObject() instanceof File)
		{
			File file = (File)this.getUserObject ();
			// le noeud est une feuille s'il s'agit d'un fichier qui n'est pas un lecteur
			if (   FileSystemView.getFileSystemView ().isFloppyDrive (file))
				return false;
			
			// A non-floppy drive root is neither a file nor a floppy, so it is never a leaf; only
			// plain files end a branch.
			return file.isFile ();
		}
		return false;
	}
	
	public String getFileSystemPath()
	{
		Object objet = this.getUserObject ();
		if (objet instanceof File)
			return ((File)objet).getAbsolutePath ();
		// An empty path marks the root node, whose user object is not a File; defineChildNodes
		// relies on this to filter drives.
		return "";
	}
	
	protected void defineChildNodes ()
	{
		// les enfants ne sont définis qu'une seule fois
		areChildrenDefined = true;
		
		// Any exception while listing abandons the remaining children silently, and since the flag
		// is already set, the listing is not retried.
		try
    {
	    FreeNavService infoService = new FreeNavService ();
	    
      String path = this.getFileSystemPath ();
      List<?> filesD = infoService.getDirectory ( path);
      for (int i = 0; i < filesD.size (); i++)
      {
      	// à la racine, on n'affiche que les lecteurs ayant une icône système
      	if (!path.equals("") || getIcon ((File)filesD.get (i)) != null )
      		this.add (new LocalFileTreeNode (filesD.get (i)));
      }
      
      // on récupère également l'ensemble des fichiers multimédias
      List<?> filesM = infoService.getMediaFile (path);
      for (int i = 0; i < filesM.size (); i++)
      {
      	// Media files are added after directories, so folders always appear first in the tree.
      	this.add (new LocalFileTreeNode (filesM.get (i)));
      }
      
    }
    catch (Exception e)
    {}
	}
	
	/**
	 * Renvoie le nom affiché pour ce noeud
	 */

	String nomDisque = null;
	public String getText ()
	{
		if (nomDisque == null)
		{
			FreeNavService infoService = new FreeNavService ();
			Object objet = this.getUserObject ();
			
			if (objet instanceof File)
			{
				File file = (File) objet;
				// pour un lecteur, on affiche son nom système, ou son chemin s'il est vide ou s'il s'agit d'un disque local
				if (file.getParentFile () == null)
				{
					if (FileSystemView.getFileSystemView ().isFloppyDrive (file))
						nomDisque = file.getAbsolutePath ();
					else
					{
						nomDisque = infoService.getDisplayString (file);
						// Local disks show their path rather than the generic system label, which
						// would otherwise be identical for every local drive.
						nomDisque = nomDisque.equals ("") || nomDisque.startsWith ("Disque local") ? file.getAbsolutePath () : nomDisque;
					}
				}
				else
					nomDisque = file.getName ();
			}
			else
				nomDisque = "Poste de Travail";
		}
    return nomDisque;
	}
	
	/**
	 * Renvoie l'icône pour l'objet utilisateur de ce noeud.
	 */
	Icon icone = null;
	public Icon getIcon ()
	{
		if (icone == null)
		{
			Object objet = this.getUserObject ();
			if (objet instanceof File)
				icone = getIcon ((File)objet);
			
			if (icone == null)
				icone = new ImageIcon (IOUtil.getRessourceFilePath ("/images/unknown.gif"));
		}
		return icone;
	}
	
	private Icon getIcon (File file)
	{
		Icon icone = null;
		try
		{
			// Called only for its side effect of throwing FileNotFoundException when no shell
			// folder exists, which leaves the icon null.
			ShellFolder.getShellFolder(file);
			icone = FileSystemView.getFileSystemView ().getSystemIcon(file);	
		}
		catch (FileNotFoundException fe)
		{}
		catch (InternalError ie)
		{}
		return icone;
	}
}
