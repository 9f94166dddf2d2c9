/*
 * Stores a playlist as a list of filter operations combined by an AND or OR rule. The playlist is
 * saved and loaded as XStream XML in a .hpdp file named after its id, and its media items are
 * computed on request. getDynamicPlaylist deserialises a file, then gives the playlist a new empty
 * result collection and looks up its media manager from typeMedia. getMediaItems clears the result
 * collection and calls calculate, which runs each Operation against the manager and merges the
 * results by the aggregate rule. Saving and loading both use the same getXMLFormatter setup.
 */
package org.galbetec.playlist;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.galbetec.data.MediaManager;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.playlist.operators.Contains;
import org.galbetec.playlist.operators.DoesNotContains;
import org.galbetec.playlist.operators.Equals;
import org.galbetec.playlist.operators.LastPlayed;
import org.galbetec.playlist.operators.Less;
import org.galbetec.playlist.operators.LessOrEqual;
import org.galbetec.playlist.operators.More;
import org.galbetec.playlist.operators.MoreOrEqual;
import org.galbetec.playlist.operators.NeverPlayed;
import org.galbetec.playlist.operators.NotEquals;
import org.galbetec.playlist.operators.Operator;
import org.galbetec.util.IOUtil;
import org.galbetec.util.XstreamFixedDomDriver;
import org.galbetec.util.collections.MediaItemCollection;
import org.galbetec.util.java.FilenameFilterByExtension;

//***********************************************************************************************************************************************************************************
//***********************************************************************************************************************************************************************************
//***********************************************************************************************************************************************************************************
/** classe définissant une liste de lecture dynamique.<br>
 *  Les opérations de recherche sont définies avec un paramètre<br>
 *  Ce paramètre peut être <br>
 *  <ul>
 *  <li>un artiste : la recherche sera menée sur la propriété ARTIST</li>
 *  <li>un album : la recherche sera menée sur la propriété ALBUM</li>
 *  <li>un genre : la recherche sera menée sur la propriété GENRE</li>
 *  </ul>
 *  <br>
 *  Une liste de lecture dynamique est une sérialisation d'opérations.<br>
 *  Par exemple :<br>
 *  ALBUM EQUALS toto OR LAST_PLAYED MOREOREQUALS 1_an_avant
 */
public class DynamicPlaylist
{
  /**
   * Base of the file name, so it also decides which file removeDynamicPlaylist deletes.
   */
  protected String                 id;
  /**
   * Media type key; getAllDynamicPlaylists compares it exactly, and loading uses it to pick the
   * media manager.
   */
  protected String                 typeMedia;
  /**
   * With several operations, calculate acts only on "AND" and "OR". Any other non-null value
   * merges just the first non-empty result.
   */
  protected String                 aggregate; // AND ou OR
  /**
   * Reset from typeMedia on load. While it is null, calculate computes nothing and the result
   * stays empty.
   */
  private MediaManager             mediaManager;
  
  /**
   * Applied in insertion order, which matters under AND because the first merged result seeds the
   * collection.
   */
  private ArrayList < Operation > operations = null;
  /**
   * Reused across calls. getMediaItems returns this object itself, and an AND merge replaces it
   * with whatever keepCommon returns.
   */
  private MediaItemCollection                   miColl     = null;
  
// ********************************************************************************************************************
  public static File getFileFromId (String thisId)
  {
    // For example, id "rock" maps to rock.hpdp in the dynamic playlist directory, the same
    // extension getAllDynamicPlaylists filters on.
    File dir = IOUtil.getDynamicPlaylistsDirectory ();
    String filename = thisId + ".hpdp";
    return new File (dir , filename);
  }
//    ****************************************************************************************************************
  public static DynamicPlaylist getDynamicPlaylist(File fichier)
  {
    DynamicPlaylist retour = null;

    // A null file gives null silently, while a missing file gives null after a console message.
    if ((fichier != null) && (fichier.exists ()))
    {
      // IO errors and runtime errors, such as bad XML, a type XStream rejects or a failed cast,
      // are logged, and the method returns null instead of throwing.
      try
      {
      retour = DynamicPlaylist.xstreamLoad (fichier);
      if (retour != null)
      {
        // The result collection and the manager are rebuilt here rather than taken from the XML;
        // the manager is chosen by the stored typeMedia.
        retour.miColl = new MediaItemCollection();
        retour.mediaManager = MultiMediaManager.shareInstance ().getMediaManagerFor (retour.typeMedia);
      }
      }
      catch (IOException exc)
      {
        System.out.println ("Erreur lors de la récupération de la playlist dynamique "+fichier.getAbsolutePath()+": "+exc.getMessage ());
      }
      catch (RuntimeException exc)
      {
        System.out.println ("Erreur lors de la récupération de la playlist dynamique "+fichier.getAbsolutePath()+": "+exc.getMessage ());
      }
    }
    else if (fichier != null)System.out.println ("la liste de lecture dynamique "+fichier.getAbsolutePath()+" n'existe pas.");
    return retour;
  }

// ********************************************************************************************************************
  public static ArrayList<DynamicPlaylist> getAllDynamicPlaylists (String type)
  {
    ArrayList<DynamicPlaylist> retour = new ArrayList<DynamicPlaylist> ();
    
    File rep = IOUtil.getDynamicPlaylistsDirectory ();
    // Only files that pass the "hpdp" extension filter are read, each one through
    // getDynamicPlaylist.
    File[] fichiers = rep.listFiles ((FilenameFilter) new FilenameFilterByExtension(new String[] {"hpdp"}));
    for (File fichier : fichiers)
    {
      DynamicPlaylist dp = DynamicPlaylist.getDynamicPlaylist (fichier);
      // Playlists that fail to load, have no media type or have another type are left out.
      if ((dp != null) && (dp.getTypeMedia () != null) && (dp.getTypeMedia().equals(type)))
        retour.add (dp);
    }
    
    return retour;
  }
  
//  ****************************************************************************************************************
  public static void removeDynamicPlaylist (DynamicPlaylist dp)
  {
    if (dp != null)
    {
      // The file is found from the current id alone; a null playlist or an absent file leads to no
      // action.
      File fichier = getFileFromId (dp.getId());
      if (fichier.exists ())
        fichier.delete();
    }
  }

//  ****************************************************************************************************************
  /** création d'une liste de lecture dynamique<br>
  */
  public DynamicPlaylist ()
  {
    // Starts with no operations and an empty result; loaded playlists get their collection from
    // getDynamicPlaylist instead.
    operations = new ArrayList<Operation> ();
    miColl = new MediaItemCollection();
  }

//  ****************************************************************************************************************
  public void addOperation (Operation op)
  {
    // Null operations, such as those Operation.build returns on failure, are dropped.
    if (op != null) operations.add (op);
  }
    
//  ****************************************************************************************************************
  /** calculation of the operations result<br>
   *  Method called by the <b>getMediaItems</b> method<br>
   * 
   */
  private void calculate ()
  {
    // Stays true until a result has been merged, so the first merged result seeds the
    // collection even under AND.
    boolean isClean = true;
    
    // Without a manager nothing is merged, and the caller gets the collection getMediaItems has
    // just cleared.
    if (this.getMediaManager() != null)
    {
    for (Operation op : operations)
    {
      // getOperationResult builds a new collection on each call, so the size check needs no null
      // test.
      MediaItemCollection retour = op.getOperationResult (this.getMediaManager());
      
      // Empty results are skipped except under AND, where an operation that matches nothing empties
      // the intersection.
      if ((retour.size () > 0) || ((operations.size () > 1) && ("AND".equals (aggregate))))
      {
        // Under OR, or with one operation, results are appended, so an item matched twice stays
        // twice until retirerDoublons. Under AND with a first result {} and a second {x}, the
        // empty one seeds the collection and clears isClean, so {x} then goes through keepCommon
        // against nothing.
        if ((operations.size () == 1) || (aggregate.equals("OR")) || (isClean))
        {
          miColl.addAll (retour);
          isClean = false;
        }
        else if (aggregate.equals("AND"))
        {
          // keepCommon's return value replaces miColl, so the collection held before is no longer
          // the result.
          miColl = miColl.keepCommon (retour);
          isClean = false;
        }
      }
    }
    
    // Runs once after all merges, on whichever collection miColl holds by then.
    miColl.retirerDoublons ();  
    }
  }
  

//***************************************************************************************************************************************************************
  private static DynamicPlaylist xstreamLoad (File fichier) throws IOException
  {
    // This FileReader and the FileWriter in saveToDisk both use the platform default charset.
    FileReader fr = new FileReader(fichier);
    try
    {
      XStream x = getXMLFormatter();
      // If the root element maps to another class, this cast throws ClassCastException, which
      // getDynamicPlaylist catches as a RuntimeException.
      DynamicPlaylist retour = (DynamicPlaylist) x.fromXML (fr);
      return retour;
    }
    finally
    {
      // Closed in finally, so the file handle is released even when parsing or the cast throws.
      fr.close();
    }
  }
  
//  **************************************************************************************************************
  public String getTypeMedia ()
  {
    return typeMedia;
  }

//  **************************************************************************************************************
  public void setTypeMedia (String type)
  {
    this.typeMedia = type;
  }

//  **************************************************************************************************************
  public String getId ()
  {
    return id;
  }

//  **************************************************************************************************************
  public void setId (String id)
  {
    this.id = id;
  }

//*******************************************************************************************************************
  /** Renvoie les items de la collection<br>
   *  
   */
  public MediaItemCollection getMediaItems ()
  {
    // Cleared first so that each call recomputes from scratch instead of adding to the results of
    // an earlier call.
    this.miColl.clear ();
    this.calculate ();
    // Returns the field itself, so the next getMediaItems or reset clears this same object.
    return this.miColl;
  }
  
//*******************************************************************************************************************
  /** efface la collection des media
  */
  public void reset ()
  {
    this.miColl.clear ();
  }
  
//  **************************************************************************************************************
  public MediaManager getMediaManager ()
  {
    return mediaManager;
  }

//  **************************************************************************************************************
  public void setMediaManager (MediaManager mediaManager)
  {
    this.mediaManager = mediaManager;
  }

//    ****************************************************************************************************************
  public void saveToDisk (File fichier) throws IOException
  {
    if (fichier != null)
    {
      if (!fichier.exists())
        fichier.createNewFile();
    
      FileWriter fw = new FileWriter (fichier);
      XStream x = getXMLFormatter ();
      // Every field is written, including mediaManager and miColl, which getDynamicPlaylist then
      // replaces after reading.
      x.toXML (this, fw);
      fw.close();
    }
    
  }
  
//***************************************************************************************************************************************************************
  public static XStream getXMLFormatter ()
  {
    // Both saving and loading build their formatter here, so these aliases set the element names
    // in .hpdp files. Renaming one stops files written with the former name from mapping to the
    // class.
    XStream xstream = new XStream(new XstreamFixedDomDriver());
    xstream.allowTypesByWildcard(new String[] { "org.galbetec.**" });
    xstream.alias ("DynamicPlaylist", DynamicPlaylist.class);
    xstream.alias ("Operator", Operator.class);
    xstream.alias ("Contains", Contains.class);
    xstream.alias ("DynaParam", DynaParam.class);
    xstream.alias ("DoesNotContains", DoesNotContains.class);
    xstream.alias ("Equals", Equals.class);
    xstream.alias ("LastPlayed", LastPlayed.class);
    xstream.alias ("Less", Less.class);
    xstream.alias ("LessOrEqual", LessOrEqual.class);
    xstream.alias ("More", More.class);
    xstream.alias ("MoreOrEqual", MoreOrEqual.class);
    xstream.alias ("NeverPlayed", NeverPlayed.class);
    xstream.alias ("NotEquals", NotEquals.class);
    xstream.alias ("Operation", Operation.class);
    // NoTypePermission.NONE clears the permissions added before it. Only what follows counts:
    // null, primitives, String, Date, Collection and Map types, and classes under org.galbetec,
    // whose wildcard is therefore granted again.
    xstream.addPermission (NoTypePermission.NONE);
    xstream.addPermission (NullPermission.NULL);
    xstream.addPermission (PrimitiveTypePermission.PRIMITIVES);
    xstream.allowTypes (new Class[] {String.class, Date.class});
    xstream.allowTypeHierarchy (Collection.class);
    xstream.allowTypeHierarchy (Map.class);
    xstream.allowTypesByWildcard (new String[] {"org.galbetec.**"});
    return xstream;
}

//***************************************************************************************************************************************************************
  public String getAggregate ()
  {
    return aggregate;
  }

//***************************************************************************************************************************************************************
  public void setAggregate (String aggregate)
  {
    this.aggregate = aggregate;
  }
  
//***************************************************************************************************************************************************************
  public ArrayList<Operation> getOperations ()
  {
    // Returns the live list, so changes made through it affect the next calculate.
    return operations;
  }

//***************************************************************************************************************************************************************
//***************************************************************************************************************************************************************
  /** Renvoie la description de la dynamic playlist sous forme html
   */
  public String getHTMLDescription ()
  {
    // The media label comes from MultiMediaManager with an "s" appended, followed by a line break.
    String desc = "<html>" + "Les "+ MultiMediaManager.shareInstance ().getLibelleFromMediaType(this.typeMedia)+"s où <br>";

    for (Operation op : this.operations)
    {
      // Concatenating the operande calls DynaParam.toString, so its label appears here; the
      // attribute is printed through its own toString.
      desc += " - " + op.getOperande() + " " +  op.getOperator().getLibelle () + " " +  op.getAttribute().toString();
      
      // The OU or ET separator follows every operation, the last one included. Two OR rules give "
      // - A … OU <br> - B … OU <br>".
      if ("OR".equals(aggregate)) desc += " OU ";
      else if ("AND".equals(aggregate)) desc += " ET ";
      desc += "<br>";
    }
    
    desc += "</html>";
    return desc;
  }
  
}
